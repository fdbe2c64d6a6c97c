package app.media.controller;

import android.graphics.drawable.Drawable;

import com.media.valvatra.MoviesOneSingleActivity;
import com.media.valvatra.R;

/**
 * Image target for MoviesOneSingleActivity's header: the loaded poster becomes the background of
 * its relativeLayout; while loading or on failure the plain setting colour is used.
 */
public class PosterLoadListener extends b.c.a.s.j.c_2 {
    public final MoviesOneSingleActivity activity;

    public PosterLoadListener(MoviesOneSingleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object resource, b.c.a.s.k.b_2 transition) {
        activity.relativeLayout.setBackground((Drawable) resource);
    }

    @Override
    public void a(Drawable placeholder) {
        activity.relativeLayout.setBackgroundColor(d.g.e.a.a(activity, R.color.colorSettingBackground));
    }

    @Override
    public void b(Drawable errorDrawable) {
        activity.relativeLayout.setBackgroundColor(d.g.e.a.a(activity, R.color.colorSettingBackground));
    }

    @Override
    public void c(Drawable placeholder) {
    }
}

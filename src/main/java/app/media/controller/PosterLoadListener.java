/*
 * Glide target that paints the activity's relativeLayout: the plain setting colour when a load
 * begins or fails, and the decoded drawable when it arrives. Clearing the target leaves whatever
 * background is already set.
 */
package app.media.controller;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.media.valvatra.MoviesOneSingleActivity;
import com.media.valvatra.R;

/**
 * Image target for MoviesOneSingleActivity's header: the loaded poster becomes the background of
 * its relativeLayout; while loading or on failure the plain setting colour is used.
 */
public class PosterLoadListener extends CustomTarget<Drawable> {
    public final MoviesOneSingleActivity activity;

    public PosterLoadListener(MoviesOneSingleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // The no-argument CustomTarget constructor requests the image at its original size, and as
        // a view background the drawable is drawn to the layout's bounds.
        activity.relativeLayout.setBackground(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        activity.relativeLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSettingBackground));
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        activity.relativeLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSettingBackground));
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}

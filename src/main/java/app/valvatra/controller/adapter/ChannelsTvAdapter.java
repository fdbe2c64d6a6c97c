package app.valvatra.controller.adapter;

import android.content.Context;

import app.valvatra.controller.model.Category;

import java.util.Vector;

/**
 * The live category list on TV: the same rows as ChannelsMobileAdapter.
 */
public class ChannelsTvAdapter extends ChannelsMobileAdapter {
    public ChannelsTvAdapter(Context context, Vector<Category> categories) {
        super(context, categories);
    }
}

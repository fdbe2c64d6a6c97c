/*
 * Inherits everything, including the text_item33 row layout and the leading Favourites row; only
 * the type name differs.
 */
package app.valvatra.controller.adapter;

import android.content.Context;

import app.valvatra.controller.model.Category;

import java.util.Vector;

/**
 * The live category list on TV: the same rows as LiveCategoryAdapter.
 */
public class LiveCategoryTvAdapter extends LiveCategoryAdapter {
    public LiveCategoryTvAdapter(Context context, Vector<Category> categories) {
        super(context, categories);
    }
}

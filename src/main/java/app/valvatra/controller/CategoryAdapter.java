/*
 * ArrayAdapter over a vector of MovieGroup. The same vector is passed to the superclass, so the
 * row count and getView's lookup both follow it.
 */
package app.valvatra.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.media.valvatra.R;

import java.util.Vector;

/**
 * The VOD groups of the Stalker grid, each row showing the group's name in R.id.label.
 */
public class CategoryAdapter extends ArrayAdapter<MovieGroup> {
    public Context context;
    public Vector<MovieGroup> groups;

    public CategoryAdapter(Context context, Vector<MovieGroup> groups) {
        super(context, R.layout.category_text_item24, groups);
        this.context = context;
        this.groups = groups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call rather than using convertView; attachToRoot is false,
        // so the list itself attaches the row.
        View row = LayoutInflater.from(context).inflate(R.layout.category_text_item24, parent, false);
        ((TextView) row.findViewById(R.id.label)).setText(groups.get(position).name);
        return row;
    }
}

/*
 * Lists plain strings in a list view, one category_text_item24 row per item, with the string set
 * as the row's label. Each getView call inflates a new row, and the same vector is handed to the
 * base adapter, so its contents decide what the list shows.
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

public class MoviesListAdapter extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> items;

    public MoviesListAdapter(Context context, Vector<String> items) {
        super(context, R.layout.category_text_item24, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.category_text_item24, parent, false);
        TextView categoryName = (TextView) rowView.findViewById(R.id.label);
        categoryName.setText(items.get(position));
        return rowView;
    }
}

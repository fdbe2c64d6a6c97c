/*
 * Shows category names as rows of text_item33, each with a lock icon that is visible only when
 * AppState.categoryLocks holds a non-zero value for that name.
 */
package app.valvatra.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.valvatra.R;

import java.util.Vector;

public  class CategoryListAdapter extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> items;

    /**
     * ArrayAdapter keeps the same Vector it is given, so getCount and getView both work on this
     * list and changes to it show after notifyDataSetChanged.
     */
    public CategoryListAdapter(Context context, Vector<String> items) {
        super(context, R.layout.text_item33, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View v = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.text_item33, parent, false);
        TextView tvName = (TextView) v.findViewById(R.id.cat_name);
        ImageView lockIcon = (ImageView) v.findViewById(R.id.movie_lock);
        tvName.setText(this.items.get(position));
        try {
            if (AppState.categoryLocks.get(this.items.get(position)) != null) {
                if (AppState.categoryLocks.get(this.items.get(position)).intValue() != 0) {
                    // A missing entry or a zero hides the icon.
                    lockIcon.setVisibility(View.VISIBLE);
                    return v;
                }
            }
            lockIcon.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
}

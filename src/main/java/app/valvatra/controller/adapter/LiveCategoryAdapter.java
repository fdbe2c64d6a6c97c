/*
 * The list is one row longer than categories because a fixed Favourites row comes first. getView
 * takes its label from getItem, so the offset lives in one place.
 */
package app.valvatra.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.valvatra.controller.model.Category;

import com.media.valvatra.R;

import java.util.Vector;

/**
 * The live category list: row 0 is Favourites, row n is categories[n-1].
 */
public class LiveCategoryAdapter extends BaseAdapter {
    public Context context;
    public Vector<Category> categories;

    public LiveCategoryAdapter(Context context, Vector<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // An empty categories vector still gives one row, Favourites.
        return categories.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Example: with three categories, getCount is 4 and position 2 returns
        // categories.get(1).name.
        return position == 0 ? "Favourites" : categories.get(position - 1).name;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so Favourites has id 0 and the ids move if categories
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.text_item33, parent, false);
        TextView name = (TextView) view.findViewById(R.id.cat_name);
        if (name != null) name.setText((String) getItem(position));
        View lock = view.findViewById(R.id.movie_lock);
        // The lock is always hidden, since these rows carry no lock state.
        if (lock != null) lock.setVisibility(View.GONE);
        return view;
    }
}

/*
 * Rows come from the names vector, and each row's state comes from the hidden set that
 * DatabaseHelper returns for the chosen table. A name counts as hidden when that set holds
 * AppConfig.categoryKeyPrefix plus the name. One getView serves both row layouts by checking which
 * views exist, so a layout may carry a checkbox, an image, a name label or any mix of them.
 */
package app.valvatra.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.db.DatabaseHelper;

import com.media.valvatra.R;

import java.util.Vector;

/**
 * Category rows of the hide-categories screens. kind ("live", "vod" or "series") names the table
 * of hidden keys the row state is read from. A row with a cat_checkbox (HideCatActivity) is
 * checked while its category is shown; a row with cat_img (HideMobileCatActivity) shows allow_pic
 * ("allowit") or lock_pic ("lockit").
 */
public class CategoryAdapter extends ArrayAdapter<String> {
    public final int layout;
    public final Vector<String> names;
    public final String table;
    public final DatabaseHelper db;

    public CategoryAdapter(Context context, int layout, Vector<String> names, String kind) {
        super(context, layout, names);
        this.layout = layout;
        this.names = names;
        // Any kind other than "live" or "vod", a misspelt one included, selects the series table.
        this.table = kind.equals("live") ? "catptable" : kind.equals("vod") ? "movieptable" : "seriesptable";
        this.db = new DatabaseHelper(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every view that is present gets set below, so no
        // earlier state carries over.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        String name = names.get(position);
        // The hidden set is read from the database on every getView call, so a change saved
        // elsewhere shows as soon as the list redraws.
        boolean hidden = db.getHiddenNames(table).contains(AppConfig.categoryKeyPrefix + name);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cat_checkbox);
        if (checkBox != null) {
            checkBox.setText(name);
            // Checked means shown, the opposite of hidden.
            checkBox.setChecked(!hidden);
        }
        TextView nameView = (TextView) view.findViewById(R.id.cat_name);
        if (nameView != null) {
            nameView.setText(name);
        }
        ImageView image = (ImageView) view.findViewById(R.id.cat_img);
        if (image != null) {
            image.setBackgroundResource(hidden ? R.drawable.lock_pic : R.drawable.allow_pic);
            image.setContentDescription(hidden ? "lockit" : "allowit");
        }
        return view;
    }
}

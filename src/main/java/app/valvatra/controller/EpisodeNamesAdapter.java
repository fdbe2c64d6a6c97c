/*
 * ArrayAdapter over episode strings. The same list goes to the superclass, so getCount follows it,
 * and each cell shows its string behind a fixed "Episode " prefix.
 */
package app.valvatra.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.media.valvatra.R;

import java.util.ArrayList;

/**
 * The episodes of a Stalker movie with series, one "Episode n" cell each in R.id.label.
 */
public class EpisodeNamesAdapter extends ArrayAdapter<String> {
    public Context context;
    public ArrayList<String> episodes;

    public EpisodeNamesAdapter(Context context, ArrayList<String> episodes) {
        super(context, R.layout.category_text_item24, episodes);
        this.context = context;
        this.episodes = episodes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated on each call without using convertView; for the string 3, the
        // label reads "Episode 3".
        View cell = LayoutInflater.from(context).inflate(R.layout.category_text_item24, parent, false);
        ((TextView) cell.findViewById(R.id.label)).setText("Episode " + episodes.get(position));
        return cell;
    }
}

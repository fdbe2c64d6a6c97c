/*
 * List adapter over a shared vector of programmes. Each row reuses the recycled TextView when one
 * is given, and time() cuts start and end down to hours and minutes.
 */
package app.valvatra.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.media.valvatra.R;

import java.util.Vector;

/**
 * The programmes of one day: "HH:mm - HH:mm  title" in a text_item1big row.
 */
public class ProgramAdapter extends BaseAdapter {
    public Vector<ChannelProgram> programs;
    public Context context;

    public ProgramAdapter(Vector<ChannelProgram> programs, Context context) {
        this.programs = programs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public Object getItem(int position) {
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is expected to be a TextView from the same layout; the cast fails for any
        // other view.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.text_item1big, parent, false));
        ChannelProgram p = programs.get(position);
        view.setText(time(p.start) + " - " + time(p.end) + "  " + p.title);
        return view;
    }

    public static String time(String dateTime) {
        String[] parts = dateTime.split(" ");
        // Takes the first five characters after the first space, so "d 18:30:00" gives "18:30".
        // Text with no space, or with fewer than five characters after it, comes back unchanged.
        return parts.length > 1 && parts[1].length() >= 5 ? parts[1].substring(0, 5) : dateTime;
    }
}

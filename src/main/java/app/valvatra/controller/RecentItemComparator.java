package app.valvatra.controller;

import app.valvatra.controller.model.SeriesItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Compares two TV {@link SeriesItem}s by their timestamp, with the
 * most-recent item sorted first (descending). Items without a timestamp
 * compare as equal.
 */
public class RecentItemComparator implements Comparator<SeriesItem> {
    /**
     * The sort key is accepted but not used; ordering is always by date.
     */
    public RecentItemComparator(Object sortKey) {}

    @Override
    public int compare(SeriesItem itemA, SeriesItem itemB) {
        int compare = 0;
        try {
            if (itemA.date != null && itemB.date != null) {
                // A formatter is made per call because SimpleDateFormat is not thread-safe.
                DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                // If parsing fails, compare stays 0, so items with unparseable timestamps compare
                // as equal.
                Date date1 = formatter.parse(itemB.date);
                Date date2 = formatter.parse(itemA.date);
                compare = date1.compareTo(date2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return compare;
    }
}

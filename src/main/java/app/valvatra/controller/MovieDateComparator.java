/*
 * Comparator that orders movies newest first, parsing each dateAdded with the pattern MM-dd-yyyy
 * HH:mm:ss on every comparison. A missing or unreadable date makes the pair compare as 0, so such
 * items keep their relative order under a stable sort.
 */
package app.valvatra.controller;

import app.valvatra.controller.model.MovieItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Compares two {@link MovieItem}s by their timestamp, with the most recent
 * item sorted first (descending). Items without a timestamp compare as equal.
 */
public class MovieDateComparator implements Comparator<MovieItem> {
    /**
     * The sort key is accepted but not used; ordering is always by dateAdded.
     */
    public MovieDateComparator(Object moviesSortKey) {}

    @Override
    public int compare(MovieItem itemA, MovieItem itemB) {
        int compVal = 0;
        try {
            if (itemA.dateAdded != null && itemB.dateAdded != null) {
                // A formatter is made per call because SimpleDateFormat is not thread-safe.
                DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                // If parsing fails, compVal stays 0, so items with unparseable timestamps compare
                // as equal.
                Date date1 = formatter.parse(itemB.dateAdded);
                Date date2 = formatter.parse(itemA.dateAdded);
                // Comparing B's date with A's reverses the natural order: if A was added at 10:00
                // and B at 12:00 on the same day, the result is positive, so B sorts before A.
                compVal = date1.compareTo(date2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return compVal;
    }
}

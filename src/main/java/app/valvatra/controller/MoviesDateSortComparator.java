/*
 * Raw Comparator over MovieItem objects; the constructor argument is ignored and both arguments
 * are cast on each call.
 */
package app.valvatra.controller;

import app.valvatra.controller.model.MovieItem;

import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * Sorts movies newest first by dateAdded in "MM-dd-yyyy HH:mm:ss" form.
 */
public class MoviesDateSortComparator implements Comparator {

    public MoviesDateSortComparator(Object loader) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        MovieItem t1 = (MovieItem) o1;
        MovieItem t2 = (MovieItem) o2;
        int result = 0;
        try {
            // A null dateAdded on either side, or a parse failure, leaves result at 0, so such
            // items count as equal.
            if (t1.dateAdded != null && t2.dateAdded != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                // Comparing t2 to t1 reverses the order: when t1 is later the result is negative
                // and t1 comes first.
                result = sdf.parse(t2.dateAdded).compareTo(sdf.parse(t1.dateAdded));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

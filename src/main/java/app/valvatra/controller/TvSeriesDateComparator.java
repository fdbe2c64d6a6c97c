/*
 * Raw Comparator over the model package's SeriesItem, which has a date field, unlike this
 * package's SeriesItem; the constructor argument is ignored.
 */
package app.valvatra.controller;

import app.valvatra.controller.model.SeriesItem;

import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * Sorts series entries newest first by date in "MM-dd-yyyy HH:mm:ss" form.
 */
public class TvSeriesDateComparator implements Comparator {

    public TvSeriesDateComparator(Object loader) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        SeriesItem t1 = (SeriesItem) o1;
        SeriesItem t2 = (SeriesItem) o2;
        int result = 0;
        try {
            // A null date on either side, or a parse failure, keeps result at 0, so such entries
            // count as equal.
            if (t1.date != null && t2.date != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                // Comparing t2 to t1 gives descending order: a later t1 yields a negative result
                // and sorts first.
                result = sdf.parse(t2.date).compareTo(sdf.parse(t1.date));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

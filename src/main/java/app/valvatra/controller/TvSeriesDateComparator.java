package app.valvatra.controller;

import com.media.valvatra.TvSeriesOneActivity;

import app.valvatra.controller.model.SeriesEntry;

import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * Sorts series entries newest first by dateAdded in "MM-dd-yyyy hh:mm:ss" form.
 */
public class TvSeriesDateComparator implements Comparator {

    public TvSeriesDateComparator(TvSeriesOneActivity.DateSortLoader loader) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        SeriesEntry t1 = (SeriesEntry) o1;
        SeriesEntry t2 = (SeriesEntry) o2;
        int sno = 0;
        try {
            // A missing or unparsable date makes the pair compare as equal (0).
            if (t1.dateAdded != null && t2.dateAdded != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                sno = sdf.parse(t2.dateAdded).compareTo(sdf.parse(t1.dateAdded));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sno;
    }
}

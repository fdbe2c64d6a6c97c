/*
 * Raw Comparator over SeriesItem that parses each date with MM-dd-yyyy HH:mm:ss on every call and
 * puts the later item first.
 */
package app.valvatra.controller;

import app.valvatra.controller.model.SeriesItem;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Same newest-first date ordering as SeriesDateDescComparator, for the grid adapter. The adapter
 * argument is not kept.
 */
public class SelectedCategoryDateDescComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // The casts are unchecked, so only SeriesItem values may be compared.
        SeriesItem item1 = (SeriesItem)o1;
        SeriesItem item2 = (SeriesItem)o2;
        int retval=0;
        try {
            if(item1.date!=null && item2.date!=null) {
                // A fresh formatter per comparison, so nothing is shared between calls or threads.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                Date s1_date = simpleDateFormat.parse(item1.date);
                Date s2_date = simpleDateFormat.parse(item2.date);
                // Operands are reversed for descending order. Null dates or parse failures leave
                // 0, so those items compare equal.
                retval= s2_date.compareTo(s1_date);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }
    /**
     * The argument is ignored; the comparator holds no state.
     */
    public SelectedCategoryDateDescComparator(Object adapter) {
    }
}

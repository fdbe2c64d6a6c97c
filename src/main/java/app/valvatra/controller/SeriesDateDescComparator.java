/*
 * Orders SeriesItem objects newest first: each item's date string is parsed, and the second item's
 * date is compared to the first's.
 */
package app.valvatra.controller;

import app.valvatra.controller.model.SeriesItem;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class SeriesDateDescComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        SeriesItem item1 = (SeriesItem)o1;
        SeriesItem item2 = (SeriesItem)o2;
        int retval=0;
        try {
            // A null date on either side, or a string that fails to parse, returns 0, so such
            // items compare as equal. The casts above sit outside the try and throw for other
            // types.
            if(item1.date!=null && item2.date!=null) {
                // Dates must match MM-dd-yyyy HH:mm:ss. HH is the 0–23 hour field.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                Date s1_date = simpleDateFormat.parse(item1.date);
                Date s2_date = simpleDateFormat.parse(item2.date);
                retval= s2_date.compareTo(s1_date);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }
    public SeriesDateDescComparator(Object adapter) {
    }
}

package app.valvatra.controller;

import app.valvatra.controller.model.SeriesItem;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Same newest-first date ordering as SeriesDateDescComparator, for the grid adapter. The adapter
 * argument is not kept.
 */
public class SeriesDateDescComparatorAlt implements Comparator {
    @Override
    public int compare(Object categoryItem1, Object categoryItem2) {
        SeriesItem adRecord1 = (SeriesItem)categoryItem1;
        SeriesItem adRecord2 = (SeriesItem)categoryItem2;
        int retval=0;
        try {
            if(adRecord1.date!=null && adRecord2.date!=null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                Date s1_date = simpleDateFormat.parse(adRecord1.date);
                Date s2_date = simpleDateFormat.parse(adRecord2.date);
                // Operands are reversed for descending order. Null dates or parse failures leave
                // 0, so those items compare equal.
                retval= s2_date.compareTo(s1_date);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }
    public SeriesDateDescComparatorAlt(Object adapter) {
    }
}

package app.valvatra.controller;

import app.valvatra.controller.model.SeriesItem;

import com.media.valvatra.TvSeriesMobileActivity;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders SeriesItem newest first. A null date or a failed parse returns 0, so that pair compares
 * as equal.
 */
public class SeriesDateDescComparator implements Comparator {
    @Override
    public int compare(Object categoryItem1, Object categoryItem2) {
        SeriesItem adRecord1 = (SeriesItem)categoryItem1;
        SeriesItem adRecord2 = (SeriesItem)categoryItem2;
        int retval=0;
        try {
            if(adRecord1.date!=null && adRecord2.date!=null) {
                // Dates must match MM-dd-yyyy hh:mm:ss. hh is the 1–12 hour field.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                Date s1_date = simpleDateFormat.parse(adRecord1.date);
                Date s2_date = simpleDateFormat.parse(adRecord2.date);
                retval= s2_date.compareTo(s1_date);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }
    public SeriesDateDescComparator(TvSeriesMobileActivity.SeriesListAdapter adapter) {
    }
}

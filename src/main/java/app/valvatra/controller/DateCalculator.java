/*
 * Stateless date helpers that build a new SimpleDateFormat on each call, in the default locale and
 * time zone; parse failures are printed and mapped to a fallback value.
 */
package app.valvatra.controller;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates of the VOD grid: a portal date ("yyyy-MM-dd HH:mm:ss") as "d/M/yyyy", and the whole days
 * between two such "d/M/yyyy" dates.
 */
public class DateCalculator {

    public String formatDate(String portalDate) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(portalDate);
            return new SimpleDateFormat("d/M/yyyy").format(date);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns the input unchanged, so the caller still has text to show.
            return portalDate;
        }
    }

    public long daysBetween(String from, String to) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("d/M/yyyy");
            // Integer division by one day in milliseconds drops partial days: dates four days
            // apart give 4, and a to date earlier than from gives a negative count.
            return (f.parse(to).getTime() - f.parse(from).getTime()) / (24L * 60 * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}

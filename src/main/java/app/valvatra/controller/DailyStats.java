/*
 * Holds one day's stats read from a JSON object: the f_human and f_mysql date strings and the
 * integer today count. fromJson logs a missing or mistyped key and returns the object with
 * whatever fields were read before it.
 */
package app.valvatra.controller;

import org.json.JSONObject;

public class DailyStats {
    public String humanDate;
    public String mysqlDate;
    public int todayCount;

    public static DailyStats fromJson(JSONObject jsonDate) {
        DailyStats dateStats = new DailyStats();
        try {
            dateStats.humanDate = jsonDate.getString("f_human");
            dateStats.mysqlDate = jsonDate.getString("f_mysql");
            dateStats.todayCount = jsonDate.getInt("today");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateStats;
    }

    public String getMysqlDate() {
        return this.mysqlDate;
    }
}

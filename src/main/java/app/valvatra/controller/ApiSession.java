package app.valvatra.controller;

/**
 * run() does nothing. The static source name and URL are only shared fields.
 */
public class ApiSession implements Runnable {
    public static String sourceName;
    public static String sourceUrl;

    @Override
    public void run() {
    }

}

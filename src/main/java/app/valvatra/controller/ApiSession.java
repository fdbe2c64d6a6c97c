package app.valvatra.controller;

/**
 * run() does nothing. The static source name and URL are only shared fields. host is the Stalker
 * portal's host[:port] (AppConfig.serverUrl without its scheme) and token the session's token.
 */
public class ApiSession implements Runnable {
    public static String sourceName;
    public static String sourceUrl;
    public static String host = AppConfig.serverUrl.replaceFirst("^[A-Za-z]+://", "").replaceFirst("/+$", "");
    public static String token;

    @Override
    public void run() {
    }

}

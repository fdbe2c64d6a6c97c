/*
 * Static settings that the static block loads once, when the class is first used. Each string
 * comes from a system property made of a fixed prefix and the key, failing that from the bundled
 * properties file, and failing that is "". favouritesKey and categoryKeyPrefix copy serverUrl, so
 * stored hidden-category names carry the server address in front. load never sets the other
 * fields; they start at Java defaults and the screens set them while the app runs.
 */
package app.valvatra.controller;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings. The portal values are read from valvatra.properties, which ships with the
 * main code; the others are the state the screens share while the app runs.
 */
public class AppConfig {
    public static String serverUrl;
    public static String imageBaseUrl;
    public static String basePath;
    public static String apiPath;
    public static String playerApiPath;
    public static String seriesApiPath;
    public static String vodInfoPath;
    public static String deviceInfoPath;
    public static String versionCheckPath;
    public static String jsonRequestPath;
    public static String username;
    public static String password;
    public static String portalLine;
    public static String parentPassword;
    public static String favouritesKey;
    public static String categoryKeyPrefix;
    public static String versionName;
    public static String latitude;
    public static String longitude;

    public static int favouriteKey;
    public static int altFavouriteKey;
    public static int guideKey;
    public static int infoKey;
    public static int channelUpKey;
    public static int channelDownKey;
    public static int ignoredKeyCode;
    public static int shortcutKeyCode;

    public static int accountStatus;
    public static int configFlag;
    public static int navigationMode;
    /**
     * Starts at -1, outside any list position.
     */
    public static int selectedPosition = -1;
    public static boolean activityResultFlag;
    public static boolean stateFlag;

    static {
        // This runs during class initialization, so an exception escaping load makes the first use
        // fail with ExceptionInInitializerError and later uses fail with NoClassDefFoundError.
        load("valvatra.properties");
    }

    /** Reads the settings file from the class path; a system property of the same name wins. */
    public static void load(String name) {
        Properties p = new Properties();
        // A missing resource gives a null stream, so nothing is loaded and every key falls back; a
        // read error is printed, and whatever was read before it is kept.
        try (InputStream in = AppConfig.class.getClassLoader().getResourceAsStream(name)) {
            if (in != null) {
                p.load(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        serverUrl = get(p, "serverUrl");
        imageBaseUrl = get(p, "imageBaseUrl");
        apiPath = get(p, "apiPath");
        playerApiPath = get(p, "playerApiPath");
        seriesApiPath = get(p, "seriesApiPath");
        vodInfoPath = get(p, "vodInfoPath");
        deviceInfoPath = get(p, "deviceInfoPath");
        versionCheckPath = get(p, "versionCheckPath");
        jsonRequestPath = get(p, "jsonRequestPath");
        username = get(p, "username");
        password = get(p, "password");
        parentPassword = get(p, "parentPassword");
        // With serverUrl S, a hidden category named News is stored and looked up as S followed
        // directly by News, with no separator.
        favouritesKey = serverUrl;
        categoryKeyPrefix = serverUrl;
        // A missing or non-numeric key code makes parseInt throw NumberFormatException. Nothing
        // here catches it, so during the static block it stops the class from initializing.
        favouriteKey = Integer.parseInt(get(p, "favouriteKey"));
        altFavouriteKey = Integer.parseInt(get(p, "altFavouriteKey"));
        guideKey = Integer.parseInt(get(p, "guideKey"));
        infoKey = Integer.parseInt(get(p, "infoKey"));
        channelUpKey = Integer.parseInt(get(p, "channelUpKey"));
        channelDownKey = Integer.parseInt(get(p, "channelDownKey"));
        ignoredKeyCode = Integer.parseInt(get(p, "ignoredKeyCode"));
        shortcutKeyCode = Integer.parseInt(get(p, "shortcutKeyCode"));
    }

    private static String get(Properties p, String key) {
        // For example, a system property made of the prefix and guideKey replaces the file's
        // guideKey value.
        return System.getProperty("valvatra." + key, p.getProperty(key, ""));
    }
}

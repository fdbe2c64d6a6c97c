/*
 * Static helpers that the listeners and requests call. Log lines are built by appending a value to
 * a prefix held in a StringBuilder, and single-entry maps serve as request headers. The remaining
 * methods save one preference string or test an EditText's content.
 */
package app.common.text.util;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Small shared helpers: log lines built from a prefix, one-entry header maps, a saved preference
 * value and EditText checks.
 */
public final class LogMessageBuilder {
    /**
     * Private, so the class is only used through its static methods.
     */
    private LogMessageBuilder() {
    }

    /** A builder that starts with the given text. */
    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    /** Logs the builder's text followed by the error. */
    public static void logError(VolleyError error, StringBuilder message, String tag) {
        // Appends into the caller's builder, so if one builder is reused, each later line also
        // carries the earlier text.
        message.append(error.toString());
        Log.d(tag, message.toString());
    }

    /** Logs the builder's text followed by the value. */
    public static void logValue(StringBuilder message, int value, String tag) {
        // For example, a builder from newBuilder("count: ") and the value 3 log "count: 3" at
        // debug level.
        message.append(value);
        Log.d(tag, message.toString());
    }

    /** A map with one entry, e.g. a single request header. */
    public static Map<String, String> mapOf(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** Stores one string value in the named preferences file. */
    public static void savePreference(Context context, String prefsName, int mode, String key, String value) {
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // reporting no failure to the caller.
        context.getSharedPreferences(prefsName, mode).edit().putString(key, value).apply();
    }

    public static String concat(String text, int value) {
        return text + value;
    }

    /** Whether the field's text equals the given text. */
    public static boolean textEquals(EditText field, String text) {
        // The match is exact and case-sensitive, with no trimming, so "abc " does not equal "abc".
        return field.getText().toString().equals(text);
    }

    /** Whether the field's text is empty once trimmed. */
    public static boolean isTextBlank(EditText field) {
        return field.getText().toString().trim().isEmpty();
    }
}

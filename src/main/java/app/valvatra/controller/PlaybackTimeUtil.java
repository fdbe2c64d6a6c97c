/*
 * Converts between playback positions in milliseconds, percentages of a duration and clock-style
 * text.
 */
package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

public class PlaybackTimeUtil {

    /**
     * Whole seconds are used. For 50 percent of 125,500 ms, 125 s times 0.5 is 62.5, which is cut
     * to 62, giving 62,000.
     */
    public int percentToMillis(int percent, long durationMillis) {
        return (int) ((percent / 100.0) * (int)(durationMillis / 1000)) * 1000;
    }


    /**
     * Both values are cut to whole seconds first, so 30,000 of 120,000 ms gives 30 / 120 × 100 =
     * 25.
     */
    public int percentOfDuration(long currentTime, long totalDuration) {
        int currentSeconds = (int) (currentTime / 1000);
        int totalSeconds = (int) (totalDuration / 1000);

        return Double.valueOf((currentSeconds / (double) totalSeconds) * 100).intValue();
    }

    /**
     * 3,725,000 ms gives "1:02:05", and 65,000 ms gives "1:05".
     */
    public String formatTime(long millis) {

        String output = "";

        int hours = (int) (millis / (1000L * 60 * 60));
        millis = millis % (1000L * 60 * 60);
        int minutes = (int) millis / (1000 * 60);

        int seconds = (int) (millis % (1000L * 60) / 1000);


        // Minutes get a leading zero only when an hour part is shown.
        if (hours > 0) {
            output = hours + ":" + (minutes < 10 ? "0" : "");
        }

        output = output + minutes + ":" + LogMessageBuilder.concat(seconds < 10 ? "0" : "", seconds);

        return output;
    }
}

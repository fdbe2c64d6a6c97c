package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.ExoMobileChannelsActivity;

/**
 * Reacts to a failed request for ExoMobileChannelsActivity.
 */
public class ExoMobileErrorListener implements b.b.b.o.a {
    public final ExoMobileChannelsActivity activity;

    public ExoMobileErrorListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(b.b.b.s error) {
        // Playback is ended before the error is logged under "mylog".
        activity.onPlaybackEnded();
        LogMessageBuilder.logError(error, new StringBuilder().append("Volley error : "), "mylog");
    }

}

/*
 * Lists live channels from a server and plays the chosen one in an ExoPlayer on a SurfaceView,
 * with a small preview that can switch to fullscreen. Startup builds the views and loads
 * favourites, then sends a category request; fetchChannels posts a form request, parses the JSON
 * array into channels, sets the list adapter and plays the first entry. To play a channel,
 * playChannel builds a URL from the server, the credentials and the stream id, and resolves one
 * redirect level on a background thread. The result comes back to the UI thread through
 * StreamUrlResolver, and playUrl picks an HLS, DASH or progressive source for it. Playback is
 * gated by shouldPlay, which onPause clears and onResume, onRestart and onActivityResult set, and
 * only the newest resolver's result is played. Runnables re-posted on handlers drive the clock,
 * the auto-hiding of the info overlay and the delayed commit of D-pad rewinds.
 */
package com.media.valvatra;

import shared.media.app.helper.ServiceFactory;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.valvatra.controller.adapter.ChannelAdapter;
import app.valvatra.controller.AdultCategoryResponseListener;
import app.valvatra.controller.AdultErrorListener;
import app.valvatra.controller.AdultPlayerListener;
import app.valvatra.controller.AdultPlaybackListener;
import app.valvatra.controller.AdultPostRequest;
import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppData;
import app.valvatra.controller.PlaybackTimeUtil;
import app.valvatra.controller.TrackItem;
import app.valvatra.controller.storage.FavouriteChannelsDb;
import app.valvatra.controller.model.ChannelItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import okhttp3.OkHttpClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;


import org.json.JSONArray;
import org.json.JSONObject;

public class AdultActivity extends AppCompatActivity {
    /**
     * When onActivityResult sees this request code, it clears suppressRestart, reopens the
     * shouldPlay gate and replays currentChannel.
     */
    public static final int ACTIVITY_RESULT_CODE = 12219;
    private static final String TAG = "AdultActivity";
    /**
     * Static fields written on each onCreate from the default display and snapped to 720/1080 and
     * 1280/1920 when close to them. Being static, they hold the last created instance's values.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    /**
     * Filled by loadEpgChunk with list positions that follow the selected row. It is static, so
     * every instance shares one queue.
     */
    public static Queue<Integer> epgChunkQueue = new LinkedList<Integer>();
    public ListView channelList;
    /**
     * The list the channel ListView shows; list positions index into it. fetchChannels refills it
     * from the server and filterChannels rebuilds it from AppData.allChannels; channelIndex and
     * the item listeners all index this same vector.
     */
    public Vector<ChannelItem> channels = new Vector<>();
    public ChannelAdapter channelAdapter;
    public ListView categoryList;
    public Handler handler = new Handler();
    /**
     * Replays currentChannel when run. playChannel removes any pending copy from handler before it
     * starts a new resolve, so a queued replay cannot follow a manual channel change.
     */
    public Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * When true, the next exitFullscreen skips restoring the list selection and loading the EPG
     * chunk, then resets the flag, so it only affects a single exit.
     */
    public boolean skipEpgLoad = false;
    public TextView viewingChannelText;
    public TextView channelCountText;
    /**
     * One-based row number shown in the "(n / total)" counter; fetchChannels and filterChannels
     * reset it to 1, and list selection sets it to position + 1.
     */
    public int currentChannelPosition = 0;
    public int channelCount;
    public UiModeManager uiModeManager;
    public ImageView timeshiftClockImage;
    public RelativeLayout topLayout;
    public RelativeLayout videoViewLayout;
    public boolean showVideoView;
    public boolean fullscreen;
    public TextView vodDateTimeText;
    /**
     * While true, onRestart does not replay the current channel; onActivityResult clears it again.
     */
    public boolean suppressRestart;
    /**
     * Index into channels of the channel being played, or -1 before anything plays or when a
     * filter excludes it. Up/down navigation steps from it, so with -1 the next channel is
     * position 0.
     */
    public int channelIndex = -1;
    /**
     * Single-use request: the next playChannel enters fullscreen if it is set, and every
     * playChannel call clears it whether or not an item was given.
     */
    public boolean fullscreenOnPlay;
    public ChannelItem selectedChannel;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    /**
     * Refreshes the clock text and re-posts itself every 20 seconds on a new Handler. The loop
     * ends once onDestroy has set activityDestroyed; onCreate posts the first run.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                // The text is the time as HH:mm, then " | ", then the long date (weekday, day,
                // month name, year) in the default locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTimeText != null) {
                    vodDateTimeText.setText(simpleDateFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));
                }
                if (!activityDestroyed) {
                    new Handler().postDelayed(clockUpdater, 20000);
                }
            } catch (Exception e) {
                Log.d("DevLog", "Exception in setTime");
            }
        }
    };
    public ChannelItem currentChannel;
    public boolean activityDestroyed = false;
    /**
     * SystemClock.uptimeMillis of the last control interaction; hideControlsRunnable measures the
     * 5-second idle period from it.
     */
    public long lastControlsInteraction;
    public boolean controlsHidden = false;
    /**
     * Polls once a second and hides the info overlay and EPG once 5 seconds pass with no
     * interaction. For example, with an interaction at uptime 10000 the checks at 11000 to 15000
     * re-post, and the first check after 15000 hides everything.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // If controlsHidden is already true, neither branch runs and the polling chain
                // stops. The info key sets it for this reason, so an overlay opened on purpose is
                // not auto-hidden.
                if (!controlsHidden && SystemClock.uptimeMillis() - lastControlsInteraction > 5000) {
                    controlsHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    hideEpg();
                } else if (!controlsHidden) {
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public View channelInfoLayout; // layout actually displayed with all the channel information (not epg)

    public ImageView channelFullLogo;
    public TextView channelFullName;
    public LinearLayout forwardBackwardLayout;
    public TextView secForwardText;
    public SeekBar progressBar;
    public SeekBar seekProgressBar;
    public TextView currentProgramDurationText;
    public LinearLayout channelEpgLayout;
    /**
     * While true, a channel-list click outside fullscreen is ignored; the fullscreen exit check
     * runs before it.
     */
    public boolean itemClickBlocked = false;
    public PlaybackTimeUtil playbackTimeUtil;
    /**
     * Accumulated seek amounts in seconds. The left key subtracts 10 from pendingBackwardSeconds
     * per press, so it holds zero or a negative count. seekRunnable converts the value to
     * milliseconds in place when it commits, then resets both fields to zero.
     */
    public int pendingForwardSeconds;
    public boolean isForwarding;
    public int pendingBackwardSeconds;
    public boolean isRewinding;
    /**
     * lastSeekTime is the uptime of the latest seek key press. seekTimerExpired stops the 100 ms
     * polling of seekRunnable once a seek has been committed.
     */
    public long lastSeekTime;
    public boolean seekTimerExpired;
    /**
     * Commits the accumulated seek after one second with no further seek key. For example, three
     * left presses leave pendingBackwardSeconds at -30, and at position 50000 ms the player seeks
     * to 20000. At position 20000 the sum is -10000 and Math.max clamps it to 0.
     */
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSeekTime > 1000) {
                    seekTimerExpired = true;
                    if (secForwardText != null) {
                        if (isForwarding) {
                            if (player != null) {
                                long currentPosition = player.getCurrentPosition();
                                // A forward target past the end seeks to the duration instead. For
                                // example, position 590000 plus 20 s against a 600000 duration
                                // gives 610000, so the player seeks to 600000.
                                if (pendingForwardSeconds * 1000L + currentPosition <= player.getDuration()) {
                                    pendingForwardSeconds = pendingForwardSeconds * 1000;
                                    currentPosition = currentPosition + pendingForwardSeconds;
                                    player.seekTo(currentPosition);
                                } else {
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }
                        if (isRewinding) {
                            if (player != null) {
                                long currentPosition = player.getCurrentPosition();
                                // pendingBackwardSeconds is zero or negative here, so the sum is
                                // at most the current position; the field is scaled to
                                // milliseconds in place before it is added.
                                if (pendingBackwardSeconds * 1000L + currentPosition <= player.getDuration()) {
                                    pendingBackwardSeconds = pendingBackwardSeconds * 1000;
                                    currentPosition = currentPosition + pendingBackwardSeconds;
                                    // a rewind past the start seeks to 0, as the preview shows
                                    player.seekTo(Math.max(0, currentPosition));
                                } else {
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }
                        // Resets the accumulators and hides the overlay. onKeyDown treats a hidden
                        // overlay as the start of a new seek window, so the next left press posts
                        // a fresh seekRunnable and starts again from zero.
                        pendingForwardSeconds = 0;
                        pendingBackwardSeconds = 0;
                        isForwarding = false;
                        isRewinding = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        showControls();
                    }
                } else if (!seekTimerExpired) {
                    new Handler().postDelayed(seekRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Form fields built by loadCategories. fetchChannels' getParams copies them into the POST
     * body; while this is null, that request returns null params.
     */
    public HashMap<String, String> requestParams;
    public String username;
    public String password;
    /**
     * Gate for starting playback: true after onCreate, onResume, onRestart and onActivityResult,
     * false after onPause. playUrl builds and prepares nothing while it is false.
     */
    public boolean shouldPlay;
    /**
     * The resolver that playChannel started last. Only its result is played, so an earlier
     * channel's resolve that finishes later does not replace the current channel.
     */
    public StreamUrlResolver currentResolver;
    public SurfaceView surfaceView;
    public DefaultTrackSelector trackSelector;
    public SimpleExoPlayer player;
    public FavouriteChannelsDb favoriteStore;
    public ArrayList<TrackItem> textTracks;
    public ArrayList<TrackItem> audioTracks;
    public ArrayList<TrackItem> videoTracks;

    /**
     * Stops without resetting, then releases the player and clears the field, so the next playUrl
     * builds a new player. It does nothing when no player exists.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
    }

    /**
     * Rebuilds the three track lists from the mapped track info. Every format of every group of
     * every renderer is filed by the renderer's type: video by bitrate, audio and text by
     * language. Formats of other renderer types are skipped. The player must exist when trackInfo
     * is non-null, since the renderer type comes from it. A null trackInfo leaves all three lists
     * empty.
     */
    public final void collectTracks(MappingTrackSelector.MappedTrackInfo trackInfo) {
        textTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        if (trackInfo != null) {
            for (int i = 0; i < trackInfo.getRendererCount(); i++) {
                TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
                for (int j = 0; j < trackGroups.length; j++) {
                    TrackGroup trackGroup = trackGroups.get(j);
                    for (int k = 0; k < trackGroup.length; k++) {
                        Format format = trackGroup.getFormat(k);
                        switch (player.getRendererType(i)) {
                            case C.TRACK_TYPE_VIDEO:
                                // Each TrackItem gets the group index j, the renderer's group
                                // array, the renderer index i and a display label; continue moves
                                // on to the next format of the same group.
                                videoTracks.add(new TrackItem(j, trackGroups, i, String.valueOf(format.bitrate)));
                                continue;
                            case C.TRACK_TYPE_AUDIO:
                                audioTracks.add(new TrackItem(j, trackGroups, i, format.language));
                                continue;
                            case C.TRACK_TYPE_TEXT:
                                // Text formats with the application/cea-608 MIME type are left out
                                // of the text list.
                                if (!format.sampleMimeType.equals("application/cea-608"))
                                    textTracks.add(new TrackItem(j, trackGroups, i, format.language));
                                continue;
                        }
                    }
                }
            }
            if (textTracks.size() > 0) {
                // Only when at least one text track exists, an extra entry with -1 indices and no
                // group array is put at position 0, ahead of the real tracks.
                textTracks.add(0, new TrackItem(-1, null, -1, "dddddd"));
            }
        }
    }

    /**
     * Plays a resolved URL on the UI thread. It reuses the player if one exists, otherwise it
     * builds one with adaptive track selection and preferred extension renderers. The player is
     * bound to surfaceView and gets two listeners that receive this activity. The source type
     * comes from substrings of the URL's last path segment.
     */
    public final void playUrl(String url) {
        /* create player if it is not already */
        String lastPathSegment;
        if (showVideoView) {
            if (videoViewLayout != null)
                videoViewLayout.setVisibility(View.VISIBLE);
        }
        // After onPause nothing is built, so a resolve that completes late creates no player
        // that nothing would release.
        if (!shouldPlay)
            return;
        // The player is created lazily, only when the field is null, which is the case at first
        // play and after releasePlayer in onPause or onDestroy.
        if (player == null) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            DefaultRenderersFactory extRenderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            player = ExoPlayerFactory.newSimpleInstance(this, extRenderersFactory, trackSelector, loadControl);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

            player.setVideoSurfaceView(surfaceView);
            AdultPlayerListener playerListener = new AdultPlayerListener(this);
            player.addListener(playerListener);
            player.addVideoListener(new AdultPlaybackListener(this));

        }

        // Stops whatever the reused player was playing before the new source is prepared.
        player.stop(false);

        /* preparing media source */
        OkHttpClient client = new OkHttpClient.Builder().build();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
                new OkHttpDataSourceFactory(client, "ExamplePlayer"));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // These flags reach only the progressive extractor path below; the HLS and DASH factories
        // do not use extractorsFactory.
        int tsExtractorFlags = 9;
        extractorsFactory.setTsExtractorFlags(tsExtractorFlags);
        Uri uri = Uri.parse(url);
        lastPathSegment = uri.getLastPathSegment();
        MediaSource mediaSource;
        // Chooses the source by substring. A segment such as "stream.m3u8" or "list.M3U" goes to
        // HLS, "manifest.mpd" to DASH, and anything else, such as "42.ts", to the progressive
        // extractor.
        if (lastPathSegment.contains("m3u8") || lastPathSegment.contains("m3u") || lastPathSegment.contains("M3U8") || lastPathSegment.contains("M3U")) {
            DefaultHlsExtractorFactory extractor = new DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(extractor).createMediaSource(Uri.parse(url));
        } else if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        } else {

            DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
            Uri videoUri = Uri.parse(url);
            mediaSource = new ExtractorMediaSource(videoUri, dataSourceFactory, extractorsFactory,
                    loadErrorPolicy, null, ExtractorMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES, null);
        }

        // prepare with resetPosition and resetState both true makes the new stream start at its
        // default position with no state carried over from the previous one; playWhenReady starts
        // it as soon as it has buffered.
        if (shouldPlay) {
            this.player.prepare(mediaSource, true, true);
            this.player.setPlayWhenReady(true);
        }
    }


    /**
     * Filters the shown list by a case-insensitive substring of the channel name, taken from
     * AppData.allChannels. For example, "sport" keeps "Sports 1" and "EUROSPORT". Empty text
     * returns at once and leaves the list as it is, and the counter is reset to show the first
     * row.
     */
    public final void filterChannels(String searchText) {
        try {
            if (searchText.length() == 0)
                return;

            channels.clear();
            for (ChannelItem ch : AppData.allChannels) {
                if (ch.name.toLowerCase().contains(searchText.toLowerCase())) {
                    channels.add(ch);
                }
            }
            // channelIndex follows the playing channel into the filtered list (-1 when it is not
            // in it).
            channelIndex = channels.indexOf(currentChannel);
            // channelAdapter is built over the same channels vector in fetchChannels, so notifying
            // it is enough to show the filtered rows; before that adapter exists, this call throws
            // and the outer catch absorbs it.
            channelAdapter.notifyDataSetChanged();

            try {
                currentChannelPosition = 1;
                channelCount = channels.size();
                if (channelCountText != null) {
                    channelCountText.setText("(" + currentChannelPosition + " / " + channelCount + ")");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds AppData.favoriteNames from the store for AppConfig.serverUrl. Only "yes" (any case)
     * also refreshes the list. onCreate passes "no" because channelAdapter does not exist yet at
     * that point.
     */
    public final void loadFavorites(String refreshList) {
        try {
            // Without a store the old favoriteNames are kept; with one, the set is rebuilt from
            // the favourites stored for the current serverUrl.
            if (favoriteStore != null) {
                AppData.favoriteNames.clear();
                for (ChannelItem ch : favoriteStore.getFavorites(AppConfig.serverUrl)) {
                    AppData.favoriteNames.add(ch.name);
                }
            }
            if (refreshList.equalsIgnoreCase("yes")) {
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the remote keys. In fullscreen, D-pad up and down step through channels and left
     * adds a 10-second rewind step. Back, menu and the info key are handled in a second chain
     * below. The fullscreen navigation branches do not return, so those keys also pass through
     * that chain and reach super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            selectNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            selectPreviousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && fullscreen) {
            try {
                if (player != null) {
                    // Seeking needs a positive duration. ExoPlayer reports C.TIME_UNSET, a
                    // negative value, while the duration is unknown, and then the key does
                    // nothing.
                    if (player.getDuration() > 0) {
                        pendingForwardSeconds = 0;
                        isForwarding = false;
                        // A left press cancels any pending forward amount and marks this window as
                        // a rewind, which is the branch seekRunnable commits.
                        isRewinding = true;
                        showControls();
                        int seekSegSeconds = 10;
                        // A visible overlay means a seek window is open, so this press only
                        // extends it: it refreshes lastSeekTime so that seekRunnable waits another
                        // second.
                        if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                            lastSeekTime = SystemClock.uptimeMillis();
                            pendingBackwardSeconds = pendingBackwardSeconds - seekSegSeconds;
                            // Preview of the target, not yet applied. For example, current 50000
                            // ms after two presses (-20) gives 30000, shown as the formatted 30000
                            // over the formatted duration with the matching percent on
                            // seekProgressBar. Targets at or below zero show 0:00 and 0 %.
                            long currentPosition = player.getCurrentPosition() + (pendingBackwardSeconds * 1000);
                            if (currentPosition <= 0) {
                                secForwardText.setText("0:00 / " + playbackTimeUtil.formatTime(player.getDuration()));
                                seekProgressBar.setProgress(0);
                            } else {
                                secForwardText.setText(playbackTimeUtil.formatTime(currentPosition) + " / " + playbackTimeUtil.formatTime(player.getDuration()));
                                int percentCompleted = playbackTimeUtil.percentOfDuration(currentPosition, player.getDuration());
                                seekProgressBar.setProgress(percentCompleted);
                            }
                        } else {
                            // Opens a new seek window: clears the expired flag so seekRunnable
                            // keeps polling every 100 ms, stamps the time and shows the overlay
                            // before the first step is added.
                            seekTimerExpired = false;
                            new Handler().postDelayed(seekRunnable, 100);
                            lastSeekTime = SystemClock.uptimeMillis();
                            forwardBackwardLayout.setVisibility(View.VISIBLE);
                            pendingBackwardSeconds = pendingBackwardSeconds - seekSegSeconds;
                            long currentPosition = player.getCurrentPosition() + (pendingBackwardSeconds * 1000);
                            if (currentPosition <= 0) {
                                secForwardText.setText("0:00 / " + playbackTimeUtil.formatTime(player.getDuration()));
                                seekProgressBar.setProgress(0);
                            } else {
                                secForwardText.setText(playbackTimeUtil.formatTime(currentPosition) + " / " + playbackTimeUtil.formatTime(player.getDuration()));
                                int percentCompleted = playbackTimeUtil.percentOfDuration(currentPosition, player.getDuration());
                                seekProgressBar.setProgress(percentCompleted);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // In fullscreen, the first back press hides the info overlay and EPG, and a second press
        // leaves fullscreen; both are consumed by returning true. Outside fullscreen, back
        // finishes the activity and still falls through to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                    hideEpg();
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens the name search dialog; the key still goes on to super.onKeyDown.
            showSearchDialog();
        } else if (keyCode == AppConfig.ignoredKeyCode) {
            // this key only gets the default handling
        } else if (keyCode == AppConfig.infoKey) {
            // The info key cycles the overlay in fullscreen. Hidden info: show info and EPG. Info
            // shown with EPG hidden: show EPG. Both shown (or no EPG layout): hide both. Setting
            // controlsHidden stops hideControlsRunnable so the overlay stays until dismissed.
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.GONE) {
                    channelInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    if (channelEpgLayout == null || channelEpgLayout.getVisibility() != View.GONE) {
                        channelInfoLayout.setVisibility(View.GONE);
                        hideEpg();
                        return super.onKeyDown(keyCode, event);
                    }
                }
                if (channelEpgLayout != null) {
                    channelEpgLayout.setVisibility(View.VISIBLE);
                }
                controlsHidden = true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts a form-encoded request to serverUrl plus apiPath, with requestParams as the body. It
     * parses the reply as a JSON array of channels, stores them through AppData.setChannels,
     * rebuilds the adapter and plays position 0. The error listener is empty, so a failed request
     * leaves the list and playback unchanged.
     */
    public final void fetchChannels() {

        RequestQueue mQueue = ServiceFactory.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The list is cleared before parsing. A malformed reply throws into the catch
                    // below with only the entries parsed before the failure in channels, and the
                    // old adapter still in place.
                    channels.clear();
                    org.json.JSONArray mainArray = new JSONArray(response);
                    for (int i = 0; i < mainArray.length(); i++) {
                        JSONObject channel = mainArray.getJSONObject(i);
                        ChannelItem item = ChannelItem.fromJson(channel);
                        channels.add(item);
                    }
                    AppData.setChannels(channels);

                    // Selects and focuses row 1 of the category list so that D-pad focus starts
                    // there.
                    categoryList.setSelection(1);
                    categoryList.requestFocus();

                    try {
                        currentChannelPosition = 1;
                        channelCount = channels.size();
                        if (channelCountText != null) {
                            channelCountText.setText("(" + currentChannelPosition + " / " + channelCount + ")");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // TV devices get the TV row layout, others the standard one. The check uses
                    // the density read in onCreate.
                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelAdapter(AdultActivity.this, R.layout.text_item_androidtv, channels);
                    } else {
                        channelAdapter = new ChannelAdapter(AdultActivity.this, R.layout.text_item7, channels);
                    }
                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);

                    // An empty array leaves nothing playing; otherwise the first channel plays and
                    // becomes channelIndex 0, the base for up/down navigation.
                    if (channels == null || channels.isEmpty())
                        return;
                    else {
                        channelIndex = 0;
                        ChannelItem channel = channels.get(0);
                        playChannel(channel);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestParams == null)
                    return null;
                Map<String, String> params = new HashMap<>();
                for (String key : requestParams.keySet()) {
                    String value = requestParams.get(key);
                    params.put(key, value);
                }
                return params;
            }
        };
        // 10-second timeout, one retry, backoff multiplier 1. With caching off, every call goes to
        // the server.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1));
        request.setShouldCache(false);
        mQueue.add(request);
    }

    public void prepareCategoryRequest() {

    }

    /**
     * Sends the category request. The credentials and action go into the requestParams field,
     * which fetchChannels' getParams also reads. The reply and any error go to listener objects
     * built with this activity. The retry and cache settings match fetchChannels.
     */
    public void loadCategories() {

        prepareCategoryRequest();

        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConfig.username);
        requestParams.put("password", AppConfig.password);
        requestParams.put("action", "get_live_categories");

        RequestQueue mQueue = ServiceFactory.newRequestQueue(this);
        Request<String> request = new AdultPostRequest(this, Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath, new AdultCategoryResponseListener(this), new AdultErrorListener(this));
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1));
        request.setShouldCache(false);
        mQueue.add(request);
    }

    /**
     * Starts playing a channel. It resets the program UI, cancels a pending replay and builds the
     * stream URL as server/username/password/streamId: server S, user U, password P and id 42 give
     * S/U/P/42. The URL is then resolved off the UI thread. A null item only clears
     * fullscreenOnPlay.
     */
    public void playChannel(ChannelItem item) {
        if (item != null) {
            if (currentProgramDurationText != null) {
                currentProgramDurationText.setVisibility(View.INVISIBLE);
            }
            if (seekProgressBar != null) {
                seekProgressBar.setProgress(0);
            }
            handler.removeCallbacks(replayRunnable);
            String streamUrl = item.streamId;
            streamUrl = AppConfig.serverUrl + "/" + username + "/" + password + "/" + streamUrl;
            Log.d(TAG, "playChannel: " + item.streamId);
            // The new resolver replaces currentResolver before its thread starts, so a resolve
            // begun for an earlier channel is dropped when it completes. The resolve does network
            // I/O, which Android does not allow on the main thread.
            currentResolver = new StreamUrlResolver(this, streamUrl);
            new Thread(currentResolver).start();

            Log.d("DevLog", "ijkVideoView Actually Starts ");

            // currentChannel changes now, before the stream starts; onRestart, onActivityResult,
            // replayRunnable and the edge cases of up/down navigation replay this value.
            currentChannel = item;

            try {
                int sdkVersion = Build.VERSION.SDK_INT;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            channelFullName.setText(item.number + ". " + item.name);
            try {
                RequestCreator picRequest;
                // An empty logoUrl shows the placeholder drawable; otherwise the logo loads with
                // that drawable as both placeholder and error image.
                if (item.logoUrl.isEmpty()) {
                    picRequest = Picasso.with(this).load(R.drawable.placefinal2);
                } else {
                    picRequest = Picasso.with(this).load(item.logoUrl);
                    picRequest.placeholder(R.drawable.placefinal2);
                    picRequest.error(R.drawable.placefinal2);
                }
                picRequest.into(channelFullLogo, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (fullscreenOnPlay) {
                enterFullscreen();
            }

            Log.d("DevLog", "at the end of play LiveChannels ");
        }
        // Cleared on every call, so a pending fullscreen request is used by the next playChannel
        // at most.
        fullscreenOnPlay = false;
    }


    /**
     * Static entry point that the search dialog's OK button calls to filter this activity's list.
     */
    public static void applySearch(AdultActivity act, String searchStr) {
        act.filterChannels(searchStr);
    }

    /**
     * Plays the channel before channelIndex. At index 0, or at -1 after a filter, it replays the
     * current channel instead, which restarts its stream. In fullscreen it shows the info overlay,
     * or keeps it up by refreshing the interaction time.
     */
    public void selectPreviousChannel() {
        try {
            if (channelIndex - 1 >= 0) {
                channelIndex = channelIndex - 1;
                ChannelItem channel = channels.get(channelIndex);
                playChannel(channel);
            } else {
                playChannel(currentChannel);
            }
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlsInteraction = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                    lastControlsInteraction = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the info overlay and arms the auto-hide. If the overlay is already visible, refreshing
     * lastControlsInteraction extends its 5 seconds; otherwise one new one-second poll is posted
     * as it becomes visible.
     */
    public final void showControls() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                lastControlsInteraction = SystemClock.uptimeMillis();
            } else {
                controlsHidden = false;
                new Handler().postDelayed(hideControlsRunnable, 1000);
                lastControlsInteraction = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a search dialog with a TV or standard layout. OK with non-empty text dismisses it and
     * filters the channel list by name, empty text only shows a toast, and cancel just dismisses
     * it. Any failure while building the dialog is caught, and no dialog appears.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDlg = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView;

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = inflater.inflate(R.layout.live_tv_search_dialog, null);
            } else {
                dialogView = inflater.inflate(R.layout.live_search_dialog, null);
            }

            final EditText searchText = (EditText) dialogView.findViewById(R.id.search_et);
            Button searchByNameBtn = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button cancelBtn = (Button) dialogView.findViewById(R.id.search_cancel_button);

            searchDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDlg.setContentView(dialogView);

            try {
                // A transparent window background lets the inflated layout draw its own
                // background.
                searchDlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            searchByNameBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (searchText == null || !searchText.getText().toString().isEmpty()) {
                        if (searchDlg.isShowing())
                            searchDlg.dismiss();
                        applySearch(AdultActivity.this, searchText.getText().toString());
                    } else {
                        Toast.makeText(AdultActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (searchDlg.isShowing())
                        searchDlg.dismiss();
                }

            });
            searchDlg.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the resolver thread. It sends one request with 5-second timeouts and automatic
     * redirects turned off, so at most one hop is followed. For 301, 302 and 303 it returns the
     * Location header, prefixing relative values with the original protocol and authority. Other
     * statuses, 307 and 308 among them, and any exception, return the input unchanged.
     */
    public String resolveRedirect(String url_str) {
        try {
            URL url = new URL(url_str);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "ExamplePlayer");
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            int statuscode = connection.getResponseCode();
            Log.v(TAG, " - Status: " + statuscode);
            switch (statuscode) {
                case HttpURLConnection.HTTP_OK:
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String location = connection.getHeaderField("Location");
                    if (location.startsWith("/")) {
                        // keep the port of the original address for relative redirects
                        location = url.getProtocol() + "://" + url.getAuthority() + location;
                    }
                    connection.disconnect();
                    return location;
                default:
                    Log.d(TAG, "- default call...");
                    break;
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url_str;

    }

    /**
     * Resolves a stream URL on a background thread and hands the result to playUrl on the UI
     * thread. As an inner class it also reaches the activity through AdultActivity.this, besides
     * the activity field it is given.
     */
    public class StreamUrlResolver implements Runnable {

        public AdultActivity activity;
        public String url;

        public StreamUrlResolver(AdultActivity act, String streamUrl) {
            activity = act;
            url = streamUrl;
        }

        @Override
        public void run() {
            // This may finish after onPause. playUrl then builds and starts nothing while
            // shouldPlay is false.
            final String resolvedUrl = AdultActivity.this.resolveRedirect(url);
            Log.d(TAG, "drill run: " + (url.equals(resolvedUrl) ? "no redirect" : "redirected"));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Identity check against the newest resolver. If the user switches from
                    // channel A to B quickly and A's resolve finishes last, A's URL is dropped and
                    // B keeps playing.
                    if (activity.currentResolver == StreamUrlResolver.this)
                        AdultActivity.this.playUrl(resolvedUrl);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);

        Log.d(TAG, "onActivityResult req=" + request + ", res=" + result);
        // Returning from the activity started with ACTIVITY_RESULT_CODE re-enables restart
        // handling and playback, then restarts the current channel.
        if (request == ACTIVITY_RESULT_CODE) {
            suppressRestart = false;
            shouldPlay = true;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isTablet resource value picks the window setup below; the TV check picks the layout.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_x_exo_player_m3_u_tv);
        } else {
            setContentView(R.layout.activity_x_exo_player_m3_u);
        }

        // Tablets get keep-screen-on, the fullscreen flag, the given system UI visibility value
        // and a hidden platform action bar, then the shared hideSystemUi call. Other devices get
        // only the two window flags.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            applyUiFlags();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception ex) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Screen sizes close to the common values are snapped to them. Heights from 1001 to 1399
        // become 1080 and heights from 651 to 799 become 720. Widths from 1851 to 1999 become 1920
        // and widths from 1201 to 1349 become 1280. For example, a raw height of 1200 is stored as
        // 1080, while 1400 is kept as is.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelCountText = (TextView) findViewById(R.id.channels_count);
        timeshiftClockImage = (ImageView) findViewById(R.id.timeshift_clock_img);

        // channel/program details layout
        channelInfoLayout = findViewById(R.id.channel_info_layout);

        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        TextView channelFullProgram = (TextView) findViewById(R.id.channel_full_program);

        TextView channelsCategory = (TextView) findViewById(R.id.channels_category);
        TextView viewingChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        TextView viewingChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        TextView currentProgramDateTime = (TextView) findViewById(R.id.current_program_date_time);

        TextView channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = (TextView) findViewById(R.id.next_program_date_time);

        currentProgramDurationText = (TextView) findViewById(R.id.cur_prog_duration);
        channelEpgLayout = (LinearLayout) findViewById(R.id.channel_full_epg_layout);
        // The EPG starts hidden; only the info key shows it, and hideEpg hides it again.
        channelEpgLayout.setVisibility(View.GONE);

        // Both bars run from 0 to 100, matching the percentages from percentOfDuration that the
        // rewind preview sets.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        seekProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        seekProgressBar.setProgress(0);
        seekProgressBar.setMax(100);

        playbackTimeUtil = new PlaybackTimeUtil();
        pendingForwardSeconds = 0;
        pendingBackwardSeconds = 0;
        isForwarding = false;
        isRewinding = false;

        secForwardText = (TextView) findViewById(R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // The seek overlay starts hidden. Its visibility is what onKeyDown uses to tell a new seek
        // window from an open one.
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            skipEpgLoad = false;
            suppressRestart = false;
            // The credentials are copied once; playChannel builds every stream URL from these
            // fields.
            username = AppConfig.username;
            password = AppConfig.password;
            shouldPlay = true;
            favoriteStore = new FavouriteChannelsDb(this);

            AppData.favoriteNames.clear();
            loadFavorites("no");

            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d(TAG, "onCreate: " + ((screenWidth * 9) / 16));
            // Outside fullscreen the surface cannot take focus, so D-pad focus stays on the lists;
            // a tap toggles fullscreen, and enterFullscreen makes the surface focusable.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullscreen)
                        enterFullscreen();
                    else
                        exitFullscreen();
                }
            });

            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            // With showVideoView false, playUrl leaves the video container's visibility as the
            // layout set it.
            showVideoView = false;

            categoryList.setVisibility(View.GONE);

            try {
                vodDateTimeText = (TextView) findViewById(R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                vodDateTimeText.setText(simpleDateFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));
                // The first clock refresh follows 20 seconds after this initial text; clockUpdater
                // then keeps repeating itself.
                new Handler().postDelayed(clockUpdater, 20 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // D-pad right on the category list moves focus to the first channel row;
                    // returning false still lets the list process the key.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d(TAG, "onKey: calls");
                            channelList.setSelection(0);
                            channelList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                    return false;
                }
            });

            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                    }
                    return false;
                }
            });

            // Starts with an empty list; the category request below is the first network call.
            channels.clear();

            Log.d(TAG, "Fresh Load: 5");
            loadCategories();

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // While in fullscreen, a list click only leaves fullscreen and never
                        // changes the channel.
                        if (fullscreen) {
                            exitFullscreen();
                            return;
                        }
                        if (itemClickBlocked)
                            return;

                        ChannelItem selChannel = channels.get(position);
                        if (selChannel != null && currentChannel != null && player != null) {
                            // A click counts as the same channel when the numbers match and the
                            // current name contains the selected one, or when the names are equal
                            // ignoring case. It then never restarts the stream; at most it enters
                            // fullscreen. With no player (released at pause) it plays the channel.
                            if ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(selChannel.number) && currentChannel.name.toLowerCase().contains(selChannel.name.toLowerCase())) || currentChannel.name.equalsIgnoreCase(selChannel.name)) {
                                if (player.getPlaybackState() == Player.STATE_READY) {
                                    enterFullscreen();
                                }
                                return;
                            }
                        }
                        Log.d("DevLog", "ijkVideoView Starts ");
                        channelIndex = position;
                        ChannelItem channel = channels.get(channelIndex);
                        playChannel(channel);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Moving the selection only updates the counter, the timeshift clock icon and the
            // channel name text; it does not start playback.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ChannelItem channelItem = channels.get(position);
                        selectedChannel = channelItem;

                        try {
                            currentChannelPosition = position + 1;
                            if (channelCountText != null) {
                                channelCountText.setText("(" + currentChannelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (selectedChannel != null && timeshiftClockImage != null) {
                            // A timeshift value of "0" hides the timeshift clock; any other value
                            // shows it.
                            if (!selectedChannel.timeshift.equals("0")) {
                                timeshiftClockImage.setVisibility(View.VISIBLE);
                            } else {
                                timeshiftClockImage.setVisibility(View.GONE);
                            }
                        }
                        viewingChannelText.setText(channelItem.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Set first so the clock loop stops re-posting, then the player is released before the
        // superclass tears the activity down.
        activityDestroyed = true;

        releasePlayer();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Closes the gate before releasing, so a resolver that finishes while paused builds no
            // new player; the gate stays closed until onResume or onRestart.
            shouldPlay = false;
            releasePlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart runs before onResume, so it opens the gate itself before replaying the channel
        // released in onPause.
        if (!suppressRestart) {
            if (currentChannel != null) {
                shouldPlay = true;
                playChannel(currentChannel);
            }
            Log.d(TAG, "onRestart: called");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only reopens the gate; the stream itself restarts through onRestart or a later
        // playChannel.
        shouldPlay = true;
    }

    public void onCategoriesError() {

    }

    /**
     * Stretches the surface and its container to MATCH_PARENT with zero left, top and right
     * margins. It makes both lists unfocusable so D-pad keys reach onKeyDown, gives the surface
     * focus, then shows the info overlay with auto-hide and hides the system UI again.
     */
    public void enterFullscreen() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        android.widget.RelativeLayout.LayoutParams surfaceParams =
                (android.widget.RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        surfaceParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceParams.alignWithParent = true;
        surfaceParams.leftMargin = 0;
        surfaceParams.topMargin = 0;
        surfaceParams.rightMargin = 0;

        surfaceView.setLayoutParams(surfaceParams);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        android.widget.RelativeLayout.LayoutParams videoLayoutParams =
                (android.widget.RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.alignWithParent = true;
        videoLayoutParams.leftMargin = 0;
        videoLayoutParams.topMargin = 0;
        videoLayoutParams.rightMargin = 0;

        videoViewLayout.setLayoutParams(videoLayoutParams);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastControlsInteraction = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            new Handler().postDelayed(hideControlsRunnable, 1000);
            lastControlsInteraction = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        applyUiFlags();

    }

    /**
     * Returns to the preview layout. Unless skipEpgLoad is set, it first reselects the playing row
     * and queues the EPG chunk. It then resizes the surface and container, hides the overlay and
     * EPG, and gives focus back to the channel list.
     */
    public void exitFullscreen() {
        if (!skipEpgLoad) {
            try {
                if (channelIndex < channels.size()) {
                    channelList.setSelection(channelIndex);
                }
                loadEpgChunk();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        skipEpgLoad = false;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        android.widget.RelativeLayout.LayoutParams surfaceParams;
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            surfaceParams = (android.widget.RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // TV devices use a 515x290 dp preview and others 622x350 dp, both about 16:9,
            // converted to pixels by density. For example, density 2.0 gives 1244x700 px for the
            // non-TV size.
            surfaceParams.width = (int) (515 * metrics.density);
            surfaceParams.height = (int) (290 * metrics.density);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            surfaceParams = (android.widget.RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceParams.width = (int) (622 * metrics.density);
            surfaceParams.height = (int) (350 * metrics.density);
        }

        channelInfoLayout.setVisibility(View.GONE);

        surfaceView.setLayoutParams(surfaceParams);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        hideEpg();
        android.widget.RelativeLayout.LayoutParams videoLayoutParams;
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            videoLayoutParams = (android.widget.RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            // The container uses the metrics read in onCreate, while the surface above re-reads
            // them, so both get the same size while the display is unchanged.
            videoLayoutParams.width = (int) (515 * displayMetrics.density);
            videoLayoutParams.height = (int) (290 * displayMetrics.density);
        } else {
            videoLayoutParams = (android.widget.RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            videoLayoutParams.width = (int) (622 * displayMetrics.density);
            videoLayoutParams.height = (int) (350 * displayMetrics.density);
        }

        videoViewLayout.setLayoutParams(videoLayoutParams);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreen = false;
        channelList.requestFocus();
        applyUiFlags();
    }


    /**
     * Reapplies the system UI hiding through HomeActivity.hideSystemUi; the fullscreen transitions
     * and tablet setup call this.
     */
    public void applyUiFlags() {
        HomeActivity.hideSystemUi(this);
    }

    public final void hideEpg() {
        if (channelEpgLayout != null) {
            channelEpgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Queues the list positions after the selected row, at most endOffset + 1 of them and never
     * past the end. The head of the queue is then taken off, and the rest stay in the static
     * queue. Nothing happens for an empty list.
     */
    public final void loadEpgChunk() {
        try {
            if (channelList == null || channels == null || channels.isEmpty())
                return;
            // getSelectedItemPosition returns -1 (INVALID_POSITION) with no selection, so the
            // chunk then starts at position 0.
            int startOffset = channelList.getSelectedItemPosition() + 1;
            int endOffset = 11;
            Log.d(TAG, "loadExitScreenEpgChunkPlease: " + channels.size() + " - " + startOffset + " = " + (channels.size() - startOffset));
            // For example, with 30 channels and row 4 selected, start is 5 and endOffset stays 11,
            // so the loop queues 5 to 16 (12 entries). With row 25 selected, start is 26 and
            // endOffset becomes 4, and the size bound stops the loop after 26 to 29.
            if (channels.size() - startOffset < endOffset)
                endOffset = channels.size() - startOffset;
            int i = 0;
            epgChunkQueue.clear();

            while (startOffset < channels.size() && i <= endOffset) {
                epgChunkQueue.add(startOffset);
                i++;
                startOffset++;
            }

            Log.d(TAG, "loadExitScreenEpgChunkPlease: " + epgChunkQueue.size());
            Log.d(TAG, "loadExitScreenEpgChunkPlease: " + endOffset);
            if (!epgChunkQueue.isEmpty()) {
                // poll removes the head of the queue; that first position is only logged here.
                int channelIdx = epgChunkQueue.poll();
                if (channelIdx >= 0) {
                    Log.d(TAG, "loadFirstEpgChunkPlease: first one " + channelIdx);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays the channel after channelIndex; on the last row it replays the current channel. In
     * fullscreen it shows the info overlay, or keeps it up, the same way selectPreviousChannel
     * does.
     */
    public void selectNextChannel() {
        try {
            if (channelIndex + 1 < channels.size()) {
                channelIndex = channelIndex + 1;
                ChannelItem channel = channels.get(channelIndex);
                playChannel(channel);
            } else {
                playChannel(currentChannel);
            }

            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlsInteraction = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                    lastControlsInteraction = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

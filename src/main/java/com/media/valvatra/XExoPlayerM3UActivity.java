/*
 * Live TV screen that lists channel categories and channels, plays the chosen stream on an
 * ExoPlayer surface, and switches between a windowed layout and fullscreen. onCreate wires the
 * lists and starts a category request. A category click fetches that category's streams with a
 * Volley POST into the shared channels Vector, and a channel click calls playChannel. playChannel
 * builds the stream address and resolves one HTTP redirect on a background StreamResolver thread,
 * which then hands the result to playUrl on the UI thread; playUrl picks an HLS, DASH or
 * progressive source. Remote keys drive channel zapping, a delayed backward seek and the info and
 * EPG panels, which polling Runnables hide again.
 */
package com.media.valvatra;

import shared.media.app.helper.ServiceFactory;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppData;
import b.app.core.CategoriesErrorListener;
import b.app.core.CategoriesRequest;
import b.app.core.CategoriesSuccessListener;
import app.valvatra.controller.PlaybackTimeUtil;
import b.app.core.PlaybackListener;
import b.app.core.PlayerListener;
import app.valvatra.controller.TrackItem;
import app.valvatra.controller.adapter.LiveCategoryAdapter;
import app.valvatra.controller.adapter.ChannelAdapter;
import app.valvatra.controller.adapter.LiveCategoryTvAdapter;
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

public class XExoPlayerM3UActivity extends AppCompatActivity {

    private static final String TAG = "XExoPlayerM3UActivity";

    /**
     * Display height in pixels, snapped in onCreate to 1080 or 720 when it falls near those
     * values. Being static, the last value written is shared by every instance and by any class
     * that reads it.
     */
    public static int screenHeight;
    /**
     * Display width in pixels, snapped in onCreate to 1920 or 1280 when it falls near those
     * values; static like screenHeight.
     */
    public static int screenWidth;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public UiModeManager uiModeManager;
    public TextView dateTimeText;
    /**
     * Name of the row last long-pressed, used in the remove-from-favourites prompt text.
     */
    public String selectedChannelName = "";
    public TextView viewingChannelText;
    /**
     * Form fields for the next stream POST. getParams copies it when Volley builds the body, so
     * whatever it holds at send time is what gets sent. loadCategories and a category click both
     * replace it.
     */
    public HashMap<String, String> requestParams;
    public ListView channelList;
    public ListView categoryList;
    public RelativeLayout categoryListLayout;
    public RelativeLayout videoViewLayout;
    public RelativeLayout topLayout;
    /**
     * Created on the UI thread with the activity. playChannel removes replayRunnable from this
     * handler's queue, so a channel switch cancels a replay only if it was posted through this
     * handler.
     */
    public Handler handler = new Handler();
    public TextView channelCountText;
    public ChannelAdapter channelAdapter;
    public SurfaceView videoSurface;
    /**
     * Created lazily by playUrl and set back to null by releasePlayer, so code that touches it
     * must allow for null between onPause and the next playUrl.
     */
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public FavouriteChannelsDb favorites;

    public ArrayList<TrackItem> textTracks;
    public ArrayList<TrackItem> videoTracks;
    public ArrayList<TrackItem> audioTracks;
    /**
     * True while the favourite dialog is open. The item click handler returns early on it, because
     * a long press that returns false can be followed by a click on the same row.
     */
    public boolean favoriteDialogOpen = false;
    /**
     * Whether the video fills the screen. It changes what the D-pad and BACK keys do, and what
     * list and surface clicks do.
     */
    public boolean fullscreen;

    /**
     * Channel of the latest playChannel call. It is set before that channel's stream has resolved,
     * so it can name a channel that is not playing yet.
     */
    public ChannelItem currentChannel;
    /**
     * Row under the D-pad selection. It can differ from currentChannel, because moving the
     * selection does not play anything.
     */
    public ChannelItem selectedChannel;
    /**
     * Set true when the info panel is auto-hidden or pinned by the favourite key; while it is
     * true, hideControlsRunnable stops rescheduling itself.
     */
    public boolean controlsHidden = false;
    public boolean categoryChosen;
    /**
     * One-shot request to enter fullscreen on the next playChannel. playChannel clears it after
     * every call, even for a null channel.
     */
    public boolean startFullscreenOnPlay;
    /**
     * Copies of the AppConfig credentials taken in onCreate; playChannel puts them into every
     * stream address.
     */
    public String username;
    public String password;
    public TextView channelNameText;
    public ImageView channelLogo;
    public View channelInfoLayout;
    public TextView categoryText;
    public LinearLayout epgLayout;
    public TextView currentProgramDuration;
    public SeekBar channelProgressBar;
    public SeekBar seekProgressBar;
    /**
     * Pending forward offset in seconds until seekRunnable applies it. It is turned into
     * milliseconds in place just before the seek and then reset to 0.
     */
    public int seekForwardSeconds;
    /**
     * Pending backward offset in seconds, so it is zero or negative. Each LEFT press in fullscreen
     * lowers it by 10; seekRunnable applies it and resets it.
     */
    public int seekBackwardSeconds;
    public LinearLayout seekLayout;
    public TextView seekTimeText;
    /**
     * Uptime of the latest seek key press; seekRunnable waits for 1000 ms of quiet after it before
     * seeking.
     */
    public long lastSeekTime;
    /**
     * Set by seekRunnable when it applies the seek, which ends its 100 ms polling until the next
     * first press starts it again.
     */
    public boolean seekTimerStopped;
    public PlaybackTimeUtil playbackTimeUtil;
    // Shown when the selected channel supports timeshift
    public ImageView timeshiftClockImage;

    /**
     * Gate in playUrl for making videoViewLayout visible; onCreate sets it false.
     */
    public boolean playerLayoutVisible;
    /**
     * Gate for preparing the player in playUrl. onPause clears it, while onResume, onRestart and
     * onActivityResult set it. A lookup that finishes while paused therefore builds a media source
     * but never prepares it.
     */
    public boolean playWhenReady;
    /**
     * Set in onDestroy. It stops clockUpdater and makes any pending StreamResolver skip playUrl.
     */
    public boolean destroyed;
    /** The redirect lookup of the latest playChannel; only it may call playUrl. */
    public StreamResolver streamResolver;
    /**
     * When true, onRestart skips the replay; onCreate and onActivityResult set it false.
     */
    public boolean returnedFromActivity;
    /**
     * Channel indices queued by loadExitScreenEpgChunk. Because the field is static, one queue is
     * shared by all instances of this activity in the process.
     */
    public static Queue<Integer> pendingChunkIndices = new LinkedList<>();

    /**
     * stop(false) halts playback before release frees the player's resources. Nulling the field
     * makes the next playUrl build a new player with new listeners, and calling this with no
     * player does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
    }

    /**
     * Direction flags read by seekRunnable. The LEFT key sets backward and clears forward, and
     * seekRunnable clears both after it seeks.
     */
    public boolean seekingForward;
    public boolean seekingBackward;

    /**
     * Rebuilds the three track lists from the given mapping, making new list objects rather than
     * clearing the old ones. Every track of every group is filed by the type of its renderer, so
     * player must be non-null. Audio and text items carry the track language and video items the
     * bitrate as text. A null mapping leaves three empty lists.
     */
    public final void buildTrackLists(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        textTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        if (mappedTrackInfo == null) {
            return;
        }

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup group = trackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    Format format = group.getFormat(trackIndex);

                    // The type comes from renderer index i, not from the format, so each track
                    // goes into the list of the renderer that would play it. Tracks of renderers
                    // other than audio, video and text are skipped.
                    switch (player.getRendererType(i)) {
                        case C.TRACK_TYPE_AUDIO:
                            audioTracks.add(new TrackItem(trackIndex, trackGroups, i, format.language));
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            videoTracks.add(new TrackItem(trackIndex, trackGroups, i, "" + format.bitrate));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            // CEA-608 caption tracks are left out of the text list.
                            if (!format.sampleMimeType.equals("application/cea-608")) {
                                textTracks.add(new TrackItem(trackIndex, trackGroups, i, format.language));
                            }
                            break;
                    }
                }
            }
        }

        // When any text track exists, an entry with track and renderer index -1 is inserted first,
        // so the real text tracks start at index 1.
        if (textTracks.size() > 0) {
            textTracks.add(0, new TrackItem(-1, null, -1, "dddddd"));
        }
    }

    /**
     * Plays an address that has already been resolved. StreamResolver calls it on the UI thread.
     * It builds the player once and reuses it, stops whatever is playing, and picks the source
     * type from the URL's last path segment.
     */
    public final void playUrl(String url) {

        if (playerLayoutVisible) {
            if (videoViewLayout != null) {
                videoViewLayout.setVisibility(View.VISIBLE);
            }

        }

        // The player, its track selector and both listeners are created when no player exists,
        // which is on the first call and after each releasePlayer.
        if (player == null) {
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);

            DefaultLoadControl loadControl = new DefaultLoadControl();
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), trackSelector, loadControl);

            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            player.setVideoSurfaceView(videoSurface);

            PlayerListener playerListener = new PlayerListener(this);
            player.addListener(playerListener);
            player.addVideoListener(new PlaybackListener(this));
        }

        // Stops the previous stream before the new source is built, so a switch does not overlap
        // two streams; stop(false) does this without resetting the player instance.
        player.stop(false);

        // A new OkHttp client and bandwidth meter are made on each call. The data source sends the
        // fixed user agent StreamClient, the same one resolveRedirect sends.
        OkHttpClient okHttp = new OkHttpClient.Builder().build();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(okHttp, "StreamClient"));
        new DefaultExtractorsFactory().setTsExtractorFlags(9);

        MediaSource mediaSource;
        // The source type is chosen by substring match on the last path segment. A segment
        // containing m3u8, m3u, M3U8 or M3U goes to HLS, and one containing mpd or MPD goes to
        // DASH. Anything else, such as 42.ts or a bare 42, goes to a progressive extractor source.
        // Mixed case such as M3u matches none of the HLS tests.
        String lastPath = Uri.parse(url).getLastPathSegment();
        if (lastPath.contains("m3u8") || (lastPath.contains("m3u")) || (lastPath.contains("M3U8")) || (lastPath.contains("M3U"))) {
            DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(extractorFactory)
                    .createMediaSource(Uri.parse(url));
        } else if (lastPath.contains("mpd") || (lastPath.contains("MPD"))) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(url));
        } else {
            mediaSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, new DefaultExtractorsFactory(), new DefaultLoadErrorHandlingPolicy(), null, ExtractorMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES, null);
        }


        // With playWhenReady false the new source is not used and the stopped player stays idle.
        // prepare with both reset flags starts the stream from its default position.
        if (playWhenReady) {
            player.prepare(mediaSource, true, true);
            player.setPlayWhenReady(true);

        }
    }

    /**
     * 1-based row number shown in the counter text as (position / count). List loads reset it to
     * 1, and selection sets it to row + 1.
     */
    public int channelPosition = 0;
    public int channelCount;

    /**
     * Index in channels of the channel being played, -1 before any has played; next and previous
     * zapping step from it.
     */
    public int currentChannelIndex = -1;
    /**
     * Backing list of the channel adapter, shared by the loaders, the filter and the favourite
     * handlers. Each of them clears it and refills it in place, so the adapter shows the new rows
     * after notifyDataSetChanged.
     */
    public Vector<ChannelItem> channels = new Vector<>();

    /**
     * An empty query returns without touching the list, so the current channels stay visible.
     * Otherwise it matches case-insensitively as a substring over AppData.allChannels and replaces
     * the visible list.
     */
    public final void filterChannels(String queryString) {
        try {
            if (queryString.length() == 0) {
                return;
            }
            channels.clear();
            for (ChannelItem channel : AppData.allChannels) {
                // Both sides are lower-cased, so the query news keeps rows named Evening News and
                // Newsroom.
                if (channel.name.toLowerCase().contains(queryString.toLowerCase())) {
                    channels.add(channel);
                }
            }

            // The counter then resets to the first row of the new count; two matches show (1 / 2).
            channelAdapter.notifyDataSetChanged();
            try {
                channelPosition = 1;
                channelCount = channels.size();

                if (channelCountText != null) {
                    channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads AppData.favoriteNames from the favourites store for the current server. The argument
     * must be yes, in any case, for the channel list to be redrawn as well. onCreate passes no
     * because the adapter is not built at that point. Any exception, including the one a null
     * argument raises, is printed and swallowed.
     */
    public final void refreshFavorites(String isNotify) {
        try {
            if (favorites != null) {
                AppData.favoriteNames.clear();
                for (ChannelItem channel : favorites.getFavorites(AppConfig.serverUrl)) {
                    AppData.favoriteNames.add(channel.name);
                }
            }
            if (isNotify.equalsIgnoreCase("yes")) {
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean inFavoritesCategory = false;
    public boolean skipSelectionScroll = false;

    /**
     * Keys act by mode. In fullscreen, UP and DOWN zap to the next and previous channel and LEFT
     * queues a 10-second backward seek. In the windowed layout, LEFT toggles the category panel.
     * UP, DOWN and LEFT are handled here and still passed to super, so they are not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            playPreviousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (fullscreen) {
                try {
                    // getDuration is positive for streams of known length. Live streams report an
                    // unset duration, which is negative, so seeking is skipped for them.
                    if (player != null && player.getDuration() > 0) {
                        seekForwardSeconds = 0;
                        seekingForward = false;
                        seekingBackward = true;
                        resetControlsTimer();

                        // A press while the seek bar is showing only extends the offset and
                        // restarts the quiet timer. The first press also starts seekRunnable
                        // polling and shows the bar.
                        if (seekLayout.getVisibility() == View.VISIBLE) {
                            lastSeekTime = SystemClock.uptimeMillis();

                            // At 95 s, two presses give an offset of -20 and a preview target of
                            // 75 000 ms. A target at or below zero shows 0:00 and an empty bar.
                            seekBackwardSeconds -= 10;

                            long seekPosition = player.getCurrentPosition() + seekBackwardSeconds * 1000;
                            if (seekPosition <= 0) {
                                seekTimeText.setText("0:00 / " + playbackTimeUtil.formatTime(player.getDuration()));
                                seekProgressBar.setProgress(0);
                            } else {
                                seekTimeText.setText(playbackTimeUtil.formatTime(seekPosition) + " / " + playbackTimeUtil.formatTime(player.getDuration()));
                                seekProgressBar.setProgress(playbackTimeUtil.percentOfDuration(seekPosition, player.getDuration()));
                            }
                        } else {
                            seekTimerStopped = false;
                            // A new Handler made on the UI thread runs the first check after 100
                            // ms; seekRunnable keeps reposting until 1000 ms pass with no press.
                            new Handler().postDelayed(seekRunnable, 100);
                            lastSeekTime = SystemClock.uptimeMillis();

                            seekLayout.setVisibility(View.VISIBLE);
                            seekBackwardSeconds -= 10;

                            long seekPosition = player.getCurrentPosition() + seekBackwardSeconds * 1000;
                            if (seekPosition <= 0) {
                                seekTimeText.setText("0:00 / " + playbackTimeUtil.formatTime(player.getDuration()));
                                seekProgressBar.setProgress(0);
                            } else {
                                seekTimeText.setText(playbackTimeUtil.formatTime(seekPosition) + " / " + playbackTimeUtil.formatTime(player.getDuration()));
                                seekProgressBar.setProgress(playbackTimeUtil.percentOfDuration(seekPosition, player.getDuration()));
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // In the windowed layout, LEFT toggles the category panel with a slide animation
                // and gives the panel focus when it opens.
                if (categoryListLayout.getVisibility() == View.VISIBLE) {
                    categoryListLayout.setVisibility(View.GONE);
                    Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    categoryListLayout.startAnimation(slideDown);
                } else {
                    categoryListLayout.setVisibility(View.VISIBLE);
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                    categoryListLayout.startAnimation(slideUp);
                    categoryList.requestFocus();
                }
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                // BACK in fullscreen first hides the info and EPG panels; a second press leaves
                // fullscreen. Either way the key is consumed.
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                    hideEpgLayout();
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                // In the windowed layout, BACK closes an open category panel and moves focus to
                // the first channel, the same steps as pressing RIGHT in the category list. With
                // the panel closed it finishes the activity.
                if (categoryListLayout.getVisibility() == View.VISIBLE) {
                    try {
                        Log.d(TAG, "onKey: calls");

                        channelList.setSelection(0);
                        channelList.requestFocus();
                        categoryListLayout.setVisibility(View.GONE);
                        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                        categoryListLayout.startAnimation(slideDown);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                } else {
                    finish();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();
        } else if (keyCode != AppConfig.altFavouriteKey && keyCode == AppConfig.favouriteKey && fullscreen) {
            if (channelInfoLayout.getVisibility() == View.GONE) {
                channelInfoLayout.setVisibility(View.VISIBLE);
            } else if (epgLayout == null || epgLayout.getVisibility() != View.GONE) {
                channelInfoLayout.setVisibility(View.GONE);
                hideEpgLayout();
                return super.onKeyDown(keyCode, event);
            }
            if (epgLayout != null) {
                epgLayout.setVisibility(View.VISIBLE);
            }
            // No auto-hide loop is started here, and controlsHidden true stops an already running
            // hideControlsRunnable from rescheduling itself.
            controlsHidden = true;
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces the visible channels with the streams of the category held in requestParams. The
     * list is cleared before parsing, so a response that fails partway leaves only the items
     * parsed before the error, and the list view is told so.
     */
    public final void loadCategoryStreams() {
        RequestQueue requestQueue = ServiceFactory.newRequestQueue(this);
        Request<String> channelRequest = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            channels.clear();
                            JSONArray channelArray = new JSONArray(response);
                            for (int i = 0; i < channelArray.length(); i++) {
                                JSONObject channelJson = channelArray.getJSONObject(i);
                                ChannelItem newItem = ChannelItem.fromJson(channelJson);
                                channels.add(newItem);
                            }

                            // The new list is also published through AppData.setChannels. The view
                            // is then redrawn and scrolled to the top, and the counter reset to (1
                            // / count).
                            AppData.setChannels(channels);

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                            try {
                                channelPosition = 1;
                                channelCount = channels.size();

                                if (channelCountText != null) {
                                    channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (channelAdapter != null)
                                channelAdapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("mylog", "Volley error : " + error.getMessage());
                        Toast.makeText(XExoPlayerM3UActivity.this, "Sorry, channels cannot be loaded at the moment", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // With no requestParams the request carries no form body. Otherwise every entry is
                // copied and sent form-encoded, matching the Content-Type header.
                if (requestParams == null) {
                    return null;
                }

                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };
        // 10-second timeout, one retry and backoff multiplier 1. Caching is off, so each category
        // click fetches the list again.
        channelRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        channelRequest.setShouldCache(false);
        requestQueue.add(channelRequest);
    }

    /**
     * Fetches the streams for the current requestParams and makes them the visible list. It then
     * shows the category panel, builds and attaches a new channelAdapter, and starts the first
     * channel. Network errors are ignored without a message.
     */
    public final void loadAllStreams() {
        RequestQueue requestQueue = ServiceFactory.newRequestQueue(this);
        Request<String> channelRequest = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            channels.clear();
                            JSONArray channelArray = new JSONArray(response);
                            for (int i = 0; i < channelArray.length(); i++) {
                                JSONObject channelJson = channelArray.getJSONObject(i);
                                ChannelItem newItem = ChannelItem.fromJson(channelJson);
                                channels.add(newItem);
                            }

                            AppData.setChannels(channels);

                            // The category panel slides up with row 1 selected and focused, so the
                            // D-pad starts on the first category below the favourites row.
                            categoryListLayout.setVisibility(View.VISIBLE);
                            Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                            categoryListLayout.startAnimation(slideUp);
                            categoryList.setSelection(1);
                            categoryList.requestFocus();

                            try {
                                channelPosition = 1;
                                channelCount = channels.size();

                                if (channelCountText != null) {
                                    channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The adapter is rebuilt around the same channels Vector, with the TV
                            // row layout on TV devices. filterChannels, loadCategoryStreams and
                            // the favourite handlers notify this adapter and rely on it being
                            // attached.
                            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                channelAdapter = new ChannelAdapter(XExoPlayerM3UActivity.this, R.layout.text_item_androidtv, channels);
                            } else {
                                channelAdapter = new ChannelAdapter(XExoPlayerM3UActivity.this, R.layout.text_item7, channels);
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.setAdapter(channelAdapter);

                            // Playback starts at index 0 so zapping counts from the first channel.
                            // An empty response plays nothing and leaves currentChannelIndex as it
                            // was.
                            if (channels != null && !channels.isEmpty()) {
                                currentChannelIndex = 0;
                                ChannelItem firstChannelItem = channels.get(0);


                                playChannel(firstChannelItem);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Unlike loadCategoryStreams, a failure here shows no toast.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }

                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;

            }
        };
        channelRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        channelRequest.setShouldCache(false);
        requestQueue.add(channelRequest);
    }


    /**
     * Requests the live category list. onCategoriesRequest runs first as a hook. requestParams is
     * then replaced with the credentials and the get_live_categories action, which overwrites any
     * category query left from an earlier click.
     */
    public void loadCategories() {
        onCategoriesRequest();
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConfig.username);
        requestParams.put("password", AppConfig.password);
        requestParams.put("action", "get_live_categories");

        RequestQueue requestQueue = ServiceFactory.newRequestQueue(this);
        Request<String> categoryRequest = new CategoriesRequest(this, Request.Method.POST,
                AppConfig.serverUrl + AppConfig.apiPath,
                new CategoriesSuccessListener(this),
                new CategoriesErrorListener(this)
        );
        // Same retry and no-cache settings as the stream requests.
        categoryRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        categoryRequest.setShouldCache(false);
        requestQueue.add(categoryRequest);
    }

    /**
     * Starts switching to a channel: resets the progress widgets, builds the stream address,
     * starts a StreamResolver thread and shows the channel's name and logo at once. Playback
     * begins later, when the resolver calls playUrl on the UI thread, but currentChannel already
     * names the new channel.
     */
    public void playChannel(ChannelItem channel) {
        if (channel != null) {
            if (currentProgramDuration != null) {
                currentProgramDuration.setVisibility(View.INVISIBLE);
            }

            if (seekProgressBar != null) {
                seekProgressBar.setProgress(0);
            }

            // Drops a replay of the previous channel still waiting on handler, so it cannot
            // restart the old stream after the switch.
            handler.removeCallbacks(replayRunnable);

            String streamId = channel.streamId;
            // The address is serverUrl/username/password/streamId; with server S, user u, password
            // p and stream 42 it is S/u/p/42. The credentials are the copies made in onCreate.
            final String streamUrl = AppConfig.serverUrl + "/" + username + "/" + password + "/" + streamId;

            // Assigning streamResolver in the same expression that starts the thread makes this
            // the newest lookup, so an earlier lookup still running is ignored when it finishes.
            new Thread(streamResolver = new StreamResolver(this, streamUrl)).start();

            Log.d("PlayerLog", "ijkVideoView Actually Starts ");

            currentChannel = channel;
            try {
                int currentapiVersion = Build.VERSION.SDK_INT;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The header reads the number, a dot, then the name, for example 7. News.
            channelNameText.setText(channel.number + ". " + channel.name);
            try {
                RequestCreator logoRequest;
                // An empty logoUrl loads the placeholder drawable directly. Otherwise the
                // placeholder shows while the logo loads and again if loading fails.
                if (channel.logoUrl.isEmpty()) {
                    logoRequest = Picasso.with(this).load(R.drawable.placefinal2);
                } else {
                    logoRequest = Picasso.with(this).load(channel.logoUrl);
                    logoRequest.placeholder(R.drawable.placefinal2);
                    logoRequest.error(R.drawable.placefinal2);
                }
                logoRequest.into(channelLogo, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Fullscreen is entered right away, while the resolver thread may still be running.
            if (startFullscreenOnPlay) {
                enterFullscreen();
            }

            Log.d("PlayerLog", "at the end of play LiveChannels ");
        }
        // Cleared outside the null check, so a fullscreen request never lasts beyond one call.
        startFullscreenOnPlay = false;

    }

    /**
     * Follows at most one redirect by hand. It sends one request with automatic redirects off, and
     * for 301, 302 or 303 the Location header becomes the result. Any other status, or any
     * exception, returns the input unchanged. It does network I/O, so it runs on the
     * StreamResolver thread.
     */
    public String resolveRedirect(String urlString) {
        String resolvedUrl = urlString;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(resolvedUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "StreamClient");
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            connection.setReadTimeout(5000);
            int responseCode = connection.getResponseCode();
            Log.v(TAG, " - Status: " + responseCode);

            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String location = connection.getHeaderField("Location");
                    // A Location that starts with / is made absolute with the original protocol
                    // and authority. A Location of /live/42.m3u8 answering a request to h:80 over
                    // http becomes protocol + :// + h:80 + /live/42.m3u8. Other relative forms are
                    // returned as they are.
                    if (location.startsWith("/")) {
                        location = url.getProtocol() + "://" + url.getAuthority() + location;
                    }
                    resolvedUrl = location;
                    break;
                default:
                    Log.d(TAG, "- default call...");
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The connection is disconnected in finally, including after a failed request.
            if (connection != null)
                connection.disconnect();
        }
        return resolvedUrl;
    }

    /**
     * Runnable given its own thread by each playChannel call. It resolves the redirect off the UI
     * thread, then posts playUrl back to the UI thread. As an inner class it calls resolveRedirect
     * and playUrl on the enclosing activity; the staleness check reads the activity field it
     * holds.
     */
    public class StreamResolver implements Runnable {
        public XExoPlayerM3UActivity activity;
        public String url;

        @Override
        public void run() {
            final String streamUrl = resolveRedirect(url);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A lookup that a later channel switch replaced, or that ends after
                    // onDestroy, plays nothing.
                    if (activity.streamResolver == StreamResolver.this && !activity.destroyed)
                        playUrl(streamUrl);
                }
            });
        }

        public StreamResolver(XExoPlayerM3UActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }
    }


    /**
     * Static entry point that filters the given activity's channel list by the query.
     */
    public static void searchChannels(XExoPlayerM3UActivity activity, String queryString) {
        activity.filterChannels(queryString);
    }

    /**
     * Shows a borderless search dialog, using the TV layout on TV devices. An empty query shows a
     * toast and keeps the dialog open; any other text dismisses the dialog and filters the channel
     * list. A failure while building the dialog is printed, and then no dialog appears.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View dialogView;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }

            final EditText searchField = dialogView.findViewById(R.id.search_et);
            Button searchButton = dialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = dialogView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchField != null && searchField.getText().toString().isEmpty()) {
                        Toast.makeText(XExoPlayerM3UActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        searchChannels(XExoPlayerM3UActivity.this, searchField.getText().toString());
                    }

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Zaps forward one row. At the last row, or with an empty list, the current channel is played
     * again and the index stays put. With nothing played yet, index -1 moves to row 0. With 10
     * channels at index 9, channel 9 replays.
     */
    public void playNextChannel() {
        try {
            ChannelItem nextChannel;

            if (currentChannelIndex + 1 < channels.size()) {
                currentChannelIndex++;
                nextChannel = channels.get(currentChannelIndex);
            } else {
                nextChannel = currentChannel;
            }
            playChannel(nextChannel);

            // In fullscreen the info panel is shown, or its timer extended, by the same steps as
            // resetControlsTimer.
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInteractionTime = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Zaps back one row; index 3 moves to 2. At row 0, or with nothing played yet, the current
     * channel is played again.
     */
    public void playPreviousChannel() {
        try {
            ChannelItem previousChannel;
            if (currentChannelIndex - 1 >= 0) {
                currentChannelIndex--;
                previousChannel = channels.get(currentChannelIndex);
            } else {
                previousChannel = currentChannel;
            }
            playChannel(previousChannel);

            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInteractionTime = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Uptime of the last action that should keep the info panel up; hideControlsRunnable measures
     * from it.
     */
    public long lastInteractionTime;

    /**
     * Keeps the info panel up for another 5 s. If the panel is showing, only the timestamp moves,
     * and the hideControlsRunnable loop already running picks that up. If it is hidden, it is
     * shown and a new loop makes its first check after 1 s. The panel hides at the first check
     * more than 5000 ms after the last call, so 5 to 6 s later.
     */
    public final void resetControlsTimer() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                lastInteractionTime = SystemClock.uptimeMillis();
            } else {
                controlsHidden = false;
                new Handler().postDelayed(hideControlsRunnable, 1000);
                lastInteractionTime = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays currentChannel again from the start, including a new redirect lookup; playChannel
     * removes this Runnable from handler first.
     */
    public Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * Redraws time and date in the form HH:mm | weekday, day. month year. It reposts itself every
     * 20 s until destroyed, so the minute shown can lag by up to 20 s.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm"),
                        dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                if (dateTimeText != null) {
                    dateTimeText.setText(timeFormat.format(cal.getTime()) + " | " + dateFormat.format(cal.getTime()));
                }

                if (!destroyed) {
                    new Handler().postDelayed(clockUpdater, 20000);
                }
            } catch (Exception ex) {
                Log.d("PlayerLog", "Exception in setTime");
            }
        }
    };

    /**
     * Checks once a second. After more than 5000 ms without interaction it hides the info and EPG
     * panels and ends the loop; otherwise it reposts unless controlsHidden is set.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastInteractionTime > 5000 /* 5 seconds */) {
                    controlsHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    hideEpgLayout();
                } else {
                    if (!controlsHidden) {
                        new Handler().postDelayed(hideControlsRunnable, 1000);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Applies a pending seek once no seek key has come for over 1000 ms, checking every 100 ms
     * until then.
     */
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSeekTime > 1000 /* 1 second */) {
                    seekTimerStopped = true;

                    // The seek, the reset and hiding the bar all need seekTimeText to exist; the
                    // timer is marked stopped either way.
                    if (seekTimeText != null) {
                        if (seekingForward && player != null) {
                            long currentPosition = player.getCurrentPosition();
                            // Forward: the offset is turned into milliseconds in place and added
                            // to the position, and a target past the end seeks to the end.
                            if (currentPosition + seekForwardSeconds * 1000L <= player.getDuration()) {
                                seekForwardSeconds *= 1000;
                                player.seekTo(currentPosition + seekForwardSeconds);
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                        if (seekingBackward && player != null) {
                            long currentPosition = player.getCurrentPosition();
                            // Backward: the offset is negative, so the target lies before the
                            // position; 95 000 ms with an offset of -20 gives 75 000 ms.
                            if (currentPosition + seekBackwardSeconds * 1000L <= player.getDuration()) {
                                seekBackwardSeconds *= 1000;
                                // a rewind past the start seeks to 0, as the preview shows
                                player.seekTo(Math.max(0, currentPosition + seekBackwardSeconds));
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                        // Both offsets and directions are cleared and the bar hidden. The info
                        // panel's timer is then restarted, so the panel stays up 5 s after the
                        // seek.
                        seekForwardSeconds = 0;
                        seekBackwardSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        seekLayout.setVisibility(View.GONE);
                        resetControlsTimer();
                    }
                } else {
                    if (!seekTimerStopped) {
                        new Handler().postDelayed(seekRunnable, 100);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * For request code 12219 the current channel is replayed with autoplay on when the launched
     * activity returns; other codes are only logged.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            returnedFromActivity = false;
            playWhenReady = true;
            playChannel(currentChannel);
        }
    }


    /**
     * Builds the screen: picks the TV or standard layout, sets window flags, snaps the screen
     * size, binds views and listeners, and requests the category list. Most of the setup runs
     * inside one try, so a missing view stops the rest of it with only a printed trace.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d(TAG, "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        // HomeActivity.isTvDevice decides from the UI mode and density whether the device gets the
        // TV layout. The same test picks the TV adapters, dialogs and windowed sizes elsewhere.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_x_exo_player_m3_u_tv);
        } else {
            setContentView(R.layout.activity_x_exo_player_m3_u);
        }

        // Tablets also get the system UI visibility flags and immersive mode. Both paths keep the
        // screen on and use a fullscreen window.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar bar = getActionBar();
            if (bar != null) {
                bar.hide();
            }
            applyImmersiveMode();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));

            e.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        screenHeight = wm.getDefaultDisplay().getHeight();

        Log.d(TAG, "Height: " + screenHeight);

        // Heights near common panel sizes are snapped: 1001 to 1399 becomes 1080, and 651 to 799
        // becomes 720. So 1196 becomes 1080, while 900 stays as it is.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();

        Log.d(TAG, "Width: " + screenWidth);

        // Widths from 1851 to 1999 snap to 1920 and from 1201 to 1349 to 1280; 1232 becomes 1280,
        // while 1600 stays as it is.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelCountText = findViewById(R.id.channels_count);

        timeshiftClockImage = findViewById(R.id.timeshift_clock_img);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameText = findViewById(R.id.channel_full_name);
        TextView channelProgram = findViewById(R.id.channel_full_program);
        categoryText = findViewById(R.id.channels_category);
        TextView viewingChannelProgram = findViewById(R.id.viewing_channel_program);
        TextView viewingChannelDesc = findViewById(R.id.viewing_channel_desc);
        TextView programDateTime = findViewById(R.id.current_program_date_time);
        TextView nextProgram = findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = findViewById(R.id.next_program_date_time);
        currentProgramDuration = findViewById(R.id.cur_prog_duration);
        epgLayout = findViewById(R.id.channel_full_epg_layout);

        // The EPG panel and the seek bar start hidden. Both progress bars run from 0 to 100, the
        // range percentOfDuration fills.
        epgLayout.setVisibility(View.GONE);
        channelProgressBar = findViewById(R.id.progressBar);
        channelProgressBar.setProgress(0);
        channelProgressBar.setMax(100);

        seekProgressBar = findViewById(R.id.progressBar2);
        seekProgressBar.setProgress(0);
        seekProgressBar.setMax(100);
        playbackTimeUtil = new PlaybackTimeUtil();

        // Seek state starts neutral, so the first LEFT press counts from a zero offset.
        seekForwardSeconds = 0;
        seekBackwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        seekTimeText = findViewById(R.id.sec_forward);
        seekLayout = findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);

        try {
            skipSelectionScroll = false;
            returnedFromActivity = false;
            // Credentials are copied once here; playChannel uses these copies, so later changes to
            // AppConfig do not reach it.
            username = AppConfig.username;
            password = AppConfig.password;
            inFavoritesCategory = false;

            playWhenReady = true;

            favorites = new FavouriteChannelsDb(this);
            // refreshFavorites gets no because channelAdapter has not been built yet at this
            // point.
            AppData.favoriteNames.clear();
            refreshFavorites("no");

            videoSurface = findViewById(R.id.surfaceView);
            Log.d(TAG, "onCreate: " + screenWidth * 9 / 16);
            // The surface stays out of focus in the windowed layout so the D-pad moves through the
            // lists; enterFullscreen makes it focusable. A tap on it toggles fullscreen.
            videoSurface.clearFocus();
            videoSurface.setFocusable(false);
            videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });

            categoryList = findViewById(R.id.cat_list);
            channelList = findViewById(R.id.chan_list);
            categoryListLayout = findViewById(R.id.cat_list_layout);
            videoViewLayout = findViewById(R.id.video_view_rl);

            playerLayoutVisible = false;

            try {
                dateTimeText = findViewById(R.id.vod_date_time);

                // The clock is drawn once now, then every 20 s by clockUpdater.
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm"),
                        dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                dateTimeText.setText(timeFormat.format(cal.getTime()) + " | " + dateFormat.format(cal.getTime()));

                new Handler().postDelayed(clockUpdater, 20000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // RIGHT in the category list moves to the first channel and slides the panel down.
            // Returning false leaves the event unconsumed.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        try {
                            Log.d(TAG, "onKey: calls");

                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryListLayout.setVisibility(View.GONE);
                            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            categoryListLayout.startAnimation(slideDown);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return false;
                    }
                    return false;
                }
            });
            // Handles no key, and returning false leaves every key to the list's own navigation.
            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        }
                    }
                    return false;
                }
            });

            // The channel list starts empty. The category adapter is built from AppData's current
            // categories before loadCategories requests them.
            channels.clear();
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                categoryList.setAdapter(new LiveCategoryTvAdapter(this, AppData.getCategories()));
            } else {
                categoryList.setAdapter(new LiveCategoryAdapter(this, AppData.getCategories()));
            }
            Log.d(TAG, "Fresh Load: 5");
            loadCategories();

            // Ignored in fullscreen. Row 0 is the favourites list read from the local store for
            // the current server. Row N is entry N - 1 of AppData.categories, so row 3 loads
            // category index 2 through loadCategoryStreams.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                    try {
                        if (fullscreen) {
                            return;
                        }
                        TextView titleTextView = v.findViewById(R.id.cat_name);
                        if (titleTextView != null) {
                            categoryText.setText(titleTextView.getText().toString());
                        }

                        categoryChosen = true;
                        channels.clear();
                        // Favourites are read synchronously into channels and favoriteNames and
                        // published with AppData.setChannels, and the counter resets to (1 /
                        // count).
                        if (position == 0) {
                            inFavoritesCategory = true;
                            if (favorites != null) {
                                channels.clear();
                                AppData.favoriteNames.clear();
                                for (ChannelItem channel : favorites.getFavorites(AppConfig.serverUrl)) {
                                    channels.add(channel);
                                    AppData.favoriteNames.add(channel.name);
                                }

                                AppData.setChannels(channels);
                            } else {
                                return;
                            }

                            refreshFavorites("no");
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            try {
                                channelPosition = 1;
                                channelCount = channels.size();

                                if (channelCountText != null) {
                                    channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            inFavoritesCategory = false;
                            if (AppData.categories != null && !AppData.categories.isEmpty()) {
                                // requestParams is replaced with the credentials, the
                                // get_live_streams action and the category id; loadCategoryStreams
                                // sends these when Volley builds the body.
                                requestParams = new HashMap<>();
                                requestParams.clear();
                                requestParams.put("username", AppConfig.username);
                                requestParams.put("password", AppConfig.password);
                                requestParams.put("action", "get_live_streams");
                                requestParams.put("category_id", AppData.categories.get(position - 1).id);
                                loadCategoryStreams();
                            } else {
                                return;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // In fullscreen a click only leaves fullscreen, and while the favourite dialog is open
            // it is ignored. Otherwise the row becomes currentChannelIndex and is played, unless
            // it matches the channel already playing.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                    try {
                        if (fullscreen) {
                            exitFullscreen();
                            return;
                        }
                        if (favoriteDialogOpen) {
                            return;
                        }
                        final ChannelItem clickedChannel = channels.get(position);
                        if (clickedChannel != null && currentChannel != null && player != null) {
                            // Tapping the channel already playing does not restart it. It goes
                            // fullscreen only when the player reports state 3. A match is the same
                            // number with a contained name, or an equal name ignoring case. With
                            // no player (released at onPause) the tap plays the channel again.
                            if ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(clickedChannel.number) && currentChannel.name.toLowerCase().contains(clickedChannel.name.toLowerCase())) || currentChannel.name.equalsIgnoreCase(clickedChannel.name)) {
                                // 3 = player ready
                                if (player.getPlaybackState() == Player.STATE_READY) {
                                    enterFullscreen();
                                }
                                return;
                            }
                        }

                        Log.d("PlayerLog", "ijkVideoView Starts ");

                        // The index is set before playChannel so that zapping continues from the
                        // clicked row.
                        currentChannelIndex = position;
                        final ChannelItem channel = channels.get(position);

                        playChannel(channel);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            // Selection, which the D-pad moves without clicking, sets the counter to row + 1 of
            // the count: row 4 gives (5 / count). It also updates the timeshift clock and the
            // previewed name, and plays nothing.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapter, View v, final int position, long id) {
                    try {
                        ChannelItem channel = channels.get(position);
                        selectedChannel = channel;

                        try {
                            channelPosition = position + 1;

                            if (channelCountText != null) {
                                channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (selectedChannel != null && timeshiftClockImage != null) {
                            // Any timeshift value other than "0" shows the timeshift clock.
                            if (!selectedChannel.timeshift.equals("0")) {
                                timeshiftClockImage.setVisibility(View.VISIBLE);
                            } else {
                                timeshiftClockImage.setVisibility(View.GONE);
                            }
                        }

                        viewingChannelText.setText(channel.name);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Opens a non-cancelable favourite dialog for the row, so only its two buttons close
            // it and clear favoriteDialogOpen. Inside the favourites category the dialog offers
            // removal and then reloads the list. Elsewhere it offers add or remove, chosen by the
            // row's stream id.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    Log.d(TAG, "long click pressed " + AppConfig.serverUrl);
                    favoriteDialogOpen = true;
                    final ChannelItem item = channels.get(position);
                    selectedChannelName = item.name;

                    final Dialog dialog = new Dialog(XExoPlayerM3UActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View promptsView = inflater.inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(promptsView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    final TextView favText = promptsView.findViewById(R.id.fav_text);
                    Button dialogButton = promptsView.findViewById(R.id.dialog_okay);
                    Button cancelDialogButton = promptsView.findViewById(R.id.dialog_cancel);

                    if (inFavoritesCategory) {
                        dialogButton.setText("Remove");
                        favText.setText("Do you want to remove channel " + selectedChannelName + " from Favorite?");
                        dialog.setCancelable(false);

                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (favorites != null) {
                                        // After removal the favourites are read again and replace
                                        // channels in place, keeping channels, favoriteNames and
                                        // AppData in step.
                                        favorites.removeFavorite(item, AppConfig.serverUrl);
                                        channels.clear();
                                        AppData.favoriteNames.clear();

                                        for (ChannelItem channel : favorites.getFavorites(AppConfig.serverUrl)) {
                                            channels.add(channel);
                                            AppData.favoriteNames.add(channel.name);
                                        }
                                        AppData.setChannels(channels);
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    }

                                    favoriteDialogOpen = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        cancelDialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    favoriteDialogOpen = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } else {
                        dialog.setCancelable(false);
                        if (favorites != null) {
                            // The prompt is worded from the state when the dialog opens, but the
                            // button checks isFavorite again on click and acts on the state at
                            // that moment.
                            if (favorites.isFavorite(item.streamId, AppConfig.serverUrl)) {
                                favText.setText("Do you want to remove " + item.name + " from Favourite?");
                                dialogButton.setText("Remove");
                            } else {
                                favText.setText("Do you want to add " + item.name + " to Favourite?");
                                dialogButton.setText("Add");
                            }
                        }
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (favorites != null) {
                                        if (favorites.isFavorite(item.streamId, AppConfig.serverUrl)) {

                                            favorites.removeFavorite(item, AppConfig.serverUrl);
                                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        } else {

                                            favorites.addFavorite(item, AppConfig.serverUrl);
                                            Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                        }
                                        // refreshFavorites with yes reloads favoriteNames and
                                        // redraws the channel list after the change.
                                        refreshFavorites("yes");
                                    }

                                    favoriteDialogOpen = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        });
                        cancelDialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    favoriteDialogOpen = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }

                    dialog.show();
                    // Returning false leaves the long press unconsumed, so a click can follow it;
                    // favoriteDialogOpen makes the click handler ignore that click.
                    return false;
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // destroyed is set before release so the clock updater stops rescheduling and a pending
        // redirect lookup builds no player.
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Playback is released on every pause. playWhenReady is cleared so that a redirect lookup
     * finishing while paused does not start a stream.
     */
    @Override
    public void onPause() {

        super.onPause();
        try {
            playWhenReady = false;
            releasePlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * After the activity was stopped, the current channel plays again from the start.
     * playWhenReady is set here rather than left to onResume, which runs later in the lifecycle.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (returnedFromActivity) {
            return;
        }
        if (currentChannel != null) {
            playWhenReady = true;
            playChannel(currentChannel);
        }
        Log.d(TAG, "onRestart: called");
    }

    /**
     * Only re-enables preparing and restarts nothing itself; replays come from onRestart and
     * onActivityResult.
     */
    @Override
    public void onResume() {
        super.onResume();

        playWhenReady = true;

    }


    /**
     * Has no body here.
     */
    public void onCategoriesError() {
    }

    /**
     * Stretches the surface and its container to fill the parent with zero margins. The surface
     * takes focus and both lists lose it, so the D-pad no longer moves the list selection. The
     * method then shows the info panel with its 5 s auto-hide and reapplies immersive mode.
     */
    public void enterFullscreen() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoSurface.setLayoutParams(params);
        videoSurface.setFocusable(true);
        videoSurface.requestFocus();

        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.alignWithParent = true;
        videoLayoutParams.leftMargin = 0;
        videoLayoutParams.topMargin = 0;
        videoLayoutParams.rightMargin = 0;
        videoViewLayout.setLayoutParams(videoLayoutParams);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        // fullscreen is set before the panel logic runs; that logic is the same as in
        // resetControlsTimer.
        fullscreen = true;

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInteractionTime = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            new Handler().postDelayed(hideControlsRunnable, 1000);
            lastInteractionTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        applyImmersiveMode();
    }

    /**
     * Returns to the windowed layout. Unless skipSelectionScroll is set, the list first selects
     * the playing row and the EPG index queue is refilled from that row. The flag is then cleared,
     * so it skips a single exit.
     */
    public void exitFullscreen() {

        if (!skipSelectionScroll) {
            try {
                if (currentChannelIndex < channels.size()) {
                    channelList.setSelection(currentChannelIndex);
                }
                loadExitScreenEpgChunk();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        skipSelectionScroll = false;

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        RelativeLayout.LayoutParams params;
        // The windowed size is 515 by 290 dp on TV and 622 by 350 dp otherwise, converted with the
        // display density; at density 2.0 a phone gets 1244 by 700 px. The surface and its
        // container get the same size.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);


            params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            params.width = (int) (515 * metrics.density);  //for TV
            params.height = (int) (290 * metrics.density); //for TV
        } else {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            params.width = (int) (622 * metrics.density); //for mobile
            params.height = (int) (350 * metrics.density); // for mobile
        }
        channelInfoLayout.setVisibility(View.GONE);
        videoSurface.setLayoutParams(params);
        videoSurface.clearFocus();
        videoSurface.setFocusable(false);
        hideEpgLayout();
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {

            params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params.width = (int) (515 * displayMetrics.density); //for TV
            params.height = (int) (290 * displayMetrics.density); //for TV

        } else {

            params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params.width = (int) (622 * displayMetrics.density); //for mobile
            params.height = (int) (350 * displayMetrics.density); // for mobile

        }
        videoViewLayout.setLayoutParams(params);
        // The lists become focusable again and the channel list takes focus, undoing
        // enterFullscreen.
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreen = false;
        channelList.requestFocus();
        applyImmersiveMode();
    }

    /**
     * Delegates to HomeActivity.hideSystemUi. Called from onCreate on tablets and after each entry
     * to or exit from fullscreen.
     */
    public void applyImmersiveMode() {
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Hook run at the start of loadCategories; it has no body here.
     */
    public void onCategoriesRequest() {
    }

    /**
     * Does nothing when no EPG view was found in the layout.
     */
    public final void hideEpgLayout() {
        if (epgLayout != null) {
            epgLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Queues the channel indices that follow the selected row, up to 12 of them, then takes the
     * first off the queue. With 50 channels and row 9 selected, nextPosition becomes 10 and
     * remainChannels is capped at 11. Because the loop runs while queuedCount <= 11, it queues
     * 10..21 and then polls 10, leaving 11..21. With row 45 selected it queues only 46..49, since
     * the loop also stops at channels.size().
     */
    public final void loadExitScreenEpgChunk() {
        try {
            if (channelList != null && channels != null && !channels.isEmpty()) {
                // With no selected row, ListView returns -1 here, so nextPosition becomes 0 and
                // queuing starts at the first channel.
                int nextPosition = channelList.getSelectedItemPosition();

                nextPosition += 1;

                int remainChannels = channels.size() - nextPosition;
                Log.d(TAG, "loadExitScreenEpgChunkPlease: " + channels.size() + " - " + nextPosition + " = " + remainChannels);

                if (remainChannels >= 11) {
                    remainChannels = 11;
                }

                // The shared queue is emptied first, so indices from an earlier exit do not mix
                // with this one.
                pendingChunkIndices.clear();

                int queuedCount = 0;
                while (nextPosition < channels.size() && queuedCount <= remainChannels) {
                    pendingChunkIndices.add(nextPosition);
                    nextPosition++;
                    queuedCount++;
                }
                Log.d(TAG, "loadExitScreenEpgChunkPlease: " + pendingChunkIndices.size());
                Log.d(TAG, "loadExitScreenEpgChunkPlease: " + remainChannels);
                if (!pendingChunkIndices.isEmpty()) {
                    // The first index is taken off the queue and only logged here; the rest stay
                    // queued in pendingChunkIndices.
                    int first = pendingChunkIndices.poll();
                    if (first >= 0) {
                        Log.d(TAG, "loadFirstEpgChunkPlease: " + " first one " + first);
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

/*
 * Drives a live-channel screen with a category list, a channel grid, a small video preview that
 * can expand to fill the window, and an info banner that hides itself. Clicking a category either
 * loads favorites from the local store or POSTs a live-streams request. The returned JSON array
 * refills the shared channels Vector and redraws the grid. Clicking a grid item builds a stream
 * URL from the server, credentials and stream id and hands it to an ExoPlayer that is created
 * lazily and released in onPause and onDestroy. channelIndex, currentChannel and fullScreen are
 * the state that D-pad keys, next/previous and the fullscreen toggle read and update. A built
 * media source is prepared only while autoPlay is true; onPause clears it, and onCreate, onResume
 * and onActivityResult set it.
 */
package com.media.valvatra;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.valvatra.controller.adapter.ChannelAdapter;
import app.valvatra.controller.ChannelCategoryResponseListener;
import app.valvatra.controller.ChannelsErrorListener;
import app.valvatra.controller.ChannelsOnePlaybackListener;
import app.valvatra.controller.ChannelsOnePlayerListener;
import app.valvatra.controller.ChannelsPostRequest;
import app.valvatra.controller.AppConfig;
import app.valvatra.controller.TrackItem;
import app.valvatra.controller.storage.FavouriteChannelsDb;
import app.valvatra.controller.AppData;
import app.valvatra.controller.model.ChannelItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import shared.media.app.helper.ServiceFactory;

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
import com.google.android.exoplayer2.util.Util;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;

public class ChannelsOneActivity extends Activity {

    /**
     * Static, so the snapped display size computed in onCreate is shared by every instance and
     * readable without a reference to this activity; the last instance created sets it.
     */
    public static int screenHeight, screenWidth;
    /**
     * Null until the first startStream and again after releasePlayer; startStream checks for null
     * to rebuild it, so any other code touching player must expect null.
     */
    public SimpleExoPlayer player;
    public String username, password;
    public UiModeManager uiModeManager;
    public boolean isTablet;

    public SurfaceView surfaceView;
    public RelativeLayout topLayout;
    public TextView viewingChannelText,resolutionText;
    public View channelInfoLayout;


    public GridView channelGrid;
    public ListView categoryList;
    public ChannelAdapter channelAdapter;
    public FavouriteChannelsDb favoritesStore;

    /**
     * The list the grid shows. fetchChannels hands this same Vector to the adapter, and every
     * reload clears and refills it in place rather than replacing it, so notifyDataSetChanged is
     * enough to redraw.
     */
    public Vector<ChannelItem> channels = new Vector<ChannelItem>();
    public ChannelItem currentChannel, selectedChannel;
    /**
     * Position in channels of the channel last played from the grid, -1 before any.
     * playNextChannel and playPreviousChannel step from it, and exitFullscreen restores the grid
     * selection to it.
     */
    public int channelIndex = -1;
    public DisplayMetrics displayMetrics;
    public ImageView channelLogo, timeshiftLogo;
    public TextView channelName, channelNumber, programText, descriptionText;
    public SeekBar progressBar;
    public SeekBar progressBar2;

    public ArrayList<TrackItem> captionTracks;
    public ArrayList<TrackItem> videoTracks;
    public ArrayList<TrackItem> audioTracks;
    public DefaultTrackSelector trackSelector;
    public Handler handler = new Handler();
    /**
     * Replays whatever currentChannel holds when it runs, not when it was posted; playChannel
     * removes pending posts of it so a queued replay cannot cut over a channel chosen in between.
     */
    public Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * Form fields for the next POST; fetchCategories and category clicks replace the whole map,
     * and the requests' getParams copy it when the body is built.
     */
    public HashMap<String, String> requestParams;

    /**
     * SystemClock.uptimeMillis() of the last time the banner was shown or refreshed;
     * hideInfoRunnable measures from it.
     */
    public long lastInfoShowTime;
    /**
     * infoHidden stops the banner-hiding loop from reposting. restartPending makes the next
     * playChannel enter fullscreen and is cleared by it. ignoreSelection skips one grid reselect
     * in exitFullscreen. longPressActive swallows the click Android delivers after a long press.
     */
    public boolean infoHidden, restartPending, fullScreen, autoPlay, ignoreSelection = false, longPressActive;
    public int playState;
    /**
     * True while the grid shows the favorites category (category row 0); the long-press dialog
     * reads it to offer removal only.
     */
    public boolean isFavoritesCategory = false;
    public String resolution;
    public String selectedChannelName = "";

    /**
     * Polls once a second and hides the banner once more than 5000 ms have passed since
     * lastInfoShowTime, so callers keep it up just by refreshing that timestamp. Shown at t=0, the
     * checks at 1000 to 5000 keep it (5000 is not greater than 5000) and the check at 6000 hides
     * it.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if (now - lastInfoShowTime > 5000) {
                    infoHidden = true;
                    if(channelInfoLayout != null)
                        channelInfoLayout.setVisibility(View.GONE);
                }
                else {
                    // Once infoHidden is set the chain stops reposting; enterFullscreen and the
                    // next/previous methods clear it before posting a new chain.
                    if (!infoHidden) {
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * All three lists are replaced on every call, so a null info leaves them empty rather than
     * stale. Tracks are sorted by the value this.player.getRendererType(i) gives for renderer
     * index i: audio, video and text (captions).
     */
    public final void loadTrackInfo(MappingTrackSelector.MappedTrackInfo info) {
        captionTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();

        if (info == null) {
            return;
        }

        for (int i = 0; i < info.getRendererCount(); ++i) {
            TrackGroupArray trackGroups = info.getTrackGroups(i);
            for (int j = 0; j < trackGroups.length; ++j) {
                TrackGroup tracks = trackGroups.get(j);
                for (int k = 0; k < tracks.length; ++k) {
                    Format f = tracks.getFormat(k);
                    // The track type comes from the player's renderer at index i, so this needs a
                    // non-null player whose renderer order matches the MappedTrackInfo it
                    // produced.
                    switch (this.player.getRendererType(i)) {
                        case C.TRACK_TYPE_AUDIO:
                            audioTracks.add(new TrackItem(j, trackGroups, i, f.language));
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            // Video tracks are labelled by bitrate as text, so a 2500000 bps
                            // stream gets "2500000"; an unknown bitrate is Format.NO_VALUE and
                            // becomes "-1".
                            videoTracks.add(new TrackItem(j, trackGroups, i, String.valueOf(f.bitrate)));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            // CEA-608 tracks are left out of the caption list; sampleMimeType must
                            // be non-null here or the call throws.
                            if (!f.sampleMimeType.equals("application/cea-608")) {
                                captionTracks.add(new TrackItem(j, trackGroups, i, f.language));
                            }
                            break;
                        default:
                    }
                }
            }
        }

        if (captionTracks.size() > 0) {
            // Only when at least one caption track exists, an entry with group index -1, no track
            // groups and renderer -1 is put first, giving the list a leading item that refers to
            // no track.
            captionTracks.add(0, new TrackItem(-1, null, -1, "dddddd"));
        }
    }

    /**
     * Replaces the grid contents with every channel from AppData.allChannels whose name contains
     * searchText, ignoring case, so "news" matches "World NEWS". Empty text leaves the grid
     * untouched, and a null text throws inside the try and is printed.
     */
    public final void filterChannels(String searchText) {
        try {
            if (searchText.length() == 0)
                return;
            channels.clear();
            for (ChannelItem ch: AppData.allChannels) {
                if (ch.name.toLowerCase().contains(searchText.toLowerCase())) {
                    channels.add(ch);
                }
            }
            channelAdapter.notifyDataSetChanged();
        } catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Rebuilds AppData.favoriteNames from the store for the current server. The grid is redrawn
     * only when showList equals "yes", ignoring case.
     */
    public final void refreshFavorites(final String showList) {
        try {
            if (favoritesStore != null) {
                AppData.favoriteNames.clear();
                for (ChannelItem ch : favoritesStore.getFavorites(AppConfig.serverUrl)) {
                    AppData.favoriteNames.add(ch.name);
                }
            }
            // showList must be non-null; a null throws here, after the names are already rebuilt,
            // and the catch swallows it. onCreate passes "no" because channelAdapter is still null
            // at that point.
            if (showList.equalsIgnoreCase("yes")) {
                channelAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * POSTs requestParams to serverUrl + apiPath and refills channels from the returned JSON
     * array, keeping the existing adapter; category clicks set requestParams first with action
     * get_live_streams and a category_id. Unlike fetchChannels it neither swaps the adapter nor
     * starts playback.
     */
    public final void fetchLiveStreams() {
        RequestQueue requestQueue = ServiceFactory.newRequestQueue(this);

        Request<String> request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Cleared before parsing, so a response that fails part-way leaves only the
                    // items parsed so far; the catch still notifies the adapter so the grid
                    // matches that partial list.
                    channels.clear();
                    JSONArray streams = new JSONArray(response);
                    for (int i = 0; i < streams.length(); ++i) {
                        channels.add(ChannelItem.fromJson(streams.getJSONObject(i)));
                    }

                    // AppData.setChannels receives the shared Vector itself; then the grid is
                    // redrawn and scrolled back to its first item.
                    AppData.setChannels(channels);
                    channelAdapter.notifyDataSetChanged();
                    channelGrid.invalidate();
                    channelGrid.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (channelAdapter != null)
                        channelAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error);
                // On timeout or HTTP failure the grid keeps what it showed before, since channels
                // is only cleared on the success path.
                Toast.makeText(ChannelsOneActivity.this, "Sorry, channels cannot be loaded at the moment", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The form content type matches the getParams map, which Volley url-encodes into
                // the POST body.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Read when Volley builds the body, so the request carries the requestParams field
                // as it stands at that moment; a null field sends no parameters. Entries are
                // copied into a fresh map.
                if (requestParams == null) return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }

                return params;
            }
        };

        // 10000 ms timeout, one retry, backoff multiplier 1.0. Volley grows the timeout by timeout
        // times multiplier, so the retry gets 20000 ms and an unreachable server reaches the error
        // listener after about 30 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));

        // Caching is off, so each reload reaches the server instead of reusing a stored response.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Same POST and parsing as fetchLiveStreams, but it builds a new ChannelAdapter over channels
     * with a TV or non-TV item layout chosen by HomeActivity.isTvDevice, focuses the grid and
     * starts the first channel. Failures are only printed or logged, and the grid keeps its
     * previous adapter.
     */
    public final void fetchChannels() {
        RequestQueue requestQueue = ServiceFactory.newRequestQueue(this);

        Request<String> request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    channels.clear();
                    JSONArray streams = new JSONArray(response);
                    for (int i = 0; i < streams.length(); ++i) {
                        channels.add(ChannelItem.fromJson(streams.getJSONObject(i)));
                    }

                    AppData.setChannels(channels);

                    if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
                    {
                        channelAdapter = new ChannelAdapter(ChannelsOneActivity.this, com.media.valvatra.R.layout.text_item89, channels);
                    }
                    else {
                        channelAdapter = new ChannelAdapter(ChannelsOneActivity.this, com.media.valvatra.R.layout.text_item88, channels);
                    }
                    channelAdapter.notifyDataSetChanged();
                    channelGrid.setAdapter(channelAdapter);

                    channelGrid.requestFocus();
                    channelGrid.setSelection(0);

                    // With an empty array nothing plays and channelIndex keeps its old value;
                    // otherwise index 0 is recorded before playChannel so next/previous step from
                    // the first item.
                    if (channels != null && !channels.isEmpty()) {
                        channelIndex = 0;
                        playChannel(channels.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));

        request.setShouldCache(false);
        requestQueue.add(request);
    }
    /**
     * Asks the server for live categories with action get_live_categories, putting the credentials
     * and action into requestParams before the request is queued. The outcome goes to
     * ChannelCategoryResponseListener or ChannelsErrorListener, each built with this activity;
     * onCategoriesRequest runs first and does nothing here.
     */
    public void fetchCategories() {
        onCategoriesRequest();

        requestParams = new HashMap<String, String>();
        requestParams.clear();
        requestParams.put("username", AppConfig.username);
        requestParams.put("password", AppConfig.password);
        requestParams.put("action", "get_live_categories");

        // Instantiate the RequestQueue.
        RequestQueue queue = ServiceFactory.newRequestQueue(this);
        Request<String> request = new ChannelsPostRequest(this, Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath, new ChannelCategoryResponseListener(this), new ChannelsErrorListener(this));
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        request.setShouldCache(false);
        queue.add(request);

    }

    /**
     * stop(false) ends playback before release, and clearing the field makes the next startStream
     * build a fresh player with new listeners.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
    }


    /**
     * Starts ch's stream and fills the banner with its number, name and logo; a null ch only
     * clears restartPending.
     */
    public void playChannel(ChannelItem ch) {
        if (ch != null) {
            if (progressBar2 != null)
                progressBar2.setProgress(0);

            // Cancels a queued replay of the previous currentChannel before switching.
            handler.removeCallbacks(playRunnable);

            String chId = ch.streamId;
            // The path is server/username/password/streamId. With streamId "42" the last segment
            // is "42" and startStream uses the extractor source, while "42.m3u8" would make it
            // pick HLS. username and password are copied from AppConfig in onCreate.
            String baseUrl = AppConfig.serverUrl + "/"+ username +"/"+ password+ "/"+ chId ;
            startStream(baseUrl);

            Log.d("Robin", "ijkVideoView Actually Starts ");

            currentChannel = ch;
            try {
                int sdk = Build.VERSION.SDK_INT;
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // The banner headline is "<number>. <name>", so number 7 and name "News" give "7.
            // News".
            String first_line = ch.number + ". " + ch.name;
            viewingChannelText.setText(String.format("%s", first_line));
            channelName.setText(ch.name);
            try {
                RequestCreator logoRequest;
                // An empty logoUrl loads the placeholder drawable directly; a non-empty URL shows
                // the placeholder while loading and on error. A null logoUrl throws, and the catch
                // leaves the previous logo in place.
                if (ch.logoUrl.isEmpty()) {
                    logoRequest = Picasso.with(this).load(R.drawable.placefinal2);
                } else {
                    logoRequest = Picasso.with(this).load(ch.logoUrl);
                    logoRequest.placeholder(R.drawable.placefinal2);
                    logoRequest.error(R.drawable.placefinal2);
                }
                logoRequest.into(channelLogo, null);
            } catch(Exception e) {
                e.printStackTrace();
            }

            channelNumber.setText(String.format("%s", ch.number));


            if(timeshiftLogo != null)
                timeshiftLogo.setVisibility(View.GONE);

            // A restart requested through restartPending returns to fullscreen once the new stream
            // is started; the flag is cleared below even when ch is null.
            if(restartPending)
                enterFullscreen();

            Log.d("Robin", "at the end of play LiveChannels ");
        }
        restartPending = false;
    }

    /**
     * Creates the player and its track selector once, then on each call stops it and builds a
     * media source from the URL's last path segment. Names containing m3u or m3u8 give HLS, mpd
     * gives DASH, and anything else goes through the extractor source. The source is prepared and
     * played only while autoPlay is true; otherwise the player stays stopped.
     */
    public final void startStream(String url) {
        if (player == null) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            // Extension renderers are preferred over platform decoders where both can handle a
            // format.
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), trackSelector, loadControl);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            player.setVideoSurfaceView(surfaceView);

            // register the player event listener and the video listener
            ChannelsOnePlayerListener playerListener = new ChannelsOnePlayerListener(this);
            // Listeners are attached only when the player is created, so each player instance gets
            // exactly one of each.
            player.addListener(playerListener);
            player.addVideoListener(new ChannelsOnePlaybackListener(this));
        }
        // stop(false) halts the old stream without resetting the player, so the same instance is
        // reused for the new source.
        player.stop(false);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // HTTP goes through OkHttp with a user agent built from the app name plus the given
        // string; DefaultDataSourceFactory also serves non-HTTP URIs such as local files.
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this,
                bandwidthMeter,
                new OkHttpDataSourceFactory(new OkHttpClient(),
                        Util.getUserAgent(this,
                                "com.google.android.exoplayer2.core")));

        // this configured extractors factory is not used by any media source below
        new DefaultExtractorsFactory().setTsExtractorFlags(9);

        MediaSource videoSource;

        String lastPath = Uri.parse(url).getLastPathSegment();
        // These are substring tests, not suffix tests: "live.m3u8" and "LIST.M3U" pick HLS, and
        // "show.mpd" picks DASH. "m3u8" already contains "m3u", and HLS is tested first, so a
        // segment containing both m3u and mpd goes to HLS.
        if (lastPath.contains("m3u8") || lastPath.contains("m3u")
                || lastPath.contains("M3U8") || lastPath.contains("M3U")) {
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            videoSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .setExtractorFactory(hlsExtractorFactory)
                    .createMediaSource(Uri.parse(url));
        }
        else if (lastPath.contains("mpd") || lastPath.contains("MPD")) {
            videoSource = new DashMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(Uri.parse(url));
        }
        else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
            // Progressive fallback for plain streams such as TS or MP4 over HTTP, using the
            // default extractors, load error policy and loading check interval.
            videoSource = new ExtractorMediaSource(Uri.parse(url),
                    mediaDataSourceFactory,
                    extractorsFactory,
                    loadErrorHandlingPolicy, null,
                    ExtractorMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES, null);
        }

        if (autoPlay) {
            // Passing true for resetPosition and resetState starts the new source from its default
            // position, with no timeline or tracks carried over from the previous channel.
            player.prepare(videoSource,true,true);
            player.setPlayWhenReady(true);
        }
    }
    /**
     * Static entry the search dialog uses to run filterChannels on a given activity instance.
     */
    public static void searchChannels(ChannelsOneActivity activity, String searchText) {
        activity.filterChannels(searchText);
    }

    public void onCategoriesError() {
    }

    /**
     * Stretches the surface to fill the parent, moves focus to it and makes both lists
     * unfocusable, so D-pad presses no longer move through the lists. The banner is shown, or its
     * timer refreshed if it is already visible, and the system bars are hidden on tablets.
     */
    public void enterFullscreen() {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.alignWithParent = true;
            params.leftMargin = 0;
            params.topMargin = 0;
            params.rightMargin = 0;
            surfaceView.setLayoutParams(params);

            surfaceView.setFocusable(true);
            surfaceView.requestFocus();

            categoryList.setFocusable(false);
            channelGrid.setFocusable(false);

            fullScreen = true;

            // A visible banner already has a hide loop polling, so refreshing lastInfoShowTime
            // keeps it about five more seconds without starting a second loop.
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                lastInfoShowTime = SystemClock.uptimeMillis();
            } else {
                infoHidden = false;
                new Handler().postDelayed(hideInfoRunnable, 1000);
                lastInfoShowTime = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }

            hideSystemUi();
    }

    /**
     * Puts the surface back into its preview box, hides the banner and returns focus to the grid.
     * The grid selection is restored to channelIndex unless ignoreSelection was set, and that flag
     * is cleared on every call, so it skips one restore only.
     */
    public void exitFullscreen() {
        if (!ignoreSelection) {
            try {
                // Keeps a channelIndex from a longer list, for example one shrunk by a search,
                // from being applied to the current grid.
                if (channelIndex < channels.size())
                    channelGrid.setSelection(channelIndex);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
        ignoreSelection = false;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();

        // Box sizes are dp multiplied by density and truncated. On TV at density 2.0 the box is
        // 436 by 246 px at left 1434, top 140; these match the TV values onCreate sets.
        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
        {
            params.width = (int) (displayMetrics.density * 218);
            params.height = (int) (displayMetrics.density * 123);
            params.leftMargin = (int) (displayMetrics.density * 717);
            params.topMargin = (int) (displayMetrics.density * 70);
        }
        else {
            params.width = (int) (displayMetrics.density * 280);
            params.height = (int) (displayMetrics.density * 158);
            params.leftMargin = (int) (displayMetrics.density * 950);
            params.topMargin = (int) (displayMetrics.density * 100);
        }
        channelInfoLayout.setVisibility(View.GONE);
        surfaceView.setLayoutParams(params);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        categoryList.setFocusable(true);
        channelGrid.setFocusable(true);

        fullScreen = false;
        channelGrid.requestFocus();
        hideSystemUi();
    }
    /**
     * Only tablets hide the system bars here; other devices rely on the full-screen window flag
     * set in onCreate.
     */
    public void hideSystemUi() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }
    /**
     * Advances channelIndex when a next item exists; at the last item, or with an empty list, it
     * replays currentChannel instead. With 3 channels and channelIndex 2 the same channel
     * restarts, and with channelIndex -1 it plays index 0. In fullscreen the banner is shown again
     * for the new channel.
     */
    public void playNextChannel() {
        try {
            ChannelItem ch = currentChannel;
            if (channelIndex + 1 < channels.size()){
                ch = channels.get(channelIndex + 1);
                ++channelIndex;
            }
            playChannel(ch);

            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoShowTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastInfoShowTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Mirror of playNextChannel: index 1 plays index 0, while at index 0 or -1 it replays
     * currentChannel instead of moving.
     */
    public void playPreviousChannel() {
        try {
            ChannelItem ch = currentChannel;
            if (channelIndex - 1 >= 0){
                ch = channels.get(channelIndex - 1);
                --channelIndex;
            }
            playChannel(ch);

            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoShowTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastInfoShowTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    public void onCategoriesRequest() {
    }

    /**
     * Shows a title-less dialog with a text field. OK with empty text only shows a toast and
     * leaves the dialog open; otherwise the dialog closes and filterChannels replaces the grid
     * with matching channels. Cancel just closes it.
     */
    public void showSearchDialog() {
        try {
            final android.app.Dialog dialog = new android.app.Dialog(this);
            final View dialogView = getLayoutInflater().inflate(com.media.valvatra.R.layout.live_search_dialog, null);
            final EditText filterEt = (EditText) dialogView.findViewById(R.id.search_et);
            final Button okBtn = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button cancelBtn = (Button) dialogView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                // A transparent window background lets the inflated layout supply the dialog's
                // look; a failure here is printed and the dialog still shows.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterEt != null && TextUtils.isEmpty(filterEt.getText())) {
                        Toast.makeText(ChannelsOneActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ChannelsOneActivity.searchChannels(ChannelsOneActivity.this, filterEt.getText().toString());
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        Log.d("ChannelsOneActivity", "onActivityResult req=" + req + ", res="+ res);
        // Only request code 12219 restarts playback. onPause cleared autoPlay, and this callback
        // arrives before onResume, so autoPlay is forced on to let startStream build a new player
        // and prepare the source.
        if (req == 12219) {
            autoPlay = true;
            playChannel(this.currentChannel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // These metrics drive every later isTvDevice check and dp-to-px conversion made through
        // the displayMetrics field.
        displayMetrics =  new  DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ChannelsOneActivity", "metrics density: "+ displayMetrics.density);

        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = window.getDefaultDisplay().getHeight();
        Log.d("ChannelsOneActivity","Height: "+ screenHeight);

        // Heights strictly between 1000 and 1400 snap to 1080, and between 650 and 800 to 720. For
        // example 1200 becomes 1080 and 700 becomes 720, while 900 stays 900.
        if(screenHeight > 1000 && screenHeight < 1400)
        {
            screenHeight = 1080;
        }

        else if(screenHeight > 650 && screenHeight < 800)
        {
            screenHeight = 720;
        }

        screenWidth = window.getDefaultDisplay().getWidth();
        Log.d("ChannelsOneActivity","Width: "+ screenWidth);

        // Widths strictly between 1850 and 2000 snap to 1920, and between 1200 and 1350 to 1280.
        // For example 1900 becomes 1920 and 1300 becomes 1280.
        if(screenWidth > 1850 && screenWidth < 2000)
        {
            screenWidth = 1920;
        }
        else if(screenWidth > 1200 && screenWidth < 1350)
        {
            screenWidth = 1280;
        }

        uiModeManager = (UiModeManager)getSystemService(Context.UI_MODE_SERVICE);
        // TV and other devices get different layouts. A view id missing from the chosen layout
        // makes a later call throw, and the surrounding catch then skips the rest of that setup
        // block.
        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
        {
            setContentView(R.layout.activity_channels_p2p_one_tv);
        }
        else {
            setContentView(R.layout.activity_channels_p2p_one);
        }


        try {
            // initialize the top layout
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // onLoadFailed and onLoadStarted both fall back to the setting background colour; a
            // loaded drawable replaces it.
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.main_background))
                    .into(new CustomTarget<Drawable>(){
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(ChannelsOneActivity.this, R.color.colorSettingBackground));

                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(ChannelsOneActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            topLayout.setBackground(resource);
                        }
                    });

        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(ChannelsOneActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        // Tablets get full-screen with the action bar hidden and the system bars hidden; other
        // devices get full-screen plus keep-screen-on.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();

            hideSystemUi();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }



        viewingChannelText = (TextView)findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView)findViewById(R.id.channel_full_logo);
        channelName = (TextView)findViewById(R.id.channel_full_name);
        TextView channelProgramName = (TextView) findViewById(R.id.channel_full_program);
        channelNumber = (TextView)findViewById(R.id.channel_full_number);


        try {
            ignoreSelection = false;

            username = AppConfig.username;
            password = AppConfig.password;

            isFavoritesCategory = false;
            // autoPlay starts true so the first playChannel prepares and plays the stream.
            autoPlay = true;

            programText = (TextView) findViewById(R.id.viewing_channel_program);
            descriptionText = (TextView) findViewById(R.id.viewing_channel_desc);


            // Both seek bars run from 0 to 100; playChannel resets the second one to 0 for each
            // new channel.
            progressBar = (SeekBar)findViewById(R.id.progressBar);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar2 = (SeekBar)findViewById(R.id.progressBar2);
            progressBar2.setProgress(0);
            progressBar2.setMax(100);

            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

            Log.d("ChannelsOneActivity", "onCreate: "+ screenWidth * 9/16);
            // The surface starts unfocusable so D-pad focus begins in the category list and grid;
            // enterFullscreen makes it focusable and exitFullscreen reverts that.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);


            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the video toggles between the preview box and fullscreen.
                    if (!fullScreen) enterFullscreen();
                    else exitFullscreen();
                }
            });

            categoryList = (ListView)findViewById(R.id.cat_list);
            channelGrid = (GridView)findViewById(R.id.chan_list);
            resolutionText = (TextView)findViewById(R.id.channel_resolution);
            timeshiftLogo = (ImageView)findViewById(R.id.timeshift_logo);

            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Right on the category list jumps to the grid's first item; returning false
                    // lets the list also handle the key.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                            event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d("ChannelsOneActivity", "onKey: calls");
                            channelGrid.setSelection(0);
                            channelGrid.requestFocus();
                        }
                        catch (Exception e) { e.printStackTrace(); }
                    }
                    return false;
                }
            });

            channelGrid.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
                            event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (channelGrid != null) {
                                // Left leaves the grid only when the selected position is a
                                // multiple of 5 (0, 5, 10 and so on); from position 7 the key
                                // stays with the grid. Returning false still passes the key on.
                                int mod = channelGrid.getSelectedItemPosition() % 5;
                                Log.d("ChannelsOneActivity", "onKey: " + mod);
                                if (mod == 0) {
                                    categoryList.requestFocus();
                                }
                            }
                        }
                        catch (Exception e) { e.printStackTrace(); }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                            event.getAction() == KeyEvent.ACTION_DOWN) {
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_UP &&
                            event.getAction() == KeyEvent.ACTION_DOWN) {
                    }

                    return false;
                }
            });

            // Names and categories are cleared before reloading so nothing from an earlier
            // instance remains in the shared AppData; refreshFavorites gets "no" because no
            // adapter exists yet.
            favoritesStore = new FavouriteChannelsDb(this);
            AppData.favoriteNames.clear();
            AppData.categories.clear();

            refreshFavorites("no");
            fetchCategories();

            categoryList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, final int position, long id) {
                    try {
                        if (position == 0) { // favorites list
                            isFavoritesCategory = true;
                            if (favoritesStore != null) {
                                channels.clear();
                                AppData.favoriteNames.clear();
                                // Favorites are stored per server URL, so each server has its own
                                // set.
                                for (ChannelItem ch : favoritesStore.getFavorites(AppConfig.serverUrl)) {
                                    channels.add(ch);
                                    AppData.favoriteNames.add(ch.name);
                                }
                                AppData.setChannels(channels);
                                refreshFavorites("no");
                                channelAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                            }
                        } else {
                            isFavoritesCategory = false;

                            // With no categories loaded the click does nothing and the grid keeps
                            // its contents.
                            if (AppData.categories != null && !AppData.categories.isEmpty()) {
                                requestParams = new HashMap<String, String>();
                                requestParams.clear();
                                requestParams.put("username", AppConfig.username);
                                requestParams.put("password", AppConfig.password);
                                requestParams.put("action", "get_live_streams");
                                // Row 0 is favorites, so the other rows map to AppData.categories
                                // shifted by one; row 3 requests the category at index 2.
                                requestParams.put("category_id", AppData.categories.get(position-1).id);

                                fetchLiveStreams();
                            }
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }
            });

        // In fullscreen a tap only leaves fullscreen. Otherwise the tap is ignored while
        // longPressActive is set, and the tapped position becomes channelIndex even when the same
        // channel is tapped again.
        channelGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, final int position, long id) {
                try {
                    if (fullScreen) {
                        exitFullscreen();
                    } else {
                        // onItemLongClick returns false, so Android also delivers a click after a
                        // long press; longPressActive makes that click return here while the
                        // favorite dialog is open.
                        if (longPressActive) return;
                        final ChannelItem ch = channels.get(position);
                        channelIndex = position;
                        if (ch != null && currentChannel != null && player != null) {
                            // && binds tighter than ||, so this matches when the numbers match and
                            // the current name contains the clicked name, or when the names are
                            // equal ignoring case. A match never restarts the stream. It only
                            // enters fullscreen, and only when player.getPlaybackState() returns 3.
                            // With no player (released at onPause) the tap plays the channel again.
                            if (currentChannel.number != null && currentChannel.number.equalsIgnoreCase(ch.number) &&
                                    currentChannel.name.toLowerCase().contains(ch.name.toLowerCase())
                                    || currentChannel.name.equalsIgnoreCase(ch.name)) {
                                if (player.getPlaybackState() == Player.STATE_READY)
                                    enterFullscreen();
                                return;
                            }
                        }

                        Log.d("Robin", "ijkVideoView Starts ");
                        final ChannelItem viewingChannel = channels.get(position);
                        playChannel(viewingChannel);
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        });
        channelGrid.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
                try{
                    Log.d("ChannelsOneActivity", "onItemSelected: called...");
                    // Tracks the D-pad highlight separately from currentChannel, which changes
                    // only when a channel is played.
                    selectedChannel = channels.get(position);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });

        // Opens a favorite dialog for the pressed channel. Each button clears longPressActive
        // before dismissing, and setCancelable(false) keeps back or an outside touch from closing
        // the dialog with the flag still set.
        channelGrid.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, final int position, long id) {
                Log.d("ChannelsOneActivity", "long click pressed " + AppConfig.serverUrl);
                longPressActive = true;
                final ChannelItem item = channels.get(position);
                selectedChannelName = item.name;
                final android.app.Dialog dialog = new android.app.Dialog(ChannelsOneActivity.this);
                View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);

                try {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) { e.printStackTrace(); }

                TextView txtFav = (TextView) dialogView.findViewById(R.id.fav_text);

                Button okBtn = (Button) dialogView.findViewById(R.id.dialog_okay);
                Button cancelBtn = (Button) dialogView.findViewById(R.id.dialog_cancel);


                // in the favorites category the channel can only be removed,
                // elsewhere it is added or removed depending on whether it is a favorite
                if (isFavoritesCategory) {
                    okBtn.setText("Remove");
                    txtFav.setText("Do you want to remove channel " + selectedChannelName + " from Favorite?");
                    dialog.setCancelable(false);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (favoritesStore != null) {
                                    // After removal the grid is rebuilt from the store, so the
                                    // removed channel disappears from the favorites view at once.
                                    favoritesStore.removeFavorite(item, AppConfig.serverUrl);
                                    channels.clear();
                                    AppData.favoriteNames.clear();
                                    for (ChannelItem it : favoritesStore.getFavorites(AppConfig.serverUrl)) {
                                        channels.add(it);
                                        AppData.favoriteNames.add(it.name);
                                    }
                                    AppData.setChannels(channels);
                                    channelAdapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                }
                                longPressActive = false;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    });

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                longPressActive = false;

                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    });
                } else {
                    dialog.setCancelable(false);
                    // check whether it is already in the favorites list or not i.e already favorite or not.
                    if (favoritesStore != null) {
                        // The label is chosen when the dialog opens, but the OK handler checks
                        // isFavorite again and acts on the stored state at click time.
                        if (favoritesStore.isFavorite(item.streamId, AppConfig.serverUrl)) {
                            txtFav.setText("Do you want to remove " + item.name + " from Favourite?");
                            okBtn.setText("Remove");
                        } else {
                            txtFav.setText("Do you want to add " + item.name + " to Favourite?");
                            okBtn.setText("Add");
                        }
                    }

                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (favoritesStore != null) {
                                    if (favoritesStore.isFavorite(item.streamId, AppConfig.serverUrl)) {
                                        favoritesStore.removeFavorite(item, AppConfig.serverUrl);
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favoritesStore.addFavorite(item, AppConfig.serverUrl);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }

                                    // Passing "yes" rebuilds favoriteNames and redraws the grid;
                                    // channels itself is unchanged outside the favorites category.
                                    refreshFavorites("yes");
                                }

                                longPressActive = false;

                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    });

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                longPressActive = false;

                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    });
                }
                dialog.show();
                // Returning false leaves the event unconsumed, which is why the click that follows
                // must be filtered through longPressActive.
                return false;
            }
        });

            // On TV the list, grid, preview box, text blocks, banner and logo get fixed dp sizes
            // converted with density. At density 1.5 the grid becomes 768 by 655 px at left 288,
            // top 90.
            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                // channel layout
                RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) categoryList.getLayoutParams();
                listParams.width = (int) (displayMetrics.density * 175);
                listParams.height = (int) (displayMetrics.density * 437);
                listParams.leftMargin = (int) (displayMetrics.density * 15);
                listParams.topMargin = (int) (displayMetrics.density * 60);

                categoryList.setLayoutParams(listParams);

                RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) channelGrid.getLayoutParams();
                gridParams.width = (int) (displayMetrics.density * 512);
                gridParams.height = (int) (displayMetrics.density * 437);
                gridParams.leftMargin = (int) (displayMetrics.density * 192);
                gridParams.topMargin = (int) (displayMetrics.density * 60);

                channelGrid.setLayoutParams(gridParams);


                // Player Layout
                RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

                // This is the same box exitFullscreen restores on TV; the program and description
                // rows below sit under it at 219 and 244 dp.
                surfaceParams.width = (int) (displayMetrics.density * 218);
                surfaceParams.height = (int) (displayMetrics.density * 123);
                surfaceParams.leftMargin = (int) (displayMetrics.density * 717);
                surfaceParams.topMargin = (int) (displayMetrics.density * 70);

                surfaceView.setLayoutParams(surfaceParams);

                RelativeLayout.LayoutParams programParams = (RelativeLayout.LayoutParams) programText.getLayoutParams();
                programParams.width = (int) (displayMetrics.density * 218);
                programParams.height = (int) (displayMetrics.density * 40);
                programParams.leftMargin = (int) (displayMetrics.density * 717);
                programParams.topMargin = (int) (displayMetrics.density * 219);

                programText.setLayoutParams(programParams);

                RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) descriptionText.getLayoutParams();
                descParams.width = (int) (displayMetrics.density * 218);
                descParams.height = (int) (displayMetrics.density * 40);
                descParams.leftMargin = (int) (displayMetrics.density * 717);
                descParams.topMargin = (int) (displayMetrics.density * 244);

                descriptionText.setLayoutParams(descParams);

                // Transparent Layout
                LinearLayout transLayout = (LinearLayout) findViewById(R.id.trans_back_layout);
                RelativeLayout.LayoutParams transLayoutParams = (RelativeLayout.LayoutParams) transLayout.getLayoutParams();
                // The translucent block spans 189 to 284 dp from the top, behind both text rows
                // (219 to 259 and 244 to 284 dp).
                transLayoutParams.width = (int) (displayMetrics.density * 218);
                transLayoutParams.height = (int) (displayMetrics.density * 95);
                transLayoutParams.leftMargin = (int) (displayMetrics.density * 717);
                transLayoutParams.topMargin = (int) (displayMetrics.density * 189);

                transLayout.setLayoutParams(transLayoutParams);


                // Channel Info Layout

                RelativeLayout.LayoutParams channelInfoLayoutParams = (RelativeLayout.LayoutParams) channelInfoLayout.getLayoutParams();
                // The banner is 120 dp tall with 100 dp side margins; its width stays whatever the
                // layout gives it.
                channelInfoLayoutParams.height = (int) (displayMetrics.density * 120);
                channelInfoLayoutParams.leftMargin = (int) (displayMetrics.density * 100);
                channelInfoLayoutParams.rightMargin = (int) (displayMetrics.density * 100);

                channelInfoLayout.setLayoutParams(channelInfoLayoutParams);


                LinearLayout.LayoutParams channelLogoLayoutParams = (LinearLayout.LayoutParams) channelLogo.getLayoutParams();
                channelLogoLayoutParams.width = (int) (displayMetrics.density * 65);
                channelLogoLayoutParams.height = (int) (displayMetrics.density * 65);

                channelLogo.setLayoutParams(channelLogoLayoutParams);

            }

        }catch(Exception ex){

            ex.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        // The player is released before the activity is torn down, and a pending replay dropped.
        handler.removeCallbacks(playRunnable);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In fullscreen Up plays the next channel and Down the previous one; the key still goes on
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullScreen) {
            playNextChannel();
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullScreen) {
            playPreviousChannel();
            return super.onKeyDown(keyCode, event);
        }

        // In fullscreen, back first hides a visible banner and leaves fullscreen on the next
        // press, returning true so the activity stays open. Outside fullscreen back finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else exitFullscreen();
                return true;
            }
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu opens the search dialog in any mode.
            showSearchDialog();
        }




        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            // With autoPlay cleared before release, a playChannel that arrives while paused builds
            // a player but does not prepare or play it.
            autoPlay = false;
            releasePlayer();
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only autoPlay is re-enabled here; the stream does not restart, so playback resumes on
        // the next playChannel, such as a grid tap.
        this.autoPlay = true;
    }
}

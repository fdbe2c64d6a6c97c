/*
 * Runs a live-channel screen: a channel list beside a small video surface that can grow to fill
 * the window. loadCategories posts the category request, and loadChannelList fills channels from a
 * JSON array and plays the first entry. playChannel builds the stream URL from
 * AppConfig.serverUrl, the stored credentials and the channel's streamId, then passes it to
 * playUrl, which reuses or creates one ExoPlayer. enterFullscreen and exitFullscreen swap the
 * surface between its two layouts and move focus between it and the list. Timed runnables hide the
 * overlay and controls. playbackActive, cleared in onPause, gates whether playUrl builds or
 * prepares a player.
 */
package com.media.valvatra;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.valvatra.controller.adapter.ChannelRowAdapter;
import app.valvatra.controller.AppConfig;
import app.valvatra.controller.CategoryListener;
import app.valvatra.controller.AdultsMobileErrorListener;
import app.valvatra.controller.AdultsMobilePostRequest;
import app.valvatra.controller.PlayerEventListener;
import app.valvatra.controller.AdultsMobileVideoListener;
import app.valvatra.controller.TrackItem;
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
import org.json.JSONObject;

public class AdultsMobileActivity extends Activity {

    /**
     * These are static, so the values from the most recent onCreate are seen by every instance and
     * by other classes. They are set in onCreate after being snapped to common sizes.
     */
    public static int screenHeight, screenWidth;
    public ImageView timeshiftLogo;

    /**
     * Channels are kept in server order. The adapter built in loadChannelList wraps this same
     * Vector, so list positions index straight into it.
     */
    public Vector<ChannelItem> channels = new Vector<ChannelItem>();
    /**
     * Filled by loadTrackGroups from the player's mapped track info. Each call rebuilds all three
     * lists rather than appending to them.
     */
    public ArrayList<TrackItem> videoTracks, audioTracks, textTracks;
    /**
     * Form fields for the next POST. loadCategories replaces the map, and loadChannelList's
     * getParams copies whatever the map holds when the request body is built.
     */
    public HashMap<String, String> requestParams;
    public ChannelRowAdapter channelAdapter;
    /**
     * currentChannel is the one last passed to playChannel. selectedChannel and pendingChannel
     * both hold the row the list has highlighted, which need not be the one playing.
     */
    public ChannelItem currentChannel,pendingChannel,selectedChannel;
    /**
     * channelPosition is 1-based and feeds the count label. channelTotal is set to channels.size()
     * after each load.
     */
    public int currentIndex, channelPosition = 0, channelTotal;
    /**
     * username and password are copied from AppConfig in onCreate and become two segments of every
     * stream URL path.
     */
    public String username,password,resolution;
    /**
     * Main-thread handler that playChannel clears of any pending playSelectedRunnable.
     */
    public Handler handler = new Handler();

    public SimpleExoPlayer player;
    public SurfaceView surfaceView;
    public DefaultTrackSelector trackSelector;
    /**
     * playbackActive gates playUrl. fullscreen records which of the two surface layouts is in
     * effect, and taps and keys behave differently depending on it.
     */
    public boolean playbackActive,fullscreen;
    public ListView channelList;
    /**
     * Replays currentChannel when posted to handler. playChannel removes any pending post, so a
     * delayed replay cannot override a channel picked in the meantime.
     */
    public Runnable playSelectedRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * When true, the next exitFullscreen leaves the list selection where it is; exitFullscreen
     * then resets this flag to false.
     */
    public boolean skipScroll = false;
    /**
     * Index into channels of the channel chosen for playback. It stays -1 until a tap or a load
     * picks one, and playNext and playPrevious step from it.
     */
    public int selectedIndex = -1;

    public TextView channelNameText,channelNumberText,viewingChannelText,channelsCountText,resolutionText;
    public ImageView channelLogo;
    public View channelInfoLayout;
    /**
     * Makes the next non-null playChannel go fullscreen. playChannel clears it on every call, even
     * when given a null channel.
     */
    public boolean pendingStart;

    public Animation fadeOutAnim = null;
    public Animation fadeInAnim = null;


    public ImageView nextButton, prevButton, backArrowImage;
    public LinearLayout backArrowLayout;
    public Handler controlsHandler = null;
    /**
     * Fades out the next and previous buttons and the back arrow, but only while fullscreen. It is
     * posted 5 s after the controls appear or a button is pressed.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("ROWAN", "here");
            if (fullscreen) {
                nextButton.startAnimation(fadeOutAnim);
                prevButton.startAnimation(fadeOutAnim);
                backArrowLayout.startAnimation(fadeOutAnim);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };
    public boolean isTablet;
    public boolean infoHidden = false;
    /**
     * SystemClock.uptimeMillis() of the last event that should keep the info overlay visible;
     * hideInfoRunnable measures elapsed time from it.
     */
    public long lastInfoTouch;
    /**
     * Polls about once a second. Once more than 5000 ms have passed since lastInfoTouch, it hides
     * the overlay; otherwise it reposts itself while infoHidden is false. Example: the overlay is
     * shown at 0 ms and playNext refreshes lastInfoTouch at 3000 ms. The check at 8000 ms sees
     * exactly 5000 ms elapsed and waits, so the check at 9000 ms is the first to hide it.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastInfoTouch) > 5000) {
                    infoHidden = true;

                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }

                } else {
                    if (!infoHidden) {
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public RelativeLayout topLayout;

    /**
     * Hook run first by loadCategories; it does nothing here.
     */
    public void onPreload() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adults_mobile);

        // Loads the back111 drawable through Glide as the top layout's background. The
        // setting-background colour fills in while it loads, if loading fails, or if the call
        // throws.
        try {
            topLayout = findViewById(R.id.top_relative_layout);
            Glide
                    .with(this)
                    .load(Integer.valueOf(R.drawable.back111))
                    .into(
                            new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    topLayout.setBackground(resource);
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    topLayout.setBackgroundColor(
                                            ContextCompat.getColor(AdultsMobileActivity.this, R.color.colorSettingBackground));
                                }

                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                    topLayout.setBackgroundColor(
                                            ContextCompat.getColor(AdultsMobileActivity.this, R.color.colorSettingBackground));
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });
        } catch (Exception e) {
            topLayout.setBackgroundColor(
                    ContextCompat.getColor(AdultsMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Both device types set fullscreen on the window. Tablets also hide the action bar and
        // system bars, while phones instead keep the screen on.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);

            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            hideSystemUiIfTablet();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d("AdultsMobileActivity", "metrics density: " + metrics.density);

        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = window.getDefaultDisplay().getHeight();

        Log.d("AdultsMobileActivity","Height: " + screenHeight);
        // Snaps near-standard sizes: a height of 1200 becomes 1080 and 700 becomes 720. Values
        // outside those bands, such as 1440, are kept unchanged.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = window.getDefaultDisplay().getWidth();
        Log.d("AdultsMobileActivity","Width: " + screenWidth);
        // A width of 1900 becomes 1920 and 1300 becomes 1280; widths outside both bands stay as
        // reported.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelNameText = (TextView) findViewById(R.id.channel_full_name);
        TextView channelEpgNow = (TextView) findViewById(R.id.channel_full_program);
        channelNumberText = (TextView) findViewById(R.id.channel_full_number);
        final TextView channelGroup = (TextView) findViewById(R.id.channels_category);

        try {
            skipScroll = false;
            username = AppConfig.username;
            password = AppConfig.password;

            playbackActive = true;
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("AdultsMobileActivity", "onCreate: " + ((screenWidth*9)/16));

            // The surface starts unfocusable, so D-pad focus stays on the list until
            // enterFullscreen makes the surface focusable.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            // A click toggles between the small and full layouts.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });

            channelList = (ListView) findViewById(R.id.chan_list);

            resolutionText = (TextView) findViewById(R.id.channel_resolution);
            timeshiftLogo = (ImageView) findViewById(R.id.timeshift_logo);

            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            ChannelItem focusedChannel = pendingChannel;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (channelList != null) {
                            int pos = 0;

                            try {
                                pos = channelList.getSelectedItemPosition() % 5;
                                Log.d("AdultsMobileActivity", "onKey: " + pos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return false;
                }
            });
            try {
                // The category request is sent before the list's click and selection listeners are
                // attached. Any exception from sending it is only printed.
                loadCategories();
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // While fullscreen, a tap on the list only returns to the small layout and
                        // plays nothing.
                        if (fullscreen) {
                            exitFullscreen();

                            return;
                        }

                        ChannelItem clickedChannel = channels.get(position);
                        // Records the tapped position so exitFullscreen, playNext and playPrevious
                        // start from it.
                        selectedIndex = position;

                        // This is a tap on the channel already playing: the numbers match ignoring
                        // case and the current name contains the tapped name, or the names match
                        // ignoring case. It goes fullscreen only when player.getPlaybackState()
                        // returns 3 and never restarts the stream; with no player (released at
                        // pause) the tap plays the channel again. A null currentChannel.name throws here and
                        // the catch swallows it.
                        if (clickedChannel != null && currentChannel != null && player != null && ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(clickedChannel.number) && currentChannel.name.toLowerCase().contains(clickedChannel.name.toLowerCase())) || currentChannel.name.equalsIgnoreCase(clickedChannel.name))) {
                            if (player.getPlaybackState() == Player.STATE_READY) {
                                enterFullscreen();
                            }
                        } else {
                            Log.d("Tobin", "ijkVideoView Starts ");
                            clickedChannel = channels.get(position);
                            playChannel(clickedChannel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Highlighting a row, for example by D-pad movement, only updates the labels and never
            // starts playback. Example: position 2 with channelTotal 40 shows "(3 / 40)".
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        Log.d("AdultsMobileActivity", "onItemSelected: called...");

                        selectedChannel = channels.get(position);
                        pendingChannel = selectedChannel;

                        try {
                            channelPosition = position + 1;

                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelTotal + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        viewingChannelText.setText(selectedChannel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            nextButton = findViewById(R.id.next);
            prevButton = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrowImage = findViewById(R.id.back_arrow_iv);
            TextClock textClock = findViewById(R.id.text_clock);

            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            controlsHandler = new Handler();

            // The back arrow acts only in fullscreen, where it returns to the small layout.
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (fullscreen) {
                            exitFullscreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Each press restarts the 5-second hide timer, so the controls stay visible while the
            // user keeps switching channels.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    playNext();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    playPrevious();
                }
            });

            long iApplicationStartTime = System.currentTimeMillis();

            // Runs for every touch event, not just taps, and returns true to consume it. From the
            // small layout any touch enters fullscreen. In fullscreen it fades in hidden controls
            // and schedules their hide 5 s later; if the controls are already shown, it restarts
            // that 5 s countdown.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (!fullscreen) {
                        enterFullscreen();
                    } else {

                        if (!nextButton.isShown()) {
                            nextButton.startAnimation(fadeInAnim);
                            prevButton.startAnimation(fadeInAnim);
                            backArrowLayout.startAnimation(fadeInAnim);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);

                            controlsHandler.postDelayed(hideControlsRunnable, 5000);

                        } else {
                            Log.d("ROWAN", "it is visible");
                            controlsHandler.removeCallbacks(hideControlsRunnable);

                            controlsHandler.postDelayed(hideControlsRunnable, 5000);
                        }

                    }

                    return true;
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sorts every format of every track group into the video, audio or text list according to its
     * renderer's type. Video entries are labelled with the bitrate, and audio and text entries
     * with the language. A null mappedTrackInfo leaves three empty lists. Otherwise a non-null
     * player is needed, since getRendererType maps renderer index k to a track type.
     */
    public final void loadTrackGroups(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        textTracks = new ArrayList<>();

        audioTracks = new ArrayList<>();

        videoTracks = new ArrayList<>();

        if (mappedTrackInfo == null) return;

        for (int k = 0; k < mappedTrackInfo.getRendererCount(); k++) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(k);
            for (int i = 0; i < trackGroupArray.length; i++) {
                TrackGroup trackGroup = trackGroupArray.get(i);
                for (int j = 0; j < trackGroup.length; j++) {
                    Format format = trackGroup.getFormat(j);
                    switch (player.getRendererType(k)) {
                        case C.TRACK_TYPE_VIDEO:
                            videoTracks.add(new TrackItem(i, trackGroupArray, k, String.valueOf(format.bitrate)));
                            break;
                        case C.TRACK_TYPE_AUDIO:
                            audioTracks.add(new TrackItem(i, trackGroupArray, k, format.language));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            // CEA-608 caption formats are left out of the text list.
                            if (!format.sampleMimeType.equals("application/cea-608")) {
                                textTracks.add(new TrackItem(i, trackGroupArray, k, format.language));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // When any text track exists, an entry with group index -1, a null group array and
        // renderer -1 is inserted at the front.
        if (textTracks.size() > 0) {
            textTracks.add(0, new TrackItem(-1, null, -1, "dddddd"));
        }
    }


    /**
     * Posts requestParams as a form body to the API URL and expects a JSON array of channel
     * objects. On success, channels is replaced, the list gets a new adapter, row 0 is selected
     * and the first channel starts playing. On a network error the failure is only logged.
     */
    public final void loadChannelList() {

        RequestQueue queue = ServiceFactory.newRequestQueue(this);

        Request<String> postRequest = new StringRequest(Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            // channels is cleared before parsing, so a response that fails part
                            // way leaves only the objects parsed before the error.
                            channels.clear();

                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ChannelItem channelItem = ChannelItem.fromJson(jsonObject);

                                channels.add(channelItem);
                            }
                            channelTotal = channels.size();
                            channelAdapter = new ChannelRowAdapter(AdultsMobileActivity.this, R.layout.text_item49, channels);
                            channelAdapter.notifyDataSetChanged();

                            channelList.setAdapter(channelAdapter);
                            channelList.requestFocus();
                            channelList.setSelection(0);

                            // An empty array plays nothing and leaves selectedIndex unchanged.
                            if (channels != null && !channels.isEmpty()) {
                                selectedIndex = 0;

                                playChannel(channels.get(0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("mylog", "Volley error : " + error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // With no params set, no form fields are supplied; otherwise a copy of the current
                // map is sent.
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };

        // Uses a 10 s timeout with one retry. Volley grows the timeout by the 1.0 multiplier, so
        // the retry waits 20 s. Caching is off, so every call reaches the server.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        postRequest.setShouldCache(false);
        queue.add(postRequest);

    }

    /**
     * Replaces requestParams with the credentials and the get_live_categories action, then posts
     * the request. The CategoryListener and AdultsMobileErrorListener built here are given this
     * activity. The map stays set afterwards, so a later loadChannelList sends the same fields
     * unless they are changed.
     */
    public void loadCategories() {

        onPreload();

        requestParams = new HashMap<>();
        requestParams.clear();

        requestParams.put("username", AppConfig.username);
        requestParams.put("password", AppConfig.password);
        requestParams.put("action", "get_live_categories");

        RequestQueue queue = ServiceFactory.newRequestQueue(AdultsMobileActivity.this);

        Request<String> postRequest = new AdultsMobilePostRequest(AdultsMobileActivity.this, Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath,
                new CategoryListener(AdultsMobileActivity.this),
                new AdultsMobileErrorListener(AdultsMobileActivity.this));

        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

    /**
     * Stops and frees the player, then nulls it so the next playUrl builds a fresh one. Does
     * nothing when no player exists.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
    }

    /**
     * Builds the stream URL as serverUrl + "/" + username + "/" + password + "/" + streamId; for
     * user u, password p and stream 42 the path ends /u/p/42. The labels, logo and timeshift icon
     * are updated even when playUrl returned early because playbackActive was false.
     */
    public void playChannel(ChannelItem channelItem) {
        if (channelItem != null) {
            handler.removeCallbacks(playSelectedRunnable);

            String streamid = channelItem.streamId;

            playUrl(AppConfig.serverUrl + "/" + username + '/' + password + '/'+ streamid);

            Log.d("Tobin", "ijkVideoView Actually Starts ");

            // Set only after playUrl, so an exception thrown while building the source leaves the
            // previous channel recorded.
            currentChannel = channelItem;
            try {
                int sdkVersion = Build.VERSION.SDK_INT;
            } catch (Exception e) {
                e.printStackTrace();
            }

            channelNameText.setText(channelItem.name);

            try {
                RequestCreator requestCreator;

                // An empty logoUrl shows the bundled placeholder. Otherwise the remote logo loads,
                // with the same drawable as placeholder and error image. A null logoUrl throws
                // into the catch and leaves the old logo in place.
                if (channelItem.logoUrl.isEmpty()) {
                    requestCreator = Picasso.with(AdultsMobileActivity.this).load(R.drawable.placefinal2);
                    requestCreator.into(channelLogo, null);
                } else {
                    requestCreator = Picasso.with(AdultsMobileActivity.this).load(channelItem.logoUrl);
                    requestCreator.placeholder(R.drawable.placefinal2);
                    requestCreator.error(R.drawable.placefinal2);
                    requestCreator.into(channelLogo, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            channelNumberText.setText(channelItem.number + "");

            if (timeshiftLogo != null) {
                // Any timeshift value other than "0" shows the icon.
                if (!channelItem.timeshift.equals("0")) {
                    timeshiftLogo.setVisibility(View.VISIBLE);
                } else {
                    timeshiftLogo.setVisibility(View.GONE);
                }
            }

            if (pendingStart) {
                enterFullscreen();
            }

            Log.d("Tobin", "at the end of play LiveChannels ");
        }

        // Cleared on every call, so pendingStart applies to a single playChannel.
        pendingStart = false;
    }


    public final void playUrl(String url)
    {
        // The player and its listeners are created and registered once. Later calls reuse the same
        // player until releasePlayer sets it back to null. After onPause has cleared playbackActive
        // nothing is built, so a replay that fires then creates no player that nothing releases.
        if (!playbackActive) return;
        if (player == null)
        {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector (videoTrackSelectionFactory);

            DefaultLoadControl loadControl = new DefaultLoadControl();

            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), trackSelector, loadControl);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            player.setVideoSurfaceView(surfaceView);

            // register the player's event listener
            PlayerEventListener eventListener = new PlayerEventListener(this);
            player.addListener(eventListener);

            player.addVideoListener(new AdultsMobileVideoListener(this));
        }
        // Stops the current stream without resetting the player, so the same instance can take the
        // new source.
        player.stop(false);

        // A new bandwidth meter, OkHttp client and data source factory are created for every URL.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                this,
                bandwidthMeter,
                new OkHttpDataSourceFactory(new OkHttpClient(), Util.getUserAgent(this, "com.google.android.exoplayer2.core")));

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(9);

        MediaSource source;
        // Chooses the source type by the URL's last path segment. A segment containing m3u8 or
        // m3u, in lower or upper case, gives HLS; mpd gives DASH; anything else is read as a
        // progressive stream. Example: a segment of 42 matches nothing, so it goes to
        // ExtractorMediaSource, while 42.m3u8 goes to HLS.
        String lastPathSegment = Uri.parse(url).getLastPathSegment();
        if (lastPathSegment.contains("m3u8") || lastPathSegment.contains("m3u") || lastPathSegment.contains("M3U8") || lastPathSegment.contains("M3U")) {
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            source = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(hlsExtractorFactory).createMediaSource(Uri.parse(url));
        } else if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
            source = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        } else {
            source = new ExtractorMediaSource(Uri.parse(url),
                    dataSourceFactory, extractorsFactory, new DefaultLoadErrorHandlingPolicy(), null, 1024 * 1024, null);
        }
        if (playbackActive == true) {
            // Both reset flags clear the old position and state. setPlayWhenReady then starts
            // playback once enough has buffered.
            player.prepare(source, true, true);

            player.setPlayWhenReady(true);
        }
    }


    /**
     * Hook with no action here.
     */
    public void onCategoriesError() {

    }

    /**
     * Stretches the surface to MATCH_PARENT with zero margins, moves focus from the list to the
     * surface and shows the info overlay. If the overlay is already visible, only lastInfoTouch is
     * refreshed, which extends its 5 s window. Otherwise a new hideInfoRunnable polling chain
     * starts.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        surfaceView.setLayoutParams(params);

        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        channelList.setFocusable(false);
        fullscreen = true;

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTouch = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000);

            lastInfoTouch = SystemClock.uptimeMillis();

            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        hideSystemUiIfTablet();
    }

    /**
     * Restores the small surface and gives focus back to the list. The list selection moves to
     * selectedIndex unless skipScroll was set. The overlay and the controls are hidden
     * immediately.
     */
    public void exitFullscreen() {
        if (!skipScroll) {
            try {
                if (selectedIndex < channels.size())
                    channelList.setSelection(selectedIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        skipScroll = false;

        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

        // Sizes scale with screen density: at 2.0 the surface is 460 x 232 px, placed 860 px from
        // the left and 100 px from the top.
        params.width = (int) (230 * metrics.density);
        params.height = (int) (116 * metrics.density);
        params.leftMargin = (int) (430 * metrics.density);
        params.topMargin = (int) (50 * metrics.density);

        channelInfoLayout.setVisibility(View.GONE);

        surfaceView.setLayoutParams(params);

        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        channelList.setFocusable(true);
        fullscreen = false;

        channelList.requestFocus();

        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }

        hideSystemUiIfTablet();
    }

    /**
     * Calls HomeActivity.hideSystemUi on tablets only. It runs after each layout switch so the
     * system bars stay hidden.
     */
    public void hideSystemUiIfTablet() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Advances selectedIndex and plays that channel; at the last index it replays currentChannel
     * instead. Example: with 10 channels and selectedIndex 9, the index stays 9 and the stream
     * restarts; with selectedIndex -1 it moves to 0. In fullscreen the overlay is shown, or its
     * timer refreshed, as in enterFullscreen.
     */
    public void playNext() {
        try {
            ChannelItem nextChannel = currentChannel;

            if ((selectedIndex + 1) < channels.size()) {
                nextChannel = channels.get(++selectedIndex);
            }

            playChannel(nextChannel);

            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouch = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;

                    new Handler().postDelayed(hideInfoRunnable, 1000);

                    lastInfoTouch = SystemClock.uptimeMillis();

                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNext: steps back while selectedIndex is above 0, otherwise replays
     * currentChannel, so at index 0 the same stream restarts.
     */
    public void playPrevious() {
        try {
            ChannelItem prevChannel = currentChannel;

            if ((selectedIndex - 1) >= 0) {
                prevChannel = channels.get(--selectedIndex);
            }

            playChannel(prevChannel);


            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouch = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;

                    new Handler().postDelayed(hideInfoRunnable, 1000);

                    lastInfoTouch = SystemClock.uptimeMillis();

                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int req, int res, Intent data) {
        Log.d("AdultsMobileActivity", "onActivityResult req=" + req + ", res=" + res);
        // Request code 12219 re-enables playback and replays currentChannel. onActivityResult runs
        // before onResume, so the flag must be set here or playUrl would return early after
        // onPause.
        if (req == 12219) {
            playbackActive = true;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        // The player is released before the activity's own teardown.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In fullscreen, D-pad up plays the next channel and D-pad down the previous one. Neither
        // returns early, so the key still reaches super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && fullscreen) {
            playNext();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && fullscreen) {
            playPrevious();
        }

        // Back in fullscreen first hides the overlay, then on a second press leaves fullscreen,
        // and the key is consumed either way. From the small layout it closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                finish();
            }
        } else if ((keyCode == KeyEvent.KEYCODE_MENU) && !fullscreen) {
            enterFullscreen();
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();

        try {
            // The player is torn down on every pause, and nothing in onResume rebuilds it.
            playbackActive = false;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only re-enables playUrl. No stream starts here, so playback returns only when
        // playChannel runs again.
        playbackActive = true;

    }
}

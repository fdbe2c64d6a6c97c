/*
 * Runs a live-channel browser: a category list, a channel list filled from POST requests, and an
 * ExoPlayer preview that can be stretched over the whole screen. onCreate calls fetchCategories. A
 * category click fills requestParams and calls fetchChannels, which refills the shared channels
 * vector and AppData's copy. A channel click calls playChannel, which builds the stream URL and
 * hands it to playUrl. selectedIndex, currentChannel, fullscreen and autoPlay are shared by the
 * click, key and lifecycle handlers. The player is created on demand in playUrl and released in
 * onPause and onDestroy, so after that it plays again only when playChannel runs.
 */
package com.media.valvatra;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.valvatra.controller.ExoMobileCategoriesListener;
import app.valvatra.controller.ExoMobileErrorListener;
import app.valvatra.controller.ExoMobileFormRequest;
import app.valvatra.controller.AppConfig;
import app.valvatra.controller.TrackItem;
import app.valvatra.controller.AppData;
import app.media.controller.ExoMobilePlayerListener;
import app.media.controller.ExoMobilePlaybackListener;
import app.valvatra.controller.storage.FavouriteChannelsDb;
import app.valvatra.controller.model.ChannelItem;
import app.valvatra.controller.adapter.ChannelAdapter;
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

/**
 * Activity to handle the Exoplayer Live streams channels.
 * 
 */
public class ExoMobileChannelsActivity extends Activity 
{
    /** User account parameters; username, password */
    public String userName;    
    /**
     * Both values are copied from AppConfig in onCreate and become path segments of every stream
     * URL that playChannel builds.
     */
    public String userPassword;

    /**
     * Position in channels of the channel last chosen, or -1 until a fetch or click sets it. The
     * next and previous methods step it, and exitFullscreen scrolls the list back to it.
     */
    public int selectedIndex = -1;
    /**
     * When true, the next playChannel call with a non-null channel also calls enterFullscreen.
     * playChannel clears it on every call, even for a null channel.
     */
    public boolean pendingFullscreen;

    /**
     * Controls playUrl: only while this is true is the new source prepared and started. onPause
     * clears it, and onResume and onActivityResult set it again.
     */
    public boolean autoPlay;
    
    private static final String TAG = "ExoMobileChannelsAct";

    /** Request code after which playback of the current channel is restarted */
    private static final int PD_LICENSE_REQUEST = 12219;

    /**
     * Form fields for the next POST. fetchCategories and the category click each replace the whole
     * map, and the requests in fetchChannels and fetchChannelsAndShow send a copy of it, or no
     * body fields when it is null.
     */
    public HashMap<String, String> requestParams;
    
    // The videos channel list
    public ListView categoryList;
    /**
     * Shows the channels vector through channelAdapter. fetchChannelsAndShow assigns a new
     * adapter, and the other refresh paths call notifyDataSetChanged on the adapter already set.
     */
    public ListView channelList;

    // The favorites DB
    public FavouriteChannelsDb favoritesDb;
    
    /**
     * Set when the first category row is clicked and cleared when any other row is clicked. It
     * switches the long-press dialog to its remove-only form.
     */
    public boolean showingFavorites = false;
    
    // view on top of live stream playing
    public RelativeLayout topLayout;
    /**
     * These overlay controls are shown by the surface touch listener while in fullscreen. They are
     * hidden again by hideOverlayRunnable after five seconds, or by exitFullscreen.
     */
    public ImageView prevButton;
    public ImageView nextButton;
    public LinearLayout backArrowLayout;
    public ImageView backArrowIcon;

    /**
     * playChannel fills this with the playing channel's number as text.
     */
    public TextView          channelNumber;

    /**
     * Moved only on 480 and 560 dpi screens, by onCreate, so that it lines up with the player box.
     */
    public TextClock          clockView;
    /** The name of the selected channel we're trying to remove from favorites */
    public String selectedChannelName = "";

    /** The channel list adapter */
    public ChannelAdapter channelAdapter;
    /**
     * Clicking this layout opens the search dialog.
     */
    public LinearLayout searchLayout;
    
    /**
     * The channel list's selection listener sets this to the highlighted channel's name. It is
     * moved together with the player box on 480 and 560 dpi screens.
     */
    public TextView  viewingChannelText;
    /**
     * Info overlay for the playing channel. enterFullscreen and the next/previous methods show it,
     * hideControlsRunnable hides it about five seconds after the last refresh, Back hides it, and
     * the default-density branch of exitFullscreen hides it.
     */
    public View channelInfoLayout;
    public ImageView channelLogo;
    public TextView  channelFullName;
    /** The resolution (dimension) shown above the player */
    public TextView channelResolution;
    /**
     * Visible while the playing channel's timeshift field is anything but "0".
     */
    public ImageView timeshiftLogo;

    /**
     * The player renders here. Its layout params switch between match-parent in fullscreen and a
     * small density-dependent box otherwise.
     */
    public SurfaceView surfaceView;

    /**
     * Set in onCreate from the default display and then snapped to common sizes. For example, a
     * width of 1900 becomes 1920 and a height of 1200 becomes 1080.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Loaded in onCreate. The touch listener fades the overlay buttons in with fadeInAnim, and
     * hideOverlayRunnable fades them out.
     */
    public Animation fadeOutAnim = null;
    public Animation fadeInAnim = null;
    // Hide the buttons after 5 seconds
    public Handler hideHandler = null; 
	/**
	 * Read from a boolean resource. It decides the window flags set in onCreate and whether
	 * hideSystemUi does anything.
	 */
	public boolean isTablet;
	/**
	 * Once true, hideControlsRunnable stops posting itself again. enterFullscreen and the
	 * next/previous methods clear it before they start a new check.
	 */
	public boolean controlsHidden = false;

	// used in exoplayer
 	public SimpleExoPlayer player;
 	/**
 	 * Created together with the player in playUrl and shared with it.
 	 */
 	public DefaultTrackSelector trackSelector;
 	/**
 	 * indexTracks rebuilds these three lists from the player's mapped track info.
 	 */
 	public ArrayList<TrackItem> audioTracks;
 	public ArrayList<TrackItem> textTracks;
  	public ArrayList<TrackItem> videoTracks;

   	/**
   	 * Uptime in milliseconds when the info overlay was last shown or refreshed.
   	 * hideControlsRunnable measures the five-second timeout from here.
   	 */
   	public long lastTouchTime;

   	public String streamInfo;
   	public int playerState;

   	/** The desired full-screen state of the player */
    public boolean fullscreen;
    /**
     * Set when the long-press dialog opens. Item clicks return early until that dialog's OK or
     * Cancel button clears it.
     */
    public boolean longPressActive = false;
    /**
     * When true, the next exitFullscreen skips scrolling the list back to selectedIndex.
     * exitFullscreen resets it on every call.
     */
    public boolean suppressScroll = false;

    /**
     * The list backing the channel adapter. Fetches, search and favourites clear and refill it in
     * place rather than replacing the object.
     */
    public Vector  <ChannelItem> channels          =   new Vector<ChannelItem>();

    /**
     * The channel last passed to playChannel. It is used for replays and as the fallback when next
     * or previous has nowhere to go.
     */
    public ChannelItem  currentChannel;

    /**
     * The highlighted row, which can differ from the playing channel until that row is clicked.
     */
    public ChannelItem  selectedChannel;


    /**
     * Bound to the thread that constructs the activity. playChannel and onDestroy use it to drop a
     * queued startPlaybackRunnable.
     */
    public Handler handler = new Handler();
    /**
     * Reads currentChannel when it runs, not when it is posted, so it replays whatever is current
     * at that moment.
     */
    public Runnable startPlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

	/**
	 *
	 * A runnable to hide the controls after specific time duration
	 */
	public Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {

			try
			{
				// After more than 5000 ms since the last refresh, the overlay is hidden and the
				// checks stop. Otherwise the check runs again one second later while
				// controlsHidden is false. Example: refreshed 3.2 s earlier, the check reposts,
				// finds 4.2 s (still shown), then 5.2 s and hides.
				if (SystemClock.uptimeMillis() - lastTouchTime > 5000L)
				{
					controlsHidden = true;
					if (channelInfoLayout != null)
						channelInfoLayout.setVisibility(View.GONE);
				}
				else
				{
					// Each repost uses a new Handler on the thread running this runnable, which is
					// the thread that posted it.
					if (!controlsHidden)
						new Handler().postDelayed(hideControlsRunnable, 1000);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * A task to hide the overlay after specific time period
	 */
	public Runnable hideOverlayRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d("NOOR", "here");
			// Acts only in fullscreen; outside fullscreen, exitFullscreen has already set these
			// views to GONE.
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

	//Indexing Tracks From Exoplayer
	public final void indexTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo)
    {
      // The lists are rebuilt on each call, so entries from an earlier stream are dropped. A null
      // mappedTrackInfo skips the loop and leaves all three lists empty.
      textTracks = new ArrayList<TrackItem>();
	  audioTracks = new ArrayList<TrackItem>();
	  videoTracks = new ArrayList<TrackItem>();
	    
	    // Walks renderer, then track group, then format. Each TrackItem keeps the format index
	    // within its group, the renderer's group array and the renderer index.
	    for (int rendererIndex = 0; mappedTrackInfo != null && rendererIndex < mappedTrackInfo.getRendererCount(); ++rendererIndex) {
	    	
	    	TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
	    	for (int groupIndex = 0 ; groupIndex < trackGroups.length ; ++groupIndex)
	    	{
	    	  TrackGroup trackGroup = trackGroups.get(groupIndex);
	    	   for(int  i = 0; i < trackGroup.length; i++)
	    		{
	    		    Format format = trackGroup.getFormat(i);
	    	    	// The renderer type is asked of the player per renderer index. Types other
	    	    	// than audio, video and text are skipped. Audio and text tracks are labelled with their
	    	    	// language, and video tracks with their bitrate as text.
	    	    	switch(player.getRendererType(rendererIndex)) 
	    	        {
	    	            // audio renderer
	    	            case C.TRACK_TYPE_AUDIO:
	    	        	   audioTracks.add(new TrackItem(i,trackGroups,rendererIndex,format.language));
	    	        	   break;
	    	            // video renderer
	    	            case C.TRACK_TYPE_VIDEO:
	    	            	// Video tracks are labelled with the bitrate as a decimal string; for
	    	            	// example, 2500000 becomes "2500000".
	    	            	videoTracks.add(new TrackItem(i,trackGroups,rendererIndex,String.valueOf(format.bitrate)));
	    	            	break;
	    	            // text renderer
	    	            case C.TRACK_TYPE_TEXT:
	    	            	// Text formats whose sample MIME type is CEA-608 captions are not
	    	            	// added to the list.
	    	            	if (!format.sampleMimeType.equals("application/cea-608"))
	    	                textTracks.add(new TrackItem(i,trackGroups,rendererIndex,format.language));
	    	                break;
	    	            default:
	    	                break;
	    	        }
	    		}
	    	}
	    }
	   // When any text track was found, a sentinel item with index -1, no groups and renderer -1
	   // goes first, so real text tracks start at position 1.
	   if (textTracks.size()>0)  
	    	 textTracks.add(0,new TrackItem(-1,null,-1,"dddddd"));
  }
	
	
  /**
	 * Filter the show channels list, based on title.<br>
	 * Called when 'OK' button in search dialog pressed
	 * @param searchName
	 */
	public final void filterChannels(String searchName) 
	{
		try
		{
			// An empty query returns early and keeps the list as shown. A non-empty query keeps
			// every channel of AppData.allChannels whose lowercased name contains it; for example,
			// "news" matches "World NEWS HD" even in another category.
			if (searchName.length() == 0)
				return;
			
            // The vector is cleared in place, so the adapter's list is refilled without a new
            // adapter.
            channels.clear();
            
            for (ChannelItem channel : AppData.allChannels)
			{
				String videoName = channel.name.toLowerCase();
				if (videoName.contains(searchName.toLowerCase()))
                    channels.add(channel);
			}
			
            channelAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

	/**
	 * Filter the channels list of the given activity, based on title.
	 * @param activity
	 * @param searchName
	 */
	public static void searchChannels(ExoMobileChannelsActivity activity, String searchName) 
	{
		// Static entry point used by the search dialog's OK button; it delegates to the instance
		// filter.
		activity.filterChannels(searchName);
	}

	/**
	 * Handle a change to the favorites list.  Update the UI if necessary (favorites page shown).
	 * 
	 * @param showList - <var>"yes"</var> to refresh the shown channel list
	 */
	public final void refreshFavorites(String showList) 
	{
		try
		{
		    // Update the combined (channels & favorites) list names (add/remove the item we just changed)
		    if (favoritesDb != null)
		    {
		        // favoriteNames is rebuilt from the favourites stored for the current
		        // AppConfig.serverUrl, so it reflects the add or remove that just happened.
		        AppData.favoriteNames.clear();

                for (ChannelItem channel : favoritesDb.getFavorites(AppConfig.serverUrl))
                {
                    AppData.favoriteNames.add(channel.name);
                }
		    }
		
		    // Update the list, in case we're showing the favorites list (on add or remove)
		    if (showList.equalsIgnoreCase("yes"))
		    {
                // Any other value, such as "no", leaves the list drawing as it is.
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fetch the channels from the site, on successful retrieval refreshes the adapter
	 */
	public final void fetchChannels() 
	{
        RequestQueue queue = ServiceFactory.newRequestQueue(this); //Instantiate the RequestQueue.
        // Same endpoint as the category request. What comes back depends on requestParams, which
        // the category click fills with the get_live_streams action and a category id.
        String url = AppConfig.serverUrl + AppConfig.apiPath;

        Request<String> stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The list is cleared before parsing. A malformed response leaves it
                            // empty or partly filled, and the list view is told so below.
                            channels.clear();
                            // The response must be a JSON array. Each element goes through
                            // ChannelItem.fromJson, and AppData.setChannels then receives the same
                            // vector.
                            JSONArray jsonArray = new JSONArray (response);

                            for(int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonobject = jsonArray.getJSONObject(i);

                                ChannelItem channel = ChannelItem.fromJson(jsonobject);
                                channels.add(channel);

                            }
                            AppData.setChannels(channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            // Jumps back to the first row so a new category starts at its top.
                            channelList.setSelection(0);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Redraws whatever was parsed before the failure. The null check
                            // covers a response that arrives before any adapter was set.
                            if (channelAdapter != null)
                                channelAdapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The shown list is left unchanged, and the user is told.
                        Log.d("mylog", "Volley error : " + error.toString());
                        // The shown list stays as it was; only this toast reports the failure.
                        Toast.makeText(ExoMobileChannelsActivity.this, "Sorry, channels cannot be loaded at the moment", Toast.LENGTH_SHORT).show();

                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Declares the form-encoded body that Volley builds from getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;

            }

            @Override
            public Map<String, String> getParams() {
                // With no parameters, Volley sends no form fields.
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                // Sends a copy of the map, so later changes to requestParams don't alter a request
                // already queued.
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }

                return params;
            }
        };
        // 10 s timeout with one retry. Volley grows the timeout by timeout × multiplier, so the
        // retry waits 20 s, about 30 s in the worst case before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0F
        ));
        // Caching is off, so each category click asks the server again.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
	}

	/**
	 * Fetch the channels from the site, on successful retrieval creates the adapter
	 * and starts playing the first channel
	 */
	public final void fetchChannelsAndShow()
	{

        //Instantiate the RequestQueue.
        RequestQueue queue = ServiceFactory.newRequestQueue(this);
        String url = AppConfig.serverUrl + AppConfig.apiPath;

        Request<String> stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Same parsing as fetchChannels, but a new adapter is created
                            // afterwards.
                            channels.clear();
                            JSONArray jsonArray = new JSONArray (response);

                            for(int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonobject = jsonArray.getJSONObject(i);

                                ChannelItem channel = ChannelItem.fromJson(jsonobject);
                                channels.add(channel);
                            }
                            AppData.setChannels(channels);
                            // The new adapter uses the text_item49 row layout and is given the
                            // channels vector itself.
                            channelAdapter = new ChannelAdapter(ExoMobileChannelsActivity.this, R.layout.text_item49, channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.setAdapter(channelAdapter);
                            channelList.requestFocus();
                            channelList.setSelection(0);

                            // If the list is non-empty, the first channel starts playing and
                            // selectedIndex is set to match. An empty response leaves playback and
                            // selectedIndex unchanged.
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
                        // Failures here are only logged, unlike fetchChannels, which also shows a
                        // toast.
                        Log.d("mylog", "Volley error : " + error.toString());

                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0F
        ));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
	}

	/**
	 * Called first by fetchCategories; its body is empty in this activity.
	 */
	public void onCategoriesRequest()
	{
	}

	
	/**
     * Fetch the live categories.
     */
    public void fetchCategories() 
    {
        // Runs before the parameters are built, so anything it does happens ahead of the request.
        onCategoriesRequest();

        // A new map replaces any channel-request parameters, so only the three category fields are
        // in it.
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConfig.username);
        requestParams.put("password", AppConfig.password);
        requestParams.put("action","get_live_categories");

        RequestQueue queue = ServiceFactory.newRequestQueue(this);
        // ExoMobileFormRequest is given this activity; the response goes to
        // ExoMobileCategoriesListener and failures to ExoMobileErrorListener, each also given this
        // activity.
        Request<String> postRequest = new ExoMobileFormRequest(
                    this,
                    Request.Method.POST, AppConfig.serverUrl + AppConfig.apiPath,
                    new ExoMobileCategoriesListener(this),
                    new ExoMobileErrorListener(this)
        );

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0F
        ));
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

	
    /**
     * player is set to null afterwards, so the next playUrl builds a new instance, and a second
     * call does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
    }

	/**
	 * Play the requested channel
	 * @param channel
	 */
	public void playChannel(final ChannelItem channel)
	{
        // A null channel skips everything below and only clears pendingFullscreen.
        if(channel!=null)
		{
            // Drops a queued replay so it can't restart the stream started just below.
            handler.removeCallbacks(startPlaybackRunnable);

			String streamId = channel.streamId;

			// The URL is server/user/password/streamId. For example, serverUrl S, user u, password
			// p and stream 42 give S/u/p/42.
			String streamUrl = AppConfig.serverUrl + "/" + userName + "/" + userPassword + "/" + streamId;
			playUrl(streamUrl);
            Log.d("Kai","ijkVideoView Actually Starts ");

            // Set after playUrl, so startPlaybackRunnable and the same-channel click check see the
            // new channel from here on.
            currentChannel = channel;

			try
            {
                int apiVersion = Build.VERSION.SDK_INT;
            } catch (Exception e)
            {
                e.printStackTrace();
            }

			// Set the channel info top layout
			channelFullName.setText(channel.name);

            try
            {
                // Set the channel logo & reference to its data
                RequestCreator logoRequest = null;
                // An empty logoUrl loads the local placeholder drawable. Otherwise the same
                // drawable is shown while loading and on error.
                if (channel.logoUrl.isEmpty()) {
                    logoRequest = Picasso.with(this).load(R.drawable.placefinal2);
                }
                else {
                    logoRequest = Picasso.with(this).load(channel.logoUrl);
                    logoRequest.placeholder(R.drawable.placefinal2);
                    logoRequest.error(R.drawable.placefinal2);
                }

                logoRequest.into(channelLogo, null);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            channelNumber.setText("" + channel.number);

            if (timeshiftLogo != null)
            {
            	// Any timeshift value other than "0", for example "3", shows the icon.
            	if (!channel.timeshift.equals("0"))
            		timeshiftLogo.setVisibility(View.VISIBLE);
            	else
            		timeshiftLogo.setVisibility(View.GONE);
            }

			// Applies only when a non-null channel was played.
			if (pendingFullscreen) 
			{
		        enterFullscreen ();
			}

		}

		// Cleared on every call, so a pending fullscreen request lasts for one playChannel call.
		pendingFullscreen = false;
    }

    /**
     * Play the stream
     */
	public final void playUrl(String url) {
		// The player, track selector and both listeners are built only when no player exists.
		// After releasePlayer they are built again here.
		if (player == null) {
			AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
			trackSelector = new DefaultTrackSelector(
					trackSelectionFactory);
			// Create a player instance (renderer extension mode 2)
			player = ExoPlayerFactory
					.newSimpleInstance(
							this,
							new DefaultRenderersFactory(
									this,
									2),
							trackSelector,
							new DefaultLoadControl());
			player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
			// Binds output to surfaceView, which onCreate must have found before the first play.
			player.setVideoSurfaceView(surfaceView);

			// Bind the video & event listeners to the player
			ExoMobilePlayerListener playerListener = new ExoMobilePlayerListener(this);
			player.addListener(playerListener);
			player.addVideoListener(new ExoMobilePlaybackListener(this));

		}
		// Halts the previous stream without a full reset before the new source is built.
		player.stop(false);
		// Network loads go through OkHttp, with a user agent built from the app and the ExoPlayer
		// core name.
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, new DefaultBandwidthMeter(),new OkHttpDataSourceFactory(new OkHttpClient(), Util.getUserAgent(this, "com.google.android.exoplayer2.core")));
		new DefaultExtractorsFactory().setTsExtractorFlags(9);

		// This is the MediaSource representing the media to be played.
		MediaSource videoSource;
		// The source type comes from the last path segment. A segment containing m3u8 or m3u in
		// all-lower or all-upper case is HLS, mpd or MPD is DASH, and anything else uses the
		// progressive extractors. For example, "42.m3u8" is HLS, while "42.ts" or "42" is
		// progressive.
		String contentUrlExtension = Uri.parse(url).getLastPathSegment();
		if ((contentUrlExtension.contains("m3u8")) || (contentUrlExtension.contains("m3u")) || (contentUrlExtension.contains("M3U8")) || (contentUrlExtension.contains("M3U"))) {
			DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
			videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(hlsExtractorFactory).createMediaSource(Uri.parse(url));
		}
		else if((contentUrlExtension.contains("mpd"))|| (contentUrlExtension.contains("MPD")))
			videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
		else
			videoSource = new ExtractorMediaSource (Uri.parse(url),dataSourceFactory,new DefaultExtractorsFactory(), new DefaultLoadErrorHandlingPolicy(),null, ExtractorMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES, null);

		// With autoPlay false the source is built but never prepared, so nothing plays. prepare
		// resets both position and state before playback starts.
		if (autoPlay) {	
			player.prepare(videoSource,true,true);
			player.setPlayWhenReady(true);
		}

	}
	
	
	/**
     * Hook with no action in this activity
     */
	public void onCategoriesError() 
	{
	}

	/**
	 * Stretch the player over the whole screen and move the focus to it.<br>
	 * Show the channel info (hidden again after a while)
	*/
	public void enterFullscreen ()
	{
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    // The cast requires surfaceView to sit in a RelativeLayout. The margins are zeroed so the
	    // match-parent size covers the whole parent.
	    RelativeLayout.LayoutParams playerLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
	    playerLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
	    playerLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
	    playerLayoutParams.alignWithParent = true;
		playerLayoutParams.leftMargin = 0;
	    playerLayoutParams.topMargin = 0;
	    playerLayoutParams.rightMargin = 0;
	    surfaceView.setLayoutParams(playerLayoutParams);

		surfaceView.setFocusable (true);
		surfaceView.requestFocus();
		
		// The lists give up focus while the player fills the screen; exitFullscreen gives it back.
		categoryList.setFocusable      (false);
		channelList.setFocusable       (false);

	    fullscreen = true;

	    // If the overlay is already showing, only the timestamp is refreshed. Otherwise it is
	    // shown and a hide check is posted for one second later.
	    if (channelInfoLayout.getVisibility() == View.VISIBLE)
	    {
	    	lastTouchTime = SystemClock.uptimeMillis();
	    }
	    else
	    {
	    	controlsHidden = false;
	    	new Handler().postDelayed(hideControlsRunnable, 1000);
	    	
	    	lastTouchTime = SystemClock.uptimeMillis();
			channelInfoLayout.setVisibility(View.VISIBLE);
	    }
	    hideSystemUi();
	}

	/**
	 * Hide the system UI on tablets
	 */
	public void hideSystemUi ()
	{
		// On non-tablets nothing happens, because onCreate already set the fullscreen window flag.
		if (isTablet)
		{
			HomeActivity.hideSystemUi(this);
		}
	}

	/**
	 * Restore the screen to its regular properties (not fullscreen).<br>
	 * Show the channel list
	 * Resize the player according to the screen density
	 * Switches the view to it being a D-Pad interface
	 */
    public void exitFullscreen() 
    {
		// Scrolls the list back to the last chosen channel unless suppressScroll was set. The flag
		// is reset right after, so it affects one call.
		if (suppressScroll == false)
		{
			try
			{
				if (selectedIndex < channels.size())
					channelList.setSelection(selectedIndex);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		suppressScroll = false;

	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    // There are three layouts: 480 dpi, 560 dpi and the rest. Sizes are dp × density; at 480
	    // dpi the density is 3.0, so the player becomes 600 × 318 px, 1185 px from the left.
	    if (metrics.densityDpi==480)
	    {
		    ViewGroup.LayoutParams channelListLayoutParams = channelList.getLayoutParams();
		    channelListLayoutParams.width = (int) (200 * metrics.density);
		    channelList.setLayoutParams(channelListLayoutParams);

		    RelativeLayout.LayoutParams playerLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		    playerLayoutParams.width = (int) (200 * metrics.density);
		    playerLayoutParams.height = (int) (106  * metrics.density);
		    playerLayoutParams.leftMargin = (int) (395  * metrics.density);
		    playerLayoutParams.topMargin = (int) (50  * metrics.density);
		    surfaceView.setLayoutParams(playerLayoutParams);

		    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
		    layoutParams.width = (int) (200 * metrics.density);
		    layoutParams.leftMargin = (int) (395  * metrics.density);
		    viewingChannelText.setLayoutParams(layoutParams);

		     
	    }
	    else if (metrics.densityDpi==560)
	    {

		    ViewGroup.LayoutParams categoryListLayoutParams = categoryList.getLayoutParams();
		    categoryListLayoutParams.width = (int) (190  * metrics.density);
		    categoryList.setLayoutParams(categoryListLayoutParams);

		    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
		    layoutParams.width = (int) (275 * metrics.density);
		    layoutParams.leftMargin = (int) (215  * metrics.density);

		    channelList.setLayoutParams(layoutParams);

		    RelativeLayout.LayoutParams playerLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		    playerLayoutParams.width = (int) (270  * metrics.density);
		    playerLayoutParams.height = (int) (136  * metrics.density);
		    playerLayoutParams.leftMargin = (int) (500  * metrics.density);
		    playerLayoutParams.topMargin = (int) (50  * metrics.density);
		    surfaceView.setLayoutParams(playerLayoutParams);

		    RelativeLayout.LayoutParams viewingChannelTextParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
		    viewingChannelTextParams.width = (int) (270  * metrics.density);
		    viewingChannelTextParams.leftMargin = (int) (500  * metrics.density);
		    viewingChannelTextParams.topMargin = (int) (190  * metrics.density);
		    viewingChannelText.setLayoutParams(viewingChannelTextParams);
	    }
	    else
	    {
		    RelativeLayout.LayoutParams playerLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		    playerLayoutParams.width = (int) (230  * metrics.density);
		    playerLayoutParams.height = (int) (116  * metrics.density);
		    playerLayoutParams.leftMargin = (int) (430  * metrics.density);
		    playerLayoutParams.topMargin = (int) (50  * metrics.density);
		    // Only this default branch hides the channel info overlay when leaving fullscreen.
		    channelInfoLayout.setVisibility(View.GONE);
		    surfaceView.setLayoutParams(playerLayoutParams);

	    }
	    // The reverse of enterFullscreen: the surface gives up focus and the channel list takes
	    // it.
	    surfaceView.clearFocus();
	    surfaceView.setFocusable(false);
		categoryList.setFocusable      (true);
		channelList.setFocusable       (true);

		fullscreen = false;

		channelList.requestFocus();

	    // The overlay buttons are found late in onCreate, so they are checked for null before
	    // being hidden.
	    if (nextButton != null && prevButton != null && backArrowLayout != null)
	    {
	    	nextButton.setVisibility(View.GONE);
	    	prevButton.setVisibility(View.GONE);
			backArrowLayout.setVisibility(View.GONE);
	    }

		hideSystemUi ();
    }
    
	/**
	 *  Launch search dialog
	 */
	public void showSearchDialog() 
	{
		try
		{
			final Dialog dialog = new Dialog (this);
			final LayoutInflater inflater = getLayoutInflater();
			View dialogLayout = inflater.inflate(R.layout.live_search_dialog, null);

			final EditText searchEditText = (EditText) dialogLayout.findViewById(R.id.search_et);
			final Button okButton = (Button) dialogLayout.findViewById(R.id.search_ok_button);
			final Button cancelButton = (Button) dialogLayout.findViewById(R.id.search_cancel_button);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(dialogLayout);

			try
			{
				// A transparent window background lets the dialog layout's own shape show.
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			okButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//Check whether EditText Field is Empty
					if (searchEditText != null && searchEditText.getText().toString().isEmpty()) {

						Toast.makeText(ExoMobileChannelsActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();

					} else {

						// The dialog is dismissed before filtering, so the refreshed list is
						// visible straight away.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						searchChannels(ExoMobileChannelsActivity.this, searchEditText.getText().toString());
					}
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (dialog.isShowing())
						dialog.dismiss();
				}
			});

			dialog.show();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Play the next channel in the list
	 */
	public void playNextChannel ()
	{
		try
		{
			// Get the next channel, and select it (which starts it playing)
			ChannelItem nextChannel = currentChannel;
			// At the last index nextChannel stays currentChannel and is replayed rather than
			// wrapping. For example, with 5 channels and selectedIndex 4, 5 < 5 fails.
			if (selectedIndex+1 < channels.size())
				nextChannel = channels.get(++selectedIndex);

			playChannel(nextChannel);

			// In fullscreen the info overlay is shown or refreshed, as in enterFullscreen, so the
			// new channel's details appear.
			if (fullscreen)
			{
				if (channelInfoLayout.getVisibility() == View.VISIBLE)
				{
					lastTouchTime = SystemClock.uptimeMillis();
				}
				else
				{
					controlsHidden = false;
			    	new Handler().postDelayed(hideControlsRunnable, 1000);
			    	
					lastTouchTime = SystemClock.uptimeMillis();
					channelInfoLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Play the previous channel in the list
	 */
	public void playPreviousChannel ()
	{
		try
		{
			// Get the previous channel, and select it (which starts it playing)
			ChannelItem previousChannel = currentChannel;
			// At index 0 or -1 the current channel is replayed and selectedIndex is left
			// unchanged.
			if (selectedIndex-1 >= 0)
				previousChannel = channels.get(--selectedIndex);
			
			playChannel (previousChannel);

			if (fullscreen)
			{
				if (channelInfoLayout.getVisibility() == View.VISIBLE)
				{
					lastTouchTime = SystemClock.uptimeMillis();
				}
				else
				{
					controlsHidden = false;
			    	new Handler().postDelayed(hideControlsRunnable, 1000);
			    	
					lastTouchTime = SystemClock.uptimeMillis();
					channelInfoLayout.setVisibility(View.VISIBLE);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
    
    /**
     * Activity result - allow various results (handled using switch-case)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	Log.d(TAG, "onActivityResult req="+ requestCode + ", res=" + resultCode);    	
    	// Only PD_LICENSE_REQUEST acts, whatever the resultCode; any other code is just logged.
    	switch (requestCode)
    	{
            case PD_LICENSE_REQUEST:
				{
					autoPlay = true;
					// autoPlay is set first so that playUrl prepares and starts the stream. A null
					// currentChannel does nothing here.
					playChannel(currentChannel);
				}
				break;
    	}
        
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exo_mobile_channels);

		try
		{
			topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
			// While the drawable loads, and if it fails, the layout shows the setting background
			// colour instead.
			Glide.with(this)
					.load(Integer.valueOf(R.drawable.back113))
					.into(new CustomTarget<Drawable>() {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							topLayout.setBackground(resource);
						}

						@Override
						public void onLoadFailed(Drawable errorDrawable) {
							topLayout.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this,R.color.colorSettingBackground));
						}

						@Override
						public void onLoadStarted(Drawable placeholder) {
							topLayout.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this,R.color.colorSettingBackground));
						}

						@Override
						public void onLoadCleared(Drawable placeholder) {

						}

					});


		}
		catch (Exception e)
		{
			// Used if the image request itself throws; the same colour as the load-failure case.
			topLayout.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this,R.color.colorSettingBackground));
			e.printStackTrace();
		}

		// Tablets also get their action bar hidden and hideSystemUi applied; both kinds of device
		// keep the screen on and run fullscreen.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			getWindow().getDecorView().setSystemUiVisibility(8);

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}

			hideSystemUi ();
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Log.d(TAG, "metrics density: " + metrics.density);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		screenHeight = wm.getDefaultDisplay().getHeight();
		Log.d(TAG, "Height: " + screenHeight);

		// handle issues regarding <1080p (720p +)
		if (screenHeight > 1000 && screenHeight < 1400)
			screenHeight = 1080;
		else if (screenHeight > 650 && screenHeight < 800)
			screenHeight = 720;

		// The width is snapped in the same way as the height: for example, 1280 stays 1280 and
		// 1300 becomes 1280.
		screenWidth = wm.getDefaultDisplay().getWidth();
		Log.d(TAG, "Width: " + screenWidth);

		// handle issues regarding <1080p (720p +)
		if (screenWidth > 1850 && screenWidth < 2000)
			screenWidth = 1920;
		else if (screenWidth > 1200 && screenWidth < 1350)
			screenWidth = 1280;
		
		// Cleared before fetchCategories runs, so categories from an earlier visit don't stay in
		// the list.
		AppData.categories.clear();
	    favoritesDb = new FavouriteChannelsDb(this);

		searchLayout = (LinearLayout) findViewById(R.id.search_layout);

		// Exceptions from building the dialog are caught here as well as inside showSearchDialog.
		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try{

					showSearchDialog();

				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});

		// Select the channel list related elements		
		viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);

		// Select the channel info related elements
		channelInfoLayout = findViewById(R.id.channel_info_layout);
		channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
		channelFullName = (TextView) findViewById(R.id.channel_full_name);
		TextView programName = (TextView) findViewById(R.id.channel_full_program);
		channelNumber = (TextView)findViewById(R.id.channel_full_number);

		try
		{
			//Save the user account information
			suppressScroll = false;
			// The credentials are read once here; playChannel uses these copies for every stream
			// URL.
			userName = AppConfig.username;
			userPassword = AppConfig.password;

			showingFavorites = false;

			// Set here so the first channel played after loading starts at once.
			autoPlay = true;

			surfaceView = (SurfaceView)findViewById(R.id.surfaceView);

			Log.d(TAG, "onCreate: " + ((screenWidth*9)/16));
			// The surface starts without focus so the D-pad moves through the lists;
			// enterFullscreen gives it focus.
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

			// Categories list & its adapter
			categoryList = (ListView) findViewById(R.id.cat_list);
			// Channels list & its adapter
			channelList = (ListView) findViewById(R.id.chan_list);

			channelResolution = (TextView)findViewById(R.id.channel_resolution);

			timeshiftLogo = (ImageView)findViewById(R.id.timeshift_logo);
			// The request is asynchronous and Volley delivers on the main thread, so the listeners
			// below are in place before any response is handled.
			fetchCategories();

			categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int categoryIndex, long id)
				{
					try
					{
						// Category clicks are ignored while the player fills the screen.
						if (fullscreen == true)
							return;
						
						// First entry: show the favorites
						if (categoryIndex == 0)
						{							
							showingFavorites = true;
							
						    if (favoritesDb != null)
							{
								channels.clear();
								AppData.favoriteNames.clear();

                                // In favourites mode the shown list becomes the stored favourites
                                // for the current server, and favoriteNames is rebuilt to match.
                                for (ChannelItem cItem : favoritesDb.getFavorites(AppConfig.serverUrl))
                                {
                                	channels.add(cItem);
                                    AppData.favoriteNames.add(cItem.name);
                                }

                                AppData.setChannels(channels);
                                refreshFavorites("no");
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
							}
						}
						else
						{
							showingFavorites = false;
							// Row n > 0 maps to AppData.categories.get(n - 1) because row 0 is
							// favourites. For example, row 3 sends the id at index 2.
							if (AppData.categories != null && !AppData.categories.isEmpty())
							{
                                requestParams = new HashMap<>();
                                requestParams.clear();
                                requestParams.put("username", AppConfig.username);
                                requestParams.put("password", AppConfig.password);
                                requestParams.put("action", "get_live_streams");
                                requestParams.put("category_id", AppData.categories.get(categoryIndex - 1).id);
                                fetchChannels();
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			channelList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						// In fullscreen a list click only leaves fullscreen and does not play
						// anything.
						if (fullscreen)
						{
							// Leave fullscreen on click
							exitFullscreen();
							return;
						}
						
						if (longPressActive == true)
							return;

						ChannelItem channel = channels.get(position);
						// selectedIndex follows the click before the same-channel test. That test
						// counts as the same channel when the numbers match ignoring case and the
						// current name contains the clicked name, or when the names match ignoring
						// case. For example, current "Sports HD" number 7 and clicked "sports"
						// number 7 match.
						selectedIndex = position;

                        // Same channel clicked again: go full screen once the player is ready.
                        // With no player (released at onPause) it is played again.
						if  (channel != null && currentChannel != null && player != null
                                && (currentChannel.number != null && currentChannel.number.equalsIgnoreCase(channel.number) && currentChannel.name.toLowerCase().contains(channel.name.toLowerCase())
                                || currentChannel.name.equalsIgnoreCase(channel.name) ))
                        {
                        	// 3 = player ready
                        	if (player.getPlaybackState() == Player.STATE_READY)
							{
								// Only when the player is ready; in any other state the click does
								// nothing.
								enterFullscreen();
							}
						}
						else
                        {
                            Log.d("Kai","ijkVideoView Starts ");
                            ChannelItem item = channels.get(position);

                            playChannel(item);
                        }
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			
			channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						// Selection only updates the preview text and never starts playback.
						// Show the name of the selected channel
						selectedChannel = channels.get(position);
                        // Highlighting a row only changes this preview text; playback changes on a
                        // click.
                        viewingChannelText.setText(selectedChannel.name);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					
				}
			});
			channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					Log.d(TAG, "long click pressed "+ AppConfig.serverUrl);
					// Set before the dialog is built, so the item click that can follow the long
					// press returns early.
					longPressActive = true;
					final ChannelItem channel = channels.get(position);
					// Kept for the dialog text; the callbacks below use the captured channel
					// object itself.
					selectedChannelName = channel.name;
					
					// Build the favorites dialog
					final Dialog dialog = new Dialog (ExoMobileChannelsActivity.this);
					final LayoutInflater inflater = getLayoutInflater();
					View dialogLayout = inflater.inflate(R.layout.app_fav_dialog, null);
					
					// Must come before setContentView, because window features can't be requested
					// after content is set.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
					//Set dialog UI
					dialog.setContentView(dialogLayout);						
					try 
                    {
						dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					} catch (Exception e) 
					{
						e.printStackTrace();
					}

					final TextView favText = (TextView)dialogLayout.findViewById(R.id.fav_text);
					final Button okButton = (Button)dialogLayout.findViewById(R.id.dialog_okay);
					final Button cancelButton = (Button)dialogLayout.findViewById(R.id.dialog_cancel);
					
					// Assign different on-click action for 'Ok' button, if we're now showing favorites
	                if (showingFavorites)
	                {
                        // In favourites mode the only offered action is removal.
                        okButton.setText("Remove");
	    				favText.setText("Do you want to remove channel " + selectedChannelName + " from Favorite?");
                        // The dialog can't be cancelled, so only OK or Cancel run and clear
                        // longPressActive.
                        dialog.setCancelable(false);
	                    okButton.setOnClickListener(new View.OnClickListener()
	                    {
	                        @Override
	                        public void onClick(View v)
	                        {
	                            try
	                            {
		                            if (favoritesDb != null)
		                            {
			                    		// After removing, the shown list is rebuilt from the
			                    		// database, so the removed channel disappears straight
			                    		// away.
			                    		favoritesDb.removeFavorite(channel, AppConfig.serverUrl);
			                    		
			                    		channels.clear();
			            				AppData.favoriteNames.clear();

                                        for (ChannelItem cItem : favoritesDb.getFavorites(AppConfig.serverUrl))
                                        {
                                        	channels.add(cItem);
                                            AppData.favoriteNames.add(cItem.name);
                                        }

                                        AppData.setChannels(channels);

			                            channelAdapter.notifyDataSetChanged();
			                            channelList.invalidate();
			                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
		                            }
		                    		
		                    		// Cleared even when favoritesDb is null, so item clicks work
		                    		// again after the dialog closes.
		                    		longPressActive = false;
		    						if (dialog.isShowing())
		    		                    dialog.dismiss();
	                            }
	                            catch (Exception e)
	                            {
	                            	e.printStackTrace();
	                            }
	                        }
	                    });
	    				
	    				cancelButton.setOnClickListener(new View.OnClickListener()
	    				{
	    				    @Override
	    				    public void onClick(View v)
	    				    {
	    				    	try
	    				    	{
	    				    		longPressActive = false;
	    							if (dialog.isShowing())
	    			                    dialog.dismiss();
	    				    	}
	    				    	catch (Exception e)
	                            {
	                            	e.printStackTrace();
	                            }
	    				    }
	    				});

	    				dialog.show();
	                } 
	                // Not showing favorites: offer to add or remove the channel
	                else
	                {
	                	// Make sure you cannot cancel the dialog
	                    dialog.setCancelable(false);

	                    // The dialog text and button label reflect whether the channel is a
	                    // favourite when the dialog opens.
	                    if (favoritesDb != null)
						{
							// Check, is it in the DB (= favorites), only add if it's not & remove if it is
							if (favoritesDb.isFavorite(channel.streamId, AppConfig.serverUrl))
							{
								favText.setText("Do you want to remove "+ channel.name +" from Favourite?");
								okButton.setText("Remove");
							}
							else
							{
								favText.setText("Do you want to add "+ channel.name +" to Favourite?");
								okButton.setText("Add");
							}
						}

	                    okButton.setOnClickListener(new View.OnClickListener()
	                    {
	                        @Override
	                        public void onClick(View v)
	                        {
	                            try
	                            {
		                            if (favoritesDb != null)
		                            {
				                        // Toggle the channel in the favorites DB
		                            	if (favoritesDb.isFavorite(channel.streamId, AppConfig.serverUrl))
		                            	{
		                            		favoritesDb.removeFavorite(channel, AppConfig.serverUrl);
		                            		Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
		                            	}
		                            	else
		                            	{
		                            		favoritesDb.addFavorite(channel, AppConfig.serverUrl);
		                            		Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
		                            	}

	                                    // Update the favorites list
	                                    refreshFavorites("yes");
		                            }
		                            
		                            longPressActive = false;
		    						if (dialog.isShowing())
		    		                    dialog.dismiss();
	                            }
	                            catch (Exception e)
	                            {
	                            	e.printStackTrace();
	                            }
	                        }
	                    });
	    				
	    				cancelButton.setOnClickListener(new View.OnClickListener()
	    				{
	    				    @Override
	    				    public void onClick(View v)
	    				    {
	    				    	try
	    				    	{
	    				    		longPressActive = false;
	    							if (dialog.isShowing())
	    			                    dialog.dismiss();
	    				    	}
	    				    	catch (Exception e)
	                            {
	                            	e.printStackTrace();
	                            }
	    				    }
	    				});

	    				dialog.show();
	                }
					
					// Returning false leaves the gesture unconsumed, so the list may still deliver
					// an item click on release; longPressActive makes that click return early.
					return false;
				}
			});
			  
			nextButton = (ImageView) findViewById(R.id.next);

			prevButton = (ImageView) findViewById(R.id.prev);

			backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);

			backArrowIcon = (ImageView) findViewById(R.id.back_arrow_iv);

			clockView = (TextClock) findViewById(R.id.text_clock);

			fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);

			// Hide the buttons after 5 seconds
			hideHandler = new Handler();

			// The back arrow only does something in fullscreen, where it restores the list layout.
			backArrowIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try{

						if (fullscreen)
							exitFullscreen();

					}catch (Exception e){
						e.printStackTrace();
					}

				}
			});

			nextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
                {
					// The pending hide is removed before a new one is posted, so the overlay stays
					// for 5 s after the latest press.
					hideHandler.removeCallbacks(hideOverlayRunnable);

					//For the next 5s, restart postDelayed
					hideHandler.postDelayed(hideOverlayRunnable, 5000);

					playNextChannel ();
				}
			});

			prevButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					// The same 5-second restart as the next button, so repeated presses keep the
					// overlay visible.
					hideHandler.removeCallbacks(hideOverlayRunnable);
					//For the next 5s, restart postDelayed
					hideHandler.postDelayed(hideOverlayRunnable, 5000);

					playPreviousChannel ();
				}
			});

			System.currentTimeMillis();

    	    // Runs for every touch event, not only taps, and always returns true. Outside
    	    // fullscreen it enters fullscreen; inside, it shows the overlay buttons or extends
    	    // their 5-second timer.
    	    surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                        if (!fullscreen) {
                            enterFullscreen();
                        } else {
                            // Single Click Listner Here

                            if (nextButton.isShown())
                            {
								Log.d("NOOR","it is visible");
                                hideHandler.removeCallbacks(hideOverlayRunnable);

								//For the next 5s, restart postDelayed
								hideHandler.postDelayed(hideOverlayRunnable, 5000);

                            } else {

                                // Fades the overlay buttons in and schedules their hide 5 s later.
                                nextButton.startAnimation(fadeInAnim);
                                prevButton.startAnimation(fadeInAnim);
                                backArrowLayout.startAnimation(fadeInAnim);

								nextButton.setVisibility(View.VISIBLE);
								prevButton.setVisibility(View.VISIBLE);
								backArrowLayout.setVisibility(View.VISIBLE);

                                //For the next 5s, restart postDelayed
								hideHandler.postDelayed(hideOverlayRunnable, 5000);

                            }
                        }

                    return true;

                }
                }
        );

			// Reuses the metrics object from above. Only 480 and 560 dpi screens get sizes set in
			// code; other densities keep the layout file's sizes.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The same sizes as exitFullscreen's 480 dpi branch, without a top margin, plus the
			// clock placed above the player.
			if (metrics.densityDpi == 480) {

			    ViewGroup.LayoutParams channelListLayoutParams = channelList.getLayoutParams();
			    channelListLayoutParams.width = (int) (200 * metrics.density);
			    channelList.setLayoutParams(channelListLayoutParams);

			    RelativeLayout.LayoutParams clockLayoutParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
			    clockLayoutParams.width = (int) (200 * metrics.density);
			    clockLayoutParams.leftMargin = (int) (395  * metrics.density);
			    clockView.setLayoutParams(clockLayoutParams);

			    RelativeLayout.LayoutParams playerLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			    playerLayoutParams.width = (int) (200 * metrics.density);
			    playerLayoutParams.height = (int) (106  * metrics.density);
			    playerLayoutParams.leftMargin = (int) (395  * metrics.density);
			    surfaceView.setLayoutParams(playerLayoutParams);

                RelativeLayout.LayoutParams viewingChannelTextParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                viewingChannelTextParams.width = (int) (200 * metrics.density);
                viewingChannelTextParams.leftMargin = (int) (395  * metrics.density);
                viewingChannelText.setLayoutParams(viewingChannelTextParams);

			}

			// At 560 dpi the density is 3.5, so the clock is 945 px wide and 1750 px from the
			// left, matching the player.
			if (metrics.densityDpi == 560) {

				ViewGroup.LayoutParams categoryListLayoutParams = categoryList.getLayoutParams();
				categoryListLayoutParams.width = (int) (190 * metrics.density);
				categoryList.setLayoutParams(categoryListLayoutParams);


				RelativeLayout.LayoutParams clockLayoutParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
			    clockLayoutParams.width = (int) (270 * metrics.density);
			    clockLayoutParams.leftMargin = (int) (500  * metrics.density);
			    clockView.setLayoutParams(clockLayoutParams);

				RelativeLayout.LayoutParams channelListLayoutParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
				channelListLayoutParams.width = (int) (275 * metrics.density);
				channelListLayoutParams.leftMargin = (int) (215  * metrics.density);
				channelList.setLayoutParams(channelListLayoutParams);
			    
			    RelativeLayout.LayoutParams playerLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			    playerLayoutParams.width = (int) (270 * metrics.density);
			    playerLayoutParams.height = (int) (136  * metrics.density);
			    playerLayoutParams.leftMargin = (int) (500  * metrics.density);
			    surfaceView.setLayoutParams(playerLayoutParams);

			    RelativeLayout.LayoutParams viewingChannelTextParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
			    viewingChannelTextParams.width = (int) (270  * metrics.density);
			    viewingChannelTextParams.leftMargin = (int) (500  * metrics.density);
			    viewingChannelTextParams.topMargin = (int) (190  * metrics.density);
			    viewingChannelText.setLayoutParams(viewingChannelTextParams);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// The player is released before the activity is torn down, and a pending replay dropped.
		handler.removeCallbacks(startPlaybackRunnable);
		// Releases the player so its resources aren't held after the activity is gone.
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// In fullscreen, D-pad Up plays the next channel and Down the previous one; the key then
		// still reaches super.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) 
		{
			playNextChannel();
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) 
		{
		    playPreviousChannel();
		}
		else if  (fullscreen)
        {
		    
		}
		
	    // In fullscreen, Back first hides the info overlay and a second press leaves fullscreen;
	    // both return true so the activity stays. Outside fullscreen, Back finishes the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
        {
	    	// based on full-screen state:
	    	if (fullscreen)
	        {
                // Hide the channel info first, then leave fullscreen
                if (channelInfoLayout.getVisibility() == View.VISIBLE)
                {
					channelInfoLayout.setVisibility(View.GONE);
                }
                else
                {
				    exitFullscreen();
                }
			    return true;
	        }
	    	// Exit Application (only if back key pressed)
	    	else
	        {
	    		finish();
	        }
        }
		else if ((keyCode == KeyEvent.KEYCODE_MENU) && !fullscreen) 
		{
			enterFullscreen();
		}

		return super.onKeyDown(keyCode, event);
		
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		
		try
		{
			// autoPlay is cleared before release, so a playChannel call during the pause builds a
			// source but doesn't start it.
			autoPlay=false;

			// Stop player
			releasePlayer();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// This only allows playback again; the stream restarts on the next playChannel call, for
		// example a channel click.
		autoPlay=true;
	}
}

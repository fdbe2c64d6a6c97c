/*
 * Runs a live-channel player screen with an IjkVideoView, a category list, a channel list loaded
 * in blocks through StalkerApi, an EPG preview and a fullscreen info panel. onCreate wires the
 * views and queues a genre download; ChannelDownloadTask works downloadQueue one request at a time
 * and reports to refreshChannelList and onChannelListDownloaded, which drops the finished head and
 * starts the next. A highlighted row fetches its preview EPG, and a click reaches playChannel,
 * which plays the command or resolves a temporary link through StreamLoader and playUrl.
 * Main-thread runnables replay stalled streams, hide the info panel, debounce category changes and
 * refresh clock and progress.
 */
package com.media.valvatra;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppState;
import app.valvatra.controller.ApiSession;
import app.valvatra.controller.PlayerDismissListener;
import app.valvatra.controller.CategoryListAdapter;
import app.valvatra.controller.ChannelCategory;
import app.valvatra.controller.ChannelItem;
import app.valvatra.controller.EpgSchedule;
import app.valvatra.controller.MenuFavoriteToggleListener;
import app.valvatra.controller.PlaybackTimeUtil;
import app.valvatra.controller.PlayerTvGuideClickListener;
import app.valvatra.controller.StalkerApi;
import app.valvatra.controller.adapter.FavouriteChannelAdapter;
import app.valvatra.controller.db.ChannelFavoritesDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Holds all player state in public fields. The inner task, adapter and loader classes are
 * non-static, so they read and write these fields directly; for example ChannelDownloadTask sets
 * channelCount from its background thread.
 */
public class XIjkPlayerActivity extends Activity
{
    /**
     * Screen size in pixels, written in onCreate and snapped to common values: a height between
     * 1000 and 1400 becomes 1080, one between 650 and 800 becomes 720, a width between 1850 and
     * 2000 becomes 1920 and one between 1200 and 1350 becomes 1280. They are static, so every
     * instance of the activity writes the same pair.
     */
    public static int displayHeight, displayWidth;

    public ListView catList, chanList, shortEpgList;
    /**
     * Scratch copies of the first program's start time and of the current time, both in the hh:mm
     * aa form of timeFormat. fillShortEpg, fillFullEpg and epgUpdateRunnable overwrite them on the
     * main thread before each progress calculation.
     */
    public String currentStartTimeText, currentTimeText;
    /**
     * Duration of the first program in milliseconds, the EPG duration times 1000, last written by
     * a progress calculation and shown in whole minutes in curProgDuration.
     */
    public long currentDuration;
    public TextView channelsCategory, channelsFullCategory, channelFullProgram;
    public TextView fullEpgCurProgram, fullEpgCurProgramDesc;
    public ArrayAdapter<String> shortEpgAdapter;
    public ImageView sampleImg;
    public IjkVideoView videoView;

    /**
     * Channel whose stream was last started. playChannel and playUrl set it only after calling
     * start, so while a temporary link is being resolved it still names the previous channel.
     * replayRunnable and the return from the guide replay it, and row clicks are compared against
     * it.
     */
    public ChannelItem currentChannel;

    public LinearLayout fullEpgLayout;

    public RelativeLayout catListLayout, chanListLayout;
    /**
     * True until the first genre load has tried to start the first channel of the first category
     * in onChannelListDownloaded.
     */
    public boolean initialCategoryLoad = true;
    /**
     * categoryInitialized stays false until the category list reports its first selection, the
     * automatic one after its adapter is set. categoryLoaded is false while a
     * categorySwitchRunnable is still waiting for the selection to settle.
     */
    public boolean categoryInitialized, categoryLoaded;
    /**
     * isFullscreen tells onKeyDown and the click handlers which mode is active. fullscreenPending
     * is read by playChannel and playUrl, which enter fullscreen after starting a stream when it
     * is set, and both clear it when they finish.
     */
    public boolean isFullscreen, fullscreenPending;

    public int sendRetryCount = 1, groupRetryCount = 1, channelRetryCount = 1;

    public int selectedCategoryIndex; // index of group in categories list, selected by user

    /**
     * Uptime in milliseconds of the last category move; categorySwitchRunnable waits until 500 ms
     * have passed since this stamp.
     */
    public long lastCategoryMoveTime;

    public String lastStreamName, lastStreamUrl;

    /**
     * Rows of the favourites list, filled from favouritesStore when the favourites entry is chosen
     * or a favourite is removed. In favouritesMode every list position, selectedChannelIndex
     * included, indexes into this vector.
     */
    public Vector<ChannelItem> favouriteChannels = new Vector<ChannelItem>();

    public Thread workerThread;

    /**
     * Created while the activity is constructed on the main thread, so its posts run there.
     * replayRunnable is posted and removed only through this handler, which is what lets
     * removeCallbacks cancel it; the other runnables are posted through new Handler instances and
     * cannot be cancelled here.
     */
    public Handler handler = new Handler();
    {
        new Handler();
        new ChannelCategory();
    }
    /**
     * Set in onDestroy. clockRunnable and epgUpdateRunnable check it before reposting, and
     * onChannelListDownloaded returns at once when it is set.
     */
    public boolean destroyed;
    /**
     * Set by the error listener and cleared by playChannel. While it is set, onCompletion posts no
     * replay, so a failed stream gets only the replay scheduled by onError.
     */
    public boolean playbackError;
    /**
     * refreshChannelList builds the category list only while this is true and then clears it;
     * later calls update the channel list instead.
     */
    public boolean firstLoad = true;

    /**
     * selectedChannelIndex is the position of the played or clicked row in the active list and is
     * -1 until a row is clicked or the first channel is auto-played. channelNumber is the 1-based
     * position of the highlighted row and channelCount the total shown beside it, as in (5/120).
     */
    public int selectedChannelIndex = -1, channelNumber = 0, channelCount;
    /**
     * When true, the next exitFullscreen leaves the list selection where it is; exitFullscreen
     * clears it each time it runs.
     */
    public boolean suppressScroll = false;
    /**
     * While true, clicks on channel rows are ignored, except that a click in fullscreen still
     * leaves fullscreen.
     */
    public boolean channelClickBlocked = false;
    /**
     * Chooses the source of every position lookup: favouriteChannels when true,
     * channelAdapter.category.channels when false. categorySwitchRunnable sets it whenever the
     * category changes.
     */
    public boolean favouritesMode = false;
    public boolean optionsDialogShown, guideBlocked;
    public String selectedChannelName, selectedChannelId;
    public ChannelAdapter channelAdapter;
    public ChannelDownloadTask downloadTask;
    /**
     * Gate for the download queue. startNextDownload sets it before starting a task and
     * onChannelListDownloaded clears it, so the queue starts one ChannelDownloadTask at a time.
     * refreshChannelList also reads it to decide whether to refresh the existing adapter.
     */
    public boolean loadingInProgress;

    /**
     * Row currently highlighted in the channel list, set by its selection listener. The guide key
     * and DPAD_RIGHT open the guide for it, and ShortEpgLoader shows a result only while its
     * channel is still this one.
     */
    public ChannelItem selectedChannel;

    public TextView viewingChannelText, viewingChannelProgram, viewingChannelDesc;
    public ImageView channelFullLogo;
    public TextView channelFullName;

    public TextView currentProgramDateTime, channelNextFullProgram, nextProgramDateTime;

    public LinearLayout channelInfoLayout;

    public ImageView timeshiftLogo;
    public TextView vodDateTime;
    public TextView channelResolution, curProgDuration;
    public String videoResolution;

    public TextView channelsCount;
    /**
     * 12-hour clock with an AM/PM marker. EPG times are parsed and compared as text in this
     * format, and the AM/PM test in the progress code depends on the marker. Only main-thread code
     * uses this shared instance.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");

    /**
     * Adapter of the favourites list, replaced each time the favourites entry is chosen and
     * refreshed when a favourite is removed or ChannelEpgRefresher has new data.
     */
    public FavouriteChannelAdapter channelListAdapter;
    /**
     * Favourites storage; every call here passes AppConfig.favouritesKey. refreshFavourites copies
     * its ids into AppState.favouriteIds, which the channel rows read to show the favourite icon.
     */
    public ChannelFavoritesDb favouritesStore;
    public ImageView timeshiftClockImg;
    public RelativeLayout topRelativeLayout;
    /**
     * progressBar belongs to the windowed preview and progressBar2 to the fullscreen panel; both
     * run from 0 to 100 so a percentage can be set directly.
     */
    public SeekBar progressBar, progressBar2;
    /**
     * Turns elapsed and total milliseconds into the percentage shown by the bars and stored in
     * ChannelItem.progress.
     */
    public PlaybackTimeUtil epgCalculator;

    /**
     * Builds the screen: window flags, display size, the video view and its listeners, the list
     * listeners and the cleared caches, then queues the first download. The periodic runnables
     * started here keep reposting themselves until destroyed is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_x_ijk_player);

        try {
            topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the background asynchronously. The solid setting color is used while
            // loading and on failure, so the layout is not left without a background; the outer
            // catch covers a failure thrown before the request is made.
            Glide.with(XIjkPlayerActivity.this).load(Integer.valueOf(R.drawable.channel_list_background1)).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    topRelativeLayout.setBackground(resource);

                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(XIjkPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(XIjkPlayerActivity.this, R.color.colorSettingBackground));
                }
            });

        } catch (Exception e) {
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(XIjkPlayerActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Keeps the screen on during playback and hides the status bar; the system UI listener at
        // the end of onCreate hides the bars again whenever they reappear.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.hide();
        HomeActivity.hideSystemUi(this);

        categoryInitialized = false;
        suppressScroll = false;

        this.favouritesStore = new ChannelFavoritesDb(this);
        this.favouritesMode = false;
        // Loads the stored favourite ids into AppState.favouriteIds. The argument "no" skips the
        // adapter refresh, which would fail here because channelAdapter is still null.
        this.refreshFavourites("no");
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("StalkerProtocol", "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        // Snaps the height to a standard value: 1200 becomes 1080 and 768 becomes 720, while
        // heights outside both ranges are kept as read.
        displayHeight =  windowManager.getDefaultDisplay().getHeight();
        Log.d("StalkerProtocol", "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400){
            displayHeight = 1080;
        }else if (displayHeight > 650 && displayHeight < 800){
            displayHeight = 720;
        }
        // Same snapping for the width: 1900 becomes 1920 and 1280 stays 1280, while 1366 is
        // outside both ranges and is kept.
        displayWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d("StalkerProtocol", "Width: " + displayWidth);
        if (displayWidth > 1850 && displayWidth <2000){
            displayWidth = 1920;
        }else if (displayWidth > 1200 && displayWidth < 1350){
            displayWidth = 1280;
        }

        // The first progress update runs after one second; epgUpdateRunnable then reposts itself
        // every 5 seconds until destroyed.
        new Handler().postDelayed(epgUpdateRunnable, 1000);

    	// Both progress bars start empty with a maximum of 100.
    	progressBar = (SeekBar) findViewById(R.id.progressBar);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
		progressBar2.setProgress(0);
		progressBar2.setMax(100);
		epgCalculator = new PlaybackTimeUtil();
    	new SimpleDateFormat( "yyyy-mm-dd hh:mm:ss");
        fullEpgCurProgram = (TextView) findViewById(R.id.channel_full_epg_cur_program);
        fullEpgCurProgramDesc = (TextView) findViewById(R.id.channel_full_epg_cur_program_desc);
        fullEpgLayout = (LinearLayout) findViewById(R.id.channel_full_epg_layout);
        // The full EPG panel starts hidden; the info key shows it in fullscreen and
        // hideChannelInfo hides it.
        fullEpgLayout.setVisibility(View.GONE);
        videoView = (IjkVideoView) findViewById(R.id.video_window);

        // Tapping the video toggles between the windowed preview and fullscreen.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFullscreen)
                    enterFullscreen();
                else
                    exitFullscreen();

            }
        });
        // In windowed mode the video must not take focus, so the D-pad moves through the category
        // and channel lists; enterFullscreen makes it focusable again.
        videoView.clearFocus();
        videoView.setFocusable(false);
        
        // Runs for each prepared stream: shows the video size as width x height and installs an
        // info listener that arms and disarms the stall replay.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                try {
                    if (channelResolution != null) {
                        videoResolution = mp.getVideoWidth() +" x "+mp.getVideoHeight();
                        channelResolution.setText(videoResolution);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                        // Playback started or resumed, so any replay armed by a buffering start is
                        // cancelled. removeCallbacks drops every queued copy of replayRunnable,
                        // however many buffering starts armed it.
                        switch (what) {
                            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                // Posting through runOnUiThread keeps every post and removal of
                                // replayRunnable on the main thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        handler.removeCallbacks(replayRunnable);
                                    }
                                });
                                Log.d("CHANNEL","\n\n========= onInfo what="+what+" extra="+extra);
                                break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    // replay if buffering does not end within 20 seconds
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            handler.postDelayed(replayRunnable, 20000);
                                        }
                                    });
                                    Log.d("CHANNEL","\n\n========= onInfo what="+what+" extra="+extra);
                                    break;
                            default:
                                Log.d("CHANNEL","\n\n========= onInfo what="+what+" extra="+extra);
                                break;
                        }
                        // Returning false leaves the info event unconsumed.
                        return false;
                    }
                });
            }
        });

        // On a stream error: marks playbackError, arms a replay after 4 seconds, flashes the
        // channel info when it is hidden, and hides the system UI again after 3 seconds.
        // playbackError stays set until the next playChannel, so a completion callback that
        // follows adds no second replay.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
					playbackError=true;
					handler.postDelayed(replayRunnable, 4000);
				// The info panel is shown only when hidden; the delayed runnable hides it and the
				// full EPG part again after 2 seconds.
				if(channelInfoLayout.getVisibility()==View.GONE) {
					channelInfoLayout.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							channelInfoLayout.setVisibility(View.GONE);
							hideChannelInfo();
						}
					}, 2000);
				}
				Log.d("CHANNEL","\n\n========= onError what="+what+" extra="+extra);
				runOnUiThread(new Runnable() {
					public void run() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								HomeActivity.hideSystemUi(XIjkPlayerActivity.this);
							}
						}, 3000);
					}
				});
				return false;
				
			}
		});
        // A live stream that ends without an error is replayed after 200 ms; after an error the
        // replay from onError is left to run alone.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {

				Log.d("CHANNEL","\n\n========= onCompletion "+playbackError);
				if(!playbackError) {
					handler.postDelayed(replayRunnable, 200);
				}
            }
        });

        // Shows the current time and date in the top bar right away; clockRunnable refreshes the
        // text every 20 seconds starting 20 seconds from now.
        try {
            vodDateTime  = (TextView) findViewById(R.id.vod_date_time);


            Calendar now = Calendar.getInstance();
            SimpleDateFormat curTimeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat curFormat =  new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTime.setText(curTimeFormat.format(now.getTime())+" | "
                    +curFormat.format(now.getTime()));

            new Handler().postDelayed(clockRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sampleImg = (ImageView) findViewById(R.id.sample_img);
        catList = (ListView) findViewById(R.id.cat_list);
        chanList = (ListView) findViewById(R.id.chan_list);
        shortEpgList = (ListView) findViewById(R.id.short_epg);
        catListLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
        chanListLayout = (RelativeLayout) findViewById(R.id.chan_list_layout);
        channelsCategory = (TextView) findViewById(R.id.channels_category);
        channelsFullCategory = (TextView) findViewById(R.id.channels_full_category);

        // DPAD_RIGHT on the category list moves focus to the first channel row and slides the
        // category panel out. Returning false lets the list handle the key as well.
        catList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d("StalkerProtocol", "onKey: calls");
                            chanList.setSelection(0);
                            chanList.requestFocus();

                            catListLayout.setVisibility(View.GONE);
                            Animation chanListAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            chanListLayout.startAnimation(chanListAnimation);
                            Animation catListAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            catListLayout.startAnimation(catListAnimation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
              return false;
            }
        });

        // DPAD_RIGHT on a channel row opens the guide for the highlighted channel with request
        // code 7, which onActivityResult answers by replaying currentChannel.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d("StalkerProtocol", "onKey: calls");

                            if (selectedChannel != null) {
                                Intent tvGuideIntent = new Intent(XIjkPlayerActivity.this, EpgListingsActivity.class);
                                tvGuideIntent.putExtra("chid", selectedChannel.id);
                                XIjkPlayerActivity.this.startActivityForResult(tvGuideIntent, 7);}
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;

            }
        });

        // One adapter serves the preview list: fillShortEpg and fillFullEpg each clear it and add
        // at most two program lines.
        shortEpgAdapter = new ArrayAdapter<String>(this, R.layout.text_item1);
        shortEpgList.setAdapter(shortEpgAdapter);
        shortEpgList.setFocusable(false);

        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);

        viewingChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);

        viewingChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);

        channelInfoLayout = (LinearLayout) findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        currentProgramDateTime = (TextView)findViewById(R.id.current_program_date_time);

        channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramDateTime = (TextView)findViewById(R.id.next_program_date_time);
        timeshiftLogo = (ImageView) findViewById(R.id.timeshift_logo);
        channelResolution = (TextView) findViewById(R.id.channel_resolution);
        curProgDuration = (TextView)findViewById(R.id.cur_prog_duration);
        channelsCount = (TextView) findViewById(R.id.channels_count);
        timeshiftClockImg = (ImageView)findViewById(R.id.timeshift_clock_img);

        // clear stored channels and categories
        AppState.storedChannels.clear();
        // These caches are reached through their classes, not through this instance, so entries
        // left by an earlier screen are dropped before the first download below refills them.
        ChannelCategory.clearCache();
        ChannelItem.clearAll();
        AppState.storedEpg.clear();

        // Category changes are debounced. The first move of a run stamps lastCategoryMoveTime,
        // shows sampleImg and schedules categorySwitchRunnable; later moves while sampleImg is
        // visible only renew the stamp, so one pending switch serves the whole run and loads the
        // category finally selected.
        catList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            	
            	try {
                TextView t = (TextView) v.findViewById(R.id.cat_name);

                if(t!=null && channelsCategory!=null && channelsFullCategory!=null) {


                    if (position == 0) {
                        channelsCategory.setText("Group  |  " + t.getText().toString());
                        channelsFullCategory.setText("Group  |  " + t.getText().toString());
                    }else{
                        channelsCategory.setText("Group  |  " + t.getText().toString());
                        channelsFullCategory.setText("Group  |  " + t.getText().toString());
                    }

                }
                
                
                // the first, automatic selection after start does not switch the category
                if (categoryInitialized) {
                    selectedCategoryIndex = position;
                    if (sampleImg.getVisibility() == View.VISIBLE)
                        lastCategoryMoveTime = SystemClock.uptimeMillis();
                    else {
                        categoryLoaded = false;
                        new Handler().postDelayed(categorySwitchRunnable, 100);
                        lastCategoryMoveTime = SystemClock.uptimeMillis();
                        sampleImg.setVisibility(View.VISIBLE);
                    }
                }
                categoryInitialized=true;
            	}catch (Exception e) {
					e.printStackTrace();
				}
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A click in fullscreen only leaves fullscreen. Otherwise the clicked row is compared with
        // currentChannel: a match goes fullscreen when playing or restarts the stopped player, and
        // any other row is handed to playChannel.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                try {
                    if (isFullscreen) {
                    exitFullscreen();
                return;
                    }


                if (channelClickBlocked)
                    return;
                ChannelItem selectedChannel;

                if (favouritesMode) {
                    selectedChannel =  favouriteChannels.get(position);

                    selectedChannelIndex = position;
                    // Treated as the same channel when the numbers match ignoring case and the
                    // current name contains the clicked name ignoring case, or when the names are
                    // equal ignoring case. Example: current 5 "News HD" and clicked 5 "News"
                    // match; current 5 "News" and clicked 5 "News HD" do not, since the longer
                    // name is not contained.
                    if (selectedChannel != null
                            && currentChannel != null
                            && ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(selectedChannel.number)
                                && currentChannel.name.toLowerCase().contains(selectedChannel.name.toLowerCase()))
                                || currentChannel.name.equalsIgnoreCase(selectedChannel.name))) {
                            if (videoView.isPlaying()) {
                                enterFullscreen();
                            } else {
                                videoView.start();

                            }
                            return;
                    }
                    Log.d("StalkerProtocol", "ijkVideoView Fav Starts ");
                } else {

                    // selectedChannelIndex is updated before the comparison, so playNextChannel
                    // and playPreviousChannel continue from the clicked row either way.
                    selectedChannel = channelAdapter.category.channels.get(position);
                    selectedChannelIndex = position;
                    if (selectedChannel != null && currentChannel!= null
                            && ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(selectedChannel.number)
                                && currentChannel.name.toLowerCase().contains(selectedChannel.name.toLowerCase()))
                                || currentChannel.name.equalsIgnoreCase(selectedChannel.name))) {
                            if (videoView.isPlaying()) {
                                enterFullscreen();
                            } else {
                                videoView.start();
                            }

                            return;
                    }
                    Log.d("StalkerProtocol", "ijkVideoView Starts ");
                }

                    playChannel(selectedChannel);

            }catch (Exception e) {
                    e.printStackTrace();
            }

            }
        });

        // Each highlight change records selectedChannel and its 1-based number, starts a
        // ShortEpgLoader thread for the preview, and updates the counter and the timeshift clock.
        // A position beyond the loaded channels makes get throw, which the outer catch absorbs,
        // leaving the previous selection in place.
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {
                    Log.d("StalkerProtocol", "onItemSelected: called");
                    final ChannelItem selectedChannel;
                    if (favouritesMode) {
                        selectedChannel =  favouriteChannels.get(position);

                    } else {
                        selectedChannel = channelAdapter.category.channels.get(position);

                    }
                    XIjkPlayerActivity.this.selectedChannel = selectedChannel;
                    // Example: highlighting position 4 with channelCount 120 shows (5/120).
                    channelNumber = (position+1);

                    final String chId = "" + selectedChannel.id;
                    Thread epgThread = new Thread(new ShortEpgLoader(XIjkPlayerActivity.this, chId, selectedChannel));
                    epgThread.start();

                    try {
                        viewingChannelText.setText(selectedChannel.name);

                        if (channelsCount != null){
                            channelsCount.setText("("+ channelNumber +"/"+ channelCount +")");
                        }

                        if (timeshiftClockImg!=null) {
                            // An archive value other than "0" marks a channel with timeshift,
                            // shown by the clock icon.
                            if (!XIjkPlayerActivity.this.selectedChannel.archive.equals("0")) {
                                timeshiftClockImg.setVisibility(View.VISIBLE);

                            }else{
                                timeshiftClockImg.setVisibility(View.GONE);

                            }
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


       

        // The video view is made visible one second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setVisibility(View.VISIBLE);
            }
        }, 1000);

        // A null category asks ChannelDownloadTask for the genre list, together with blocks 0 to 1
        // of the first category; the duplicate check in queueDownload treats every null-category
        // request as the same.
        queueDownload(null, 0, 1);
            destroyed = false;

        // Whenever the fullscreen or hide-navigation flag is cleared, meaning a system bar has
        // come back, the bars are hidden again after 2 seconds.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (0 == (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN)
                                || 0 == (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi(XIjkPlayerActivity.this);
                                }
                            }, 2000);
                        }


                    }
                });

    }

    /**
     * Request 100 reloads when no categories exist yet. Request 7 is the guide: onPause stopped
     * the stream when the guide covered this screen, so the current channel is started again.
     */
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        Log.d("StalkerProtocol", "onActivityResult req=" + req + ", res=" + res);

        if (req == 100) {
            if (AppState.categories().isEmpty())
                queueDownload(null, 0, 1);
        } else if (req == 7) {
            playChannel(currentChannel);
        }

    }


    /**
     * Copies the stored favourite ids into AppState.favouriteIds, which the rows read for the
     * favourite icon. With "yes", compared ignoring case, the channel list is also redrawn; that
     * needs channelAdapter, and with none the exception is caught and printed.
     */
    public final void refreshFavourites(String refresh) {
        try {
            if (this.favouritesStore != null) {
                AppState.favouriteIds.clear();
                AppState.favouriteIds.addAll(this.favouritesStore.getFavouriteIds(AppConfig.favouritesKey));
            }
            if (refresh.equalsIgnoreCase("yes")) {
                Log.d("StalkerProtocol", "updateFavouriteChIdsList: called... " + AppState.favouriteIds.size());
                channelAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    

    @Override
    public void onDestroy() {
        destroyed = true;
        // A cancelled AsyncTask does not call onPostExecute, so this download will not reach
        // onChannelListDownloaded.
        if (downloadTask != null) downloadTask.cancel(true);
        downloadTask = null;
        if (workerThread != null && workerThread.isAlive()) workerThread.stop();
        workerThread = null;
        // a replay still pending for a buffering or failed stream must not play after this
        handler.removeCallbacks(replayRunnable);
        // Playback is stopped only after the pending replay has been removed, so nothing restarts
        // it.
        if (videoView != null){
             videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Leaving the screen stops playback and tells the server on a background task; playback comes
     * back through onActivityResult after the guide, or through a later playChannel.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (videoView != null)
                videoView.stopPlayback();
            new PauseSessionTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Keys are handled in two chains. The first covers the D-pad: up and down switch channels in
     * fullscreen, left toggles the category panel in windowed mode. The second covers back, guide,
     * info, favourite, channel up and down and menu, whose codes come from AppConfig. Except the
     * back paths that return true, every key also reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode ==  KeyEvent.KEYCODE_DPAD_UP) && isFullscreen) {

            playNextChannel();

        }else if ((keyCode ==  KeyEvent.KEYCODE_DPAD_DOWN) && isFullscreen) {

            playPreviousChannel();

        }else if (keyCode ==  KeyEvent.KEYCODE_DPAD_LEFT && !isFullscreen) {

            // Left toggles the category panel with the same animations as DPAD_RIGHT on the
            // category list; opening it moves focus to the categories.
            if (catListLayout.getVisibility()==View.VISIBLE){
                catListLayout.setVisibility(View.GONE);
                Animation chanListAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.tvlist_zoom_out);
                chanListLayout.startAnimation(chanListAnimation);
                Animation catListAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_down);
                catListLayout.startAnimation(catListAnimation);
            }else {
                catListLayout.setVisibility(View.VISIBLE);
                Animation chanListAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.tvlist_zoom_in);
                chanListLayout.startAnimation(chanListAnimation);
                Animation catListAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_up);
                catListLayout.startAnimation(catListAnimation);
                catList.requestFocus();
            }

        }
        // Back first leaves fullscreen, then closes an open category panel, and only then finishes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isFullscreen) {
                    exitFullscreen();
                    return true;
                }
                if (catListLayout.getVisibility()==View.VISIBLE){
                    catListLayout.setVisibility(View.GONE);
                    Animation chanListAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.tvlist_zoom_out);
                    chanListLayout.startAnimation(chanListAnimation);
                    Animation catListAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_down);
                    catListLayout.startAnimation(catListAnimation);
                    return true;
                }
                finish();
        } else if (keyCode == AppConfig.guideKey) {
                // The guide key opens the guide for the highlighted row, as DPAD_RIGHT on the
                // channel list does.
                try {
                    if (selectedChannel != null) {
                        Intent tvGuideIntent = new Intent(XIjkPlayerActivity.this, EpgListingsActivity.class);
                        tvGuideIntent.putExtra("chid", selectedChannel.id);
                        XIjkPlayerActivity.this.startActivityForResult(tvGuideIntent, 7);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } else if (keyCode == AppConfig.infoKey) {
                // In fullscreen the info key cycles: from hidden, info and full EPG are shown;
                // with only the info part showing, the full EPG is added; with both showing, both
                // are hidden. Showing sets autoHideCancelled, so a running autoHideRunnable stops
                // and the panel stays until the next press.
                if (isFullscreen) {
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        if (fullEpgLayout != null)
                            fullEpgLayout.setVisibility(View.VISIBLE);
                        autoHideCancelled = true;
                    } else if (fullEpgLayout != null && fullEpgLayout.getVisibility() == View.GONE) {
                        fullEpgLayout.setVisibility(View.VISIBLE);
                        autoHideCancelled = true;
                    } else {
                        channelInfoLayout.setVisibility(View.GONE);

                        hideChannelInfo();

                    }
                }
        } else if (keyCode == AppConfig.favouriteKey) {
                // The favourite key acts on currentChannel in fullscreen and on the highlighted
                // row otherwise. Outside favourites mode it adds the channel unless it is stored
                // already; in favourites mode it removes it, reloads favouriteChannels, redraws
                // the list and resets the counter to (1/n). A position of -1, with no row
                // selected, throws in get and is absorbed by the outer catch.
                try {
                    if (this.chanList != null && channelAdapter != null){
                        ChannelItem selectedChannel;
                        if (favouritesMode) {
                            selectedChannel = favouriteChannels.get(this.chanList.getSelectedItemPosition());

                        } else {
                            selectedChannel = channelAdapter.category.channels.get(this.chanList.getSelectedItemPosition());
                        }
                        if (selectedChannel != null) {
                            if (isFullscreen) {
                                if (currentChannel != null) {
                                if (!favouritesMode) {
                                    if (this.favouritesStore != null) {
                                        if (this.favouritesStore.isFavourite(currentChannel.id, AppConfig.favouritesKey)) {
                                            Toast.makeText(getBaseContext(), "Already In Favorites.", Toast.LENGTH_LONG).show();
                                        } else {
                                            this.favouritesStore.addFavourite(currentChannel, AppConfig.favouritesKey);
                                            Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                                
                                        }
                                    }
                                } else {
                                    try {
                                        if (this.favouritesStore != null) {
                                            this.favouritesStore.removeFavourite(currentChannel, AppConfig.favouritesKey);
                                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                            favouriteChannels.clear();
                                            favouriteChannels.addAll(this.favouritesStore.getFavourites(AppConfig.favouritesKey));
                                            channelListAdapter.notifyDataSetChanged();

                                            chanList.invalidate();

                                            // After a removal one ChannelEpgRefresher is started
                                            // for the next queued channel number; each refresher
                                            // then starts the next, so the rest of the queue is
                                            // worked off one thread at a time.
                                            try
							                {
							                    if (!AppState.epgQueue.isEmpty()) {
							                        String number = AppState.epgQueue.poll();
							                        Log.d("StalkerProtocol", "dequeue the channels epg: " + number);
							                        if (number != null && !number.equals("null")) {
							                            final ChannelItem channelItem = ChannelItem.getByNumber(number);

							                            if (channelItem != null) {
							                                final String chId = "" + channelItem.id;
							                                new Thread(new ChannelEpgRefresher(this, chId, channelItem)).start();
							                            }
							                        }
							                    }
							                }
							                catch (Exception e)
							                {
							                    e.printStackTrace();
							                }
						                    if (channelsCount !=null && favouriteChannels !=null) {
                                                channelCount = favouriteChannels.size();
                                                channelsCount.setText("(" + 1 + "/" + channelCount + ")");
                                            }

                                            }
										}
                                    catch (Exception e) {
										e.printStackTrace();
									}
								}
                                }
                            } else {
                                if (!favouritesMode) {
                                    if (this.favouritesStore != null) {
                                        if (this.favouritesStore.isFavourite(selectedChannel.id, AppConfig.favouritesKey)) {
                                            Toast.makeText(this, "Already In Favorites.", Toast.LENGTH_LONG).show();
                                        } else {
                                            this.favouritesStore.addFavourite(selectedChannel, AppConfig.favouritesKey);
                                            Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    try {
                                        if (this.favouritesStore != null) {
                                            this.favouritesStore.removeFavourite(selectedChannel, AppConfig.favouritesKey);
                                            Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                            favouriteChannels.clear();
                                            favouriteChannels.addAll(this.favouritesStore.getFavourites(AppConfig.favouritesKey));
                                            channelListAdapter.notifyDataSetChanged();
                                            chanList.invalidate();

                                            try {
                                                if (!AppState.epgQueue.isEmpty()) {
                                                    String number = AppState.epgQueue.poll();
                                                    Log.d("StalkerProtocol", "dequeue the channels epg: " + number);
                                                    if (number != null && !number.equals("null")) {
                                                        final ChannelItem channelItem = ChannelItem.getByNumber(number);

                                                        if (channelItem != null) {
                                                            final String chId = "" + channelItem.id;
                                                            new Thread(new ChannelEpgRefresher(this, chId, channelItem)).start();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (channelsCount !=null && favouriteChannels !=null) {
                                                channelCount = favouriteChannels.size();
                                                channelsCount.setText("(" + 1 + "/" + channelCount + ")");
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
        } else if (keyCode == AppConfig.channelUpKey && isFullscreen) {

                    // Channel up and down mirror the D-pad keys and act only in fullscreen.
                    playNextChannel();
        } else if (keyCode == AppConfig.channelDownKey && isFullscreen) {

                    playPreviousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_MENU && !isFullscreen) {
                    // Menu in windowed mode opens an options dialog for the highlighted row with
                    // favourite, guide and cancel buttons. The favourite button's label follows
                    // isFavourite, and setCancelable(false) means only the buttons close the
                    // dialog.
                    if (this.chanList != null && channelAdapter != null){
                        ChannelItem selectedChannel;
                        if (favouritesMode) {
                            selectedChannel = favouriteChannels.get(this.chanList.getSelectedItemPosition());
                        } else {
                            selectedChannel = channelAdapter.category.channels.get(this.chanList.getSelectedItemPosition());
                        }
                        if (selectedChannel != null) {
                            try {

                                if (!isFullscreen) {

                                    final Dialog dialog = new Dialog(this);

                                    LayoutInflater inflater = getLayoutInflater();
                                    View dialogLayout = inflater.inflate(R.layout.custom_tv_dialog, null);
                                    Button addToFavouritesBtn = (Button) dialogLayout.findViewById(R.id.movies_button);

                                    Button tvGuideBtn = (Button) dialogLayout.findViewById(R.id.series_button);
                                    Button cancelBtn = (Button) dialogLayout.findViewById(R.id.cancel_button);
                                    if (this.favouritesStore != null) {
                                        if (this.favouritesStore.isFavourite(selectedChannel.id, AppConfig.favouritesKey)) {
                                            addToFavouritesBtn.setText("Remove From Favourites");
                                        } else addToFavouritesBtn.setText("Add To Favourites");
                                    }

                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                    dialog.setContentView(dialogLayout);
                                    dialog.setCancelable(false);
                                    try {
                                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    cancelBtn.setOnClickListener(new PlayerDismissListener(XIjkPlayerActivity.this, dialog));

                                    addToFavouritesBtn.setOnClickListener(new MenuFavoriteToggleListener(XIjkPlayerActivity.this, selectedChannel, dialog));

                                    tvGuideBtn.setOnClickListener(new PlayerTvGuideClickListener( XIjkPlayerActivity.this, selectedChannel,dialog));

                                    dialog.show();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
        }

        // Returns the default result, so handled keys are not marked consumed unless a branch
        // returned above.
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Uptime in milliseconds of the last time the info panel was shown or refreshed by a channel
     * switch.
     */
    public long lastTouchTime;

    /**
     * Polls once a second while the info panel is shown in fullscreen and hides it 5 seconds after
     * lastTouchTime. Example: shown at 0 ms, the checks at about 1 to 5 s find 5000 ms or less and
     * repost; the first check past 5000 ms hides the panel and sets autoHideCancelled, which ends
     * the chain.
     */
    public Runnable autoHideRunnable = new Runnable()
    {
        public void run()
        {
            try {
                // hide the channel info 5 seconds after the last interaction
                if (SystemClock.uptimeMillis() - lastTouchTime > 5000) {
                    autoHideCancelled = true;
                    if (channelInfoLayout != null)
                        channelInfoLayout.setVisibility(View.GONE);
                    hideChannelInfo();
                } else {
                    if (!autoHideCancelled)
                        new Handler().postDelayed(autoHideRunnable, 1000);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Stops the autoHideRunnable chain at its next check without hiding the panel; cleared before
     * a new chain is started.
     */
    public boolean autoHideCancelled = false;
    /**
     * Category shown in the channel list, set by ChannelAdapter.setCategory; playNextChannel reads
     * its pageSize and totalCount to load the next block.
     */
    public ChannelCategory currentCategory;

    /**
     * Stretches the video over the parent, gives it focus and makes both lists unfocusable, so the
     * D-pad reaches onKeyDown instead of the lists. A hidden info panel is shown with a fresh
     * autoHideRunnable; a visible one only gets its timer restarted through lastTouchTime.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoView.setLayoutParams(params);
        videoView.setFocusable(true);
        videoView.requestFocus();
        catList.setFocusable(false);
        chanList.setFocusable(false);
        isFullscreen = true;

        if(channelInfoLayout.getVisibility()==View.VISIBLE){
            lastTouchTime = SystemClock.uptimeMillis();
        }else {
            autoHideCancelled = false;


            new Handler().postDelayed(autoHideRunnable, 1000);

            lastTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        HomeActivity.hideSystemUi(XIjkPlayerActivity.this);
    }
    
    /**
     * Hides only the full EPG part; callers hide channelInfoLayout themselves when needed.
     */
    public final void hideChannelInfo() {
        if (fullEpgLayout != null)
            fullEpgLayout.setVisibility(View.GONE);
    }
    /**
     * Returns to the windowed preview. Unless suppressScroll is set, the list is moved back to
     * selectedChannelIndex when it lies below the size of the active list, so the row of the
     * playing channel is highlighted again.
     */
    public void exitFullscreen() {
        if (!suppressScroll)
            if( favouritesMode ? selectedChannelIndex < favouriteChannels.size() :  selectedChannelIndex < channelAdapter.category.channels.size())
                chanList.setSelection(selectedChannelIndex);
        suppressScroll = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // Preview box of 450 x 253 dp, about 16:9, placed 800 dp from the left and 60 dp from the
        // top. Density converts to pixels: at density 2 the box is 900 x 506 px at left 1600 and
        // top 120.
        params.width = (int)(450*metrics.density);
        params.height = (int)(253*metrics.density);
        params.leftMargin = (int)(800*metrics.density);
        params.topMargin = (int)(60*metrics.density);
        channelInfoLayout.setVisibility(View.GONE);
        hideChannelInfo();
        videoView.setLayoutParams(params);
        videoView.clearFocus();
        videoView.setFocusable(false);

        catList.setFocusable(true);
        chanList.setFocusable(true);
        isFullscreen = false;
        chanList.requestFocus();
        HomeActivity.hideSystemUi(XIjkPlayerActivity.this);
    }


    /**
     * Static bridge for the EPG loader threads; updateChannelEpg runs on the calling thread and
     * touches only fields of the ChannelItem.
     */
    public static void applyChannelEpg(XIjkPlayerActivity activityRef, EpgSchedule schedule, ChannelItem channelItem)
    {
        activityRef.updateChannelEpg(schedule, channelItem);
    }

    /**
     * One queued download: a category, or null for the genre list, and a block range.
     */
    public class DownloadRequest {
        public ChannelCategory category;
        public int startBlock, endBlock;

        public DownloadRequest(ChannelCategory category, int startBlock, int endBlock) {
            this.category = category;
            this.startBlock = startBlock;
            this.endBlock = endBlock;
        }

        /**
         * Any two requests with a null category are equal whatever their blocks, so at most one
         * genre load can wait in the queue. Otherwise the category ids must match ignoring case
         * and both block numbers must match: (cat, 1, 2) equals another (cat, 1, 2) but not (cat,
         * 2, 3).
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DownloadRequest) {
                DownloadRequest req = (DownloadRequest) obj;
                if (req.category == null && category == null)
                    return true;
                if (req.category != null && category != null && req.category.id.equalsIgnoreCase(category.id)
                        && req.startBlock == startBlock && req.endBlock == endBlock)
                    return true;
            }
            return false;
        }
    }
    /**
     * Pending channel downloads, worked strictly in order. The head is the running request and is
     * removed only in onChannelListDownloaded, which then starts the next one.
     */
    public List<DownloadRequest> downloadQueue = new ArrayList<DownloadRequest>();

    /**
     * Adds the request unless an equal one is waiting or running, then tries to start the head.
     * startBlock and endBlock are block numbers, not list positions. With pageSize 14,
     * position 30 is block 2 and is requested as (2, 3).
     */
    public void queueDownload(ChannelCategory category, int startBlock, int endBlock) {
        boolean isInQueue = false;
        DownloadRequest req = new DownloadRequest(category, startBlock, endBlock);
        // Scrolling calls getView for every row of a missing block, so the same block is offered
        // many times; this scan keeps a single entry for it.
        for (DownloadRequest request : downloadQueue) {
            if (request.equals(req)) {
                Log.d("downloads", "found same download item "+ startBlock + " "+endBlock);
                isInQueue = true;
                break;
            }
        }
        if (!isInQueue)
            downloadQueue.add(req);
        startNextDownload();
    }

    /**
     * Starts the head only when no task is running; loadingInProgress is cleared in
     * onChannelListDownloaded. The previous task is only flagged with stopRequested. That ends its
     * genre retry loop but not a request already in flight.
     */
    public void startNextDownload() {
        if (!downloadQueue.isEmpty() && !loadingInProgress) {
            DownloadRequest req = downloadQueue.get(0);
            // The flag is set before the task is created, so a call made while this task runs,
            // such as one from getView during a list refresh, only adds to the queue.
            loadingInProgress = true;
            if (downloadTask != null) {

                downloadTask.stopRequested = true;
            }
            downloadTask = new ChannelDownloadTask(this, req.category, req.startBlock, req.endBlock);
            downloadTask.execute();
        }
    }

    /**
     * Starts playback of a channel. Any pending replay is cancelled and the error flag reset
     * first, so a retry scheduled for the previous stream cannot restart it. useHttpTmpLink
     * channels return early and finish in playUrl; all others play at once.
     */
    public void playChannel(ChannelItem channelItem) {
            if (channelItem != null) {

                // The duration label stays hidden until an EPG fill shows it again.
                if (curProgDuration!=null)
                    curProgDuration.setVisibility(View.INVISIBLE);

                if (timeshiftLogo!=null) {
                    if (!channelItem.archive.equals("0")) {
                        timeshiftLogo.setVisibility(View.VISIBLE);

                    } else
                        timeshiftLogo.setVisibility(View.GONE);

                }


                Log.d("Rowan", "inside play channel "+channelItem.cmd);
                handler.removeCallbacks(replayRunnable);
                playbackError=false;

        String linkToPlay = channelItem.cmd;


            // the command may carry a prefix before the actual link
            int spaceIndex = linkToPlay.indexOf(" ");
            // Only the first space splits: "a b c" plays "b c", and a command with no space, or
            // starting with one, is used whole.
            if (spaceIndex>0)
                linkToPlay = linkToPlay.substring(spaceIndex+1);

                // For temporary links the name and logo are shown now, and StreamLoader passes
                // linkToPlay to StalkerApi.createLink. The early return skips clearing
                // fullscreenPending, so playUrl can still enter fullscreen once the link arrives.
                if (channelItem.useHttpTmpLink) {
                    channelFullName.setText(channelItem.number + ". " + channelItem.name);

                    try {
                        RequestCreator request;
                        // An empty logoUrl shows the placeholder drawable; otherwise that drawable
                        // stands in while loading and on error.
                        if (channelItem.logoUrl.isEmpty()) {
                            request = Picasso.with(this).load(R.drawable.placefinal2);
                        } else {
                            request = Picasso.with(this).load(channelItem.logoUrl);
                            request.placeholder(R.drawable.placefinal2);
                            request.error(R.drawable.placefinal2);
                        }
                        request.into(channelFullLogo, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("Rowan", "Use temp link ");
                    Thread t = new Thread(new StreamLoader(this,linkToPlay,channelItem));
                    t.start();
                    return;
                }
                else {
                    // The old stream is stopped before the new URI is set.
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                    // These request headers go with the stream request; playUrl sends the same
                    // pair.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                    headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
                    videoView.setVideoURI(Uri.parse(linkToPlay), headers);

                    videoView.start();
                    Log.d("Rowan", "ijkVideoView Actually Starts ");
                    // currentChannel changes only after start, which replayRunnable and the click
                    // comparison rely on.
                    currentChannel = channelItem;
                    channelFullName.setText(channelItem.number + ". " + channelItem.name);


                    try {
                        RequestCreator request;
                        if (channelItem.logoUrl.isEmpty()) {
                            request = Picasso.with(this).load(R.drawable.placefinal2);
                        } else {
                            request = Picasso.with(this).load(channelItem.logoUrl);
                            request.placeholder(R.drawable.placefinal2);
                            request.error(R.drawable.placefinal2);
                        }
                        request.into(channelFullLogo, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (fullscreenPending)
                        enterFullscreen();
                    Log.d("Rowan", "at the end of play channel ");

                    // reuse the stored EPG if it is not older than 5 minutes
                    if (channelItem.program == null || (System.currentTimeMillis() - channelItem.program.fetchedAt.getTime()) > 300000)
                        new Thread(new FullEpgLoader(this, "" + channelItem.id, channelItem)).start();
                    else
                        fillFullEpg(channelItem.program);
                    // Reports the channel id and its cmdId to the server on a background task.
                    try {
                        new KeepAliveTask().execute(new Integer[]{channelItem.id, channelItem.cmdId});
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }
            }

        // Runs for a null channel too, but not on the temporary-link path, which returned above.
        fullscreenPending = false;
    }


    /**
     * Replays currentChannel. It is posted 20 seconds after a buffering start, 4 seconds after an
     * error and 200 ms after a completion, and cancelled by playChannel and by a rendering start
     * or buffering end. With no currentChannel, playChannel only clears fullscreenPending.
     */
    public Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * Finishes a temporary-link start on the UI thread. A nonzero StalkerApi.lastStatus after the
     * link request stops the start here: nothing is played and a pending fullscreen is dropped.
     * Otherwise the stream starts and, unlike playChannel, the EPG is fetched anew each time.
     */
    public void playUrl(ChannelItem channelItem, String streamUrl) {
        try
        {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }

            if(StalkerApi.lastStatus != 0) {
                fullscreenPending = false;
            }else{

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
        headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");


        videoView.setVideoURI(Uri.parse(streamUrl), headers);
        videoView.start();

                currentChannel = channelItem;

                if (fullscreenPending)
                    enterFullscreen();

                new Thread(new FullEpgLoader(this, "" + channelItem.id, channelItem)).start();

                try {
                    new KeepAliveTask().execute(new Integer[]{channelItem.id, channelItem.cmdId});
                }catch (Exception e){
                    e.printStackTrace();
                }
                fullscreenPending = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Steps to the next row of the active list and plays it; at the last row it plays
     * currentChannel again, which restarts its stream. In fullscreen the info panel is shown, or
     * its timer restarted, after the switch.
     */
    public void playNextChannel() {
        try {
            ChannelItem selectedChannel;
            if (favouritesMode) {
                if (selectedChannelIndex + 1 < favouriteChannels.size()) {
                    selectedChannelIndex++;

                    selectedChannel = favouriteChannels.get(selectedChannelIndex);
                } else {
                    selectedChannel = currentChannel;
                }
            } else {
                ChannelCategory cat = channelAdapter.category;
                int count = cat.channels.size();
                if (selectedChannelIndex + 1 < count) {
                    selectedChannelIndex++;

                    Log.d("StalkerProtocol", "playNextChannel: " + selectedChannelIndex + " " + currentCategory.pageSize);
                    Log.d("StalkerProtocol", "playNextChannel: " + currentCategory.title + " " + count + " " + currentCategory.totalCount);
                    // load the next block when the last loaded channel is reached
                    if (count < currentCategory.totalCount && (selectedChannelIndex + 1) == count) {
                        int nextIndex = selectedChannelIndex + 1;
                        Log.d("StalkerProtocol", "playNextChannel: load data..... " + nextIndex + " " + currentCategory.pageSize);
                        // Example: pageSize 14, 14 loaded, 40 in total. Stepping onto index 13
                        // gives nextIndex 14 and block 1, so (1, 2) is queued while the last
                        // loaded channel plays.
                        int blockN = nextIndex / currentCategory.pageSize;
                        queueDownload(currentCategory, blockN, blockN + 1);
                    }
                    selectedChannel = cat.channels.get(selectedChannelIndex);
                } else {
                    selectedChannel = currentChannel;
                }
            }
            playChannel(selectedChannel);
            if(isFullscreen){
                
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {

                    autoHideCancelled = false;

                    new Handler().postDelayed(autoHideRunnable, 1000);

                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps to the previous row and plays it; at row 0 it plays currentChannel again. No block is
     * queued, unlike playNextChannel, and the info panel is handled the same way.
     */
    public void playPreviousChannel() {

        try {
            ChannelItem selectedChannel;
            if (favouritesMode) {
                if (selectedChannelIndex - 1 >= 0) {
                    selectedChannelIndex--;

                    selectedChannel = favouriteChannels.get(selectedChannelIndex);
                } else {
                    selectedChannel = currentChannel;
                }
            } else {
                ChannelCategory cat = channelAdapter.category;
                if (selectedChannelIndex - 1 >= 0) {
                    selectedChannelIndex--;

                    selectedChannel = cat.channels.get(selectedChannelIndex);
                } else {
                    selectedChannel = currentChannel;
                }
            }

            playChannel(selectedChannel);
            if(isFullscreen){

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {

                    autoHideCancelled = false;

                    new Handler().postDelayed(autoHideRunnable, 1000);

                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


  /**
   * Called from onProgressUpdate once genres are stored. The first call fills the category list,
   * labels the header with the first name and opens the category panel with focus on it. Later
   * calls attach an adapter for the given or first category, refresh an existing one while a
   * download runs, and otherwise return without redrawing.
   */
  public void refreshChannelList(ChannelCategory category) {
        if (firstLoad) {
          catList.setAdapter(new CategoryListAdapter(this, AppState.categoryNames()));
          catList.invalidate();

          firstLoad = false;
            
            
            try {
                AppState.categoryNames();
                if (channelsCategory != null &&channelsFullCategory !=null){
                channelsCategory.setText("Group  |  "+AppState.categoryNames().get(0));
                channelsFullCategory.setText("Group  |  "+AppState.categoryNames().get(0));
            }
                }catch (Exception e){
                e.printStackTrace();
            }
                catListLayout.setVisibility(View.VISIBLE);
                Animation chanListAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.tvlist_zoom_in);
                chanListLayout.startAnimation(chanListAnimation);
                Animation catListAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_up);
                catListLayout.startAnimation(catListAnimation);
                catList.requestFocus();
                catList.setSelection(0);
        } else {
            // update channel list
            if (category == null)
                category = AppState.categories().get(0);

            if (channelAdapter == null && category != null) {

                channelAdapter = new ChannelAdapter(this);
                channelAdapter.setCategory(category);
                      chanList.setAdapter( channelAdapter);
                    
            } else if (channelAdapter != null && loadingInProgress)
            {
                channelAdapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                }
            } else {
                return;
            }
            chanList.invalidate();
        }
    }

    
    /**
     * Finishes a download on the UI thread after success or failure, since onPostExecute calls it
     * either way. It shows the loaded data, removes the finished head from downloadQueue, clears
     * loadingInProgress, starts the next request and then starts the EPG chain.
     */
    public void onChannelListDownloaded(ChannelCategory category)
    {
    	if (destroyed)
            return;
        
    	try
    	{
    		Log.d("StalkerProtocol", "onMovieListDownloaded: called...");
        	// channelCount was written by the download task; the counter shows it beside the
        	// highlighted number.
        	if(channelsCount != null){
        		channelsCount.setText("("+channelNumber+"/"+channelCount+")");
        	}

                        if (channelAdapter == null) {

                        	Log.d("StalkerProtocol", "onMovieListDownloaded: called..... adapter if");
                        	// A null category means the genre list was loaded. The first category
                        	// is shown and, only once per activity, its first channel starts
                        	// playing. With no genres (a failed login) nothing is shown.
                        	if (category == null && !AppState.categories().isEmpty()){
                                category = AppState.categories().get(0);
                                try{
                                    // start the first channel once after launch
                                    if (initialCategoryLoad){
                                        if (category != null) {
                                            selectedChannelIndex = 0;
                                            // An empty first category makes get throw; the catch
                                            // leaves initialCategoryLoad true and nothing is
                                            // played.
                                            ChannelItem selectedChannel = category.channels.get(selectedChannelIndex);
                                            if (selectedChannel != null)
                                                playChannel(selectedChannel);
                                        }
                                        initialCategoryLoad = false;
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        	// An adapter is created only when none exists; after that each
                        	// download just refreshes the existing one.
                        	if (category != null) {
                            	channelAdapter = new ChannelAdapter(this);
                                channelAdapter.setCategory(category);
                        	  chanList.setAdapter(channelAdapter);
                        	}
                        } else {
                            channelAdapter.notifyDataSetChanged();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            }
                            chanList.invalidate();
                        }
        // The head is the request this task ran. It is removed before loadingInProgress is cleared
        // and startNextDownload runs, so the next task starts from the following request rather
        // than repeating this one.
        downloadQueue.remove(0);


        loadingInProgress = false;

        startNextDownload();
        try
        {
            // Only one EPG request is started here; numbers with no cached channel are skipped.
            // Each ChannelEpgLoader takes the next entry when it is done, so the queue is worked
            // through as a chain of threads.
            while (!AppState.epgQueue.isEmpty()) {
                String number = AppState.epgQueue.poll();
                Log.d("StalkerProtocol", "onMovieListDownloaded: dequeue the channels epg: " + number);
                if (number != null && !number.equals("null")) {
                    final ChannelItem channel = ChannelItem.getByNumber(number);

                    if (channel != null) {
                        final String chId = "" + channel.id;
                        new Thread(new ChannelEpgLoader(this, chId, channel)).start();
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        int errorCode = StalkerApi.lastStatus;
        
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads genres or channel blocks for the download queue in the background. loadingInProgress
     * is set here and cleared in onChannelListDownloaded.
     */
    public class ChannelDownloadTask extends AsyncTask<String, String, String> {

        public boolean stopRequested;
        public XIjkPlayerActivity activity;
        public int startBlock;
        public int endBlock;
        public ChannelCategory category;

        public ChannelDownloadTask(XIjkPlayerActivity activityRef, ChannelCategory category, int startBlock, int endBlock) {
            this.activity = activityRef;
            this.startBlock = startBlock;
            this.endBlock = endBlock;
            this.category = category;
        }

        /**
         * Runs on a background thread. Without a token, or after a rejected genre request, it
         * handshakes and authorizes first. With a category it loads that category's block range;
         * with none it loads the genres and then the same range of the first category. Only the
         * genre path can loop.
         */
        @Override
        protected String doInBackground(String... params) {
            activity.loadingInProgress = true;
            boolean needRetry = false;
            int retryCount = 0;
            do {
                // get a new token when none exists yet or the server rejected the old one
                if (needRetry || ApiSession.token == null) {
                    // Any nonzero authorization result, 2 included, ends the task with nothing
                    // loaded; onPostExecute still runs.
                    ApiSession.token = StalkerApi.handshake(ApiSession.host, null);
                    int ret = StalkerApi.authorize(ApiSession.host, null, ApiSession.token, activity);
                    if (ret == 2)
                        return null;
                    if (ret != 0)
                        return null;
                }

                                // getChannels is called once and then again while the result is
                                // empty: channelRetryCount runs from 1 to 4 before the break, so
                                // an empty category costs at most five requests.
                                if (category != null){
                                	
                                	 
                            	    Log.d("StalkerProtocol", "doInBackground: "+ startBlock+" "+endBlock + category.title);
                                    Vector<ChannelItem> channels = null;
                            		channels = StalkerApi.getChannels(ApiSession.host,null, ApiSession.token,category, startBlock, endBlock);
                            		channelRetryCount = 1;
                                    while(channels.isEmpty()) {

                                        Log.e("StalkerProtocol", "doInBackground: empty result " + startBlock + " " + endBlock + " " + channelRetryCount);
                                        channels = StalkerApi.getChannels(ApiSession.host,null, ApiSession.token, category, startBlock, endBlock);
                                        if (channelRetryCount > 3)
                                            break;
                                        channelRetryCount++;
                                    }
                                  try{
                                      // Written on this worker thread; onChannelListDownloaded
                                      // shows it on the UI thread.
                                      channelCount =  category.totalCount;
                                  }catch (Exception e){
                                      e.printStackTrace();
                                  }

                            		category.title.equalsIgnoreCase("ALL");

                      }else{

                    	

                    	// Genre path: once the genres are stored, publishProgress makes
                    	// onProgressUpdate build the category list on the UI thread while this
                    	// thread goes on to load the first category's block.
                    	Vector<ChannelCategory> newList = StalkerApi.getGenres(ApiSession.host,null, ApiSession.token);
                    	 // Only a 403 repeats the loop, and at most twice: a 403 on the first pass
                    	 // gives retryCount 1, on the second 2, both below 3; a third 403 gives 3
                    	 // and the loop ends. Each repeat starts with a new handshake because
                    	 // needRetry is set.
                    	 needRetry = StalkerApi.lastStatus == 403 && ++retryCount < 3;
                         if (!newList.isEmpty()) {
                        	 
                            AppState.setCategories(newList, activity);
                            publishProgress(params);

                            Log.d("StalkerProtocol", "doInBackground: "+ startBlock+" "+endBlock);
                               if (!AppState.categories().isEmpty()) {
                                 
                               Vector<ChannelItem> channels = null;
                                   channels = StalkerApi.getChannels(ApiSession.host,null, ApiSession.token, AppState.categories().get(0), startBlock, endBlock);
                                   groupRetryCount = 1;
                                   // Same retry rule as for a single category, counted in
                                   // groupRetryCount: up to five requests while the result stays
                                   // empty.
                                   while (channels.isEmpty()) {

                                       Log.e("StalkerProtocol", "doInBackground: empty result " + startBlock + " " + endBlock + " " + groupRetryCount);
                                       channels = StalkerApi.getChannels(ApiSession.host,null, ApiSession.token, AppState.categories().get(0), startBlock, endBlock);
                                       if (groupRetryCount > 3)
                                           break;
                                       groupRetryCount++;
                                   }
                                   try{
                                   channelCount =  AppState.categories().get(0).totalCount;
                                   }catch (Exception e){
                                       e.printStackTrace();
                                   }
                                   // Returns as soon as genres were loaded, even if needRetry is
                                   // set.
                                   return null;
                               }
                         }
                            
                    }
                } while (needRetry && !stopRequested);
                // Reached after the category path, when no genres came back and no retry is due,
                // or when stopRequested ends the loop.
                return null;
        }

        /**
         * Called on the UI thread through publishProgress; category is null here, since only the
         * genre path publishes.
         */
        @Override
        protected void onProgressUpdate(String... values) {
           	
             activity.refreshChannelList(category);
        }

        /**
         * Runs on the UI thread whenever doInBackground returns, the early return after a failed
         * authorization included, so the queue head is released and the next request can start.
         */
        @Override
        protected void onPostExecute(String result)
        {
            activity.onChannelListDownloaded(category);
        }
    }
    

    /**
     * Computes how far the first program of schedule has run and stores the percentage and a
     * minute count in channelItem for the list rows. Both times are parsed from hh:mm aa text onto
     * the same default day, so only the clock time matters; a failed parse leaves channelItem
     * unchanged.
     */
    public final void updateChannelEpg(EpgSchedule schedule, ChannelItem channelItem) {
        try {


            if (schedule != null && !schedule.programs.isEmpty()) {

                Calendar now = Calendar.getInstance();
                // EPG worker threads call this while the main thread uses the field, and a
                // SimpleDateFormat is not thread-safe, so each call has its own.
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");

                String startTimeText = String.valueOf(schedule.programs.get(0).startTime);
                String timeText = timeFormat.format(now.getTime());

                Date startDate = timeFormat.parse(startTimeText);
                Date nowDate = timeFormat.parse(timeText);
                String pmUpper = "PM";
                String pmLower = "pm";
                String amUpper = "AM";
                String amLower = "am";
                // the program started before midnight
                if ((startTimeText.contains(pmUpper) || startTimeText.contains(pmLower)) && (timeText.contains(amUpper) || timeText.contains(amLower))) {
                    // Example: start 11:30 PM, now 12:15 AM. Parsed as 23:30 and 00:15, diff is 23
                    // h 15 min or 83700 s, and 86400 - 83700 leaves 2700 s, the 45 minutes since
                    // the start.
                    long diff = startDate.getTime() - nowDate.getTime();
                    // Splitting diff into hours, minutes and seconds and adding them back yields
                    // diff / 1000, rounded toward zero.
                    long diffHours = (int) (diff / (60 * 60 * 1000));
                    long diffMinutes = (int) (diff / (60 * 1000) % 60);
                    long diffSeconds = (int) (diff / 1000 % 60);
                    String diffText = diffHours + ":" + diffMinutes + ":" + diffSeconds;

                    long diffInSeconds = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;

                    int secondsPerDay = 86400;
                    long elapsedSeconds = secondsPerDay - diffInSeconds;

                    // duration is taken as seconds: 3600 becomes 3600000 ms and the label 60 min.
                    long curDuration = schedule.programs.get(0).duration * 1000;
                    channelItem.progress = epgCalculator.percentOfDuration(elapsedSeconds*1000, curDuration);
                    channelItem.durationText = "" + TimeUnit.MILLISECONDS.toMinutes(curDuration) + " min.";
                } else {
                    // Same-day case: start 10:00 AM, now 10:30 AM gives 1800 s, passed on as
                    // 1800000 ms of elapsed time.
                    long diff = nowDate.getTime() - startDate.getTime();
                    long diffHours = (int) (diff / (60 * 60 * 1000));
                    long diffMinutes = (int) (diff / (60 * 1000) % 60);
                    long diffSeconds = (int) (diff / 1000 % 60);
                    String diffText = diffHours + ":" + diffMinutes + ":" + diffSeconds;

                    long diffInSeconds = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;

                    long curDuration = schedule.programs.get(0).duration * 1000;
                    channelItem.progress = epgCalculator.percentOfDuration(diffInSeconds*1000, curDuration);
                    channelItem.durationText = "" + TimeUnit.MILLISECONDS.toMinutes(curDuration) + " min.";
                }
            }
        }catch (Exception e){
                e.printStackTrace();
            }
    }

    
    /**
     * Channel list for a category from the server. getCount returns totalCount, not the loaded
     * size, so rows exist for channels not yet downloaded; getView shows such rows blank and
     * queues their block.
     */
    public class ChannelAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public ChannelCategory category;
        public int lastItemId = -1;

        public ChannelAdapter( Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Also makes the category the currentCategory that playNextChannel reads.
         */
        public void setCategory(ChannelCategory category) {
            this.category = category;
            currentCategory = category;
        }

        @Override
        public int getCount() {
            return category.totalCount;
            }

        /**
         * Returns the loaded channel for a position below the loaded size; for a missing position
         * below totalCount it queues that position's block and returns null.
         */
        @Override
        public Object getItem(int position) {

            if (position < 0) return null;

            if (category.id.equalsIgnoreCase("*")) {
                if (position < category.channels.size()) return category.channels.get(position);
                else if (position >= category.totalCount) return category.channels.size();
            }

            else{
                if (position < category.channels.size()) return category.channels.get(position);
                else if (position >= category.totalCount) return category.channels.get(position);
            }
            // the item is not loaded yet: queue its block
            int blockN = position / category.pageSize;
            if (category.id.equalsIgnoreCase("*")) {
                Log.d("StalkerProtocol", "getItem: if "+blockN);
            }else {
                Log.d("StalkerProtocol", "getItem: another if "+blockN);
            }
            queueDownload(category, blockN, blockN + 1);
            return null;
        }

        @Override
        public long getItemId(int position)
        {this.lastItemId = position;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                return position;
            else
                return position;
        }


        /**
         * Reuses convertView when given. A position past the loaded channels but below totalCount
         * gets blank text and queues its block: with pageSize 14, position 20 queues (1, 2).
         * Loaded rows show name, number, logo, lock, current title, progress, duration and
         * favourite icon. The "*" category and the others are filled the same way and differ only
         * in the log text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.text_item5, parent, false);
            } else {
                view = convertView;
            }
            
            TextView chanName = (TextView) view.findViewById(R.id.chan_name);
            TextView chanNumber = (TextView) view.findViewById(R.id.chan_number);
            ImageView chanLogo = (ImageView) view.findViewById(R.id.chan_logo);
            ImageView lockImg = (ImageView) view.findViewById(R.id.movie_lock);
            TextView currentEpg = (TextView) view.findViewById(R.id.chan_epg);
            SeekBar channelPb = (SeekBar) view.findViewById(R.id.ch_progressBar);
            TextView currentProDuration = (TextView) view.findViewById(R.id.prog_duration);
            ImageView favIcon = (ImageView)view.findViewById(R.id.fav_icon);
            

            if (category.id.equalsIgnoreCase("*")) {
                if (position >= category.channels.size() && position < category.totalCount) {
                    int blockN = position / category.pageSize;
                    Log.d("StalkerProtocol", "getView: if "+position+" "+category.pageSize);
                    queueDownload(category, blockN, blockN + 1);
                    chanName.setText("");
                    chanNumber.setText("");
                    currentEpg.setText("");
                    channelPb.setProgress(0);
                    currentProDuration.setText("");
                }else{
                    ChannelItem channel = category.channels.get(position);
                    chanName.setText(channel.name);
                    if (channel.number != null && !channel.number.isEmpty()){
                        chanNumber.setVisibility(View.VISIBLE);
                        chanNumber.setText(""+channel.number);
                    }

                    channel.archive.equals("0");

                    try {
                        RequestCreator request;
                        if (channel.logoUrl.isEmpty()) {
                            request = Picasso.with(XIjkPlayerActivity.this).load(R.drawable.placefinal2);
                        } else {
                            request = Picasso.with(XIjkPlayerActivity.this).load(channel.logoUrl);
                            request.placeholder(R.drawable.placefinal2);
                        }
                        request.into(chanLogo, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    lockImg.setVisibility(channel.locked ? View.VISIBLE : View.GONE);

                    // curPlaying is filled by the EPG loaders; while it is empty the row reads No
                    // Epg.
                    if (!channel.curPlaying.isEmpty() && channel.curPlaying!=null)
                        currentEpg.setText("  - "+channel.curPlaying);
                    else
                        currentEpg.setText("  - No Epg");

                    // A progress below zero is shown as an empty bar.
                    int currentProgress = channel.progress;
                    if(currentProgress<0){
                        currentProgress = 0;
                    }
                    channelPb.setProgress(currentProgress);

                    if (!channel.durationText.isEmpty() && channel.durationText!=null)
                        currentProDuration.setText(channel.durationText);
                    else
                        currentProDuration.setText("");
                    // The icon follows AppState.favouriteIds, which refreshFavourites keeps in
                    // step with the store.
                    if (favouritesStore != null && AppState.favouriteIds != null && !AppState.favouriteIds.isEmpty() && AppState.favouriteIds.contains(channel.id)){
                        favIcon.setVisibility(View.VISIBLE);
                    }else favIcon.setVisibility(View.GONE);

                }
            } else {
                if (position >= category.channels.size() && position < category.totalCount) {
                    int blockN = position / category.pageSize;
                    Log.d("StalkerProtocol", "getView: else "+blockN);
                    queueDownload(category, blockN, blockN + 1);
                    chanName.setText("");
                    chanNumber.setText("");
                    currentEpg.setText("");
                    channelPb.setProgress(0);
                    currentProDuration.setText("");
                }else{
                    ChannelItem channel = category.channels.get(position);
                    chanName.setText(channel.name);

                    if (channel.number != null && !channel.number.isEmpty()){
                        chanNumber.setVisibility(View.VISIBLE);
                        chanNumber.setText(""+channel.number);
                    }

                    channel.archive.equals("0");

                    try {
                        RequestCreator request;
                        if (channel.logoUrl.isEmpty()) {
                            request = Picasso.with(XIjkPlayerActivity.this).load(R.drawable.placefinal2);
                        } else {
                            request = Picasso.with(XIjkPlayerActivity.this).load(channel.logoUrl);
                            request.placeholder(R.drawable.placefinal2);
                        }
                        request.into(chanLogo, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    lockImg.setVisibility(channel.locked ? View.VISIBLE : View.GONE);

                    if (!channel.curPlaying.isEmpty() && channel.curPlaying!=null)
                        currentEpg.setText("  - "+channel.curPlaying);
                    else
                        currentEpg.setText("  - No Epg");

                    int currentProgress = channel.progress;
	                      if(currentProgress<0){
	                        currentProgress = 0;
	                    }
                    channelPb.setProgress(currentProgress);

                    if (!channel.durationText.isEmpty() && channel.durationText!=null)
                        currentProDuration.setText(channel.durationText);
                    else
                        currentProDuration.setText("");
                    if (favouritesStore != null && AppState.favouriteIds != null && !AppState.favouriteIds.isEmpty() && AppState.favouriteIds.contains(channel.id)){
                        favIcon.setVisibility(View.VISIBLE);
                    }else favIcon.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }

    /**
     * Tells the server that playback paused; the result is not used.
     */
    public class PauseSessionTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try
            {
                StalkerApi.pauseSession(ApiSession.host,null,ApiSession.token);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return "";
        }
    }


    /**
     * params[0] is the channel id and params[1] its cmdId, as passed by playChannel and playUrl.
     */
    public class KeepAliveTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try
            {
                StalkerApi.keepAlive(ApiSession.host,null,ApiSession.token, params[0],params[1]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return "";
        }
    }


    /**
     * Fills the small preview. At most the first two programs go into the list, and the first one
     * supplies the program line and description. Unlike fillFullEpg, progress here comes from
     * schedule itself and only progressBar is updated.
     */
    public String fillShortEpg(EpgSchedule schedule) {
        shortEpgAdapter.clear();
        Vector<EpgSchedule.EpgProgram> programs = schedule.programs;

        int i = 0;
        // MAX is the last index added: the check runs before adding, so indexes 0 and 1 go in and
        // index 2 ends the loop.
        int MAX = 1;
        String currentLine = null;
        String description = null;
        for (EpgSchedule.EpgProgram program : programs){
        	if (i > MAX)
        		break;
        	shortEpgAdapter.add(program.from+" - "+program.title);
        	i++;
        	if (i-1 == 0){
        		// Example: from 20:00 and to 21:00 give "20:00 - 21:00", then five spaces and the
        		// title.
        		currentLine = program.from +" - " +program.to + "     " + program.title;
        		description = program.description;
        }

        }
        shortEpgAdapter.notifyDataSetChanged();
        shortEpgList.invalidate();
        if(viewingChannelProgram != null && currentLine !=null){
        	viewingChannelProgram.setText(currentLine);
        }else{
        	viewingChannelProgram.setText("");
        	if (progressBar != null)
        	    progressBar.setProgress(0);
        }
        if (viewingChannelDesc!=null && description !=null) {
            viewingChannelDesc.setText(description);
        } else viewingChannelDesc.setText("");
        try {
            // An empty schedule returns null before the progress code runs.
            if (schedule.programs.isEmpty())
                return currentLine;

            Calendar now = Calendar.getInstance();

            currentStartTimeText = String.valueOf(schedule.programs.get(0).startTime);
            currentTimeText = timeFormat.format(now.getTime());

            Date startDate = timeFormat.parse(currentStartTimeText);
            Date nowDate = timeFormat.parse(currentTimeText);
            String pmUpper = "PM";
            String pmLower = "pm";
            String amUpper = "AM";
            String amLower = "am";
            // the program started before midnight
            if ((currentStartTimeText.contains(pmUpper) || currentStartTimeText.contains(pmLower)) && (currentTimeText.contains(amUpper) || currentTimeText.contains(amLower))) {
                long diff = startDate.getTime() - nowDate.getTime();
                long diffHours = (int) (diff / (60 * 60 * 1000));
                long diffMinutes = (int) (diff / (60 * 1000) % 60);
                long diffSeconds = (int) (diff / 1000 % 60);
                String diffText = diffHours + ":" + diffMinutes + ":" + diffSeconds;

                long diffInSeconds = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;

                int secondsPerDay = 86400;
                long elapsedSeconds = secondsPerDay - diffInSeconds;
                
                // Example: a duration of 5400 gives 5400000 ms and the label 90 Min.
                long curDuration = schedule.programs.get(0).duration * 1000;
                currentDuration = curDuration;
                int percentage = epgCalculator.percentOfDuration(elapsedSeconds * 1000, curDuration);
                progressBar.setProgress(percentage);
                if (curProgDuration != null) {
                    curProgDuration.setVisibility(View.VISIBLE);
                    curProgDuration.setText("" + TimeUnit.MILLISECONDS.toMinutes(currentDuration) + " Min");
                }

            } else {
                long diff = nowDate.getTime() - startDate.getTime();
                long diffHours = (int) (diff / (60 * 60 * 1000));
                long diffMinutes = (int) (diff / (60 * 1000) % 60);
                long diffSeconds = (int) (diff / 1000 % 60);
                String diffText = diffHours + ":" + diffMinutes + ":" + diffSeconds;

                long diffInSeconds = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;

                long curDuration = schedule.programs.get(0).duration * 1000;
                currentDuration = curDuration;
                int percentage = epgCalculator.percentOfDuration(diffInSeconds * 1000, curDuration);
                progressBar.setProgress(percentage);
                if (curProgDuration != null) {
                    curProgDuration.setVisibility(View.VISIBLE);
                    curProgDuration.setText("" + TimeUnit.MILLISECONDS.toMinutes(currentDuration) + " Min");
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return currentLine;
    }

    /**
     * Fills the fullscreen info panel from schedule. The first program gives the current title,
     * times and description; the second gives the next title and times. The loop stops once i
     * passes MAX, so at most two programs are listed. Returns the "from - to     title" line of
     * the first program, or null for an empty schedule.
     */
    public String fillFullEpg(EpgSchedule schedule) {
        shortEpgAdapter.clear();
        int i = 0;
        int MAX = 1;
        String currentLine = null;
        String currentTimes = null;
        String nextTitle = null;
        String nextTimes = null;
        String currentTitle = null;
        String description = null;
        Vector<EpgSchedule.EpgProgram> programs = schedule.programs;

        for (EpgSchedule.EpgProgram program : programs){
            if (i > MAX)
                break;
            shortEpgAdapter.add(program.from+" - "+program.title);
            if (i == 0){
            	currentLine = program.from +" - "+program.to + "     "+ program.title;
            	currentTitle = program.title;
            	description = program.description;
                currentTimes = program.from+" - "+program.to;
            }

            if(1 == i){
            	nextTitle = program.title;
                nextTimes = program.from+" - "+program.to;
            }
        	i++;
        }

        shortEpgAdapter.notifyDataSetChanged();
        shortEpgList.invalidate();



        // The current title, times and description need a first program; with none, the fields are
        // cleared and both bars reset.
        if(fullEpgCurProgram != null && channelFullProgram != null && currentProgramDateTime != null && currentTitle!=null && currentTimes!=null){
            channelFullProgram.setText(currentTitle);
            currentProgramDateTime.setText(currentTimes);
            fullEpgCurProgram.setText(currentTitle);
        }else{
            channelFullProgram.setText("");
            currentProgramDateTime.setText("");
            fullEpgCurProgram.setText("");
            if (progressBar != null)
                progressBar.setProgress(0);
            if(progressBar2 != null)
                progressBar2.setProgress(0);
        }

        if(channelNextFullProgram != null && nextProgramDateTime != null && nextTitle != null && nextTimes!=null){
            channelNextFullProgram.setText(nextTitle);
            nextProgramDateTime.setText(nextTimes);
        }else{
            channelNextFullProgram.setText("");
            nextProgramDateTime.setText("");
        }

        if(viewingChannelProgram != null && currentLine !=null){
        	viewingChannelProgram.setText(currentLine);
        }else{viewingChannelProgram.setText("");
        }

        if(fullEpgCurProgramDesc != null && viewingChannelDesc != null  && description!= null ){
            viewingChannelDesc.setText(description);
            fullEpgCurProgramDesc.setText(description);
        }else {
            viewingChannelDesc.setText("");
            fullEpgCurProgramDesc.setText("");
        }

        int percentage;
        long elapsedSeconds,diffInSeconds;
        try {
            // Progress always follows currentChannel.program, not the schedule passed in. Filling the
            // texts for another channel therefore still shows the progress of the channel that is
            // playing.
            if (currentChannel == null || currentChannel.program == null || currentChannel.program.programs.isEmpty())
                return currentLine;

            Calendar now = Calendar.getInstance();

            currentStartTimeText = String.valueOf(currentChannel.program.programs.get(0).startTime);
            currentTimeText = timeFormat.format(now.getTime());

            Date startDate = timeFormat.parse(currentStartTimeText);
            Date nowDate = timeFormat.parse(currentTimeText);
            String pmUpper = "PM";
            String pmLower = "pm";
            String amUpper = "AM";
            String amLower = "am";
            // the program started before midnight
            if ((currentStartTimeText.contains(pmUpper) || currentStartTimeText.contains(pmLower)) && (currentTimeText.contains(amUpper) || currentTimeText.contains(amLower))) {
                long diff = startDate.getTime() - nowDate.getTime();
                long diffHours = (int) (diff / (60 * 60 * 1000));
                long diffMinutes = (int) (diff / (60 * 1000) % 60);
                long diffSeconds = (int) (diff / 1000 % 60);
                String diffText = diffHours + ":" + diffMinutes + ":" + diffSeconds;

                diffInSeconds = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;

                int secondsPerDay = 86400;
                elapsedSeconds = secondsPerDay - diffInSeconds;

                long curDuration = currentChannel.program.programs.get(0).duration * 1000;
                currentDuration = curDuration;
                percentage = epgCalculator.percentOfDuration(elapsedSeconds * 1000, curDuration);
                progressBar.setProgress(percentage);
                progressBar2.setProgress(percentage);
                if (curProgDuration != null) {
                    curProgDuration.setVisibility(View.VISIBLE);
                    curProgDuration.setText("" + TimeUnit.MILLISECONDS.toMinutes(currentDuration) + " Min");
                }

            } else {
                long diff = nowDate.getTime() - startDate.getTime();
                long diffHours = (int) (diff / (60 * 60 * 1000));
                long diffMinutes = (int) (diff / (60 * 1000) % 60);
                long diffSeconds = (int) (diff / 1000 % 60);
                String diffText = diffHours + ":" + diffMinutes + ":" + diffSeconds;

                diffInSeconds = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;

                long curDuration = currentChannel.program.programs.get(0).duration * 1000;
                currentDuration = curDuration;
                percentage = epgCalculator.percentOfDuration(diffInSeconds * 1000, curDuration);
                progressBar.setProgress(percentage);
                progressBar2.setProgress(percentage);
                if (curProgDuration != null) {
                    curProgDuration.setVisibility(View.VISIBLE);
                    curProgDuration.setText("" + TimeUnit.MILLISECONDS.toMinutes(currentDuration) + " Min");
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return currentLine;
        
    }


    /**
     * Asks for the PIN of a locked category. An empty entry or a wrong PIN only shows a message
     * and keeps the dialog open; a PIN equal to StalkerApi.parentalPin opens the category the way
     * categorySwitchRunnable opens an unlocked one and closes the dialog.
     */
    public void showPinDialog(final ChannelCategory category) {

        try {

            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.lock_dialog, null);
            final EditText pinInput = (EditText) dialogLayout.findViewById(R.id.lock_et);
            Button okBtn = (Button) dialogLayout.findViewById(R.id.lock_ok_button);
            Button cancelBtn = (Button) dialogLayout.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


            dialog.setContentView(dialogLayout);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e){
                e.printStackTrace();
            }
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(pinInput.getText().toString().equals("") || pinInput.getText().toString().isEmpty()){

                        Toast.makeText(XIjkPlayerActivity.this,"Field cannot be empty",Toast.LENGTH_SHORT).show();
                    }else if (StalkerApi.parentalPin.equals(pinInput.getText().toString())) {
                        

                        if (channelAdapter == null)
                            channelAdapter = new ChannelAdapter(XIjkPlayerActivity.this);
                        channelAdapter.setCategory(category);
                        // The first block is queued when nothing or less than one block is loaded,
                        // for example totalCount 0, or 5 channels with pageSize 14.
                        if (category.totalCount == 0 || category.channels.size() < category.pageSize)
                            queueDownload(category, 0, 1);
                            channelAdapter.notifyDataSetChanged();
                                chanList.setAdapter(channelAdapter);
                               

                               if (channelsCount !=null ) {
			                    	if(category != null) {
			                    		channelCount = category.totalCount;
			                    		channelsCount.setText("(" + 1 + "/" + channelCount + ")");
			                    	}
			                    }
			                    if (dialog.isShowing()) {
                        	dialog.dismiss();
                        }
                    }
                    else{
                        
                        Toast.makeText(XIjkPlayerActivity.this,"Incorrect Pin",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Fetches the short EPG of one channel on a worker thread, stores it and its progress in the
     * ChannelItem, refreshes the category list on the UI thread and then starts the loader for the
     * next queued number. A null EPG returns before that step, so the chain stops there until
     * onChannelListDownloaded starts a new one.
     */
    public class ChannelEpgLoader implements Runnable
    {
        public ChannelItem channelItem;
        public String channelId;
        public EpgSchedule epg;
        public ChannelEpgLoader(XIjkPlayerActivity activity, String channelId, ChannelItem channelItem)
        {
            this.channelId = channelId;
            this.channelItem = channelItem;
        }
        @Override
        public void run()
        {
            try
            {
        	
            epg = StalkerApi.getShortEpg(ApiSession.host,null,ApiSession.token,channelId);
                if (epg == null)
                    return;
            channelItem.program = epg;
                Vector<EpgSchedule.EpgProgram> programs = epg.programs;
                // An empty schedule sets the row text to No Epg.
                if (!programs.isEmpty())
                    channelItem.curPlaying = programs.get(0).title;
                else channelItem.curPlaying = "No Epg.";
                applyChannelEpg(XIjkPlayerActivity.this, epg, channelItem);

                runOnUiThread(new Runnable() {
                    public void run() {
                        channelAdapter.notifyDataSetChanged();

                    }
                });
                try
                {
                    // The next number with a cached channel goes on with the chain.
                    while (!AppState.epgQueue.isEmpty()) {
                        String number = AppState.epgQueue.poll();
                        Log.d("StalkerProtocol", "run: chNumberIs: "+number);
                        if (number!=null && !number.equals("null")) {
                            final ChannelItem nextChannel = ChannelItem.getByNumber(number);
                            if (nextChannel == null)
                                continue;
                            Thread t = new Thread(new ChannelEpgLoader(XIjkPlayerActivity.this, "" + nextChannel.id, nextChannel));
                            t.start();
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
				e.printStackTrace();
            }
        }
    }

    /**
     * Same chain as ChannelEpgLoader, for the favourites list: it refreshes channelListAdapter,
     * when one exists, instead of channelAdapter, and passes the chain on to further refreshers.
     */
    public class ChannelEpgRefresher implements Runnable
    {
        public ChannelItem channelItem;
        public String channelId;
        public EpgSchedule epg;
        public ChannelEpgRefresher(XIjkPlayerActivity activity, String channelId, ChannelItem channelItem)
        {
            this.channelId = channelId;
            this.channelItem = channelItem;
        }
        @Override
        public void run()
        {
            try
            {
                epg = StalkerApi.getShortEpg(ApiSession.host,null,ApiSession.token,channelId);
                if (epg == null)
                    return;
                channelItem.program = epg;
                Vector<EpgSchedule.EpgProgram> programs = epg.programs;
                if (!programs.isEmpty())
                    channelItem.curPlaying = programs.get(0).title;
                else channelItem.curPlaying = "No Epg.";
                applyChannelEpg(XIjkPlayerActivity.this, epg, channelItem);

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (channelListAdapter != null) {
                            channelListAdapter.notifyDataSetChanged();
                        }
                    }
                });
                try
                {
                    // The next number with a cached channel goes on with the chain.
                    while (!AppState.epgQueue.isEmpty()) {
                        String number = AppState.epgQueue.poll();
                        Log.d("StalkerProtocol", "run: chNumberIs: "+number);
                        if (number!=null && !number.equals("null")) {
                            final ChannelItem nextChannel = ChannelItem.getByNumber(number);
                            if (nextChannel == null)
                                continue;
                            Thread t = new Thread(new ChannelEpgRefresher(XIjkPlayerActivity.this, "" + nextChannel.id, nextChannel));
                            t.start();
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a temporary stream link for useHttpTmpLink channels on a worker thread. It always
     * hands the result to playUrl on the UI thread, even when the link is empty.
     */
    public class StreamLoader implements Runnable
    {
        public XIjkPlayerActivity activity;
        public String channelId, streamUrl;
        public ChannelItem channel;
        public StreamLoader(XIjkPlayerActivity activity,String channelId, ChannelItem channel)
        {
            this.activity = activity;
            this.channelId = channelId;
            this.channel = channel;
        }
        @Override
        public void run()
        {
            streamUrl = "";
            boolean needRetry = false;
            int retryCount = 0;
            do
            {
                // get a new token when none exists yet or the server rejected the old one
                if (needRetry || ApiSession.token == null)
                {
                	ApiSession.token = StalkerApi.handshake(ApiSession.host,null);
                    int errorCode = StalkerApi.authorize(ApiSession.host,null,ApiSession.token,activity);

                    // Any nonzero code, 2 included, leaves the loop with whatever streamUrl holds.
                    if (errorCode == 2)
                    {
                        break;
                    }
                    else if (errorCode != 0)
                        break;
                }
                    streamUrl = StalkerApi.createLink(ApiSession.host,null,ApiSession.token,channelId);

                // createLink is retried while the link is empty: sendRetryCount is 1 after the
                // second call and the third call breaks out, so one pass makes at most three
                // requests.
                sendRetryCount = 1;
                while (streamUrl.isEmpty())
                {
                    Log.d("StalkerProtocol", "run: send request again. "+sendRetryCount);
                        streamUrl = StalkerApi.createLink(ApiSession.host,null,ApiSession.token,channelId);
                    if (sendRetryCount > 1)
                        break;
                    sendRetryCount++;
                }
                // A 403 earns one more pass with a fresh token: retryCount 1 is below 2, but after
                // a second 403 it is 2 and the loop ends.
                needRetry = (StalkerApi.lastStatus == 403) && (++retryCount < 2);
            } while(needRetry);

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.playUrl(channel, streamUrl);
                }
            });
        }
    }

    /**
     * Fetches a channel's EPG, stores it in the ChannelItem and fills the fullscreen panel and
     * preview texts with it on the UI thread; a null result changes nothing. The comparison with
     * currentChannel only guards a log line.
     */
    public class FullEpgLoader implements Runnable
    {
        public XIjkPlayerActivity activity;
        public EpgSchedule epg;
        public String channelId;
        public ChannelItem channel;
        public FullEpgLoader(XIjkPlayerActivity activity, String channelId, ChannelItem channel)
        {
            this.activity = activity;
            this.channelId = channelId;
            this.channel = channel;
        }
        @Override
        public void run()
        {

                epg = StalkerApi.getShortEpg(ApiSession.host,null,ApiSession.token,channelId);

                if (epg == null)
                    return;
            channel.program = epg;
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    String result = fillFullEpg(epg);
                    if (channel == currentChannel && result != null)
                            Log.d("StalkerProtocol", "run: fetch short epg    ");
                }
            });
        }
    }

    public class ShortEpgLoader implements Runnable
    {
        public XIjkPlayerActivity activity;
        public EpgSchedule epg;
        public String channelId;
        public ChannelItem channel;
        public ShortEpgLoader(XIjkPlayerActivity activity, String channelId, ChannelItem channel)
        {
            this.activity = activity;
            this.channelId = channelId;
            this.channel = channel;
        }
        @Override
        public void run()
        {

                    epg = StalkerApi.getShortEpg(ApiSession.host,null,ApiSession.token,channelId);

                    if (epg == null)
                        return;
            // Stored whatever row is highlighted by now, so playChannel can find this schedule in
            // channel.program later.
            channel.program = epg;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // a late answer for a row no longer highlighted leaves the preview
                            if (channel != selectedChannel)
                                return;
                            String result = fillShortEpg(epg);
                            if (channel == currentChannel && result != null)
                                Log.d("StalkerProtocol", "run: fetch short epg    ");
                        }
                    });
                }
    }

    /**
     * Applies the category selection once it has stayed put, then either loads a category, asks
     * for its PIN, or shows the favourites.
     */
    public Runnable categorySwitchRunnable = new Runnable() {
        @Override
        public void run() {
            int position;
            try {
                // wait until the category selection stays unchanged for 500 ms
                if (SystemClock.uptimeMillis() - lastCategoryMoveTime <= 500) {
                    if (!categoryLoaded)
                        new Handler().postDelayed(categorySwitchRunnable, 100);
                    return;
                }
                categoryLoaded = true;
                sampleImg.setVisibility(View.GONE);
                position = selectedCategoryIndex;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // the second entry of the categories list shows the favourites
                if (position != 1) {
                    favouritesMode = false;
                    // List row 0 is the first category, row 1 the favourites, and row n above 1
                    // maps to category n - 1, so row 3 opens categories().get(2).
                    ChannelCategory category = AppState.categories().get(position == 0 ? 0 : position - 1);
                    // Clearing the channels and caches before the adapter swap makes the size test
                    // below pass, so block 0 is queued for a fresh load; a locked category is
                    // cleared too and waits for the PIN dialog.
                    category.channels.clear();
                    ChannelItem.clearAll();
                    AppState.epgQueue.clear();
                    if (category.locked == 0) {
                        if (channelAdapter == null)
                            channelAdapter = new ChannelAdapter(XIjkPlayerActivity.this);
                        channelAdapter.setCategory(category);
                        if (category.totalCount == 0 || category.channels.size() < category.pageSize)
                            queueDownload(category, 0, 1);
                        channelAdapter.notifyDataSetChanged();
                        chanList.setAdapter(channelAdapter);
                        if (channelsCount != null) {
                            channelCount = category.totalCount;
                            channelsCount.setText("(" + 1 + "/" + channelCount + ")");
                        }
                    } else {
                        showPinDialog(category);
                    }
                    return;
                }
                // Favourites: the list is detached first, the stored favourites are loaded, the
                // ids refreshed for the icons and a new FavouriteChannelAdapter attached. One
                // ChannelEpgRefresher is started when the queue holds a number, and it carries the
                // chain on.
                favouritesMode = true;
                chanList.setAdapter(null);
                favouriteChannels.clear();
                AppState.epgQueue.clear();
                ChannelItem.clearAll();
                // Without a store the list stays detached and empty.
                if (favouritesStore == null)
                    return;
                favouriteChannels.addAll(favouritesStore.getFavourites(AppConfig.favouritesKey));
                refreshFavourites("no");
                channelListAdapter = new FavouriteChannelAdapter(XIjkPlayerActivity.this, R.layout.text_item5, favouriteChannels);
                channelListAdapter.notifyDataSetChanged();
                chanList.setAdapter(channelListAdapter);
                try {
                    if (!AppState.epgQueue.isEmpty()) {
                        String number = AppState.epgQueue.poll();
                        Log.d("StalkerProtocol", "dequeue the channels epg: " + number);
                        if (number != null && !number.equals("null")) {
                            final ChannelItem channelItem = ChannelItem.getByNumber(number);
                            if (channelItem != null)
                                new Thread(new ChannelEpgRefresher(XIjkPlayerActivity.this, "" + channelItem.id, channelItem)).start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (channelsCount != null && favouriteChannels != null) {
                    channelCount = favouriteChannels.size();
                    channelsCount.setText("(" + 1 + "/" + channelCount + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rewrites the time and date line every 20 seconds until destroyed. The repost sits inside the
     * try, so an exception ends the chain.
     */
    public Runnable clockRunnable = new Runnable() {
       @Override
        public void run() {
           try {

            Calendar now = Calendar.getInstance();
            SimpleDateFormat curTimeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat curFormat =  new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            if (vodDateTime != null)
                vodDateTime.setText(curTimeFormat.format(now.getTime())+" | "
                        +curFormat.format(now.getTime()));

            if (!destroyed) {
                new Handler().postDelayed(this, 20000);
            }
           }catch (Exception e){
            Log.d("Rowan","Exception in setTime");
           }
        }
    };


    /**
     * Every 5 seconds recomputes the fullscreen bar from currentChannel.program the way
     * fillFullEpg does, and reloads the EPG when the clock reaches the current program's endTime.
     * The repost is outside the try, so the chain survives an exception and stops only when
     * destroyed is set.
     */
    public Runnable epgUpdateRunnable = new Runnable() {
        @Override
        public void run() {

            int percentage;
            long elapsedSeconds,diffInSeconds;
            try {
                if (currentChannel != null && currentChannel.program != null && !currentChannel.program.programs.isEmpty()) {

                // The end test compares endTime with the current time as hh:mm aa text, so it
                // matches for a whole minute; running every 5 seconds, it can start up to 12
                // FullEpgLoader threads in that minute unless a schedule with another first
                // program arrives first.
                Calendar now = Calendar.getInstance();

                // reload the EPG when the current program ends
                if(currentChannel.program.programs.get(0).endTime.equalsIgnoreCase(timeFormat.format(now.getTime())))
                    new Thread(new FullEpgLoader(XIjkPlayerActivity.this, "" + currentChannel.id, currentChannel)).start();

                currentStartTimeText = String.valueOf(currentChannel.program.programs.get(0).startTime);
                currentTimeText = timeFormat.format(now.getTime());

                Date startDate = timeFormat.parse(currentStartTimeText);
                Date nowDate = timeFormat.parse(currentTimeText);
                String pmUpper = "PM";
                String pmLower = "pm";
                String amUpper = "AM";
                String amLower = "am";
                // the program started before midnight
                if ((currentStartTimeText.contains(pmUpper) || currentStartTimeText.contains(pmLower)) && (currentTimeText.contains(amUpper) || currentTimeText.contains(amLower))) {
                    long diff = startDate.getTime() - nowDate.getTime();
                    long diffHours = (int) (diff / (60 * 60 * 1000));
                    long diffMinutes = (int) (diff / (60 * 1000) % 60);
                    long diffSeconds = (int) (diff / 1000 % 60);
                    String diffText = diffHours + ":" + diffMinutes + ":" + diffSeconds;

                    diffInSeconds = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;

                    int secondsPerDay = 86400;
                    elapsedSeconds = secondsPerDay - diffInSeconds;

                    long curDuration = currentChannel.program.programs.get(0).duration * 1000;
                    currentDuration = curDuration;
                    percentage = epgCalculator.percentOfDuration(elapsedSeconds * 1000, curDuration);
                    progressBar2.setProgress(percentage);
                    if (curProgDuration != null) {
                        curProgDuration.setVisibility(View.VISIBLE);
                        curProgDuration.setText("" + TimeUnit.MILLISECONDS.toMinutes(currentDuration) + " Min");
                    }

                } else {
                    long diff = nowDate.getTime() - startDate.getTime();
                    long diffHours = (int) (diff / (60 * 60 * 1000));
                    long diffMinutes = (int) (diff / (60 * 1000) % 60);
                    long diffSeconds = (int) (diff / 1000 % 60);
                    String diffText = diffHours + ":" + diffMinutes + ":" + diffSeconds;

                    diffInSeconds = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;

                    long curDuration = currentChannel.program.programs.get(0).duration * 1000;
                    currentDuration = curDuration;
                    percentage = epgCalculator.percentOfDuration(diffInSeconds * 1000, curDuration);
                    progressBar2.setProgress(percentage);
                    if (curProgDuration != null) {
                        curProgDuration.setVisibility(View.VISIBLE);
                        curProgDuration.setText("" + TimeUnit.MILLISECONDS.toMinutes(currentDuration) + " Min");
                    }

                }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            if (!destroyed) {
                new Handler().postDelayed(this, 5000);
            }
        }
    };
}

/*
 * Shows the details of AppState.selectedMovie with a grid of its episode names, and plays a picked
 * episode. onCreateView binds the views, fills them from the movie and loads its logo into both
 * the top area and the poster. Clicking an episode records it on the fragment, the movie and
 * MoviesActivity's static fields, then starts a new StreamLoader on its own thread and flags any
 * earlier one as cancelled. The loader asks StalkerApi for a link, logging in again when there is
 * no token or after a 403, then calls openPlayer on the UI thread. openPlayer adds the movie to
 * the favorites database and starts ExoNewMoviesPlayerActivity.
 */
package app.valvatra.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.valvatra.controller.database.FavoritesDb;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.media.valvatra.ExoNewMoviesPlayerActivity;
import com.media.valvatra.HomeActivity;
import com.media.valvatra.MoviesActivity;
import com.media.valvatra.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class MovieDramaDetailFragment extends Fragment {

    private static final String TAG = "MovieDramaDetailFragmen";

    public ImageView backButton;
    /**
     * Favorites database, created in onCreateView; openPlayer skips its favorites step while this
     * is null.
     */
    public FavoritesDb db;
    /**
     * Name of the last clicked episode, appended to the player title in openPlayer; it stays null
     * until an episode is clicked.
     */
    public String selectedEpisode;

    /**
     * Starts the player chosen in preferences. A nonzero StalkerApi.lastStatus shows the
     * "Cannot Play" message instead and returns without playing. A null or empty url falls back to
     * movie.cmd.
     */
    public void openPlayer(MovieItem movie,String url) {
        // The loader reads this same static status right after createLink, so a nonzero status
        // from that request stops playback here.
        if(StalkerApi.lastStatus!=0) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Error");
            dialog.setMessage("Cannot Play at this time. please try later.");
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Whichever way the alert closes, the dismiss listener hides the system UI again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    HomeActivity.hideSystemUi(getActivity());
                    Log.d(TAG, "onDismiss: ");
                }
            });


            // If the alert cannot be shown the error is swallowed, and the method still returns
            // without playing.
            try{
                dialog.show();
            }catch(Exception ex){
            }
            return;
        }
        if(url==null || url.isEmpty())
            url = movie.cmd;
        Log.d("Bala","go to player...");
        int vId= movie.id;
        String description=movie.actors;
        String logo=movie.logoUrl;
        String orgName=movie.name;
        // Playing also stores the fragment's movie as a favorite under AppConfig.favouritesKey. It
        // is stored only once, because contains is checked first. A database error is printed and
        // playback goes on.
        try{
            if(db!=null)
                if(this.movie!=null)
                    if(!db.contains(this.movie.id, AppConfig.favouritesKey))
                        db.add(this.movie, AppConfig.favouritesKey);
        }catch (Exception ex){
            try{
                ex.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The title joins the movie name and the episode: "Show" and "Episode 3" give
        // "Show_Episode 3", and before any episode click the title ends in "_null".
        String name=orgName+"_"+selectedEpisode;
        Log.d(TAG, "openPlayer: "+name);
        SharedPreferences preferences = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
        // An unset preference defaults to "vodexoplayer"; both branches start
        // ExoNewMoviesPlayerActivity with the same extras and request code 0.
        String appPlayer = preferences.getString("appplayer", "vodexoplayer");
        if (appPlayer.equals("vodexoplayer")) {
            Intent intent = new Intent(getActivity(),ExoNewMoviesPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("vId", vId );
            intent.putExtra("description", description);
            intent.putExtra("logo", logo);
            intent.putExtra("name", name);
            intent.putExtra("orgName", orgName);
            intent.putExtra("vodOrSeries","vod");
            startActivityForResult(intent, 0);
        }
        else{
            Intent intent = new Intent(getActivity(),ExoNewMoviesPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("vId", vId );
            intent.putExtra("description", description);
            intent.putExtra("logo", logo);
            intent.putExtra("name", name);
            intent.putExtra("orgName", orgName);
            intent.putExtra("vodOrSeries","vod");
            startActivityForResult(intent,0);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    public ImageView posterImage;
    public TextView titleText;
    public RatingBar ratingBar;
    public TextView ageText;
    public TextView mpaaText;
    public TextView genreText;
    public TextView yearText;
    public TextView lengthText;
    public TextView directorText;
    public TextView actorsText;
    public TextView descriptionText;
    public View rootView;
    public MovieItem movie;
    public StreamLoader streamLoader;
    public RelativeLayout topLayout;
    public GridView episodesGrid;
    public ArrayList<String> episodeNames;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_movie_drama_detail, container, false);
        episodeNames = new ArrayList<>();
        // The movie comes from shared app state, not from the fragment arguments, and the code
        // below reads its fields without a null check.
        movie=AppState.selectedMovie;
        try{
            topLayout=(RelativeLayout)rootView.findViewById(R.id.top_relative_layout);
            // A null logoUrl keeps the layout's own background, an empty one uses the settings
            // background color, and any other value is loaded as an image.
            if(movie.logoUrl!=null){
                if(movie.logoUrl.isEmpty()){
                    topLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                }
                else{
                    // Glide decodes the logo at only 3 by 5 pixels, center-cropped, and sets it as
                    // the top layout's background. The plain settings color shows while it loads
                    // and if it fails.
                    Glide.with(getActivity())
                            .load(movie.logoUrl)
                            .override(3, 5)
                            .centerCrop()
                            .into(new CustomTarget<Drawable>() {

                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    topLayout.setBackground(resource);
                                }
                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    topLayout.setBackgroundColor(ContextCompat.getColor(MovieDramaDetailFragment.this.getActivity(), R.color.colorSettingBackground));
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                    topLayout.setBackgroundColor(ContextCompat.getColor(MovieDramaDetailFragment.this.getActivity(), R.color.colorSettingBackground));
                                }
                            });
                }
            }

        }catch(Exception ex){
            topLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        try{
            // If binding throws, the view fields stay null, and the setText calls below run
            // outside any try.
            bindViews(rootView);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        db=new FavoritesDb(getActivity());
        backButton=(ImageView) rootView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Back finishes the whole host activity, not just this fragment.
                    getActivity().finish();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        try {
            // Picasso loads the same logo into the poster, without a fade and with a placeholder
            // image; errors here are printed and ignored.
            RequestCreator request = Picasso.with(rootView.getContext()).load(movie.logoUrl);
            request.noFade();
            request.placeholder(R.drawable.movies_pholder);
            request.into(posterImage, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        titleText.setText(movie.name);
        try{
            Log.d(TAG, "onCreateView: "+ movie.imdbRating);
            // An IMDb score out of 10 is halved to stars out of 5, so "7.4" gives 3.7. Null,
            // "null" or empty resets the bar to 0, "N/A" leaves it as it was, and unparsable text
            // is printed and ignored.
            if(movie.imdbRating!=null && !"null".equals(movie.imdbRating) && !movie.imdbRating.isEmpty()) {
                if(!movie.imdbRating.equals("N/A")) {
                    float rating= Float.parseFloat(movie.imdbRating)/2.0F;
                    Log.d(TAG, "onCreateView: "+rating);
                    ratingBar.setRating(rating);
                }
            }else{
                ratingBar.setRating(0);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // The age gets a "PG - " prefix, so age "13" shows as "PG - 13".
        ageText.setText("PG - "+ movie.age);
        mpaaText.setText(movie.mpaaRating);
        genreText.setText(movie.category);
        yearText.setText(movie.year);
        lengthText.setText(movie.time);
        directorText.setText(movie.director);
        actorsText.setText(movie.actors);
        descriptionText.setText(movie.tag);
        episodeNames.clear();
        // movie.series must be non-null, since addAll here is outside any try.
        episodeNames.addAll(movie.series);
        Log.d(TAG, "onCreateView: "+ episodeNames);
        episodesGrid = (GridView)rootView.findViewById(R.id.episodes_gridview);
        episodesGrid.setAdapter(new EpisodeNamesAdapter(rootView.getContext(),episodeNames));
        episodesGrid.requestFocus();
        episodesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    if(movie!=null) {
                        // The last space-separated part of movie.cmd goes to the loader.
                        // streamHeader carries the episode name, which the loader sends as its
                        // series value.
                        String[] cmdParts = movie.cmd.split(" ");
                        movie.streamHeader = episodeNames.get(position);
                        // Episode numbers are 1-based, so position 0 stores "1".
                        MoviesActivity.selectedEpisodeNumber = String.valueOf(position+1);
                        MoviesActivity.episodeSelected = true;
                        selectedEpisode = episodeNames.get(position);
                        // An earlier loader is only flagged, not stopped. It finishes its request
                        // and then drops its result, so only the newest click opens a player.
                        if (streamLoader != null) {
                            streamLoader.cancelled = true;
                        }
                        streamLoader = new StreamLoader(getActivity(), cmdParts[cmdParts.length-1], movie);
                        new Thread(streamLoader).start();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        });
        return rootView;
    }
    /**
     * Fetches a playable link for movie.streamHeader, then opens the player on the UI thread.
     * After a 403 it makes one more attempt with a fresh handshake and login.
     */
    public class StreamLoader implements Runnable {
        public Context context;
        public MovieItem movie;
        public String result;
        /**
         * A later click sets this on the UI thread while the worker thread reads it, hence
         * volatile.
         */
        public volatile boolean cancelled;
        public StreamLoader(Context context, String cmd, MovieItem movie) {
            this.context = context;
            this.movie = movie;
        }

        @Override
        public void run() {
            // result starts empty, so when a failed login breaks out of the loop, openPlayer gets
            // an empty link and falls back to movie.cmd, unless lastStatus stops it first.
            result = "";
            // tryCnt counts 403 replies. The first 403 makes ++tryCnt equal 1, which is below 2,
            // so the loop repeats with a new login. A second 403 makes it 2 and ends the loop, so
            // createLink runs at most twice.
            int tryCnt = 0;
            boolean tryAgain = false;
            do {
                // a retry after a 403 starts a new session
                if (tryAgain || ApiSession.token == null) {
                    String host = ApiSession.host;
                    String mac = null;
                    // The new token goes into the shared ApiSession, so later loaders reuse it
                    // instead of logging in again.
                    ApiSession.token = StalkerApi.handshake(host, mac);
                    int authResult = StalkerApi.authorize(host, mac, ApiSession.token, context);
                    // A result of 2 ends this thread without opening a player. Any other nonzero
                    // login result leaves the loop and opens the player with an empty result.
                    if (authResult == 2) {
                        return;
                    }
                    if (authResult != 0)
                        break;
                }
                String cmd = "/media/" + movie.number + ".mpg";
                String host = ApiSession.host;
                String mac = null;
                String type = "";
                String series = "";
                series = movie.streamHeader;
                // cmd defaults to "/media/<number>.mpg". When movie.cmd has no http, https, rtmp
                // or rtsp scheme, movie.cmd itself becomes the command.
                if(!movie.cmd.startsWith("http://") && !movie.cmd.startsWith("https://") && !movie.cmd.startsWith("rtmp://") && !movie.cmd.startsWith("rtsp://"))
                    cmd = movie.cmd;
                result = StalkerApi.createLink(host, mac, ApiSession.token, cmd, series, type);
                if (StalkerApi.lastStatus == 403 && ++tryCnt < 2) tryAgain = true;
                else tryAgain = false;
            } while (tryAgain && !cancelled);
            // A cancelled loader drops its result. The cancel flag is read after a request
            // completes and again on the UI thread, where a later click sets it.
            if (cancelled) return;
            // openPlayer starts activities and shows dialogs, so it must run on the UI thread. A
            // fragment that has left its activity meanwhile opens nothing.
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled && isAdded())
                        openPlayer(movie, result);
                }
            });
        }
    }

    /**
     * Looks up the detail views by id. onCreateView calls this before it writes the movie's fields
     * into them.
     */
    public final void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.movie_name_is);
        posterImage = (ImageView) view.findViewById(R.id.poster);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        ageText = (TextView) view.findViewById(R.id.age);
        mpaaText = (TextView) view.findViewById(R.id.mpaa);
        genreText = (TextView) view.findViewById(R.id.genre);
        yearText = (TextView) view.findViewById(R.id.year);
        lengthText = (TextView) view.findViewById(R.id.length);
        directorText = (TextView) view.findViewById(R.id.director);
        actorsText = (TextView) view.findViewById(R.id.actors);
        descriptionText = (TextView) view.findViewById(R.id.description);
    }

}

/*
 * Shows one movie's details, poster and blurred backdrop, and starts playback in a player
 * activity. The movie comes from AppState.currentMovie, read when the view is created and read
 * again when the player returns with request code 78, so both paths fill the same views. Pressing
 * play goes one of three ways: a locked movie first asks for the parental pin; a movie whose
 * command needs resolving runs a StreamLoader thread that asks the portal for a link and posts
 * playMovie to the UI thread; any other movie goes straight to launchPlayer, which records the
 * movie in the favourites store before starting the player.
 */
package app.valvatra.controller;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.media.valvatra.ExoNewMoviesPlayerActivity;
import com.media.valvatra.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class MoviesDetailFragment extends Fragment {

    /**
     * Root of the inflated layout; bindViews looks views up in it and the Picasso poster loads
     * take their context from it.
     */
    public View rootView;

    // Views in the rootView.
    public TextView movieNameView;
    public ImageView posterView;
    public RatingBar ratingBar;
    public TextView ageView;
    public TextView mpaaView;
    public TextView genreView;
    public TextView yearView;
    public TextView lengthView;
    public TextView directorView;
    public TextView actorsView;
    public TextView descriptionView;

    public ImageView backButton;
    public Button playButton;
    public RelativeLayout topLayout;
    /**
     * The movie on screen, taken from AppState.currentMovie; the play button, the history entry in
     * launchPlayer and the refresh in onActivityResult all use it.
     */
    public MovieItem movie;

    public app.valvatra.controller.database.FavoritesDb watchHistory;
    /**
     * Positions of the movie and its category, read from the mIndex and catIndex arguments and
     * passed on to the player; the returning player may update movieIndex through
     * AppState.currentIndex.
     */
    public int movieIndex;
    public int categoryIndex;

    /**
     * Movie waiting for a correct parental pin; the play button sets it just before the pin dialog
     * opens.
     */
    public MovieItem pendingMovie;
    /**
     * Most recent loader started by the play button, kept so that a newer press can flag it
     * cancelled.
     */
    public StreamLoader streamLoader;

    /**
     * Runs on the UI thread once a StreamLoader finishes. A nonzero StalkerApi.lastStatus, left by
     * the last portal call, shows an error dialog and plays nothing. Otherwise a null or empty
     * link falls back to the movie's own cmd before the player is launched.
     */
    public void playMovie(MovieItem m, String stream) {
        if (StalkerApi.lastStatus != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final AlertDialog alert = builder.create();

            // Setting Dialog Title
            alert.setTitle("Error");

            // Setting Dialog Message
            alert.setMessage("Cannot Play at this time. please try later.");

            // Setting OK Button
            String buttonText = "OK";
            // The OK button has no action of its own; pressing it just closes the dialog.
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d("MoviesSingleFragment", "onDismiss: ");
                }
            });

            // A failure to display the dialog is ignored, and the method returns either way
            // without playing.
            try {
                alert.show();
            } catch (Exception e1) {
            }

            return;
        }

        // For example, an empty link from the loader for a movie whose cmd is "/media/12.mpg"
        // sends "/media/12.mpg" to the player.
        if (stream == null || stream.isEmpty()) {
            stream = m.cmd;
        }
        Log.d("Tomas", "go to player..." );
        launchPlayer(m.id, stream, m.tag, m.logoUrl, m.name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 78 is the request code launchPlayer uses, so this runs only when the player activity
        // returns; resultCode and data are not read.
        if (requestCode == 78){
            // The movie and every view below are refreshed from AppState.currentMovie; a null
            // movie leaves the screen as it was.
            movie = AppState.currentMovie;
            if (movie != null) {

                try {
                    // -1 means no index was set, so movieIndex keeps its previous value.
                    if (AppState.currentIndex != -1) {
                        movieIndex = AppState.currentIndex;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (movie.logoUrl != null) {
                        if (movie.logoUrl.isEmpty()) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                        } else {
                            // Glide scales the poster down to 3 by 5 pixels, so when stretched
                            // over the top layout it shows as a smeared wash of the poster's
                            // colours. Until it arrives, or if it fails, the plain setting
                            // background colour is shown.
                            RequestBuilder<Drawable> glide = Glide.with(getActivity()).load(movie.logoUrl).override(3, 5).centerCrop();
                            glide.into((new CustomTarget<Drawable>() {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    topLayout.setBackground(resource);
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    topLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                                }

                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                    topLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                                }
                            }));
                        }
                    }
                } catch (Exception e) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                    e.printStackTrace();
                }


                // Set the name of the movie.
                try {
                    movieNameView.setText(movie.name);

                    // Picasso loads the full poster into posterView with a placeholder and no
                    // fade-in; any exception is only logged.
                    RequestCreator requestBuilder =

                            Picasso.with(rootView.getContext()).load(movie.logoUrl);
                    requestBuilder.noFade();
                    requestBuilder.placeholder(R.drawable.placeholderblue1);
                    requestBuilder.into(posterView, null);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Log.d("MoviesSingleFragment", "onCreateView: " + movie.imdbRating);
                    // The rating is out of 10 and the bar shows half of it, so "7.4" becomes 3.7.
                    // "N/A" in any letter case, "null", empty or null all show 0, and a
                    // non-numeric value throws and is logged, leaving the bar unchanged.
                    if(movie.imdbRating != null && !"null".equals(movie.imdbRating) && !movie.imdbRating.isEmpty()){
                        if(movie.imdbRating.equalsIgnoreCase("N/A")) {
                            ratingBar.setRating(0);
                        } else {
                            float ratingFloat = Float.parseFloat(movie.imdbRating) / 2;
                            Log.d("MoviesSingleFragment", "onCreateView: " + ratingFloat);
                            ratingBar.setRating(ratingFloat);
                        }
                    } else {
                        ratingBar.setRating(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The strings are shown as they are; fields absent from the JSON keep their empty
                // defaults, so the age line then reads "PG - " alone.
                ageView.setText("PG - " + movie.age);
                mpaaView.setText(movie.mpaaRating);
                genreView.setText(movie.category);
                yearView.setText(movie.year);
                lengthView.setText(movie.time);
                directorView.setText(movie.director);
                actorsView.setText(movie.actors);
                descriptionView.setText(movie.tag);

            }
        }
    }

    /**
     * Inflates the layout, fills every view from AppState.currentMovie and wires the back and play
     * buttons. bindViews must run before the poster, rating and text calls, because those calls
     * use the fields it assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        rootView = inflater.inflate(R.layout.fragment_movies_detail, container,
                false);

        movie = AppState.currentMovie;
        // The fragment needs arguments carrying mIndex and catIndex; they are read without a null
        // check.
        movieIndex = getArguments().getInt("mIndex");
        categoryIndex = getArguments().getInt("catIndex");

        try {
            topLayout = rootView.findViewById(R.id.top_relative_layout);

            if (movie.logoUrl != null) {
                if (movie.logoUrl.isEmpty()) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                } else {
                    // Same 3 by 5 backdrop as in onActivityResult; the catch falls back to the
                    // plain colour when the movie or its logo cannot be read.
                    RequestBuilder<Drawable> glide = Glide.with(getActivity()).load(movie.logoUrl).override(3, 5).centerCrop();
                    glide.into((new CustomTarget<Drawable>() {

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            topLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                        }
                    }));

                }
            }
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
            e.printStackTrace();
        }


        playButton = rootView.findViewById(R.id.play_movie_button);

        try {
            bindViews(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // launchPlayer writes the movie into this favourites store; until onCreateView runs the
        // field is null and launchPlayer skips the write.
        watchHistory = new app.valvatra.controller.database.FavoritesDb(getActivity());



        backButton = rootView.findViewById(R.id.back_btn);

        // Back finishes the whole hosting activity, not just this fragment.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        try {
            RequestCreator requestBuilder =

                    Picasso.with(rootView.getContext()).load(movie.logoUrl);
            requestBuilder.noFade();
            requestBuilder.placeholder(R.drawable.placeholderblue1);
            requestBuilder.into(posterView, null);


        } catch (Exception e) {
            e.printStackTrace();
        }

        movieNameView.setText(movie.name);

        try {
            Log.d("MoviesSingleFragment", "onCreateView: " + movie.imdbRating);
            if(movie.imdbRating != null && !"null".equals(movie.imdbRating) && !movie.imdbRating.isEmpty()){
                // Unlike the refresh in onActivityResult, this test is case-sensitive and sets
                // nothing for "N/A", so the bar keeps whatever rating it already had.
                if(!movie.imdbRating.equals("N/A")) {
                    float ratingFloat = Float.parseFloat(movie.imdbRating) / 2;
                    Log.d("MoviesSingleFragment", "onCreateView: " + ratingFloat);
                    ratingBar.setRating(ratingFloat);
                }
            } else {
                ratingBar.setRating(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        ageView.setText("PG - " + movie.age);
        mpaaView.setText(movie.mpaaRating);
        genreView.setText(movie.category);
        yearView.setText(movie.year);
        lengthView.setText(movie.time);
        directorView.setText(movie.director);
        actorsView.setText(movie.actors);
        descriptionView.setText(movie.tag);



        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // prompt pin if the movie is locked
                if (movie.locked) {
                    // The movie is parked in pendingMovie so the pin dialog's OK handler knows
                    // what to play once the pin is accepted.
                    pendingMovie = movie;
                    showPinDialog();
                    return;
                }

                if (movie.needsResolve()) {
                    // Only the newest loader should deliver a result. The previous one is flagged,
                    // so it drops its result, even one already posted to the UI thread.
                    if (streamLoader != null) {
                        streamLoader.cancelled = true;
                    }
                    // The loader's portal calls run on a new thread, off the UI thread, and it
                    // posts playMovie back when done.
                    streamLoader = new StreamLoader(getActivity(), movie.cmd, movie);
                    new Thread(streamLoader).start();
                } else {
                    // Commands that are already playable URLs go straight to the player with no
                    // portal call.
                    launchPlayer(movie.id, movie.cmd, movie.tag, movie.logoUrl, movie.name);
                }
            }
        });

        return rootView;
    }

    /**
     * Adds the movie to the favourites store under AppConfig.favouritesKey when it is not already
     * there, then starts the player with request code 78 so that onActivityResult can refresh the
     * screen on return. The history entry uses the movie field, not the id argument, and a
     * database error is only logged, so playback still starts.
     */
    public void launchPlayer(int id, String url, String description, String logo, String name) {
        boolean useVlc = false;

        try {
            if (watchHistory != null && movie != null) {
                if (!watchHistory.contains(movie.id, AppConfig.favouritesKey)) {
                    watchHistory.add(movie, AppConfig.favouritesKey);
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        SharedPreferences preferences = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
        // The player choice comes from the appplayer preference, defaulting to vodexoplayer;
        // vodexoplayer and any unknown value set useVlc to false, and vodvlcplayer sets it to
        // true.
        String playerKey = preferences.getString("appplayer","vodexoplayer");
        Intent intent;
        if(playerKey.equals("vodexoplayer")){
            useVlc = false;
        } else if (playerKey.equals("vodvlcplayer")){
            useVlc = true;
        } else {
            useVlc = false;
        }

        if (useVlc) {
            intent = new Intent(getActivity(), ExoNewMoviesPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("vId", id);
            intent.putExtra("description", description);
            intent.putExtra("logo", logo);
            intent.putExtra("name", name);
            intent.putExtra("orgName", name);
            intent.putExtra("vodOrSeries", "vod");
            intent.putExtra("mIndex", movieIndex);

        }else {
            intent = new Intent(getActivity(), ExoNewMoviesPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("vId", id);
            intent.putExtra("description", description);
            intent.putExtra("logo", logo);
            intent.putExtra("name", name);
            intent.putExtra("orgName", name);
            intent.putExtra("vodOrSeries", "vod");
            intent.putExtra("mIndex", movieIndex);
        }

        // These extras are added whichever branch ran: the category index, a focus hint and the
        // portal name.
        intent.putExtra("catIndex", categoryIndex);
        intent.putExtra("sFocus", "natural");
        intent.putExtra("portal", "stalkerplay");

        startActivityForResult(intent, 78);
    }

    // prompt for the parental pin
    public void showPinDialog() {
        // Shows a title-less dialog with a pin field. A correct pin plays pendingMovie through the
        // same resolve-or-launch choice as the play button. Any failure while building the dialog
        // is logged, and no dialog is shown.
        try {
            LayoutInflater inflater;
            final EditText pinField;
            Button ok, cancel;
            final Dialog dialog = new Dialog(getActivity());
            inflater = getActivity().getLayoutInflater();
            View v = inflater.inflate(R.layout.lock_dialog, null);
            pinField = (EditText) v.findViewById(R.id.lock_et);
            ok = (Button) v.findViewById(R.id.lock_ok_button);
            cancel = (Button) v.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            try {
                // Clears the default window background so that only the inflated layout is drawn.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // ok button validates the pin.
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Whitespace-only input counts as empty, but the comparison with
                    // StalkerApi.parentalPin below uses the untrimmed text, so " 1234" does not
                    // match "1234".
                    if (pinField.getText().toString().equals("") || pinField.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getActivity(), "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (StalkerApi.parentalPin.equals(pinField.getText().toString())) {
                        // correct pin

                        if (pendingMovie != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (pendingMovie.needsResolve()) {
                                // Unlike the play button's loader, this one is not stored in
                                // streamLoader, so a later play press cannot flag it cancelled;
                                // the return also skips clearing pendingMovie.
                                String[] cmdParts = pendingMovie.cmd.split(" ");
                                String url = cmdParts[cmdParts.length - 1];
                                new Thread(new StreamLoader(getActivity(), url, pendingMovie)).start();
                                return;
                            } else {
                                launchPlayer(pendingMovie.id, pendingMovie.cmd, pendingMovie.tag, pendingMovie.logoUrl, pendingMovie.name);
                            }
                        }
                        // Reached only after a direct launch, or when nothing was pending.
                        pendingMovie = null;
                    } else {
                        Toast.makeText(getActivity(), "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // cancel button
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the detail views in the given root and stores them in the fields; each id must
     * exist in fragment_movies_detail for the setText calls that follow to work.
     */
    public final void bindViews(View rootView) {
        movieNameView = (TextView) rootView.findViewById(R.id.movie_name_is);

        posterView = (ImageView) rootView.findViewById(R.id.poster);
        ratingBar = (RatingBar) rootView.findViewById(R.id.rating_bar);
        ageView = (TextView) rootView.findViewById(R.id.age);
        mpaaView = (TextView) rootView.findViewById(R.id.mpaa);
        genreView = (TextView) rootView.findViewById(R.id.genre);
        yearView = (TextView) rootView.findViewById(R.id.year);
        lengthView = (TextView) rootView.findViewById(R.id.length);
        directorView = (TextView) rootView.findViewById(R.id.director);
        actorsView = (TextView) rootView.findViewById(R.id.actors);
        descriptionView = (TextView) rootView.findViewById(R.id.description);
    }



    /**
     * Asks the portal for a playable link on a worker thread and hands it to playMovie on the UI
     * thread. cancelled is volatile because the UI thread sets it while run reads it on the
     * worker.
     */
    public class StreamLoader implements Runnable {
        public volatile boolean cancelled;
        public Context context;
        public MovieItem movie;
        /**
         * Written by run and read by the runnable it posts; it is reset to empty at the start of
         * each run.
         */
        public String streamUrl;

        public StreamLoader(Context context, String cmd, MovieItem movie) {
            this.context = context;
            this.movie = movie;
        }

        @Override
        public void run() {
            // retryCount is 0 on a normal pass and 1 while a retry after a 403 is pending; a retry
            // forces a fresh handshake and authorization.
            int retryCount = 0;
            streamUrl = "";
            do {
                // A session is made when there is no token yet or when retrying; otherwise the
                // shared ApiSession token is reused.
                if (ApiSession.token == null || retryCount != 0) {
                    ApiSession.token = StalkerApi.handshake(ApiSession.host, null);
                    int authResult = StalkerApi.authorize(ApiSession.host, null, ApiSession.token, context);

                    // A result of 2 returns from run, so playMovie is never posted. Any other
                    // nonzero result leaves the loop with an empty streamUrl.
                    if (authResult == 2) {
                        return;
                    } else if (authResult != 0) {
                        break;
                    }
                }
                // URL commands are requested by id, so number "12" gives "/media/12.mpg"; any
                // other command replaces this below and is sent as it is.
                String cmd = "/media/" + movie.number + ".mpg";

                String series = movie.streamHeader;

                // non-url commands are passed to the portal as they are
                if (!movie.cmd.startsWith("http://") && !movie.cmd.startsWith("https://")
                        && !movie.cmd.startsWith("rtmp://") && !movie.cmd.startsWith("rtsp://")) {
                    cmd = movie.cmd;
                }

                // streamHeader is sent as the series argument, and the status tested next is read
                // from StalkerApi.lastStatus.
                streamUrl = StalkerApi.createLink(ApiSession.host, null, ApiSession.token, cmd, series, "");

                // Trace: the first 403 makes ++retryCount equal 1, which is below 2, so the loop
                // runs again with a new session. A second 403 makes it 2, retryCount resets to 0
                // and the loop ends. So createLink runs at most twice, and any other status ends
                // the loop at once.
                if (StalkerApi.lastStatus == 403 && ++retryCount < 2) {
                    retryCount = 1;
                } else {
                    retryCount = 0;
                }
            } while (retryCount != 0 && !cancelled);

            // A loader flagged while it was fetching stops here without posting anything.
            if (cancelled) return;

            // playMovie works with views and dialogs, so it is posted to the UI thread. A
            // fragment that has left its activity meanwhile plays nothing.
            Activity activity = MoviesDetailFragment.this.getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread, because a newer press or the fragment's
                    // removal can happen after the post.
                    if (!cancelled && isAdded())
                        playMovie(movie, streamUrl);
                }
            });
        }
    }
}

/*
 * Shows the catch-up programme guide for one channel and starts timeshift playback of a chosen
 * programme. On creation it reads the channel id from the intent and runs EpgLoadTask, which calls
 * the portal API and takes the account name, secret and base path from AppConfig.portalLine into
 * AppConfig. It then stores the guide in AppState.allPrograms, whose day labels live in the static
 * ChannelProgram.dayLabels. When the task finishes, the day list shows those labels and the
 * programme list shows the first day's programmes. Picking a day refilters programs in place, and
 * picking a programme builds a timeshift URL from AppConfig and opens the player.
 */
package com.media.valvatra;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.ApiSession;
import app.valvatra.controller.AppState;
import app.valvatra.controller.ChannelProgram;
import app.valvatra.controller.ProgramAdapter;
import app.valvatra.controller.StalkerApi;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class EpgListingsActivity extends AppCompatActivity {

    /**
     * Filled with the labels only after EpgLoadTask finishes; until then it has no adapter.
     */
    public ListView dayList;
    public ListView programList;
    public ArrayAdapter<String> dayAdapter;
    public ProgramAdapter programAdapter;
    public int channelId;
    /**
     * Length in minutes of the last programme picked; it feeds both the stream URL and the
     * player's duration extra.
     */
    public int minuteOffset;
    /**
     * Holds the programmes of the selected day and backs programAdapter, so it is cleared and
     * refilled rather than replaced.
     */
    public Vector<ChannelProgram> programs = new Vector<>();

    public void playProgram(String url, String mediaTitle, int duration, String name) {
        Intent playerIntent = new Intent(this, ExoNewMoviesPlayerActivity.class);
        playerIntent.putExtra("url", url);
        playerIntent.putExtra("description", mediaTitle);
        playerIntent.putExtra("duration", duration);
        playerIntent.putExtra("name", name);
        startActivityForResult(playerIntent, 7645);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String TAG = "EpgListingsActivity";
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // The system UI is hidden again after the player returns, since it may be shown while the
        // player runs.
        HomeActivity.hideSystemUi(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_epg_listings);
        //Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().getDecorView().setSystemUiVisibility(8);

        ActionBar actionBar;
        actionBar = getActionBar();
        if(actionBar !=null)
            actionBar.hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            HomeActivity.hideSystemUi(this);

        programs.clear();
        dayList = (ListView) findViewById(R.id.day_list);
        programList = (ListView) findViewById(R.id.catchup_program_list);

        // Only the channel id is kept; the task and the stream URL both depend on it.
        channelId = getIntent().getExtras().getInt("chid");
        int timePeriodDays = getIntent().getExtras().getInt("duration") / 24;

        EpgLoadTask epgLoadTask = new EpgLoadTask();
        // The id is passed as text because the API calls take string parameters.
        epgLoadTask.execute(String.valueOf(channelId));

        dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    programs.clear();
                     // Each programme start is "yyyy-MM-dd HH:mm:ss"; the day part is reformatted
                     // as "dd MMM yyyy" so it can be compared with the chosen label text.
                     for (int i = 0; i < AppState.allPrograms.size(); i++) {
                        String[] date = AppState.allPrograms.get(i).start.split(" ");
                        Date day = new SimpleDateFormat("yyyy-MM-dd").parse(date[0]);// parse input
                        date[0] = new SimpleDateFormat("dd MMM yyyy").format(day);    // format output
                        if (date.length != 0) {
                            if (date[0].equals(ChannelProgram.dayLabels.get(position)))
                                programs.add(AppState.allPrograms.get(i));
                        }
                    }
                    // programAdapter is created in onPostExecute, so a tap before loading ends
                    // throws here and is caught by the handler below.
                    programAdapter.notifyDataSetChanged();
                    programList.invalidate();
                    programList.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        programList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes programs, which holds only the programmes of the day on
                // show.
                ChannelProgram programItem = programs.get(position);
                try {
                    String startText = programItem.start;
                    String endText = programItem.end;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date startTime = format.parse(startText);
                    Date endTime = format.parse(endText);

                    //in milliseconds
                    long diff = endTime.getTime() - startTime.getTime();

                    // Example: a 10:00:00 to 11:30:00 programme gives diff 5,400,000 ms, diffDays
                    // 0, rem 5,400,000, diffHours 0 and diffMinutes 90, so the offset is the total
                    // minutes rather than minutes past the hour.
                    long diffDays = diff / (24 * 60 * 60 * 1000);
                    long rem = diff - (24 * 60 * 60 * 1000) * (int) diffDays;
                    // rem is below one day, so this is zero and the minutes below cover the whole remainder
                    int diffHours = (int) (rem / (24 * 60 * 60 * 1000));
                    rem = rem - diffHours * (60 * 60 * 1000);
                    int diffMinutes = (int) (rem / (60 * 1000));

                    // If either time fails to parse, the previous minuteOffset, starting at 0, is
                    // kept and used below.
                    minuteOffset = diffMinutes;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A start of "<day> 20:15:00" becomes "<day>:20-15", the start segment of the
                // timeshift path.
                String[] startDate = programItem.start.split(" ");
                StringBuilder sb = new StringBuilder();
                sb.append(startDate[0]).append(":");
                String[] time = startDate[1].split(":");
                sb.append(time[0]).append("-").append(time[1]);

                // The result has the form basePath + "timeshift/" + user + "/" + secret + "/" +
                // minutes + "/" + start + "/" + channelId + ".ts", all taken from what EpgLoadTask
                // stored.
                String streamUrl = AppConfig.basePath +
                        "timeshift/" +
                        AppConfig.username + "/" +
                        AppConfig.password + "/" +
                        minuteOffset + "/" +
                        sb.toString() + "/" +
                        channelId +
                        ".ts";

                Log.d("EpgListingsActivity", "onItemClick: " + streamUrl);
                // The length in minutes is passed as the duration, and the title as the name.
                playProgram(streamUrl, "no desc", minuteOffset, programItem.title);
            }
        });
    }

    /**
     * A failed fetch is printed and returns null; onPostExecute still runs and says so.
     */
    public class EpgLoadTask extends AsyncTask<String, String, String> {
        /**
         * Returns "" on success and null on any exception, and onPostExecute checks only for null.
         */
        @Override
        public String doInBackground(String[] params) {
            try {
                // Its result is not used, and it runs before AppConfig.portalLine is read.
                StalkerApi.fetchArchiveLink(ApiSession.host,null, ApiSession.token, params[0]);

                // The first space-separated token is skipped and the second is taken as the portal
                // URL.
                StringTokenizer tokens = new StringTokenizer(AppConfig.portalLine, " ");
                tokens.nextToken();
                String url = tokens.nextToken();
                Log.d("EpgListingsActivity", "doInBackground: " + url);
                String[] parts = url.split("/");
                Log.d("EpgListingsActivity", "doInBackground: " + parts[4]);
                Log.d("EpgListingsActivity", "doInBackground: " + parts[5]);

                AppConfig.username = parts[4];
                AppConfig.password = parts[5];

                // If "timeshift" is absent, indexOf gives -1 and substring throws, so the task
                // fails.
                int timeshiftPos = url.indexOf("timeshift");

                AppConfig.basePath = url.substring(0, timeshiftPos);
                // Labels from an earlier load are cleared before the new EPG fetch, and the log
                // after it shows what is left.
                ChannelProgram.dayLabels.clear();

                AppState.setPrograms(StalkerApi.fetchEpg(ApiSession.host,null, ApiSession.token, params[0], parts[4], parts[5]));

                Log.d("EpgListingsActivity", "doInBackground: " + ChannelProgram.dayLabels);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return "";
        }

        @Override
        public void onPreExecute() {
            findViewById(R.id.progress_main_bar).setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(String message) {
            try {
                // The bar is hidden before the null check, so it also disappears after a failure.
                findViewById(R.id.progress_main_bar).setVisibility(View.GONE);
                if (message == null)
                    Toast.makeText(EpgListingsActivity.this, "EPG could not be loaded.", Toast.LENGTH_LONG).show();

                // On failure the adapters are still built from whatever is left in the shared
                // static lists.
                dayAdapter = new ArrayAdapter<>(EpgListingsActivity.this, R.layout.text_item1big, ChannelProgram.dayLabels);
                dayList.setAdapter(dayAdapter);
                for (int i = 0; i < AppState.allPrograms.size(); i++) {
                    String[] date = AppState.allPrograms.get(i).start.split(" ");
                    Date day = new SimpleDateFormat("yyyy-MM-dd").parse(date[0]);// parse input
                    date[0] = new SimpleDateFormat("dd MMM yyyy").format(day);    // format output
                    if (date.length != 0) {
                        // The first label is selected by default; with no labels, get(0) throws,
                        // the catch below takes it, and the programme list stays without an
                        // adapter.
                        if (date[0].equals(ChannelProgram.dayLabels.get(0)))
                            programs.add(AppState.allPrograms.get(i));
                    }
                }

                programAdapter = new ProgramAdapter(programs, EpgListingsActivity.this);
                programList.setAdapter(programAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

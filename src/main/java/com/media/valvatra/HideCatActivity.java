/*
 * Lets the user choose which live, movie and series categories are hidden, storing each hidden
 * category as a prefixed name in one of three database tables. onCreate picks a TV, tablet or
 * mobile layout and keeps the three sections invisible. It reads the hidden tables to tick each
 * section's "all" box when nothing is hidden, and it starts the load chain. loadLiveCategories
 * posts the shared requestParams and, on a parsed reply, fills tvCategories and then calls
 * loadVodCategories; loadVodCategories and loadSeriesCategories hand this activity to their
 * request and listener objects. setupAdapters binds each category vector to a list and reveals the
 * sections. Row taps block or unblock one category, while section taps either run a task that
 * blocks every loaded category or empty that section's table.
 */
package com.media.valvatra;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.HideCatVodRequest;
import app.valvatra.controller.HideCatSeriesRequest;
import app.valvatra.controller.HideCatErrorListener;
import app.valvatra.controller.HideCatResponseListener;
import app.valvatra.controller.VodSuccessListener;
import app.valvatra.controller.adapter.CategoryAdapter;
import app.valvatra.controller.db.DatabaseHelper;
import shared.media.app.helper.ServiceFactory;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideCatActivity extends AppCompatActivity {

	/**
	 * Section containers act as "hide all / show all" toggles; they start invisible and are made
	 * visible only at the end of setupAdapters.
	 */
	public LinearLayout
			tvCatLayout,
			vodCatLayout,
			seriesCatLayout;


	public ListView
			tvList,
			vodList,
			seriesList;

	/**
	 * Each section's "all" box; ticked at startup only when that section's table holds no hidden
	 * names, and ticked again after a header tap empties the table.
	 */
	public CheckBox
			tvCheckBox,
			vodCheckBox,
			seriesCheckBox;

	/**
	 * Null until setupAdapters runs; the header click handlers and the three tasks check for null,
	 * so before then they leave the tables as they are.
	 */
	public CategoryAdapter
			tvAdapter,
			vodAdapter,
			seriesAdapter;


	public DisplayMetrics
			displayMetrics;
	public boolean
			isTablet;
	public RelativeLayout
			topLayout;


	/**
	 * Category names in server order; the adapters are built on these same vectors, so filling or
	 * clearing them changes what the lists show once notifyDataSetChanged is called.
	 */
	public Vector<String>
			tvCategories=new Vector<>(),
			vodCategories=new Vector<>(),
			seriesCategories=new Vector<>();

	/**
	 * Form fields for the next category request; the live request's getParams reads this field
	 * when Volley builds the body, and the VOD and series loaders replace it with their own
	 * action.
	 */
	public HashMap<String, String> requestParams;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Comes from a resource boolean, so its value follows the resource qualifiers that match
		// the device configuration.
		isTablet = getResources().getBoolean(R.bool.isTablet);

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		Log.d("HideCatActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);


		UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

		// Layout choice checks for a TV first, then a tablet, then falls back to phone;
		// setupAdapters repeats the same three-way choice for row layouts so that the rows match
		// the screen.
		setContentView(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi) ?
				R.layout.activity_hide_cat_tv :
					isTablet
					? R.layout.activity_hide_cat :
					R.layout.activity_hide_cat_mobile);

		// Both branches keep the screen on and request fullscreen; only tablets also hide the
		// action bar and the system UI.
		if(isTablet) {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			getWindow().getDecorView().setSystemUiVisibility(8);
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}

			HomeActivity.hideSystemUi(this);

		} else {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		}

		try {

			topLayout = findViewById(R.id.top_relative_layout);

			// Loads the background image through Glide into the top layout; while loading, and if
			// loading fails, the solid settings color shows instead.
			Glide.with(HideCatActivity.this)
					.load((R.drawable.back113))
					.into(new CustomTarget<Drawable>() {
						@Override
						public void onLoadStarted(Drawable placeholder) {
							topLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
						}

						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							topLayout.setBackground(resource);
						}

						@Override
						public void onLoadFailed(Drawable errorDrawable) {
							topLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
						}

						@Override
						public void onLoadCleared(Drawable placeholder) {
						}
					});

		} catch (Exception e) {
			// Fallback if setting up Glide throws; this relies on topLayout having been found
			// already.
			topLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
			e.printStackTrace();
		}

		tvCatLayout = findViewById(R.id.man_tv_cat_layout);
		vodCatLayout = findViewById(R.id.man_vod_cat_layout);
		seriesCatLayout = findViewById(R.id.man_series_cat_layout);

		// Kept hidden until the adapters exist, so the header toggles are not offered while the
		// lists are still empty.
		tvCatLayout.setVisibility(View.INVISIBLE);
		vodCatLayout.setVisibility(View.INVISIBLE);
		seriesCatLayout.setVisibility(View.INVISIBLE);


		tvCheckBox = findViewById(R.id.cat_tv_checkbox);
		vodCheckBox = findViewById(R.id.cat_vod_checkbox);
		seriesCheckBox = findViewById(R.id.cat_series_checkbox);




		// A ticked box becomes unticked, and LiveCategoryTask then stores every loaded live
		// category as hidden; an unticked box becomes ticked, and the live table is emptied, which
		// unhides them all.
		tvCatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(tvCheckBox.isChecked()) {
					tvCheckBox.setChecked(false);
					new LiveCategoryTask().execute();
				}
				else {
					tvCheckBox.setChecked(true);
					// Before setupAdapters has run, the box still flips but the table is not
					// touched.
					if(tvList!=null && tvAdapter !=null) {
						new DatabaseHelper(HideCatActivity.this).clearTable("catptable");
						tvAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// Same toggle for movies, working on "movieptable" and vodCategories through
		// MovieCategoryTask.
		vodCatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(vodCheckBox.isChecked()) {
					vodCheckBox.setChecked(false);
					new MovieCategoryTask().execute();
				}
				else {
					vodCheckBox.setChecked(true);
					if(vodList!=null && vodAdapter!=null) {
						new DatabaseHelper(HideCatActivity.this).clearTable("movieptable");
						vodAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// Same toggle for series, working on "seriesptable" and seriesCategories through
		// SeriesCategoryTask.
		seriesCatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(seriesCheckBox.isChecked()) {
					seriesCheckBox.setChecked(false);
					new SeriesCategoryTask().execute();
				}
				else {
					seriesCheckBox.setChecked(true);
					if(seriesList!=null && seriesAdapter!=null) {
						new DatabaseHelper(HideCatActivity.this).clearTable("seriesptable");
						seriesAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		tvList = findViewById(R.id.tv_list_is);
		vodList = findViewById(R.id.movies_list_is);
		seriesList = findViewById(R.id.tvseries_list_is);

		// D-pad focus order across the three lists runs from live to movies to series, left to
		// right.
		tvList.setNextFocusRightId(R.id.movies_list_is);
		vodList.setNextFocusRightId(R.id.tvseries_list_is);
		seriesList.setNextFocusLeftId(R.id.movies_list_is);

		vodList.setNextFocusLeftId(R.id.tv_list_is);


		tvCategories.clear();
		vodCategories.clear();
		seriesCategories.clear();


		Log.d("HideCatActivity", "onCreate: load player categories");

		try {

			// Live request fields: the credentials from AppConfig plus the action
			// get_live_categories.
			requestParams = new HashMap<>();
			requestParams.clear();


			requestParams.put("username", AppConfig.username);
			requestParams.put("password", AppConfig.password);
			requestParams.put("action", "get_live_categories");


			// The request runs asynchronously, so the code below executes before any category has
			// arrived.
			loadLiveCategories();


		} catch (Exception e) {
			e.printStackTrace();
		}

		// Example: with two hidden movie names, hiddenMovies has size 2, so vodCheckBox stays
		// unticked while the other boxes may be ticked.
		DatabaseHelper	dbHelper = new DatabaseHelper(HideCatActivity.this);
		Vector<String>
				hiddenLive=dbHelper.getHiddenNames("catptable"),
				hiddenMovies=dbHelper.getHiddenNames("movieptable"),
				hiddenSeries=dbHelper.getHiddenNames("seriesptable");

		if(hiddenLive.isEmpty())
			tvCheckBox.setChecked(true);
		if(hiddenMovies.isEmpty())
			vodCheckBox.setChecked(true);
		if(hiddenSeries.isEmpty())
			seriesCheckBox.setChecked(true);

		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 ||
								(visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ) {

							final Handler handler = new Handler();
							handler.postDelayed(
									new Runnable() {
										@Override
										public void run() {
										}
									},
									2000
							);

						}

					}
				}
		);

	}



	//load live categories
	public final void loadLiveCategories() {

		// Posts to serverUrl plus apiPath through the queue returned by ServiceFactory and expects
		// a JSON array of category objects.
		RequestQueue requestQueue = ServiceFactory.newRequestQueue(HideCatActivity.this);

		// Request a form response from the provided URL.
		final StringRequest
				request =
					new StringRequest(
							Request.Method.POST,
							AppConfig.serverUrl + AppConfig.apiPath,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {

									try {

										// Cleared before parsing so that a repeated response does
										// not append the same names twice.
										tvCategories.clear();

										// Example reply
										// [{"category_name":"News"},{"category_name":"Sports"}]
										// gives tvCategories ["News","Sports"]. A reply that is
										// not an array, or an entry without category_name, throws
										// here; the error is logged and loadVodCategories is never
										// reached.
										JSONArray jsonArray = new JSONArray(response);
										JSONObject entry;
										for (int i=0;i<jsonArray.length();i++){
											entry = jsonArray.getJSONObject(i);
											tvCategories.add((entry.getString("category_name")));
										}

										//load VOD categories
										loadVodCategories();

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Network failures are only logged, so the load chain goes no
									// further from this request.
									Log.d("mylog", "Volley error : " + error);
								}
							}
							)
			{
				@Override
				public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				// Volley sends the map from getParams as a form-encoded body, so the header
				// declares that encoding.
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
				}

				@Override
				public Map<String, String> getParams() {
					// Copies whatever requestParams holds at the moment the body is built;
					// returning null makes Volley send no form body.
					if (requestParams == null) return null;

					Map<String, String> params = new HashMap<>();

					for (String key: requestParams.keySet()) {
						params.put(key, requestParams.get(key));
					}

					return params;
				}

			};

		// Each attempt times out after 10000 ms, with Volley's default retry count and backoff
		// multiplier.
		request.setRetryPolicy(
				new DefaultRetryPolicy(10000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
		);


		// Turns off Volley's response cache, so each request fetches the category list again.
		request.setShouldCache(false);

		requestQueue.add(request);

	}


	//load series categories
	public final void loadSeriesCategories() {

		// Swaps in a new map with the credentials and the get_series_categories action for the
		// series request.
		this.requestParams = new HashMap<>();
		requestParams.clear();

		requestParams.put("username", AppConfig.username);
		requestParams.put("password", AppConfig.password);
		requestParams.put("action", "get_series_categories");


		// Series categories use seriesApiPath instead of apiPath, and this activity is handed to
		// the request and to both listeners.
		RequestQueue requestQueue = ServiceFactory.newRequestQueue(HideCatActivity.this);

		// Request a form response from the provided URL.
		final HideCatSeriesRequest request =
				new HideCatSeriesRequest(
						HideCatActivity.this,
						Request.Method.POST,
						AppConfig.serverUrl + AppConfig.seriesApiPath,
						new HideCatResponseListener(HideCatActivity.this) ,
						new HideCatErrorListener(HideCatActivity.this)

				);

		request.setRetryPolicy(
				new DefaultRetryPolicy(10000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
		);

		request.setShouldCache(false);

		requestQueue.add(request);
	}


	//load vod categories
	public final void loadVodCategories() {

		// Called from the live response, by which point the live request's body has already been
		// built, so replacing the shared map does not change what that request sent.
		this.requestParams = new HashMap<>();
		requestParams.clear();

		requestParams.put("username", AppConfig.username);
		requestParams.put("password", AppConfig.password);
		requestParams.put("action", "get_vod_categories");


		RequestQueue requestQueue = ServiceFactory.newRequestQueue(HideCatActivity.this);

		// Request a form response from the provided URL.
		final HideCatVodRequest request =
				new HideCatVodRequest(
						HideCatActivity.this,
						Request.Method.POST,
						AppConfig.serverUrl + AppConfig.apiPath,
						new VodSuccessListener(HideCatActivity.this) ,
						new HideCatErrorListener(HideCatActivity.this)
						);
		// Same timeout and retry settings as the live request.
		request.setRetryPolicy(new DefaultRetryPolicy(10000,
																		DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
																		DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		request.setShouldCache(false);

		requestQueue.add(request);

	}


	//setup all adapters with categories
	public final void setupAdapters() {

		try {

			// This one helper is captured by all three row click listeners and used for every
			// later tap.
			DatabaseHelper	dbHelper = new DatabaseHelper(HideCatActivity.this);
			UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

			// The row layout follows the same TV, tablet or phone choice as onCreate; the last
			// argument passes the section name to the adapter.
			tvAdapter =
					HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)
					? new CategoryAdapter(HideCatActivity.this, R.layout.text_item24_tv, tvCategories, "live")
							:
							isTablet
							? new CategoryAdapter(HideCatActivity.this, R.layout.text_item24, tvCategories, "live")
								: new CategoryAdapter(HideCatActivity.this, R.layout.text_item24_mobile, tvCategories, "live");


			tvList.setAdapter(tvAdapter);
			// A row tap flips that row's box and writes the change to "catptable" at once, with a
			// toast that names the category.
			tvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					try {

						CheckBox checkBox = view.findViewById(R.id.cat_checkbox);
						// Unchecking a row stores its hidden key and also unchecks the section's
						// "all" box, since not every row is checked any more. Checking a row
						// removes the key but never re-checks the "all" box.
						if(checkBox.isChecked()) {
							Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
							checkBox.setChecked(false);
							tvCheckBox.setChecked(false);
							// Example: unticking "News" stores AppConfig.categoryKeyPrefix +
							// "News" in catptable; LiveCategoryTask builds its keys the same way,
							// so both paths agree.
							dbHelper.blockCategory(AppConfig.categoryKeyPrefix+checkBox.getText().toString(), "catptable");
						}
						else {
							Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
							checkBox.setChecked(true);
							dbHelper.unblockCategory(AppConfig.categoryKeyPrefix+checkBox.getText().toString(), "catptable");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			vodAdapter =
					HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)
					? new CategoryAdapter(HideCatActivity.this,R.layout.text_item24_tv ,vodCategories, "vod")
							:
							isTablet
							? new CategoryAdapter(HideCatActivity.this,R.layout.text_item24 ,vodCategories, "vod")
								:	new CategoryAdapter(HideCatActivity.this,R.layout.text_item24_mobile ,vodCategories, "vod");

			vodList.setAdapter(vodAdapter);
			// Same rules as the live list, against "movieptable"; unticking a row also unticks
			// vodCheckBox.
			vodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					try {

						CheckBox checkBox = view.findViewById(R.id.cat_checkbox);
						if(checkBox.isChecked()) {
							Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
							checkBox.setChecked(false);
							vodCheckBox.setChecked(false);
							dbHelper.blockCategory(AppConfig.categoryKeyPrefix+checkBox.getText().toString(), "movieptable");
						}
						else {
							Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
							checkBox.setChecked(true);
							dbHelper.unblockCategory(AppConfig.categoryKeyPrefix+checkBox.getText().toString(), "movieptable");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});


			seriesAdapter =
					HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)
					? new CategoryAdapter(HideCatActivity.this,R.layout.text_item24_tv ,seriesCategories, "series")
							:
							isTablet
							? new CategoryAdapter(HideCatActivity.this,R.layout.text_item24 ,seriesCategories, "series")
								: new CategoryAdapter(HideCatActivity.this,R.layout.text_item24_mobile ,seriesCategories, "series");

			seriesList.setAdapter(seriesAdapter);
			// Same rules against "seriesptable"; unticking a row also unticks seriesCheckBox.
			seriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					try {

						CheckBox checkBox = view.findViewById(R.id.cat_checkbox);
						if(checkBox.isChecked()) {
							Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
							checkBox.setChecked(false);
							seriesCheckBox.setChecked(false);
							dbHelper.blockCategory(AppConfig.categoryKeyPrefix+checkBox.getText().toString(), "seriesptable");
						}
						else {
							Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
							checkBox.setChecked(true);
							dbHelper.unblockCategory(AppConfig.categoryKeyPrefix+checkBox.getText().toString(), "seriesptable");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});


			// Shown only after all three adapters are set; an exception earlier in this method
			// leaves the sections invisible.
			tvCatLayout.setVisibility(View.VISIBLE);
			vodCatLayout.setVisibility(View.VISIBLE);
			seriesCatLayout.setVisibility(View.VISIBLE);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}


	//asynctask for live categories
	public class LiveCategoryTask extends AsyncTask<String, String, String> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The progress indicator stays up while the background thread rewrites the table.
			findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
		}

		@Override
		public String doInBackground(String... strings) {

			try {
				// Before setupAdapters has run, every database write is skipped.
				if(tvList==null || tvAdapter ==null)
					return "";

				DatabaseHelper	dbHelper = new DatabaseHelper(HideCatActivity.this);

				// Clears the table and then inserts each loaded name, so the table ends up holding
				// the current list. Example: ["News","Sports"] leaves two prefixed keys, and an
				// empty vector leaves the table empty.
				dbHelper.clearTable("catptable");

				if(tvCategories!=null)
					if(!tvCategories.isEmpty())
					{
						for(String item:tvCategories)
							dbHelper.blockCategory(AppConfig.categoryKeyPrefix+item,"catptable");
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		public void onPostExecute(String value) {

			try {

				// Runs on the main thread after the writes, redraws the rows and then hides the
				// indicator.
				tvAdapter.notifyDataSetChanged();

				findViewById(R.id.connecting_indicator).setVisibility(View.GONE);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	//asynctask for movie categories
	public class MovieCategoryTask extends AsyncTask<String, String, String> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
		}

		@Override
		public String doInBackground(String... strings) {

			try {
				// Movie version of the same rule: nothing is written before the movie adapter
				// exists.
				if(vodList==null || vodAdapter==null)
					return "";

				DatabaseHelper	dbHelper = new DatabaseHelper(HideCatActivity.this);

				// Clears and then stores every movie category, so that the whole movie section
				// becomes hidden.
				dbHelper.clearTable("movieptable");

				if(vodCategories!=null)
					if(!vodCategories.isEmpty())
					{
						for(String item:vodCategories)
							dbHelper.blockCategory(AppConfig.categoryKeyPrefix+item,"movieptable");
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		public void onPostExecute(String value) {

			try {

				// Redraws the movie rows and then hides the indicator.
				vodAdapter.notifyDataSetChanged();

				findViewById(R.id.connecting_indicator).setVisibility(View.GONE);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	//asynctask for series categories
	public class SeriesCategoryTask extends AsyncTask<String, String, String> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
		}

		@Override
		public String doInBackground(String... strings) {

			try {
				// Series version of the same rule: nothing is written before the series adapter
				// exists.
				if(seriesList==null || seriesAdapter==null)
					return "";

				DatabaseHelper	dbHelper = new DatabaseHelper(HideCatActivity.this);

				// Clears and then stores every series category, so that the whole series section
				// becomes hidden.
				dbHelper.clearTable("seriesptable");

				if(seriesCategories!=null)
					if(!seriesCategories.isEmpty())
					{
						for(String item:seriesCategories)
							dbHelper.blockCategory(AppConfig.categoryKeyPrefix+item,"seriesptable");
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		public void onPostExecute(String value) {

			try {

				// Redraws the series rows and then hides the indicator.
				seriesAdapter.notifyDataSetChanged();

				findViewById(R.id.connecting_indicator).setVisibility(View.GONE);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}




}

/*
 * Shows the app's home screen: a list of series read from the Realtime Database, shown only after
 * a GET request to a fixed host gets a response. onCreate calls initialize, which binds views,
 * builds listeners and registers database listeners, and then initializeLogic, which starts that
 * request, loads ads and styles the header. The request's response runs _app_detail_check and
 * _load_series; an error instead shows a tap-to-retry layout that repeats the request.
 * _app_detail_check compares the installed version code with the first App_detail record, bumps
 * shared counters and may show an update notice. _load_series fills series_master, appends an ad
 * row, sets Listview_mainAdapter and scrolls to the selection saved under the series_select
 * preference.
 */
package com.rendalia.infivid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

	private Timer _timer = new Timer();
	
	private String total_seasons = "";
	/**
	 * Saved selection index as a string, read from prefs in initializeLogic and sent as the
	 * "seriesid" extra when a row is opened.
	 */
	private String series_id = "";
	private HashMap<String, Object> map = new HashMap<>();
	private String test = "";
	private String series_name = "";
	/**
	 * Selection index plus one as a whole-number string, so a stored "0" becomes "1".
	 */
	private String seriesid_for_fb = "";
	private String your_vname = "";
	private String latest_vname = "";
	private double your_vcode = 0;
	private double latest_vcode = 0;
	private String clog = "";
	private double install_count = 0;
	private double update_count = 0;
	/**
	 * Becomes true only when the remote version code is higher than the installed one, and decides
	 * which "ver" extra AboutActivity receives.
	 */
	private boolean update_available = false;
	private String agent_string = "";
	private boolean first_ad_load = false;
	/**
	 * A single map reused as the trailing ad row; each _load_series puts the same keys again and
	 * appends this same object.
	 */
	private HashMap<String, Object> series_map_ad = new HashMap<>();
	
	private ArrayList<HashMap<String, Object>> series_seasons = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> appdetail = new ArrayList<>();
	/**
	 * Replaced by a new list on every load; the adapter and the click handler index into it by
	 * list position, and its last entry is the ad row.
	 */
	private ArrayList<HashMap<String, Object>> series_master = new ArrayList<>();
	
	/**
	 * One Intent object shared by the About and Seasons launches.
	 */
	private Intent i = new Intent();
	private Intent iupdate = new Intent();
	
	private FirebaseDatabase _firebase = FirebaseDatabase.getInstance();
	
	private LinearLayout layoutmain;
	private LinearLayout linear1;
	private LinearLayout layoutlist;
	private LinearLayout layoutabout;
	private LinearLayout layoutad;
	private ImageView imglogo;
	private TextView txtheadmain;
	private ProgressBar pgloading;
	private LinearLayout layoutinternet;
	private ListView listview_main;
	private TextView textview1;
	private TextView txtabout;
	private TextView txtupdate;
	
	private AlertDialog.Builder d;
	private RequestNetwork n;
	private SharedPreferences prefs;
	private TimerTask tscroll;
	private AdView fbb;
	private AdView fbb2;
	private InterstitialAd fbi;
	private NativeAd nativeAd;
	
	/**
	 * Both references are read once through single-value listeners and also carry child listeners
	 * that are attached in initialize and removed in onDestroy.
	 */
	private DatabaseReference app_details = _firebase.getReference("infivid/App_detail");
	private ChildEventListener _app_details_child_listener;
	private OnCompleteListener fcmm_onCompleteListener;
	private DatabaseReference fb_series = _firebase.getReference("infivid/series_master");
	private ChildEventListener _fb_series_child_listener;
	private RequestNetwork.RequestListener _n_request_listener;
	private InterstitialAdListener fbi_InterstitialAdListener;
	private AdListener fbb_AdListener;
	private AdListener fbb2_AdListener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// The layout must be inflated before initialize looks up views, and initializeLogic runs
		// last because it uses the views, prefs and listeners that initialize sets up.
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		layoutmain = findViewById(R.id.layoutmain);
		linear1 = findViewById(R.id.linear1);
		layoutlist = findViewById(R.id.layoutlist);
		layoutabout = findViewById(R.id.layoutabout);
		layoutad = findViewById(R.id.layoutad);
		imglogo = findViewById(R.id.imglogo);
		txtheadmain = findViewById(R.id.txtheadmain);
		pgloading = findViewById(R.id.pgloading);
		layoutinternet = findViewById(R.id.layoutinternet);
		listview_main = findViewById(R.id.listview_main);
		textview1 = findViewById(R.id.textview1);
		txtabout = findViewById(R.id.txtabout);
		txtupdate = findViewById(R.id.txtupdate);
		d = new AlertDialog.Builder(this);
		n = new RequestNetwork(this);
		// Private preference file holding series_select and last_installed_version.
		prefs = getSharedPreferences("infivid", Activity.MODE_PRIVATE);
		
		layoutabout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				i.setClass(getApplicationContext(), AboutActivity.class);
				// The "ver" extra is latest_vname when an update is known and an empty string
				// otherwise.
				if (update_available) {
					i.putExtra("ver", latest_vname);
					startActivity(i);
				}
				else {
					i.putExtra("ver", "");
					startActivity(i);
				}
			}
		});
		
		layoutinternet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// A retry repeats the same request with tag "b" and swaps the retry layout for the
				// progress bar until the listener answers.
				n.startRequestNetwork("GET", "http://www.google.com", "b", _n_request_listener);
				layoutinternet.setVisibility(View.GONE);
				pgloading.setVisibility(View.VISIBLE);
			}
		});
		
		listview_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
				((BaseAdapter)listview_main.getAdapter()).notifyDataSetChanged();
				// Rows whose "clickable" value is not "yes", including the appended ad row, only
				// show a message.
				if (series_master.get(_position).get("clickable").toString().equals("yes")) {
					// Saving the tapped position makes it the row marked by the play icon and the
					// row scrolled to on the next start; seasonid carries this position, while
					// seriesid carries series_id as read at startup.
					prefs.edit().putString("series_select", String.valueOf(_position)).commit();
					i.setAction(Intent.ACTION_VIEW);
					i.putExtra("seriesid", series_id);
					i.putExtra("seriesname", series_master.get(_position).get("name").toString());
					i.putExtra("seasonid", String.valueOf(_position));
					i.setClass(getApplicationContext(), SeasonsActivity.class);
					startActivity(i);
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "Season coming very soon.\nStay tuned.");
				}
			}
		});
		
		// Any response, whatever its tag or body, runs the version check and the series load.
		_n_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				_app_detail_check();
				pgloading.setVisibility(View.VISIBLE);
				layoutinternet.setVisibility(View.GONE);
				_load_series();
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// On failure the list stays hidden and the retry layout becomes the only way
				// forward.
				layoutinternet.setVisibility(View.VISIBLE);
				pgloading.setVisibility(View.GONE);
			}
		};
		
		_app_details_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
			}
			
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
			}
			
			@Override
			public void onChildMoved(DataSnapshot _param1, String _param2) {
				
			}
			
			@Override
			public void onChildRemoved(DataSnapshot _param1) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
			}
			
			@Override
			public void onCancelled(DatabaseError _param1) {
				final int _errorCode = _param1.getCode();
				final String _errorMessage = _param1.getMessage();
				
			}
		};
		// Attached for the activity's lifetime and detached in onDestroy.
		app_details.addChildEventListener(_app_details_child_listener);
		
		fcmm_onCompleteListener = new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(Task<InstanceIdResult> task) {
				final boolean _success = task.isSuccessful();
				final String _token = task.getResult().getToken();
				final String _err = task.getException() != null ? task.getException().getMessage() : null;
				
			}
		};
		
		_fb_series_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
			}
			
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
			}
			
			@Override
			public void onChildMoved(DataSnapshot _param1, String _param2) {
				
			}
			
			@Override
			public void onChildRemoved(DataSnapshot _param1) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
			}
			
			@Override
			public void onCancelled(DatabaseError _param1) {
				final int _errorCode = _param1.getCode();
				final String _errorMessage = _param1.getMessage();
				
			}
		};
		// Attached here and detached in onDestroy, like the App_detail listener.
		fb_series.addChildEventListener(_fb_series_child_listener);
		
		fbi_InterstitialAdListener = new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
			
			}
			@Override
			public void onInterstitialDismissed(Ad ad) {
			
			}
			@Override
			public void onError(Ad ad, AdError error) {
				if (error.getErrorMessage() != null) {
					final String _errorMessage = error.getErrorMessage();
				}
			}
			// The interstitial is shown as soon as it finishes loading, so the loadAd call in
			// _load_ads is enough to display it without any further call.
			@Override
			public void onAdLoaded(Ad ad) {
				fbi.show();
			}
			@Override
			public void onAdClicked(Ad ad) {
			
			}
			@Override
			public void onLoggingImpression(Ad ad) {
			
			}
		};
	}
	
	private void initializeLogic() {
		AudienceNetworkAds.initialize(this);
		// First probe uses tag "a"; neither tag is read by the response listener.
		n.startRequestNetwork("GET", "http://www.google.com", "a", _n_request_listener);
		layoutinternet.setVisibility(View.GONE);
		pgloading.setVisibility(View.VISIBLE);
		listview_main.setVisibility(View.GONE);
		layoutinternet.setVisibility(View.GONE);
		// On first launch no selection exists, so "0" is stored and row 0 becomes the default;
		// later code parses this value as a number.
		if (prefs.getString("series_select", "").equals("")) {
			prefs.edit().putString("series_select", "0").commit();
		}
		series_id = prefs.getString("series_select", "");
		// For example "2" parses to 2.0, plus one is 3.0, and the long cast yields "3" instead of
		// "3.0".
		seriesid_for_fb = String.valueOf((long)(Double.parseDouble(series_id) + 1));
		txtupdate.setVisibility(View.GONE);
		update_available = false;
		// _set_dynamic_design runs after this and sets the elevation to 10, so that value is the
		// one that stays.
		txtheadmain.setElevation(13);
		first_ad_load = true;
		_load_ads();
		_set_dynamic_design();
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Releases the interstitial made in _load_ads, which runs only from onCreate.
		fbi.destroy();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pending scroll and the child listeners would otherwise outlive this activity.
		if (tscroll != null) {
			tscroll.cancel();
		}
		app_details.removeEventListener(_app_details_child_listener);
		fb_series.removeEventListener(_fb_series_child_listener);
	}
	
	/**
	 * Reads the installed version, then fetches App_detail once and, in the callback, updates
	 * install or update counters and announces a newer version.
	 */
	public void _app_detail_check() {
		try {
			// Only the version name and code are used.
			PackageInfo pInfo = this.getPackageManager().getPackageInfo("com.rendalia.infivid", PackageManager.GET_ACTIVITIES);
			your_vname =  pInfo.versionName;
			your_vcode = pInfo.versionCode;
		} catch (Exception e) {
			
			// On failure only a toast appears and your_vname and your_vcode keep "" and 0, so any
			// remote code above 0 counts as newer.
			showMessage(e.toString());
		}
		app_details.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot _dataSnapshot) {
				// A fresh list on each call; every field below comes from the first child in the
				// snapshot's order.
				appdetail = new ArrayList<>();
				try {
					GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
					for (DataSnapshot _data : _dataSnapshot.getChildren()) {
						HashMap<String, Object> _map = _data.getValue(_ind);
						appdetail.add(_map);
					}
				}
				catch (Exception _e) {
					_e.printStackTrace();
				}
				latest_vname = appdetail.get(0).get("vname").toString();
				latest_vcode = Double.parseDouble(appdetail.get(0).get("vcode").toString());
				install_count = Double.parseDouble(appdetail.get(0).get("installcount").toString());
				update_count = Double.parseDouble(appdetail.get(0).get("updatecount").toString());
				clog = appdetail.get(0).get("changelog").toString();
				agent_string = appdetail.get(0).get("webagentstring").toString();
				// With no stored version this is a first install: the current code is stored and
				// the incremented total is written to App_detail/data/installcount, for example 41
				// becoming 42.
				if (prefs.getString("last_installed_version", "").equals("")) {
					prefs.edit().putString("last_installed_version", String.valueOf((long)(your_vcode))).commit();
					install_count++;
					app_details.child("data").child("installcount").setValue(install_count);
				}
				else {
					// Stored and current codes are compared as numbers; with "7" stored and 8
					// installed the update is counted, "8" is stored and a toast appears, while an
					// equal or lower code does nothing.
					if (your_vcode > Double.parseDouble(prefs.getString("last_installed_version", ""))) {
						prefs.edit().putString("last_installed_version", String.valueOf((long)(your_vcode))).commit();
						update_count++;
						app_details.child("data").child("updatecount").setValue(update_count);
						SketchwareUtil.showMessage(getApplicationContext(), "Congratulations! You have successfully updated to the latest version.");
					}
				}
				// With latest 9 and installed 8 the notice, notification and dialog appear; with 8
				// and 8 nothing happens and txtupdate stays hidden.
				if (latest_vcode > your_vcode) {
					txtupdate.setVisibility(View.VISIBLE);
					update_available = true;
					Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.app_icon);
					NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
					style.bigText("What's New?\n"+ clog);
					style.setSummaryText("Update available");
					NotificationCompat.Builder nb = new NotificationCompat.Builder(MainActivity.this) 
					.setSmallIcon(R.drawable.app_icon) 
					.setContentTitle("Latest Version "+ latest_vname.concat(" is available")) 
					 
					.setLargeIcon(icon) 
					
					.setStyle(style); 
					
					// Tapping the notification relaunches this activity with the intent it was
					// started with.
					PendingIntent intent = PendingIntent.getActivity(MainActivity.this, 0, getIntent(), 0); 
					nb.setContentIntent(intent); 
					
					NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
					// From Android O a notification needs a channel, so channel "2" is created and
					// set on the builder; older versions use sound, vibration and light defaults
					// instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { 
						int importance = NotificationManager.IMPORTANCE_HIGH; 
						NotificationChannel mChannel = new NotificationChannel("2", "channel2", importance); 
						// Configure the notification channel.
						mChannel.enableLights(true); 
						mChannel.setLightColor(Color.RED); 
						mChannel.setShowBadge(true); 
						mChannel.enableVibration(true); 
						nb.setChannelId("2"); 
						if(nManager != null){ 
							nManager.createNotificationChannel(mChannel); 
						} 
					} 
					else { 
						
						nb.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS); 
						
					} 
					if(nManager != null){ 
						// A fixed id of 2 means a later update notice replaces this one instead of
						// adding another.
						nManager.notify(2, nb.build()); 
					}
					d.setTitle("Update Available");
					d.setMessage("Latest Version : ".concat(latest_vname).concat("\n\nWhat's New?\n").concat(clog));
					// Update opens the store listing and then finishes every activity in the task.
					d.setPositiveButton("Update", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							iupdate.setAction(Intent.ACTION_VIEW);
							iupdate.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.rendalia.infivid"));
							startActivity(iupdate);
							finishAffinity();
						}
					});
					// When mandate_update is "yes" the Later button is replaced by Exit App, and
					// since the dialog cannot be cancelled the user can only update or leave.
					if (appdetail.get(0).get("mandate_update").toString().equals("yes")) {
						d.setNeutralButton("Exit App", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface _dialog, int _which) {
								finishAffinity();
							}
						});
					}
					else {
						d.setNegativeButton("Later", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface _dialog, int _which) {
								
							}
						});
					}
					d.setCancelable(false);
					d.setIcon(R.drawable.app_icon);
					d.create().show();
				}
			}
			@Override
			public void onCancelled(DatabaseError _databaseError) {
			}
		});
	}
	
	
	/**
	 * Smooth-scrolls to the saved index, so "3" scrolls to row 3; it touches the list, so it must
	 * run on the UI thread.
	 */
	public void _scroll_to_select() {
		listview_main.smoothScrollToPosition((int) Double.parseDouble(prefs.getString("series_select", "")));
	}
	
	
	/**
	 * Adds the banner to layoutad and starts the interstitial load; the interstitial listener then
	 * shows it once loaded.
	 */
	public void _load_ads() {
		AudienceNetworkAds.initialize(this);
		fbb = new AdView(this, "FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
		fbb.loadAd();
		layoutad.addView(fbb);
		fbi = new InterstitialAd(this, "FB_INTERSTITIAL_PLACEMENT_ID");
		fbi.loadAd();
		fbi.setAdListener(fbi_InterstitialAdListener);
	}
	
	
	public void _set_dynamic_design() {
		// Gradient runs top-right to bottom-left; radii come in pairs for top-left, top-right,
		// bottom-right and bottom-left, so only the two left corners are rounded.
		GradientDrawable main_core = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[] {Color.parseColor("#78C0EE"),Color.parseColor("#B9A2FF")});
		main_core.setCornerRadii(new float[]{360,360,0,0,0,0,360,360});
		main_core.setStroke(5, Color.parseColor("#4527a0"));
		txtheadmain.setElevation(10);
		txtheadmain.setBackground(main_core);
		
		// One animation object drives both the header and the logo, so they slide in together over
		// 400 ms.
		Animation l_anim = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_in_left);
		l_anim.setDuration(400);
		txtheadmain.startAnimation(l_anim);
		imglogo.startAnimation(l_anim);
	}
	
	
	/**
	 * Reads series_master once, builds the list with a trailing ad row, shows it and schedules the
	 * scroll to the saved selection.
	 */
	public void _load_series() {
		fb_series.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot _dataSnapshot) {
				series_master = new ArrayList<>();
				try {
					GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
					for (DataSnapshot _data : _dataSnapshot.getChildren()) {
						HashMap<String, Object> _map = _data.getValue(_ind);
						series_master.add(_map);
					}
				}
				catch (Exception _e) {
					_e.printStackTrace();
				}
				// Extra list row that shows an ad instead of a series
				series_map_ad.put("clickable", "no");
				series_map_ad.put("imgurl", "dummy");
				series_map_ad.put("name", "Advertisement");
				series_map_ad.put("season_count", "0");
				series_master.add(series_map_ad);
				pgloading.setVisibility(View.GONE);
				listview_main.setVisibility(View.VISIBLE);
				// The adapter wraps series_master, which its getView also reads directly.
				listview_main.setAdapter(new Listview_mainAdapter(series_master));
				// The timer thread cannot touch views, so after a 500 ms delay the scroll is
				// posted back to the UI thread.
				tscroll = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_scroll_to_select();
							}
						});
					}
				};
				_timer.schedule(tscroll, 500);
			}
			@Override
			public void onCancelled(DatabaseError _databaseError) {
			}
		});
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Bounds are inclusive: with 1 and 6, nextInt(6) yields 0 to 5 and adding 1 gives 1 to 6.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Only positions whose checked value is true are kept, so {2:true, 5:false} yields [2.0].
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts dp to pixels at the current density, so 8 at density 2.0 gives 16.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * getCount uses the list passed in, while getView reads series_master directly; both are the
	 * same list as set in _load_series.
	 */
	public class Listview_mainAdapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview_mainAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			// Recycled rows are reused and only missing ones are inflated, so every branch below
			// must set both containers' visibility.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.series_list, null);
			}
			
			final LinearLayout layoutmain_series = _view.findViewById(R.id.layoutmain_series);
			final LinearLayout layoutad_series_list = _view.findViewById(R.id.layoutad_series_list);
			final ImageView imgplay = _view.findViewById(R.id.imgplay);
			final LinearLayout layoutimgtext = _view.findViewById(R.id.layoutimgtext);
			final ImageView imgthumb = _view.findViewById(R.id.imgthumb);
			final TextView txtseriesname = _view.findViewById(R.id.txtseriesname);
			final TextView txttotalseasons = _view.findViewById(R.id.txttotalseasons);
			
			// Every bind starts a new slide-in, so rows animate again when scrolled back into
			// view.
			Animation l_ani = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_in_left);
			l_ani.setDuration(400);
			layoutmain_series.startAnimation(l_ani);
			// The play icon marks the row whose position matches the saved selection, so a saved
			// "3" marks position 3 only.
			if (prefs.getString("series_select", "").equals(String.valueOf(_position))) {
				imgplay.setVisibility(View.VISIBLE);
			}
			else {
				imgplay.setVisibility(View.GONE);
			}
			GradientDrawable sbdr = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {Color.parseColor("#a8cffe"),Color.parseColor("#cfb6FF")});
			// The radii round the top-left and bottom-right corners and leave the other two
			// square.
			sbdr.setCornerRadii(new float[]{92,92,0,0,92,92,0,0});
			sbdr.setStroke(2, Color.parseColor("#cfb6FF"));
			layoutmain_series.setElevation(8);
			layoutmain_series.setBackground(sbdr);
			txtseriesname.setText(series_master.get(_position).get("name").toString());
			txttotalseasons.setText(series_master.get(_position).get("season_count").toString());
			// The ad row's "dummy" image URL is also handed to Glide.
			Glide.with(getApplicationContext()).load(Uri.parse(series_master.get(_position).get("imgurl").toString())).into(imgthumb);
			// Any row named "Advertisement" is drawn as the ad row.
			if (series_master.get(_position).get("name").toString().equals("Advertisement")) {
				layoutad_series_list.setVisibility(View.VISIBLE);
				layoutmain_series.setVisibility(View.GONE);
				// One rectangle ad is made and loaded once, then moved into whichever row view
				// draws the ad row, so redraws add no more ad views.
				if (fbb2 == null) {
					fbb2 = new AdView(MainActivity.this, "FB_RECTANGLE_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);
					fbb2.loadAd();
				}
				if (fbb2.getParent() != null) {
					((ViewGroup) fbb2.getParent()).removeView(fbb2);
				}
				layoutad_series_list.addView(fbb2);
			}
			else {
				// A recycled view may have held the ad row, so the ad container is hidden again
				// here.
				layoutmain_series.setVisibility(View.VISIBLE);
				layoutad_series_list.setVisibility(View.GONE);
			}
			
			return _view;
		}
	}
}

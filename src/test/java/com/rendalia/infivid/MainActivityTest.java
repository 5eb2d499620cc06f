/*
 * Robolectric tests drive MainActivity through its launcher intent against the in-memory database
 * and a local HTTP server. The server answers the connection probe through the JVM proxy
 * properties. Before each test the server starts on a free port and the database holds vcode 1
 * with mandate_update "no"; after each test the server stops. Each test then idles the main looper
 * until the list or the retry panel shows. It checks views, the "infivid" preferences, the
 * counters under COUNTS, toasts, dialogs, notifications and started intents.
 */
package com.rendalia.infivid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.facebook.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	
	/**
	 * Path prefix of the install and update counters, read back after the app has written them.
	 */
	private static final String COUNTS = "infivid/App_detail/data/";
	
	private HttpServer server;
	
	@Before
	public void serveProbeAndData() throws Exception {
		// Port 0 picks a free port, and serve also points http.proxyHost and http.proxyPort at it,
		// so the app's probe reaches this server.
		server = AppRun.serve(0);
		AppRun.data(1, "no");
	}
	
	@After
	public void stopServer() {
		server.stop(0);
	}
	
	@Test
	public void startShowsProgressWhileProbeIsPending() throws Exception {
		// This socket listens but never accepts, so the probe stays pending and the screen stays
		// on the spinner. Closing it at the end of the try releases the port.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			AppRun.proxy(silent.getLocalPort());
			MainActivity activity = AppRun.launch().get();
			assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
			assertTrue(AppRun.shows(activity, R.id.pgloading));
			assertFalse(AppRun.shows(activity, R.id.listview_main));
			assertFalse(AppRun.shows(activity, R.id.layoutinternet));
			assertEquals("Infivid", text(activity.findViewById(R.id.txtheadmain)));
			assertTrue(activity.findViewById(R.id.txtheadmain).getBackground() instanceof GradientDrawable);
		}
	}
	
	@Test
	public void failedProbeShowsRetryAndTapLoadsOnceServed() throws Exception {
		// With the server stopped, the probe cannot connect and the retry panel shows. Restarting
		// on the same port means the proxy properties still match, so the tap's retry succeeds.
		server.stop(0);
		int port = server.getAddress().getPort();
		MainActivity activity = AppRun.launch().get();
		AppRun.waitFor(() -> AppRun.shows(activity, R.id.layoutinternet));
		assertFalse(AppRun.shows(activity, R.id.pgloading));
		server = AppRun.serve(port);
		activity.findViewById(R.id.layoutinternet).performClick();
		AppRun.waitFor(() -> AppRun.shows(activity, R.id.listview_main));
		// The adapter holds four rows: the three series plus one ad row.
		assertEquals(4, list(activity).getAdapter().getCount());
	}
	
	@Test
	public void countsFirstInstallThenOnlyHigherVersions() {
		MainActivity activity = AppRun.load();
		// The first launch stores vcode "1" as the last installed version and raises installcount
		// from 5 to 6.
		assertEquals("1", prefs().getString("last_installed_version", ""));
		assertEquals(6.0, AppRun.read(COUNTS + "installcount"));
		assertFalse(AppRun.shows(activity, R.id.txtupdate));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A second launch with the same stored version leaves both counters alone. updatecount is
		// still the Integer 3 from AppRun.data, while a counter the app rewrote reads back as a
		// Double.
		AppRun.load();
		assertEquals(6.0, AppRun.read(COUNTS + "installcount"));
		assertEquals(3, AppRun.read(COUNTS + "updatecount"));
		// Storing "0" makes vcode 1 count as higher, so updatecount goes from 3 to 4 and a toast
		// congratulates.
		prefs().edit().putString("last_installed_version", "0").commit();
		AppRun.load();
		assertEquals(4.0, AppRun.read(COUNTS + "updatecount"));
		assertEquals("Congratulations! You have successfully updated to the latest version.", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void newerVersionPostsNoticeLaterClosesUpdateOpensStore() {
		// vcode 2 is above the installed 1, so the update banner, notification id 2 on channel "2"
		// and a non-cancelable dialog all appear.
		AppRun.data(2, "no");
		MainActivity activity = AppRun.load();
		assertTrue(AppRun.shows(activity, R.id.txtupdate));
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		assertEquals("2", notification.getChannelId());
		assertEquals("Latest Version 2.0 is available", notification.extras.getString(Notification.EXTRA_TITLE));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update Available", shadowOf(dialog).getTitle());
		assertFalse(shadowOf(dialog).isCancelable());
		// Later only dismisses the dialog; the activity keeps running.
		click(dialog, AlertDialog.BUTTON_NEGATIVE, "Later");
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// A fresh launch shows the dialog again. Update opens the Play Store page for the package
		// and finishes the activity.
		MainActivity again = AppRun.load();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE, "Update");
		Intent store = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.rendalia.infivid", store.getDataString());
		assertTrue(again.isFinishing());
	}
	
	@Test
	public void mandatoryUpdateOffersExitAppInsteadOfLater() {
		// With mandate_update "yes" the negative button is hidden, and a neutral Exit App button
		// finishes the activity instead.
		AppRun.data(2, "yes");
		MainActivity activity = AppRun.load();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		click(dialog, AlertDialog.BUTTON_NEUTRAL, "Exit App");
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void seriesBecomeRowsInKeyOrderWithMarkerOnStoredSelection() {
		// series_select holds a row position, not a series key. Keys 1, 2 and 10 sort numerically,
		// so Gamma ("10") is row 2 and carries the play marker, not Beta (key "2").
		prefs().edit().putString("series_select", "2").commit();
		ListView list = list(AppRun.load());
		assertEquals(4, list.getAdapter().getCount());
		String[] names = {"Alpha", "Beta", "Gamma", "Advertisement"};
		// The ad row shows the name Advertisement and the season count "0".
		String[] seasons = {"2", "1", "4", "0"};
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], text(row.findViewById(R.id.txtseriesname)));
			assertEquals(seasons[i], text(row.findViewById(R.id.txttotalseasons)));
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.imgplay).getVisibility());
		}
	}
	
	@Test
	public void rowTapOpensSeasonsOnlyForClickableRows() {
		MainActivity activity = AppRun.load();
		// Position 1 is Beta, whose clickable is "no", so a toast appears and nothing starts.
		list(activity).performItemClick(null, 1, 1);
		assertEquals("Season coming very soon.\nStay tuned.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Position 2 is Gamma, which is clickable. The position is saved as series_select, and the
		// intent carries seriesid "0" and seasonid "2".
		list(activity).performItemClick(null, 2, 2);
		assertEquals("2", prefs().getString("series_select", ""));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("0", intent.getStringExtra("seriesid"));
		assertEquals("2", intent.getStringExtra("seasonid"));
		// SeasonsActivity built from that intent shows the series name it carries.
		SeasonsActivity seasons = Robolectric.buildActivity(SeasonsActivity.class, intent).setup().get();
		assertEquals("Gamma", text(seasons.findViewById(R.id.txtseriesname)));
	}
	
	@Test
	public void aboutShowsInstalledVersionAndAnnouncedOneOnlyWhenNewer() {
		// With vcode 1 the announced version is not newer, so About hides txtlatest and leaves it
		// empty. With vcode 2 it shows "2.0". The installed versionName is 1.0 in both runs.
		for (int vcode = 1; vcode <= 2; vcode++) {
			AppRun.data(vcode, "no");
			MainActivity activity = AppRun.load();
			activity.findViewById(R.id.layoutabout).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
			assertEquals("Version 1.0", text(about.findViewById(R.id.txtversion)));
			TextView latest = about.findViewById(R.id.txtlatest);
			assertEquals(vcode == 2, latest.getVisibility() == View.VISIBLE);
			assertEquals(vcode == 2 ? "Latest Version 2.0 is available" : "", text(latest));
		}
	}
	
	@Test
	public void adsFillBannerAndAdRowAndInterstitialIsShownThenDestroyed() {
		// The controller is kept so that the activity can be paused and stopped later.
		ActivityController<MainActivity> controller = AppRun.launch();
		MainActivity activity = controller.get();
		AppRun.waitFor(() -> AppRun.shows(activity, R.id.listview_main));
		assertTrue(((ViewGroup) activity.findViewById(R.id.layoutad)).getChildAt(0) instanceof AdView);
		// Position 3 is the ad row: its series layout is hidden and an AdView fills its ad slot.
		View row = list(activity).getAdapter().getView(3, null, list(activity));
		assertEquals(View.GONE, row.findViewById(R.id.layoutmain_series).getVisibility());
		assertTrue(((ViewGroup) row.findViewById(R.id.layoutad_series_list)).getChildAt(0) instanceof AdView);
		// Rebinding the same row view keeps exactly one AdView in the slot.
		list(activity).getAdapter().getView(3, row, list(activity));
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.layoutad_series_list)).getChildCount());
		// By the time the activity has stopped, the interstitial has been loaded, shown and
		// destroyed, in that order, as the AudienceNetwork log records.
		controller.pause().stop();
		List<String> log = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AudienceNetwork")) {
			log.add(item.msg);
		}
		assertEquals(Arrays.asList("loadAd FB_INTERSTITIAL_PLACEMENT_ID", "show FB_INTERSTITIAL_PLACEMENT_ID",
				"destroy FB_INTERSTITIAL_PLACEMENT_ID"), log);
	}
	
	@Test
	public void deprecatedHelpersRunAsWritten() {
		MainActivity activity = AppRun.load();
		activity.showMessage("Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		// With both bounds 1 the only result is 1, so both bounds are included.
		assertEquals(1, activity.getRandom(1, 1));
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		assertEquals(16 * metrics.density, activity.getDip(16), 0.001);
		assertEquals(metrics.widthPixels, activity.getDisplayWidthPixels());
		assertEquals(metrics.heightPixels, activity.getDisplayHeightPixels());
		View logo = activity.findViewById(R.id.imglogo);
		int[] location = new int[2];
		logo.getLocationInWindow(location);
		assertEquals(location[0], activity.getLocationX(logo));
		assertEquals(location[1], activity.getLocationY(logo));
		ListView list = list(activity);
		// Position 0 is checked and then unchecked, so only position 2 remains; the helper returns
		// positions as Doubles.
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setItemChecked(0, true);
		list.setItemChecked(0, false);
		list.setItemChecked(2, true);
		assertEquals(Arrays.asList(2.0), activity.getCheckedItemPositionsToArray(list));
	}
	
	private static void click(AlertDialog dialog, int button, String label) {
		assertEquals(label, text(dialog.getButton(button)));
		dialog.getButton(button).performClick();
		// Idling the main looper runs whatever the button click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private static ListView list(MainActivity activity) {
		return activity.findViewById(R.id.listview_main);
	}
	
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
	
	/**
	 * The preference file in which the app keeps last_installed_version and series_select.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("infivid", Context.MODE_PRIVATE);
	}
}

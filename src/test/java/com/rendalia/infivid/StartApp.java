/*
 * Launches MainActivity with a local server answering the probe and waits until either the series
 * list or the retry panel shows. It then prints the header and, each only when present, the retry
 * text, the update text, each row's name and season count, the latest dialog and toast, and every
 * notification title. It calls no AppRun.data, so it shows whatever the database holds at start,
 * which is the firebase.database.json file when that property is set.
 */
package com.rendalia.infivid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: opens the app as a user does, with the connection probe answered by a local server,
 * and prints what the screen shows. Run it with mvn -B test -Dtest=StartApp (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	
	@Test
	public void start() throws Exception {
		// Port 0 picks any free port, and this server is left running until the JVM exits.
		AppRun.serve(0);
		MainActivity activity = AppRun.launch().get();
		// Either outcome ends the wait; only the ten-second timeout in waitFor fails the run.
		AppRun.waitFor(() -> AppRun.shows(activity, R.id.listview_main) || AppRun.shows(activity, R.id.layoutinternet));
		System.out.println("Header: " + ((TextView) activity.findViewById(R.id.txtheadmain)).getText());
		if (AppRun.shows(activity, R.id.layoutinternet)) {
			System.out.println("Retry: " + ((TextView) activity.findViewById(R.id.textview1)).getText());
		}
		if (AppRun.shows(activity, R.id.txtupdate)) {
			System.out.println(((TextView) activity.findViewById(R.id.txtupdate)).getText());
		}
		if (AppRun.shows(activity, R.id.listview_main)) {
			ListView list = activity.findViewById(R.id.listview_main);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Each row is built fresh through the adapter, with no recycled view.
				View row = list.getAdapter().getView(i, null, list);
				System.out.println("Row " + i + ": " + ((TextView) row.findViewById(R.id.txtseriesname)).getText()
						+ " | " + ((TextView) row.findViewById(R.id.txttotalseasons)).getText());
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		}
	}
}

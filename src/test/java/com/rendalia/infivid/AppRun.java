package com.rendalia.infivid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** What the host does for the app in the start and the tests: the probe's server, the data, the launch. */
class AppRun {

	/**
	 * Answers every request that the JVM's proxy settings send to it: 200 "ok" for a path, the
	 * server's own 404 for the probe's empty path. Either is an answer, so the probe succeeds.
	 */
	static HttpServer serve(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		proxy(server.getAddress().getPort());
		return server;
	}
	
	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}
	
	/** Opens MainActivity the way the launcher does. */
	static ActivityController<MainActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}
	
	/** Launches MainActivity and runs the main looper until the series list shows. */
	static MainActivity load() {
		MainActivity activity = launch().get();
		waitFor(() -> shows(activity, R.id.listview_main));
		return activity;
	}
	
	static boolean shows(MainActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
	
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
	
	/** Sets the database: app details with this vcode and mandate_update, and three series. */
	static void data(int vcode, String mandate) {
		HashMap<String, Object> detail = map("vname", "2.0", "vcode", vcode, "installcount", 5, "updatecount", 3,
				"changelog", "Fixes", "webagentstring", "agent", "mandate_update", mandate);
		HashMap<String, Object> series = map(
				"1", map("name", "Alpha", "season_count", "2", "imgurl", "http://img.test/1.png", "clickable", "yes"),
				"2", map("name", "Beta", "season_count", "1", "imgurl", "http://img.test/2.png", "clickable", "no"),
				"10", map("name", "Gamma", "season_count", "4", "imgurl", "http://img.test/10.png", "clickable", "yes"));
		FirebaseDatabase.getInstance().getReference("infivid").setValue(map("App_detail", map("data", detail), "series_master", series));
	}
	
	static Object read(String path) {
		final Object[] value = {null};
		FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				value[0] = snapshot.getValue(new GenericTypeIndicator<Object>() {});
			}
			
			@Override
			public void onCancelled(DatabaseError error) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return value[0];
	}
	
	static HashMap<String, Object> map(Object... keysAndValues) {
		HashMap<String, Object> map = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}

/*
 * Holds app-wide helpers built on the Application object. onCreate stores this object in the
 * static instance field, so the static helpers can reach shared preferences and system services
 * without being passed a Context. Because hideKeyboard, savePreference and getPreference all read
 * instance, they only work once onCreate has run. One Volley RequestQueue is created on first use
 * and then reused for every request. A window helper for full-screen activities and a connectivity
 * check make up the rest.
 */
package com.app.carinquiry.generalclass;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import unnamed.pf;
import unnamed.qp;

public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();

	public RequestQueue requestQueue;
	/**
	 * Null until onCreate assigns it; the static helpers below dereference it without a check.
	 */
	public static AppController instance;

	public static void hideActionBar(Activity activity) {
		try {
			((View) activity.findViewById(android.R.id.title).getParent()).setVisibility(View.GONE);
		} catch (Exception e) {
			// the title view is not present on every window
		}
		// Full-screen flags are applied whether or not the title bar was found and hidden above.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	public static synchronized AppController getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		qp.a(this, new pf());
		// Set after super.onCreate; the cast holds because an application's context is its own
		// Application object.
		instance = (AppController) getApplicationContext();
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so every queued request carries some tag.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public RequestQueue getRequestQueue() {
		// Built on the first call only; later calls return the same started queue.
		if (requestQueue == null) {
			Context context = getApplicationContext();
			int apiLevel = Build.VERSION.SDK_INT;
			BasicNetwork network = new BasicNetwork(new HurlStack());
			// Cached responses live in a "volley" folder under the app cache directory, which the
			// system may clear.
			File cache = new File(context.getCacheDir(), "volley");
			RequestQueue queue = new RequestQueue(new DiskBasedCache(cache), network);

			// stop dispatchers that may already be running, then start the cache dispatcher and the network dispatchers
			queue.start();
			// The field is assigned only after start(), so a queue stored here is always running.
			requestQueue = queue;
		}

		return requestQueue;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// All four checks must pass, so a network that is still connecting is reported as
		// unavailable.
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting() && cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public static void savePreference(String key, String value) {
		SharedPreferences preferences = instance.getSharedPreferences("pref_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit() writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}

	public static String getPreference(String key) {
		SharedPreferences preferences = instance.getSharedPreferences("pref_data", Context.MODE_PRIVATE);
		// A missing key returns "", so callers cannot tell an absent value from a stored empty
		// string.
		return preferences.getString(key, "");
	}

	public static void hideKeyboard(View view) {
		InputMethodManager inputManager = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}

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

import unnamed.ad;
import unnamed.gd;
import unnamed.kd;
import unnamed.ld;
import unnamed.pf;
import unnamed.qp;
import unnamed.td;
import unnamed.vd;
import unnamed.yd;

public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();

	public ld requestQueue;
	public static AppController instance;

	public static void hideActionBar(Activity activity) {
		try {
			((View) activity.findViewById(android.R.id.title).getParent()).setVisibility(View.GONE);
		} catch (Exception e) {
			// the title view is not present on every window
		}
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
		instance = (AppController) getApplicationContext();
	}

	public <T> void addToRequestQueue(kd<T> req, String tag) {
		req.b(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().a(req);
	}

	public ld getRequestQueue() {
		if (requestQueue == null) {
			Context context = getApplicationContext();
			int apiLevel = Build.VERSION.SDK_INT;
			td network = new td(new yd());
			File cache = new File(context.getCacheDir(), "volley");
			ld queue = new ld(new vd(cache), network);

			// stop dispatchers that may already be running
			ad cacheDispatcher = queue.i;
			if (cacheDispatcher != null) {
				cacheDispatcher.b();
			}
			for (gd dispatcher : queue.h) {
				if (dispatcher != null) {
					dispatcher.f = true;
					dispatcher.interrupt();
				}
			}

			// start the cache dispatcher and one thread per network dispatcher slot
			queue.i = new ad(queue.c, queue.d, queue.e, queue.g);
			queue.i.start();
			for (int i = 0; i < queue.h.length; i++) {
				gd dispatcher = new gd(queue.d, queue.f, queue.e, queue.g);
				queue.h[i] = dispatcher;
				dispatcher.start();
			}
			requestQueue = queue;
		}

		return requestQueue;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting() && cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public static void savePreference(String key, String value) {
		SharedPreferences preferences = instance.getSharedPreferences("pref_data", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getPreference(String key) {
		SharedPreferences preferences = instance.getSharedPreferences("pref_data", 0);
		return preferences.getString(key, "");
	}

	public static void hideKeyboard(View view) {
		InputMethodManager inputManager = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}

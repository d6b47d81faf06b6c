/*
 * Shows an animated splash screen and, about three seconds later, opens first_screen_activity and
 * finishes. A Timer fires on its own thread and posts a runnable to a Handler created on the UI
 * thread. The runnable cancels the timer first, so later ticks stop, and then navigates. onDestroy
 * also cancels the timer, so leaving the splash early opens nothing.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.app.carinquiry.generalclass.AnimatedGifImageView;

import java.util.Timer;
import java.util.TimerTask;

public class splash_screen extends Activity 
{
	public AnimatedGifImageView progressImage;
	public Timer timer;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.spalshscreent_activity);
		progressImage=(AnimatedGifImageView)findViewById(R.id.prograssimage);
		progressImage.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);
		// Created in onCreate, so it is bound to the main thread, and the runnable can start
		// activities there.
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			public void run() {
				// Cancelled before navigating, so the next tick, 3000 ms later, does not open the
				// screen again.
				timer.cancel();
				Intent intent = new Intent(splash_screen.this, first_screen_activity.class);
				startActivity(intent);
				overridePendingTransition(R.animator.rightin,R.animator.rightout);
				finish();
			}
		};
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler.post(runnable);
			}
		}, 3000, 3000);
	}
	@Override
	public void onDestroy()
	{
		// A splash left before the first tick opens no further screen.
		timer.cancel();
		super.onDestroy();
	}
}

/*
 * Shows a splash progress bar moved by a background thread, which gets each new value from
 * getProgress and posts it to the UI through a handler. After 100 it pauses for a second and opens
 * SocialLoginActivity.
 */
package com.jalsatec.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.jalsatec.app.R;

public class SecondSplashActivity extends Activity {

	private ProgressBar mProgressBar = null;

	/**
	 * This is written on the background thread and read by runnables posted to the UI thread.
	 */
	private int mProgressBarStatus = 0;
	/**
	 * This persists between getProgress calls, so each call resumes counting where the last one
	 * stopped.
	 */
	private long mProgress = 0;

	/**
	 * The handler is created while the activity is constructed on the main thread, so runnables
	 * posted to it update the bar on that thread.
	 */
	private Handler progressBarbHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_second_splash);

		initViews();
	}

	private void initViews() {
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		updateProgressBar();
	}

	private void updateProgressBar() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The values arrive as 10, 20, 30, 40, 50, 70, 80 and 100. Each of these eight
				// steps sleeps 500 ms, so the bar fills in about 4 seconds, plus the final
				// 1-second pause.
				while (mProgressBarStatus < 100) {
					mProgressBarStatus = getProgress();

					// Pause half a second between steps
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Update the progress bar
					progressBarbHandler.post(new Runnable() {

						@Override
						public void run() {
							mProgressBar.setProgress(mProgressBarStatus);
						}
					});
				}

				if (mProgressBarStatus >= 100) {

					// sleep 1 seconds, so that you can see the 100%
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Start the login screen and close this one, unless the splash was left meanwhile.
				if (isFinishing() || isDestroyed())
					return;
				Intent intent = new Intent(SecondSplashActivity.this,
						SocialLoginActivity.class);
				startActivity(intent);

				SecondSplashActivity.this.finish();
			}
		}).start();
	}

	public int getProgress() {
		// For example, the count reaching 100000 returns 10. 600000 is not a milestone, so 60 is
		// skipped. After 800000 the loop runs past 1000000 and returns 100, and later calls return
		// 100 at once.
		while (mProgress <= 1000000) {
			mProgress++;

			if (mProgress == 100000) {
				return 10;
			} else if (mProgress == 200000) {
				return 20;
			} else if (mProgress == 300000) {
				return 30;
			} else if (mProgress == 400000) {
				return 40;
			} else if (mProgress == 500000) {
				return 50;
			} else if (mProgress == 700000) {
				return 70;
			} else if (mProgress == 800000) {
				return 80;
			}
		}

		return 100;
	}
}

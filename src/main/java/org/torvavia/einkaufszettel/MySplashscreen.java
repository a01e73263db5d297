/*
 * Shows the splash layout, then a background thread waits about 200 ms in 100 ms sleeps and opens
 * the einkaufszettel activity, finishing this one so it leaves the back stack.
 */
package org.torvavia.einkaufszettel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MySplashscreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		startWelcomeThread();
	}

	private void startWelcomeThread() {
		Thread welcomeThread = new Thread() {
			int wait = 0;

			@Override
			public void run() {
				try {
					super.run();
					/**
					 * use while to get the correct duration
					 */
					while (wait < 200) {
						sleep(100);
						wait += 100;
					}
				} catch (Exception e) {
					System.out.println("splashscreen-exception..." + e);
				} finally {
					/**
					 * called when welcomeThread is finished
					 */
					Intent intent = new Intent(MySplashscreen.this,
							einkaufszettel.class);
					// This sits in finally so the next screen opens even when sleep throws.
					startActivity(intent);
					finish();
				}
			}
		};
		welcomeThread.start();
	}
}

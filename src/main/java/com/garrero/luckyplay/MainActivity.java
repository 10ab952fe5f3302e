/*
 * Starts the splash activity, then loads the Cordova page, and turns two events into local
 * broadcasts: Cordova's page-finished message, which hides the splash, and the data link of the
 * launch intent or any later intent, which goes to the DeepLink plugin.
 */
package com.garrero.luckyplay;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.cordova.CordovaActivity;

/**
 * Starts the Cordova page with the splash screen over it, hides the splash once the page has
 * finished loading and hands deep links to the DeepLink plugin.
 */
public class MainActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started before loadUrl, so the splash activity is already up while the page loads; it
		// stays until onMessage sends the hide broadcast.
		startActivity(new Intent(this, SplashScreen.class));
		// Set by <content src="index.html" /> in config.xml
		loadUrl(launchUrl);
		// After loadUrl, which creates the onload DeepLink plugin that listens for the link
		sendDeepLink(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A link that arrives while the activity is already running takes the same route as a
		// launch link.
		sendDeepLink(intent);
	}

	@Override
	public Object onMessage(String id, Object data) {
		if ("onPageFinished".equals(id)) {
			broadcast(new Intent(SharedSettings.EVENT_HIDE_SPLASH_SCREEN));
		}
		// Still passes every message, onPageFinished included, to Cordova's own handling.
		return super.onMessage(id, data);
	}

	private void sendDeepLink(Intent intent) {
		// Null for intents without data, such as a plain launcher start, so nothing is broadcast
		// then.
		String deepLink = intent.getDataString();
		if (deepLink != null) {
			broadcast(new Intent(SharedSettings.EVENT_DEEP_LINK_RECEIVED).putExtra("deepLink", deepLink));
		}
	}

	private void broadcast(Intent intent) {
		// Delivery is queued on the main looper, which is why the tests idle it before checking
		// effects.
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}
}

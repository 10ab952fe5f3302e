/*
 * Test helper that starts MainActivity and plays the JS side of Cordova's prompt bridge. The
 * constructor fetches the bridge secret, exec sends a call through the chrome client's onJsPrompt,
 * and result looks for the reply, first in that prompt's answer and then in JavaScript evaluated
 * later. A callback id has to come from exec before result can be asked for it.
 */
package com.garrero.luckyplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app from an intent and acts as its page's JS on Cordova's bridge: prompts through the
 * WebView's chrome client, and reads what Cordova sends back to JS.
 */
class Bridge {
	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	final WebView webView;
	private final String secret;
	/**
	 * Empty until the first exec, so result goes straight to polling.
	 */
	private String lastAnswer = "";
	private int calls;

	Bridge(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		webView = activity.findViewById(100);
		// The eval bridge mode, as cordova.js sets it once the page has loaded
		secret = prompt("", "gap_init:3");
	}

	private String prompt(String message, String defaultValue) {
		JsPromptResult result = new JsPromptResult(r -> { });
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, defaultValue, result);
		return result.getStringResult();
	}

	/** Calls service.action with the JSON args as cordova.exec does; returns the callback id. */
	String exec(String service, String action, String args) {
		// Ids are the service name plus a running count, for example "DeepLink1" and then
		// "DeepLink2", so every call gets its own id.
		String callbackId = service + ++calls;
		// The default value carries the array [secret, service, action, callbackId] and the
		// message carries the args; a reply sent during the call comes back as the prompt's string
		// result.
		lastAnswer = prompt(args, "gap:" + new JSONArray().put(Integer.parseInt(secret)).put(service).put(action).put(callbackId));
		return callbackId;
	}

	/** The last message for the callback: the prompt's answer, or a later one evaluated in the WebView. */
	String result(String callbackId) throws InterruptedException {
		// The spaces around the id stop "DeepLink1" from matching inside "DeepLink12".
		if (lastAnswer.contains(" " + callbackId + " ")) {
			return lastAnswer;
		}
		String marker = "'" + callbackId + "'";
		String js = "";
		// Up to 500 tries with 20 ms sleeps, about ten seconds in all, idling the main looper each
		// time so that queued posts run and slower replies can arrive.
		for (int i = 0; i < 500 && !js.contains(marker); i++) {
			if (i > 0) {
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
			js = String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
		}
		// Returns an empty string when no reply arrived, so callers' contains checks fail instead
		// of throwing.
		return js.contains(marker) ? js : "";
	}
}

/*
 * Calls each of the app's Cordova plugins through Bridge, as the page's JS would, and checks the
 * reply. The tests cover a deep link that arrives before or after setupCallback, a keyboard
 * modelled as a shrinking display, orientation changes, and the target check. Every test starts a
 * fresh activity and waits for its reply through Bridge.result.
 */
package com.garrero.luckyplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

/** Jobs 3 to 6: the page's JS calls the plugins through Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
public class PluginBridgeTest {

	private static Intent deepLink(String path) {
		// Builds the link with the app's own uri_scheme string and checks that the manifest routes
		// it to MainActivity, so the tests follow the same path a real link takes.
		String link = RuntimeEnvironment.getApplication().getString(R.string.uri_scheme) + "://" + path;
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		assertEquals(MainActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		return view;
	}

	private static String deepLinkJson(Intent view) throws Exception {
		// Built with JSONObject so that its quoting matches the JSON text that the reply is
		// searched for.
		return new JSONObject().put("deepLink", view.getDataString()).toString();
	}

	@Test
	public void deepLinkReachesJsWhetherItCameBeforeOrAfterSetupCallback() throws Exception {
		Intent first = deepLink("table/7");
		Bridge started = new Bridge(first);
		// Idling delivers the launch link's broadcast before setupCallback is called, so the
		// plugin has to keep the link and send it once JS registers.
		shadowOf(Looper.getMainLooper()).idle();
		String callbackId = started.exec("DeepLink", "setupCallback", "[]");
		assertTrue(started.result(callbackId).contains(deepLinkJson(first)));

		Bridge running = new Bridge(AppStartTest.launcher());
		callbackId = running.exec("DeepLink", "setupCallback", "[]");
		Intent later = deepLink("bonus/3");
		// Goes through MainActivity.onNewIntent, the second route into sendDeepLink.
		running.controller.newIntent(later);
		assertTrue(running.result(callbackId).contains(deepLinkJson(later)));
	}

	@Test
	public void keyboardShrinksTheWebViewAndRestoresIt() throws Exception {
		Bridge app = new Bridge(AppStartTest.launcher());
		String callbackId = app.exec("AndroidKeyboardWorkaround", "setupCallback", "[]");
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		int fullHeight = app.webView.getRootView().getHeight();

		// Halving the display height means the next layout sees a smaller visible area. The plugin
		// reports that it is about to shrink and sets the WebView height to the smaller value.
		display.setHeight(fullHeight / 2);
		app.webView.requestLayout();
		assertTrue(app.result(callbackId).contains("aboutToShrinkView"));
		assertEquals(fullHeight / 2, app.webView.getLayoutParams().height);

		display.setHeight(fullHeight);
		app.webView.requestLayout();
		assertTrue(app.result(callbackId).contains("aboutToRestoreView"));
		assertEquals(fullHeight, app.webView.getLayoutParams().height);
	}

	@Test
	public void rotationReportsTheOrientationAndRefillsTheParent() throws Exception {
		Bridge app = new Bridge(AppStartTest.launcher());
		String callbackId = app.exec("OrientationPlugin", "setupCallback", "[]");
		// A fixed height is set first, so the check below shows that the rotation handler put
		// MATCH_PARENT back.
		app.webView.getLayoutParams().height = 100;

		// Changing the qualifiers and then calling configurationChange simulates turning the
		// device; the plugin reports landscape as "90" and portrait as "0".
		RuntimeEnvironment.setQualifiers("+land");
		app.controller.configurationChange();
		assertTrue(app.result(callbackId).contains("{\"orientation\":\"90\"}"));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, app.webView.getLayoutParams().height);

		RuntimeEnvironment.setQualifiers("+port");
		app.controller.configurationChange();
		assertTrue(app.result(callbackId).contains("{\"orientation\":\"0\"}"));
	}

	@Test
	public void targetCheckAnswersFacebookIdAndBundle() throws Exception {
		Bridge app = new Bridge(AppStartTest.launcher());
		String callbackId = app.exec("TargetVerificator", "verifyProjectTarget", "[]");
		// The expected answer pairs the fb_app_id string resource with the package name.
		JSONObject expected = new JSONObject().put("facebookAppID", app.activity.getString(R.string.fb_app_id))
				.put("bundleIdentifier", "com.garrero.luckyplay");
		assertTrue(app.result(callbackId).contains(expected.toString()));
	}
}

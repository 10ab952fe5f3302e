/*
 * Robolectric tests of app start-up, both driving the app through Bridge. The first checks that
 * the launcher intent opens MainActivity, that its Cordova WebView registers exactly the package's
 * own plugins, and that it loads index.html. The second checks that the splash activity started by
 * MainActivity stays open after the page starts loading and closes with a fade once the page has
 * finished.
 */
package com.garrero.luckyplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	static Intent launcher() {
		// Resolves the manifest's launcher activity for the package; PluginBridgeTest reuses it
		// for plain starts that carry no link.
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garrero.luckyplay");
	}

	@Test
	public void launcherStartsCordovaWithThePluginsOfConfigXml() {
		Intent launcher = launcher();
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		Bridge app = new Bridge(launcher);

		// The manifest must name the package's Application subclass, which Robolectric then
		// instantiates.
		assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
		Map<String, String> plugins = new TreeMap<>();
		for (PluginEntry entry : ((SystemWebView) app.webView).getCordovaWebView().getPluginManager().getPluginEntries()) {
			// Only this package's plugins are kept, so Cordova's built-in entries don't affect the
			// comparison; the TreeMap sorts by service name, which gives the expected string a
			// fixed order.
			if (entry.pluginClass.startsWith("com.garrero.luckyplay.")) {
				plugins.put(entry.service, entry.pluginClass);
			}
		}
		assertEquals("{AndroidKeyboardWorkaround=com.garrero.luckyplay.AndroidKeyboardWorkaround, "
				+ "DeepLink=com.garrero.luckyplay.DeepLink, DownloadManagerPlugin=com.garrero.luckyplay.DownloadManagerPlugin, "
				+ "OrientationPlugin=com.garrero.luckyplay.OrientationPlugin, TargetVerificator=com.garrero.luckyplay.TargetVerificator}",
				plugins.toString());
		assertTrue(app.webView.getUrl(), app.webView.getUrl().endsWith("/index.html"));
	}

	@Test
	public void splashShowsUntilThePageHasFinishedLoading() {
		Bridge app = new Bridge(launcher());
		// Robolectric records the startActivity call from onCreate instead of running it, so the
		// test builds the splash activity from the recorded intent.
		Intent started = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), started.getComponent().getClassName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, started).setup().get();
		ViewGroup content = splash.findViewById(android.R.id.content);
		assertEquals(splash.getColor(R.color.cdv_splashscreen_background),
				((ColorDrawable) content.getChildAt(0).getBackground()).getColor());

		// Robolectric's WebView loads nothing, so the test calls the client's page callbacks
		// itself; onPageFinished reaches MainActivity.onMessage, whose broadcast arrives only once
		// the looper is idled.
		WebViewClient client = shadowOf(app.webView).getWebViewClient();
		client.onPageStarted(app.webView, app.webView.getUrl(), null);
		shadowOf(Looper.getMainLooper()).idle();
		// onPageStarted alone must leave the splash open.
		assertTrue(!splash.isFinishing());
		client.onPageFinished(app.webView, app.webView.getUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertEquals(android.R.anim.fade_out, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
	}
}

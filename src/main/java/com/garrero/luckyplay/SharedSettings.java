/*
 * Holds the local broadcast action names that the plugins and the splash screen share. Also looks
 * up an app string resource by its name.
 */
package com.garrero.luckyplay;

import android.content.Context;
import android.content.res.Resources;

public class SharedSettings {
  public static final String EVENT_HIDE_SPLASH_SCREEN = "eventHideSplashScreen";
  public static final String EVENT_DEEP_LINK_RECEIVED = "eventDeepLinkReceived";

  public static String getValueFromXml(final String key, Context _ctx) {
    Resources res = _ctx.getResources();
    // Looks the name up among the app's own string resources. The identifier 0 means no match.
    int resId = res.getIdentifier(key, "string", _ctx.getApplicationInfo().packageName);
    if (resId == 0) {
      // Throws instead of returning null, so callers must expect an IllegalArgumentException when
      // the key is missing.
      throw new IllegalArgumentException("No resource string found with key " + key);
    } else {
      return _ctx.getString(resId);
    }
  }

}

/*
 * Reads the swrve_app_id string resource at startup and parses it as an integer, ignoring
 * non-numeric values.
 */
package com.garrero.luckyplay;

public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			Integer.parseInt(SharedSettings.getValueFromXml("swrve_app_id", getApplicationContext()));
		} catch (NumberFormatException ex) {
			// app ID is not an integer
		}
		
	}
}

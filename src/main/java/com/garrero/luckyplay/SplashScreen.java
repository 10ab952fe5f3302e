/*
 * Shows a portrait, fullscreen splash layout until a local EVENT_HIDE_SPLASH_SCREEN broadcast
 * arrives, then finishes with a fade. The receiver is registered in onCreate. It is unregistered
 * either when the event arrives or in onDestroy when the activity closes first.
 */
package com.garrero.luckyplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Works only while its receiver is registered, so the hide event must be sent after onCreate to
 * close the screen.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);

        // Wait for the broadcast that hides the splash screen
        this.listenToEvent();

    }

    @Override
    protected void onDestroy() {
        // Left before the hide event, for example with back: stop listening.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private void listenToEvent(){
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(SharedSettings.EVENT_HIDE_SPLASH_SCREEN));
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first stops a second hide event from running finish again.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // This setFlags replaces the NO_ANIMATION flag set on the line before, since setFlags
            // overwrites rather than adds.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            // Called right after finish, so the fade applies to this activity's exit.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        }
    };

}

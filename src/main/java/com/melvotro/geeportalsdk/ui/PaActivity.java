/*
 * Shows the activity_pa layout and sets GeePortal's PA status to 1 while the screen is in the
 * foreground and back to 0 when it leaves. It finishes itself when ACTION_STOP is broadcast
 * locally.
 */
package com.melvotro.geeportalsdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.melvotro.geeportalsdk.R;
import com.melvotro.geeportalsdk.domain.GeePortal;

/**
 * The passenger-announcement screen that WebSocketMonitor starts on "enable" and stops on
 * "disable".
 */
public class PaActivity extends Activity {
    /**
     * The receiver is registered with LocalBroadcastManager, so only an in-process local broadcast
     * of this action reaches it, not a system-wide one.
     */
    public static final String ACTION_STOP = "com.melvotro.geeportalsdk.ui.PaActivity.action.STOP";

    private final BroadcastReceiver _stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa);
        // Registered here rather than in onResume, so a stop broadcast still finishes the screen
        // while it is paused behind another one.
        LocalBroadcastManager.getInstance(this).registerReceiver(_stopReceiver, new IntentFilter(ACTION_STOP));
    }

    @Override
    protected void onResume() {
        super.onResume();
        GeePortal.getInstance().setPaStatus(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GeePortal.getInstance().setPaStatus(0);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the manager keeps no reference to the destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_stopReceiver);
        super.onDestroy();
    }
}

/*
 * Stand-in (stubs/) for the modular Widevine player that VideoIntentProducer.forWvModular starts.
 * A video renderer is not rebuilt: this screen shows what it would play, keeps a playback position
 * (the saved one plus the time it has been shown), answers VideoPlayerMonitor's state requests,
 * reports a pause, and on back returns the position for LauncherActivity to relay.
 */
package com.example.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.melvotro.geeportalsdk.domain.GeePortal;

public class PlayerActivity extends Activity {
    private String _contentId;
    private long _position;
    private long _shownSince = -1;

    private final BroadcastReceiver _commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("requestStateUpdate".equals(intent.getStringExtra("command"))) {
                sendState("requestStateUpdate");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        _contentId = intent.getStringExtra("content_id");
        _position = intent.getLongExtra("playerPositionSaved", 0);
        TextView view = new TextView(this);
        view.setText(String.format("Playing %s from %d ms (licence: %s)",
                intent.getDataString(), _position, intent.getStringExtra("drm_license_url")));
        setContentView(view);
        LocalBroadcastManager.getInstance(this).registerReceiver(_commandReceiver, new IntentFilter("melvotro-modularplayer"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        _shownSince = SystemClock.elapsedRealtime();
        GeePortal.getInstance().setMovieStatus(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        _position = position();
        _shownSince = -1;
        sendState("playerPaused");
        GeePortal.getInstance().setMovieStatus(0);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_commandReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("content_id", _contentId);
        result.putExtra("PlayerPosition", position());
        result.putExtra("playbackExceptionType", "");
        result.putExtra("playbackErrorMessage", "");
        setResult(RESULT_OK, result);
        finish();
    }

    private long position() {
        return _shownSince < 0 ? _position : _position + SystemClock.elapsedRealtime() - _shownSince;
    }

    private void sendState(String command) {
        Intent state = new Intent("GeeModularPlayerServiceReceiver");
        state.putExtra("command", command);
        state.putExtra("content_id", _contentId);
        state.putExtra("playbackPosition", position());
        LocalBroadcastManager.getInstance(this).sendBroadcast(state);
    }
}

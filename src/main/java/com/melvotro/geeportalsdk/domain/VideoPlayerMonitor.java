/*
 * Keeps the saved playback position in step with the modular player. start asks the player for its
 * state every 10 seconds over local broadcasts. For each state reply or pause notice, it passes
 * the content id and position to VideoPositionUpdateUseCase.
 */
package com.melvotro.geeportalsdk.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.melvotro.geeportalsdk.usecase.VideoPositionUpdateUseCase;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class VideoPlayerMonitor {

    private final Context _context;
    private final VideoPositionUpdateUseCase _videoPositionUpdateUseCase;

    @Inject
    public VideoPlayerMonitor(Context context, VideoPositionUpdateUseCase videoPositionUpdateUseCase) {
        this._context = context;
        this._videoPositionUpdateUseCase = videoPositionUpdateUseCase;
    }

    /**
     * Each call registers another receiver and starts another scheduler; neither is unregistered
     * or shut down in this class.
     */
    public void start() {
        initBroadcastReceiver();
        initScheduledStatusUpdate();
    }

    private void initScheduledStatusUpdate() {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                broadcastStateUpdate();
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    private void broadcastStateUpdate() {
        // Requests go out on "melvotro-modularplayer", and replies come back on
        // "GeeModularPlayerServiceReceiver".
        Intent intent = new Intent("melvotro-modularplayer");
        intent.putExtra("command", "requestStateUpdate");
        LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
    }

    private void initBroadcastReceiver() {
        LocalBroadcastManager.getInstance(_context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                parseIntent(intent);
            }
        }, new IntentFilter("GeeModularPlayerServiceReceiver"));
    }

    private void parseIntent(Intent intent) {
        // A missing command becomes an empty string, so the comparisons below cannot throw and
        // such intents are ignored.
        String command = (intent.getStringExtra("command") == null) ? "" : intent.getStringExtra("command");

        if (command.equals("playerPaused") || command.equals("requestStateUpdate")) {
            _videoPositionUpdateUseCase
                    .setMovieDetails(intent.getStringExtra("content_id"), intent.getLongExtra("playbackPosition", 0))
                    .execute();
        }
    }


}

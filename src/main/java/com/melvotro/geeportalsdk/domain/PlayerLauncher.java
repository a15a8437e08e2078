/*
 * Starts the launcher activity for a movie and relays the player's return to one observer. Each
 * play method serialises the movie to JSON and tags it with a DRM type. When playback ends, a
 * local broadcast named "GeeSdkLauncherReceiver" is turned into a PlaybackCompleteState and handed
 * to the observer.
 */
package com.melvotro.geeportalsdk.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.melvotro.geeportalsdk.entity.PlaybackCompleteState;
import com.melvotro.geeportalsdk.ui.LauncherActivity;
import com.google.gson.Gson;

import javax.inject.Inject;

public class PlayerLauncher {

    private final Context _context;

    private Observer _observer;

    @Inject
    public PlayerLauncher(Context context) {
        this._context = context;

        // The receiver is registered once per instance, in the constructor, and is not
        // unregistered anywhere in this class.
        initBroadcastReceiver();
    }

    private void initBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this._context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // setObserver must have been called before the first broadcast arrives, since the
                // observer is used without a null check. A missing PlayerPosition extra reads as
                // 0, and missing string extras read as null.
                _observer.onReturnedFromPlayer(new PlaybackCompleteState(
                        intent.getStringExtra("content_id"),
                        intent.getLongExtra("PlayerPosition", 0),
                        intent.getStringExtra("playbackExceptionType"),
                        intent.getStringExtra("playbackErrorMessage"),
                        intent.getStringExtra("drmType")));
            }
        }, new IntentFilter("GeeSdkLauncherReceiver"));
    }

    public void setObserver(Observer observer) {
        this._observer = observer;
    }

    public void playWidevineClassicMovie(MovieDetails movie) {
        Intent intent = new Intent(this._context, LauncherActivity.class);
        // LauncherActivity gets the movie as JSON under "movie" and the DRM kind under "drmType";
        // the two play methods differ only in that value, "wvclassic" here and "wvmodular" below.
        intent.putExtra("movie", new Gson().toJson(movie));
        intent.putExtra("drmType", "wvclassic");
        // The context is the application's, which can start an activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this._context.startActivity(intent);
    }

    public void playWidevineModularMovie(MovieDetails movie) {
        Intent intent = new Intent(this._context, LauncherActivity.class);
        intent.putExtra("movie", new Gson().toJson(movie));
        intent.putExtra("drmType", "wvmodular");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this._context.startActivity(intent);
    }

    public interface Observer {
        void onReturnedFromPlayer(PlaybackCompleteState state);
    }
}

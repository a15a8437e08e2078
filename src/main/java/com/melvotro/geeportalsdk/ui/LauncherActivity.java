/*
 * Launches a DRM video player and relays its result back to the SDK. On first creation it injects
 * dependencies, gives the producer this context, and decodes the movie JSON from the "movie"
 * extra. It then uses the "drmType" extra to choose the classic or modular player intent and
 * starts that intent for a result. When the result comes back, it rebroadcasts the player's extras
 * locally under GEE_SDK_LAUNCHER_RECEIVER, tagged with the DRM type, and finishes. The producer
 * must receive its context before any intent is built.
 */
package com.melvotro.geeportalsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.melvotro.geeportalsdk.domain.VideoIntentProducer;
import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.velratro.needle.Needle;
import com.google.gson.Gson;

import javax.inject.Inject;

public class LauncherActivity extends Activity {
    @Inject
    VideoIntentProducer _intentProducer;

    public static final String GEE_SDK_LAUNCHER_RECEIVER = "GeeSdkLauncherReceiver";
    public static final String MOVIE_JSON = "movie";
    public static final String DRM_TYPE = "drmType";
    public static final String WVCLASSIC_DRM_TYPE = "wvclassic";
    public static final String WVMODULAR_DRM_TYPE = "wvmodular";
    /**
     * Request codes that tell the two players apart. onActivityResult uses them to decide which
     * DRM type to attach to the broadcast.
     */
    public static final int WV_CLASSIC_LAUNCH = 18312983;
    public static final int WV_MODULAR_LAUNCH = 93289328;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity, such as after a configuration change, skips injection and does not
        // launch the player again. onActivityResult does not need the injected producer, so the
        // pending result is still forwarded.
        if (savedInstanceState == null) {
            Needle.inst("SDK").inject(this);
            // The producer needs a context before it can build the player intents below.
            _intentProducer.setContext(this);
            launchMoviePlayer();
        }
    }

    private void launchMoviePlayer() {
        Intent i = null;
        int request = 0;
        Gson gson = new Gson();
        String intentJson = getIntent().getStringExtra(MOVIE_JSON);
        MovieDetails movie = gson.fromJson(intentJson, MovieDetails.class);

        // The DRM type is matched exactly against "wvclassic", then "wvmodular".
        if (getIntent().getStringExtra(DRM_TYPE).equals(WVCLASSIC_DRM_TYPE)) {
            i = _intentProducer.forWvClassic(movie);
            request = WV_CLASSIC_LAUNCH;
        } else if (getIntent().getStringExtra(DRM_TYPE).equals(WVMODULAR_DRM_TYPE)) {
            i = _intentProducer.forWvModular(movie);
            request = WV_MODULAR_LAUNCH;
        }

        startActivityForResult(i, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with any other request code, or with no data, is ignored, and the activity
        // stays open.
        if ((requestCode==WV_CLASSIC_LAUNCH || requestCode==WV_MODULAR_LAUNCH) && data!=null) {

            // Forward the player's result extras, tagged with the DRM type that was launched
            Intent i = new Intent(GEE_SDK_LAUNCHER_RECEIVER);
            // All of the player's extras are copied as they are, so receivers see the same keys
            // the player returned.
            i.putExtras(data.getExtras());

            // The request code, not anything in the returned data, decides which DRM type tag is
            // added.
            if (requestCode==WV_CLASSIC_LAUNCH) {
                i.putExtra(DRM_TYPE, WVCLASSIC_DRM_TYPE);
            } else {
                i.putExtra(DRM_TYPE, WVMODULAR_DRM_TYPE);
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            // The activity finishes only after the broadcast has been sent.
            finish();
        }
    }
}

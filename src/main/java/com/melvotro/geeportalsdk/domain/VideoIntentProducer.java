/*
 * Builds the intents that open the two players for a movie: VideoPlayerActivity for Widevine
 * classic and PlayerActivity for Widevine modular. setContext must be called first, since both
 * intents are built against the stored context.
 */
package com.melvotro.geeportalsdk.domain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.example.player.PlayerActivity;
import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.melvotro.geeportalsdk.ui.VideoPlayerActivity;

public class VideoIntentProducer {
    private Context _context;

    public void setContext(Context context) {
        this._context = context;
    }

    public Intent forWvClassic(MovieDetails movieDetails) {
        Intent intent = new Intent(_context, VideoPlayerActivity.class);
        intent.putExtra("asseturl", movieDetails.getWidevineAssetUrl());
        intent.putExtra("licenseUrl", movieDetails.getLicenseUrl());
        intent.putExtra("playbackPosition", movieDetails.getPlaybackPosition());
        intent.putExtra("clientId", movieDetails.getClientId());
        intent.putExtra("portal", movieDetails.getPortal());
        // The id and caption URL are sent as text through String.valueOf, so a null caption URL
        // arrives as the string "null" rather than as a missing extra.
        intent.putExtra("id", String.valueOf(movieDetails.getId()));
        intent.putExtra("subtitleUrl", String.valueOf(movieDetails.getClosedCaptionUrl()));
        return intent;
    }

    public Intent forWvModular(MovieDetails movieDetails) {
        Intent intent = new Intent(_context, PlayerActivity.class);
        // The modular player takes the stream from the intent's data URI, and the movie id is
        // passed twice, under "content_id" and "contentIDSaved".
        intent.setData(Uri.parse(movieDetails.getModularAssetUrl()));
        intent.putExtra("content_id", String.valueOf(movieDetails.getId()));
        intent.putExtra("contentIDSaved", String.valueOf(movieDetails.getId()));

        intent.putExtra("drm_license_url", movieDetails.getModularLicenseUrl());
        intent.putExtra("intentMessage", "Streaming");
        intent.putExtra("content_type", 0);
        intent.putExtra("playerPositionSaved", movieDetails.getPlaybackPosition());
        intent.putExtra("isHideSdkErrorPopUp", true);
        intent.putExtra("defaultLanguage", movieDetails.getDefaultLanguage());
        intent.putExtra("subtitleLanguage", movieDetails.getSubtitleLanguage());
        return intent;
    }
}

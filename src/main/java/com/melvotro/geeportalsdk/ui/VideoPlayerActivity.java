/*
 * Plays one classic Widevine stream in a VideoView, passing every player event, click and
 * lifecycle step to the injected VideoPlayerPresenter, which calls back through IVideoView.
 * onCreate binds the views, injects the presenter, attaches this view, wires the listeners and
 * last hands over the intent extras. GeePortal's movie status is 1 while the screen is resumed and
 * 0 once paused. closeWithVideoInfo ends the screen with the movie id, position and any error
 * heading and message as its result.
 */
package com.melvotro.geeportalsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.melvotro.geeportalsdk.R;
import com.melvotro.geeportalsdk.domain.GeePortal;
import com.velratro.needle.Needle;

import javax.inject.Inject;

/**
 * The classic Widevine player, started by LauncherActivity with the extras of
 * VideoIntentProducer.forWvClassic. Its result carries the extras that PlayerLauncher reads back.
 */
public class VideoPlayerActivity extends Activity implements IVideoView {
    /**
     * Set by Needle.inject in onCreate; it is null until then, so nothing may use it earlier.
     */
    @Inject
    VideoPlayerPresenter _presenter;

    private VideoView _videoView;
    private ProgressBar _activityIndicator;
    private TextView _subtitleText;
    private Button _subtitleToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        _videoView = findViewById(R.id.videoView);
        _activityIndicator = findViewById(R.id.activityIndicator);
        _subtitleText = findViewById(R.id.subtitleText);
        _subtitleToggle = findViewById(R.id.subtitleToggle);

        // Injection must come before setView and before any listener that calls _presenter is
        // attached.
        Needle.inst("SDK").inject(this);
        _presenter.setView(this);

        _videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                _presenter.mediaPlayerPrepared();
            }
        });
        _videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                _presenter.mediaInfoUpdate(what, extra);
                // Returning false tells MediaPlayer this listener did not handle the info event.
                return false;
            }
        });
        _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                _presenter.playbackComplete();
            }
        });
        _subtitleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _presenter.subtitlesButtonClicked();
            }
        });

        // Extras are read last, after the presenter holds this view; a missing playbackPosition is
        // taken as 0.
        Intent intent = getIntent();
        _presenter.setVideoAttributes(intent.getStringExtra("asseturl"),
                intent.getLongExtra("playbackPosition", 0),
                intent.getStringExtra("licenseUrl"),
                intent.getStringExtra("clientId"),
                intent.getStringExtra("portal"),
                intent.getStringExtra("subtitleUrl"),
                intent.getStringExtra("id"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        GeePortal.getInstance().setMovieStatus(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The presenter gets onPause before the movie status drops to 0, while the VideoView can
        // still report its position.
        _presenter.onPause();
        GeePortal.getInstance().setMovieStatus(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _presenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the screen; the presenter decides, for
        // example by calling closeWithVideoInfo.
        _presenter.backPressed();
    }

    @Override
    public void setSubtitlesOn() {
        _subtitleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSubtitlesOff() {
        // INVISIBLE keeps the subtitle's layout space, while a hidden toggle uses GONE and frees
        // its space.
        _subtitleText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setSubtitleText(CharSequence text) {
        _subtitleText.setText(text);
    }

    @Override
    public void setSubtitleToggleVisible(boolean visible) {
        _subtitleToggle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isPlaying() {
        return _videoView.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return _videoView.getCurrentPosition();
    }

    @Override
    public long getPlaybackPosition() {
        // The same millisecond value as getCurrentPosition, widened to long for the result extra.
        return _videoView.getCurrentPosition();
    }

    @Override
    public void configurePlayback(String assetUrl, int positionMs) {
        _videoView.setVideoURI(Uri.parse(assetUrl));
        // seekTo comes before start so playback resumes at positionMs, which is 0 for a fresh
        // start.
        _videoView.seekTo(positionMs);
        _videoView.start();
    }

    @Override
    public void showActivityIndicator(boolean show) {
        _activityIndicator.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void closeWithVideoInfo(String movieId, long position, String heading, String message) {
        Intent result = new Intent();
        result.putExtra("content_id", movieId);
        result.putExtra("PlayerPosition", position);
        result.putExtra("playbackExceptionType", heading);
        result.putExtra("playbackErrorMessage", message);
        // RESULT_OK is set even when heading and message carry an error; PlayerLauncher reads
        // these four extras back.
        setResult(RESULT_OK, result);
        finish();
    }
}

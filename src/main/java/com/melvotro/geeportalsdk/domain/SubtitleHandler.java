/*
 * Downloads a subtitle file, parses it into timed captions and shows the caption that matches the
 * video's playback position. startSubtitling runs a background task that fetches the URL set by
 * setSubtitleUrl, follows redirects, saves the file under the app's external files directory and
 * parses it into srt. On success the task starts a 100 ms loop on the main thread that reads the
 * view's position and shows or clears caption text. On failure it hides the subtitles and the
 * toggle. setVideoView and setSubtitleUrl must come before startSubtitling, because the task and
 * the loop use both without null checks.
 */
package com.melvotro.geeportalsdk.domain;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannedString;
import android.util.Log;

import com.melvotro.geeportalsdk.ui.IVideoView;
import com.melvotro.geeportalsdk.wrapper.MainThreadWrapper;
import com.sri.subtitlessupport.utils.Caption;
import com.sri.subtitlessupport.utils.FormatSRT;
import com.sri.subtitlessupport.utils.TimedTextObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.inject.Inject;

public class SubtitleHandler {
    private static final String TAG = "Subtitler";

    /**
     * Starts false, matching setVideoView, which turns the view's subtitles off;
     * toggleSubtitleHandler flips it and pushes the new state to the view.
     */
    private boolean _subtitlesVisible = false;
    private final Context _context;
    private final MainThreadWrapper _mainThreadWrapper;

    private IVideoView _view;
    private String _subtitleUrl;

    /**
     * Reset to null when each download starts and set only after a full download and parse; the
     * display loop reads it on the main thread.
     */
    public TimedTextObject srt = null;
    private SubtitleProcessingTask subsFetchTask;


    @Inject
    public SubtitleHandler(Context applicationContext, MainThreadWrapper mainThreadWrapper) {
        this._context = applicationContext;
        this._mainThreadWrapper = mainThreadWrapper;
    }

    public void setVideoView(IVideoView view) {
        _view = view;
        _view.setSubtitlesOff();
    }

    public void startSubtitling() {
        subsFetchTask = new SubtitleProcessingTask();
        subsFetchTask.execute();
    }

    /**
     * Stops the download in progress and the display loop, which holds the view.
     */
    public void stopSubtitling() {
        if (subsFetchTask != null) {
            subsFetchTask.cancel(false);
        }
        if (subtitleDisplayHandler != null) {
            subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
        }
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this._subtitleUrl = subtitleUrl;
    }

    public void toggleSubtitleHandler() {
        if (_subtitlesVisible) {
            _subtitlesVisible = false;
        } else {
            _subtitlesVisible = true;
        }

        subtitleTextVisibility(_subtitlesVisible);
    }

    private void subtitleTextVisibility(boolean visible) {
        if (visible)
            _view.setSubtitlesOn();
        else {
            _view.setSubtitlesOff();
        }
    }

    /**
     * A null caption clears the text with an empty span; otherwise the caption content is rendered
     * as HTML, so markup such as <i> shows as styling.
     */
    private void onTimedText(Caption text) {
        if (text == null) {
            _view.setSubtitleText(new SpannedString(""));
            return;
        }

        _view.setSubtitleText(Html.fromHtml(text.content));
    }


    private Runnable subtitleProcessor = new Runnable() {
        @Override
        public void run() {
            if (_view.isPlaying()) {
                if (srt != null) {
                    // the following scanner should be optimized using binary search for finding the corresponding text timed
                    int currentPos = _view.getCurrentPosition();
                    // Scans captions in the map's iteration order and stops at the first one
                    // covering the position. For captions at 1000–2000 and 3000–4000 ms: at 3500
                    // the first is past, so the text is cleared, then the second matches and is
                    // shown. At 2500 the first clears the text, and the second, not yet started,
                    // hits neither branch, so the text stays empty.
                    Iterator<Caption> iterator = srt.captions.values().iterator();


                    while (iterator.hasNext()) {
                        Caption text = iterator.next();
                        if (currentPos >= text.start.mseconds && currentPos <= text.end.mseconds) {
                            onTimedText(text);
                            break;
                        } else if (currentPos > text.end.mseconds) {
                            onTimedText(null);
                            continue;
                        }
                    }
                }
            }
            // Reschedules itself whether or not the video is playing, so the loop keeps running
            // while paused, until stopSubtitling.
            subtitleDisplayHandler.postDelayed(this, 100);// subtitle check delay 0.1 sec
        }
    };

    private Handler subtitleDisplayHandler = null;

    public class SubtitleProcessingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared first so that a failed reload leaves no captions from an earlier file, and
            // onPostExecute then hides the subtitles.
            srt = null;
            try {
                URL url = new URL(_subtitleUrl);
                Log.d(TAG, "Loading Subtitles :" + _subtitleUrl);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // If getSubtitleFile returned null, opening the output stream throws and the task
                // takes the failure path below.
                File file = getSubtitleFile();
                // Opening the output stream truncates any earlier download at the same path. Both
                // streams are closed however the copy ends.
                try (InputStream input = followRedirects(connection).getInputStream();
                        FileOutputStream output = new FileOutputStream(file)) {
                    byte[] data = new byte[1024];
                    int count = 0;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                }
                try (FileInputStream fileIS = new FileInputStream(file)) {
                    FormatSRT formatSRT = new FormatSRT();
                    srt = formatSRT.parseFile("sample.vtt", fileIS);
                }

                // Reached only after parsing succeeded; the toggle is shown through the
                // main-thread wrapper because this code runs on the task's worker thread.
                _mainThreadWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        _view.setSubtitleToggleVisible(true);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error in downloading subtitles");


                // Hide the subtitles button if the subtitles could not be loaded
                _mainThreadWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        _view.setSubtitleToggleVisible(false);
                    }
                });

            }
            return null;
        }

        @NonNull
        private HttpURLConnection followRedirects(HttpURLConnection connection) throws IOException {
            // Each response from 300 to 308 is followed by opening the URL in its Location header,
            // so a 302 followed by a 200 ends on the second connection.
            while (connection.getResponseCode() >= 300 && connection.getResponseCode() <= 308) {
                connection.disconnect();

                URL redirectedUrl = new URL(connection.getHeaderField("Location"));

                connection = (HttpURLConnection) redirectedUrl.openConnection();
                connection.connect();
            }

            return connection;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, so the Handler created here binds to it and
            // the loop works with the view on that thread. After cancel, AsyncTask skips this
            // method and no loop starts.
            if (srt != null) {
                _view.setSubtitleText(new SpannedString(""));
                // A restart replaces the running loop rather than adding a second one.
                if (subtitleDisplayHandler != null) {
                    subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
                }
                subtitleDisplayHandler = new Handler();
                if (subtitleProcessor != null) {
                    subtitleDisplayHandler.post(subtitleProcessor);
                } else {
                    Log.e(TAG, "subtitleProcessor is null");
                }
            } else {
                _subtitlesVisible = false;
                subtitleTextVisibility(_subtitlesVisible);
            }

            super.onPostExecute(aVoid);
        }
    }

    private File getSubtitleFile() {
        try {
            // The file name is fixed, so every download overwrites the same file. createNewFile
            // leaves an existing file in place, and any failure, such as a null external files
            // directory, returns null.
            File file = new File(this._context.getExternalFilesDir(null).getPath() + "/sample.vtt");
            file.createNewFile();
            return file;
        } catch (Exception e) {
            Log.e(TAG, "exception in file creation");
            return null;
        }
    }
}

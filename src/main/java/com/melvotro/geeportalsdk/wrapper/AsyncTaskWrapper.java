/*
 * Wraps AsyncTask so callers pass a plain callback instead of subclassing. Each execute call
 * builds and starts a new task and returns it, so the caller can cancel it or check its status.
 */
package com.melvotro.geeportalsdk.wrapper;

import android.os.AsyncTask;

import javax.inject.Inject;

/**
 * Runs callbacks on a background thread via AsyncTask.
 */
public class AsyncTaskWrapper {

  @Inject
  public AsyncTaskWrapper() {}

  public interface Callback {
    void doInBackground();
  }

  public interface CallbackWithAfter {
    void after();

    void doInBackground();
  }

  public AsyncTask execute(final Callback callback) {
    return new AsyncTask() {
      protected Void doInBackground(Object... whatever) {
        callback.doInBackground();
        return null;
      };
    }.execute();
  }

  public AsyncTask execute(final CallbackWithAfter callback) {
    return new AsyncTask() {
      protected Void doInBackground(Object... whatever) {
        callback.doInBackground();
        return null;
      };

      // AsyncTask calls this on the main thread once doInBackground has finished, so after() may
      // touch UI state.
      @Override
      protected void onPostExecute(Object result) {
        callback.after();
      }
    }.execute();
  }
}

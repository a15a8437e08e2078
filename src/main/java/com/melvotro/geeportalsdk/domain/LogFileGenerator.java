/*
 * Dumps the device log, filtered to a single tag, into a text file in the external storage
 * Download folder by running logcat as a separate process. The public entry point only calls
 * logToFile. The file is written only when that folder already exists and is writable; otherwise a
 * warning is logged and nothing is produced.
 */
package com.melvotro.geeportalsdk.domain;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

/**
 * generates a logfile
 */

public class LogFileGenerator {
    private final Context _context;

    @Inject
    public LogFileGenerator(Context context) {
    _context = context;
    }


    public void logAndSendViaIntent() {
        logToFile();
    }

    /**
     * Builds a plain-text share intent. FLAG_ACTIVITY_NEW_TASK is needed because starting an
     * activity from a Context that is not an Activity requires it.
     */
    private void launchIntent(String filename){
        Intent intentObj = new Intent();
        intentObj.setAction(Intent.ACTION_SEND);
        intentObj.putExtra(Intent.EXTRA_SUBJECT, "Airtime Player log file...");
        intentObj.putExtra(Intent.EXTRA_TEXT, "Sharing Airtime Player log file...");
        intentObj.setType("application/text");
        intentObj.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intentObj);
    }

    /**
     * generate logfile geeatplog.txt in the location download
     */
    private void logToFile() {

        // Sorts the storage state into available and writable flags, which are only reported in
        // the debug log below. The write path checks the folder itself.
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            //we have storage
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            //read only
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            //no storage
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        // The two booleans are concatenated with no separator, so a mounted card logs "truetrue"
        // and a read-only one logs "truefalse".
        Log.d("ATPSDK", "mExternalStorageAvailable= mExternalStorageWriteable=" + mExternalStorageAvailable+mExternalStorageWriteable);

        File root = Environment.getExternalStorageDirectory();
        Log.d("ATPSDK", "root.getAbsolutePath()=" + root.getAbsolutePath());
        File dir = new File(root.getAbsolutePath() + "/Download");
        Log.d("ATPSDK", "dir.getAbsolutePath()=" + dir.getAbsolutePath());

        // The folder is never created here, so a missing Download directory ends the method with
        // only a warning.
        if(dir.exists()){
            Log.d("ATPSDK", "exist dir.getAbsolutePath()=" + dir.getAbsolutePath());
            if(dir.canWrite()){
                Log.d("ATPSDK", "can write in  dir.getAbsolutePath()=" + dir.getAbsolutePath());


                String filename =  new File(dir, "geeatplog.txt").getAbsolutePath();
                // -d dumps the current buffer and exits, -f writes it to the file, and the filter
                // selects the onboardplayer tag at debug level and silences every other tag.
                String[] cmd = new String[] { "logcat", "-f", filename,
                        "-d", "onboardplayer:D", "*:S" };
                try {
                    // exec starts logcat and returns without waiting, so the file may still be
                    // growing when this method returns. The catch only covers a failure to start
                    // the process.
                    Runtime.getRuntime().exec(cmd);
                } catch (IOException e) {
                    Log.e("ATPSDK", "Error occurred at logToFile");
                    e.printStackTrace();
                }
            }
            else{
                Log.w("ATPSDK", "can NOT write in  dir.getAbsolutePath()=" + dir.getAbsolutePath());
            }
        }
        else {
            Log.w("ATPSDK", "NOT exist dir.getAbsolutePath()=" + dir.getAbsolutePath());
        }
    }
}

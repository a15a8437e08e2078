/*
 * Checks two GeePortal helpers: generateLogFile, which writes logcat output to geeatplog.txt in
 * the external Download folder, and getVersion, which gives the SDK version with the internal SDK
 * version in brackets.
 */
package com.melvotro.geeportalsdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeePortalInfoTest {
    @Test
    public void writesTheLogFileThroughLogcat() throws Exception {
        GeePortal geePortal = new GeePortal().initialise(RuntimeEnvironment.getApplication(), null, null);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        // The test creates the Download folder itself; true from mkdirs also shows it did not
        // exist before.
        assertTrue(download.mkdirs());
        geePortal.generateLogFile();
        File log = new File(download, "geeatplog.txt");
        // The file is written after generateLogFile returns, so the test polls up to 100 times at
        // 50 ms, about 5 seconds, until it has content.
        for (int waited = 0; log.length() == 0 && waited < 100; waited++) {
            Thread.sleep(50);
        }
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("onboardplayer:D"));
    }

    @Test
    public void givesTheSdkAndPlayerVersions() {
        assertEquals("V2.0.10 [internal SDK V1.2.3]", new GeePortal().getVersion());
    }
}

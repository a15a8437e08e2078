/*
 * Runs OfflineKeyManager under Robolectric against a local PortalServer acting as the licence
 * server, with MPD files written to a temporary folder. Helpers build a version 0 PSSH box and a
 * minimal MPD holding it in base64 inside a Representation's ContentProtection. The tests cover
 * finding the PSSH in a video representation, storing, finding and releasing a licence, observer
 * notice of a missing file, rejected inputs, a repeated content id and a failed release.
 */
package com.ixsavex.android.exoplayer2.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velratro.standin.PortalServer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineKeyManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PortalServer _licenceServer;
    private String _licenceUrl;
    private OfflineKeyManager _manager;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown, so each test's request count starts empty.
        _licenceServer = new PortalServer();
        _licenceUrl = _licenceServer.httpUrl() + "licence";
        // The manager works with the Robolectric application context.
        _manager = new OfflineKeyManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        _licenceServer.stop();
    }

    private static byte[] pssh(UUID systemId, byte[] data) {
        // Header is size 4 + type 4 + version and flags 4 + system id 16 + data size 4 = 32 bytes;
        // for the 6-byte "key-id" data the box is 38 bytes.
        ByteBuffer box = ByteBuffer.allocate(32 + data.length);
        // A zero version and flags word gives version 0, which has no key id list before the data
        // size.
        box.putInt(32 + data.length).put("pssh".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        box.putLong(systemId.getMostSignificantBits()).putLong(systemId.getLeastSignificantBits());
        box.putInt(data.length).put(data);
        return box.array();
    }

    private String mpd(String mimeType, byte[] pssh) throws Exception {
        File file = folder.newFile();
        // The mimeType decides whether parseMPD should find the box: video/mp4 yields it,
        // audio/mp4 does not.
        Files.write(file.toPath(), ("<MPD xmlns:cenc=\"urn:mpeg:cenc:2013\"><Period><AdaptationSet>"
                + "<Representation mimeType=\"" + mimeType + "\"><ContentProtection>"
                + "<cenc:pssh>" + Base64.getEncoder().encodeToString(pssh) + "</cenc:pssh>"
                + "</ContentProtection></Representation></AdaptationSet></Period></MPD>").getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** Whether this process holds the file open (Linux). */
    private static boolean isOpen(String path) throws Exception {
        // toRealPath resolves links in the temp path so it matches the targets listed under
        // /proc/self/fd; it throws if the file is missing.
        Path file = Paths.get(path).toRealPath();
        // Each entry under /proc/self/fd is a symbolic link to a file this process holds open.
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                if (Files.isSymbolicLink(descriptor) && Files.readSymbolicLink(descriptor).equals(file)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void storesFindsAndDeletesALicenceForTheMpdsPssh() throws Exception {
        byte[] pssh = pssh(OfflineKeyManager.WIDEVINE_UUID, "key-id".getBytes(StandardCharsets.UTF_8));
        String mpd = mpd("video/mp4", pssh);
        byte[] schemeData = _manager.parseMPD(mpd);
        // parseMPD returns the whole PSSH box, not just the data inside it.
        assertArrayEquals(pssh, schemeData);
        // The MPD must be closed once parsing ends.
        assertFalse(isOpen(mpd));

        // 0 means the licence was fetched and stored.
        assertEquals(0, _manager.RequestAndStoreLicenseBeforePlayPack(_licenceUrl, "movie-1", schemeData));
        assertTrue(_manager.CheckLicenseStoredForThisContent("movie-1"));
        // A second manager also finds the licence, so it is stored beyond one manager instance.
        assertTrue(new OfflineKeyManager(RuntimeEnvironment.getApplication()).CheckLicenseStoredForThisContent("movie-1"));

        assertEquals(0, _manager.DeleteLicenseForThisContentID("movie-1"));
        assertFalse(_manager.CheckLicenseStoredForThisContent("movie-1"));
        // Two requests: one to acquire the licence and one to release it on delete.
        assertEquals(2, _licenceServer.requests.size());
    }

    @Test
    public void findsNoPsshOutsideAVideoRepresentation() throws Exception {
        // A PSSH in an audio representation is not used, and no error status is recorded for that.
        assertNull(_manager.parseMPD(mpd("audio/mp4", pssh(OfflineKeyManager.WIDEVINE_UUID, new byte[4]))));
        assertNull(_manager.getOfflineDRMStatus());
    }

    @Test
    public void tellsItsObserversOfAMissingMpdFile() {
        final List<Object> notified = new ArrayList<>();
        // The manager is an Observable; the lambda records each notice so the test can count them.
        _manager.addObserver((observable, argument) -> notified.add(observable));
        assertNull(_manager.parseMPD(new File(folder.getRoot(), "missing.mpd").getPath()));
        assertEquals(OfflineKeyManager.OfflineDrmStatus.E_MPD_FILE_NOT_FOUND, _manager.getOfflineDRMStatus());
        // A missing file both sets the status and notifies observers exactly once.
        assertEquals(1, notified.size());
    }

    @Test
    public void refusesALicenceUrlThatIsNoNetworkUrlOrAnEmptyContentId() {
        byte[] schemeData = pssh(OfflineKeyManager.WIDEVINE_UUID, new byte[4]);
        // A file URL and a blank content id both return -1 before any request reaches the server.
        assertEquals(-1, _manager.RequestAndStoreLicenseBeforePlayPack("file:///licence", "movie-2", schemeData));
        assertEquals(-1, _manager.RequestAndStoreLicenseBeforePlayPack(_licenceUrl, " ", schemeData));
        assertTrue(_licenceServer.requests.isEmpty());
    }

    @Test
    public void keepsTheFirstLicenceForAContentId() {
        byte[] schemeData = pssh(OfflineKeyManager.WIDEVINE_UUID, new byte[4]);
        assertEquals(0, _manager.RequestAndStoreLicenseBeforePlayPack(_licenceUrl, "movie-3", schemeData));
        // The second request for the same id returns -1 with E_KEYSET_ID_ALREADY_AVAILABLE and
        // keeps the first licence.
        assertEquals(-1, _manager.RequestAndStoreLicenseBeforePlayPack(_licenceUrl, "movie-3", schemeData));
        assertEquals(OfflineKeyManager.OfflineDrmStatus.E_KEYSET_ID_ALREADY_AVAILABLE, _manager.getOfflineDRMStatus());
    }

    @Test
    public void keepsTheLicenceWhenItsReleaseFails() {
        assertEquals(0, _manager.RequestAndStoreLicenseBeforePlayPack(_licenceUrl, "movie-4", pssh(OfflineKeyManager.WIDEVINE_UUID, new byte[4])));
        // With the server stopped the release request fails, so delete returns -1 and the stored
        // licence stays.
        _licenceServer.stop();
        assertEquals(-1, _manager.DeleteLicenseForThisContentID("movie-4"));
        assertTrue(_manager.CheckLicenseStoredForThisContent("movie-4"));
    }

    @Test
    public void deletesNothingForAnUnknownContentId() {
        // The test pins 1 as the result of deleting an id that has no stored licence.
        assertEquals(1, _manager.DeleteLicenseForThisContentID("unknown"));
    }
}

/*
 * Checks, under Robolectric with LocalServerRule running, that HttpDownloader reads the store list
 * as JSON text and downloads a listed zip whose MD5 matches the listing. It also checks that
 * fetchText gives an empty string while the rule's server is stopped, and answers again after the
 * server restarts.
 */
package com.dortera.starvideo.small.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import stubs.server.LocalServerRule;

/** The store's downloader reaches the local stand-in server through the run's routing. */
@RunWith(RobolectricTestRunner.class)
public class StoreServerTest {
    /**
     * The query asks for items 1 to 100, yet the first test expects exactly the four ids 101 to
     * 104 back.
     */
    private static final String LIST = "http://api.videomall.example/public/index.php?_url=/newfilmorago/filterPackageQuery&lang=en-US&from=1&to=100";

    @Rule
    public LocalServerRule server = new LocalServerRule();
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void listsTheStoreItemsAndDownloadsAZipThatMatchesItsMd5() throws Exception {
        JSONArray list = new JSONObject(new HttpDownloader().fetchText(LIST, null)).getJSONArray("filterList");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) ids.add(list.getJSONObject(i).getString("id"));
        assertEquals("[101, 102, 103, 104]", ids.toString());

        JSONObject warm = list.getJSONObject(0);
        File zip = temp.newFile("warm.zip");
        assertTrue(new HttpDownloader().downloadFile("1", warm.getString("download_url"), zip, null, 1, 1));
        StringBuilder md5 = new StringBuilder();
        // Hex-encodes the digest as two lowercase digits per byte, so the comparison only passes
        // if the listing's md5 is lowercase hex.
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()))) md5.append(String.format("%02x", b));
        assertEquals(warm.getString("download_url_md5"), md5.toString());
        try (ZipFile entries = new ZipFile(zip)) {
            assertTrue(entries.getEntry("warm.png") != null);
        }
    }

    @Test
    public void anOfflineServerAnswersNothingUntilItStartsAgain() throws Exception {
        assertTrue(new HttpDownloader().fetchText("https://store-config.example/download/store/config.json", null).contains("CountPerDay"));
        server.stop();
        // With the server stopped, the test expects an empty string rather than an exception from
        // fetchText.
        assertEquals("", new HttpDownloader().fetchText(LIST, null));
        server.start();
        assertTrue(new HttpDownloader().fetchText(LIST, null).contains("\"filterList\""));
    }
}

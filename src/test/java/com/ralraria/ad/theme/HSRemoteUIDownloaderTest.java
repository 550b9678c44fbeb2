/*
 * Builds a small zip in memory, serves it from a local HttpServer and checks that
 * HSRemoteUIDownloader fetches it, unpacks it into a cache folder and reports that folder to its
 * listener. The zip holds a file under "images/" but no entry for that folder, so unpacking has to
 * create missing parent folders itself. The test thread polls a one-slot array that the listener
 * fills. Between sleeps it idles the Robolectric main looper, so any callback queued there can
 * run.
 */
package com.ralraria.ad.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tormerio.commons.utils.HSError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HSRemoteUIDownloaderTest {

    @Test
    public void unpacksFilesInFoldersThatHaveNoEntryOfTheirOwn() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the stream before toByteArray writes the zip's central directory; bytes read
        // earlier would not form a complete archive.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("root.xml"));
            out.write("<view/>".getBytes());
            out.putNextEntry(new ZipEntry("images/icon.png"));
            out.write(new byte[]{1, 2, 3});
        }
        byte[] body = zip.toByteArray();
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same body, so the "/theme.zip" name only matters to the downloader.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "theme");
            // A null slot means no callback yet; a failure is stored as text, so the first
            // assertion then shows the error message.
            String[] result = new String[1];
            HSRemoteUIDownloader downloader = new HSRemoteUIDownloader(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/theme.zip", dir.getPath());
            downloader.setDownloadListener(new HSRemoteUIDownloader.DownloadListener() {
                @Override
                public void onDownloadFailed(HSRemoteUIDownloader downloader, HSError error) {
                    result[0] = "failed: " + error.getMessage();
                }

                @Override
                public void onDownloadFinished(HSRemoteUIDownloader downloader, String localPath) {
                    result[0] = localPath;
                }
            });
            downloader.start();
            // Waits at most about 200 × 25 ms, five seconds, before the assertions run.
            for (int i = 0; i < 200 && result[0] == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(dir.getPath(), result[0]);
            assertTrue(new File(dir, "root.xml").isFile());
            // Three bytes were written for the icon, so its length proves the whole entry was
            // copied.
            assertEquals(3, new File(dir, "images/icon.png").length());
        } finally {
            server.stop(0);
        }
    }
}

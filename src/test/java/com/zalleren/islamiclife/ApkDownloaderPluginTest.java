/*
 * Serves a few bytes from an in-process HTTP server and drives the downloader through the page
 * bridge. It checks the resolved path, the saved bytes and the installer intent, then checks that
 * a 404 and a missing url both come back as failures.
 */
package com.zalleren.islamiclife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderPluginTest {
    @Test
    public void downloadSavesTheApkAndOpensTheInstaller() throws Exception {
        byte[] apk = {'P', 'K', 3, 4, 1, 2, 3};
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // The length header equals the body size, so the client reads exactly these seven
            // bytes and no more.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String answer = Page.call(activity, "ApkDownloader", "download", "{\"url\":\"" + base + "/app.apk\"}");
            File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update.apk");
            // The bridge's JSON escapes each slash as \/, so the expected path is escaped the same
            // way before matching.
            assertTrue(answer, answer.contains("\"path\":\"" + saved.getAbsolutePath().replace("/", "\\/") + "\""));
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            // The installer gets a URI made of the provider authority and a path name, not the
            // file system path.
            assertEquals("content://com.zalleren.islamiclife.fileprovider/cache/update.apk", installer.getData().toString());
            // Only the read-grant bit is checked, so other flags may be set as well.
            assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

            // No context is registered for this path, so the server answers 404 and the download
            // is rejected.
            answer = Page.call(activity, "ApkDownloader", "download", "{\"url\":\"" + base + "/missing.apk\"}");
            assertTrue(answer, answer.contains("\"success\":false"));
            // Empty options stop at the url check, before any network access.
            answer = Page.call(activity, "ApkDownloader", "download", "{}");
            assertTrue(answer, answer.contains("\"success\":false") && answer.contains("url is required"));
        } finally {
            // Stops the server even when an assertion fails, which frees the port.
            server.stop(0);
        }
    }
}

/*
 * Starts the main activity under Robolectric and prints what the launch did instead of asserting
 * it. It prints the URL the WebView loaded, the served page's html tag and title, and the ids of
 * both registered plugins. It also prints the permissions requested and every notification channel
 * with its sound.
 */
package com.zalleren.islamiclife;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app in Robolectric and prints what it did: mvn test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.getBridge().getWebView();
        // The page is fetched through the bridge's request interception, the same way the WebView
        // would get it.
        String page = Page.served(activity);
        // The html tag is cut from "<html" up to its first '>'. The title is cut from "<title>"
        // through "</title>", whose eight characters are added to the end index.
        int html = page.indexOf("<html");
        System.out.println("Page loaded: " + shadowOf(webView).getLastLoadedUrl() + ", serving "
                + page.substring(html, page.indexOf('>', html) + 1) + " "
                + page.substring(page.indexOf("<title>"), page.indexOf("</title>") + 8));
        System.out.println("Plugins: " + activity.getBridge().getPlugin("QuranMediaNotification").getId()
                + ", " + activity.getBridge().getPlugin("ApkDownloader").getId());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A null request means no permission was asked for, and it is printed as "none".
        System.out.println("Permissions asked: " + (asked == null ? "none" : Arrays.toString(asked.requestedPermissions)));
        for (NotificationChannel channel : activity.getSystemService(NotificationManager.class).getNotificationChannels()) {
            System.out.println("Channel: " + channel.getId() + " (" + channel.getName() + "), sound " + channel.getSound());
        }
    }
}

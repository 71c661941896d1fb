/*
 * Checks what the main activity sets up at start under Robolectric. The bridge must serve the page
 * and register both plugins, and the activity must request only missing permissions and create the
 * adhan notification channels. The tests also check the WebView settings, the safe-area insets
 * pushed to the page and the granting of geolocation prompts. Each test starts a fresh activity
 * through the shared helper, and bridge-level checks go through Page.
 */
package com.zalleren.islamiclife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Insets;
import android.media.AudioAttributes;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() runs the activity through create, start and resume, so all startup work has happened
     * before a test looks.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startLoadsThePageWithBothPlugins() throws Exception {
        MainActivity activity = start();
        String page = Page.served(activity);
        // The served page still carries the browser class and the CSS variable that the inset
        // script sets later.
        assertTrue(page.contains("class=\"is-browser\"") && page.contains("var(--safe-top)"));
        assertNotNull(activity.getBridge().getPlugin("QuranMediaNotification"));
        assertNotNull(activity.getBridge().getPlugin("ApkDownloader"));
    }

    @Test
    public void permissionRequestAsksOnlyForWhatIsNotGranted() {
        // With fine location already granted, only the other two permissions are expected, in this
        // order and under request code 1001.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(start()).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS},
                request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        // Once all three permissions are granted, a new activity makes no request at all, so the
        // last request is null.
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void adhanChannelsHaveTheirSoundsAsAlarms() {
        NotificationManager manager = start().getSystemService(NotificationManager.class);
        // Each pair is a channel id and the raw resource its sound must point to; the generic
        // adhan channel reuses the Makkah sound.
        String[][] channels = {{"adhan_makkah_channel", "adhan_makkah"}, {"adhan_fajr_channel", "adhan_fajr"},
                {"adhan_channel", "adhan_makkah"}};
        for (String[] expected : channels) {
            NotificationChannel channel = manager.getNotificationChannel(expected[0]);
            assertEquals("android.resource://com.zalleren.islamiclife/raw/" + expected[1], channel.getSound().toString());
            assertEquals(AudioAttributes.USAGE_ALARM, channel.getAudioAttributes().getUsage());
            assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        }
    }

    @Test
    public void webViewIsSetUp() {
        WebView webView = start().getBridge().getWebView();
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getDomStorageEnabled() && settings.getDatabaseEnabled() && settings.getAllowFileAccess());
        assertTrue(settings.enableSmoothTransition());
        // Render priority can only be read through Robolectric's settings fake, hence the cast.
        assertEquals(WebSettings.RenderPriority.HIGH, ((org.robolectric.fakes.RoboWebSettings) settings).getRenderPriority());
        assertEquals(View.LAYER_TYPE_HARDWARE, webView.getLayerType());
        assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
        assertEquals(View.SCROLLBARS_INSIDE_OVERLAY, webView.getScrollBarStyle());
    }

    @Test
    public void safeAreaInsetsReachThePageClamped() {
        MainActivity activity = start();
        float density = activity.getResources().getDisplayMetrics().density;
        // status top, cutout top, navigation bottom (dp) -> --safe-top, --safe-bottom
        int[][] cases = {{0, 30, 20, 30, 20}, {0, 0, 0, 0, 16}, {10, 0, 10, 24, 16}, {50, 0, 60, 36, 48}};
        // Each case converts dp to pixels with the display density, dispatches the insets to the
        // WebView, and expects the page's script to drop the browser class and set both variables
        // in px. Traced examples: 10 dp status and 10 dp navigation give 24px top and 16px bottom;
        // 50 and 60 dp give 36px and 48px; all zeros give 0px and 16px.
        for (int[] c : cases) {
            WindowInsets insets = new WindowInsets.Builder()
                    .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, Math.round(c[0] * density), 0, 0))
                    .setInsets(WindowInsets.Type.displayCutout(), Insets.of(0, Math.round(c[1] * density), 0, 0))
                    .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, Math.round(c[2] * density)))
                    .build();
            activity.getBridge().getWebView().dispatchApplyWindowInsets(insets);
            // Page.answer drains the main looper first, because the script is evaluated there.
            String js = Page.answer(activity);
            assertTrue(js, js.contains("classList.remove('is-browser')"));
            assertTrue(js, js.contains("'--safe-top', '" + c[3] + "px'") && js.contains("'--safe-bottom', '" + c[4] + "px'"));
        }
    }

    @Test
    public void geolocationPromptIsGranted() {
        WebView webView = start().getBridge().getWebView();
        boolean[] granted = new boolean[2];
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> {
            granted[0] = allow;
            granted[1] = retain;
        };
        // Calls the WebView's chrome client as a page prompt would. The callback must allow the
        // origin without asking the WebView to remember the choice.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost", callback);
        assertTrue(granted[0] && !granted[1]);
    }
}

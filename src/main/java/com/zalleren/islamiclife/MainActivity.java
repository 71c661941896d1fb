/*
 * Hosts the Capacitor web app. onCreate registers two native plugins, builds the bridge, lets
 * content draw behind the system bars, requests location and notification permissions, creates the
 * adhan notification channels and then tunes the bridge's WebView. A window-insets listener on
 * that WebView turns the system-bar sizes into clamped dp values and writes them into the page as
 * CSS variables. Geolocation prompts from the page are answered by granting access. After each
 * pause the WebView timers are resumed.
 */
package com.zalleren.islamiclife;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebChromeClient;

import java.util.ArrayList;

public class MainActivity extends BridgeActivity {
	/**
	 * Request code for the single combined permission request, which can hold the notification
	 * permission as well as the location ones.
	 */
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;

	/**
	 * Runs on each inset dispatch to the WebView. It converts the status or cutout top and the
	 * navigation-bar bottom from pixels to dp, clamps them and writes them into the page, then
	 * returns the insets unchanged so none are consumed here.
	 */
	private WindowInsetsCompat applySafeAreaInsets(WebView webView, View view, WindowInsetsCompat windowInsetsCompat) {
		Insets statusInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.statusBars());
		Insets navigationInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars());
		Insets cutoutInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.displayCutout());

		float density = getResources().getDisplayMetrics().density;

		int topInsetPixels = statusInsets.top;
		// When the status bar inset reports no top height, the top of the cutout inset is used instead.
		if (topInsetPixels <= 0) {
			topInsetPixels = cutoutInsets.top;
		}
		// An int divided by the float density gives fractional dp, which is then rounded. For
		// example, 63 px at density 3.0 gives 21 dp, and the lower clamp below raises that to 24.
		int insetTopDp = Math.round(topInsetPixels / density);

		int bottomInsetPixels = navigationInsets.bottom;
		int insetBottomDp = Math.round(bottomInsetPixels / density);

		// Top is capped at 36 dp, and any non-zero value is raised to at least 24 dp, while a top
		// of 0 stays 0. For example, a 120 px cutout at density 3.0 gives 40 dp, which is cut to
		// 36.
		if (insetTopDp > 36) {
			insetTopDp = 36;
		}
		if (insetTopDp > 0 && insetTopDp < 24) {
			insetTopDp = 24;
		}

		// Bottom is always kept within 16 to 48 dp, so even with a 0 px navigation bar the page
		// gets 16 dp of bottom padding.
		if (insetBottomDp < 16) {
			insetBottomDp = 16;
		}
		if (insetBottomDp > 48) {
			insetBottomDp = 48;
		}

		// These copies exist for the lambda below, which can capture only effectively final
		// locals, and insetTopDp and insetBottomDp are reassigned above.
		int topFinal = insetTopDp;
		int bottomFinal = insetBottomDp;

		// Posted to the WebView's queue rather than evaluated during inset dispatch. The script
		// marks the document as native, drops the browser class and sets --safe-top and
		// --safe-bottom, using the dp numbers as CSS px.
		webView.post(() -> {
			String js =
				"document.documentElement.classList.add('capacitor-native');" +
				"document.documentElement.classList.remove('is-browser');" +
				"document.documentElement.style.setProperty('--safe-top', '" + topFinal + "px');" +
				"document.documentElement.style.setProperty('--safe-bottom', '" + bottomFinal + "px');";
			webView.evaluateJavascript(js, null);
		});

		return windowInsetsCompat;
	}

	/**
	 * Creates three high-importance channels that use alarm-usage audio attributes and sounds from
	 * raw resources. Below Android O, where channels do not exist, it does nothing.
	 */
	private void createAdhanNotificationChannels() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		if (notificationManager == null) return;

		AudioAttributes adhanAttributes = new AudioAttributes.Builder()
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.setUsage(AudioAttributes.USAGE_ALARM)
			.build();

		// Adhan (Makkah)
		try {
			// Each channel sits in its own try block, so a failure on one still lets the others be
			// created.
			Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/adhan_makkah");
			NotificationChannel channel = new NotificationChannel("adhan_makkah_channel", "আযান (মক্কা)", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("মক্কার আযানের সাথে নামাজের সময়ের নোটিফিকেশন");
			channel.setSound(soundUri, adhanAttributes);
			channel.enableVibration(true);
			channel.enableLights(true);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			channel.setBypassDnd(true);
			notificationManager.createNotificationChannel(channel);
		} catch (Exception e) {
		}

		// Fajr Adhan
		try {
			Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/adhan_fajr");
			NotificationChannel channel = new NotificationChannel("adhan_fajr_channel", "ফজরের আযান", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("ফজরের আযানের সাথে নোটিফিকেশন");
			channel.setSound(soundUri, adhanAttributes);
			channel.enableVibration(true);
			channel.enableLights(true);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			channel.setBypassDnd(true);
			notificationManager.createNotificationChannel(channel);
		} catch (Exception e) {
		}

		// Third channel, also using the Makkah adhan sound
		try {
			// Unlike the first two channels, this one does not enable lights or ask to bypass Do
			// Not Disturb.
			NotificationChannel channel = new NotificationChannel("adhan_channel", "আযান", NotificationManager.IMPORTANCE_HIGH);
			Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/adhan_makkah");
			channel.setDescription("আযানের সাথে নামাজের সময়ের নোটিফিকেশন");
			channel.setSound(soundUri, adhanAttributes);
			channel.enableVibration(true);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(channel);
		} catch (Exception e) {
		}
	}

	/**
	 * Collects only the permissions not yet granted and asks for all of them in one request.
	 * POST_NOTIFICATIONS is checked only on Android 13 (TIRAMISU) and later, and no request is
	 * made when the list is empty.
	 */
	private void requestLocationPermissionsIfNecessary() {
		ArrayList<String> permissionsToRequest = new ArrayList<>();

		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissionsToRequest.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissionsToRequest.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(android.Manifest.permission.POST_NOTIFICATIONS);
			}
		}

		if (!permissionsToRequest.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), LOCATION_PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Plugins must be registered before load(), which builds the Capacitor bridge.
		registerPlugin(QuranMediaNotificationPlugin.class);
		registerPlugin(ApkDownloaderPlugin.class);
		super.onCreate(savedInstanceState);
		load();
		// From here the app draws behind the status and navigation bars, which is why the inset
		// listener below passes their sizes to the page.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		requestLocationPermissionsIfNecessary();
		createAdhanNotificationChannels();

		// This runs after load() because the bridge and its WebView exist only from then.
		// Any failure here leaves the WebView with its default settings.
		try {
			WebView webView = this.getBridge().getWebView();
			if (webView != null) {
				android.webkit.WebSettings webSettings = webView.getSettings();

				webSettings.setDomStorageEnabled(true);
				webSettings.setDatabaseEnabled(true);
				webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);

				webSettings.setOffscreenPreRaster(true);
				webSettings.setAllowFileAccess(true);

				webSettings.setGeolocationEnabled(true);
				webSettings.setMediaPlaybackRequiresUserGesture(false);

				webSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
				webSettings.setEnableSmoothTransition(true);

				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

				// The page gets its safe-area CSS variables only once insets are dispatched to the
				// WebView through this listener.
				ViewCompat.setOnApplyWindowInsetsListener(webView, (view, insets) -> applySafeAreaInsets(webView, view, insets));

				// Subclasses the bridge's own chrome client so that its other behaviour stays, and
				// overrides only geolocation prompts.
				webView.setWebChromeClient(new BridgeWebChromeClient(this.getBridge()) {
					@Override
					public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
						// Grants geolocation to the requesting origin without asking the user. The
						// final false means the grant is not retained.
						callback.invoke(origin, true, false);
					}
				});
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			WebView webView = this.getBridge().getWebView();
			if (webView != null) {
				// resumeTimers applies to every WebView in the process, so JavaScript timers keep
				// running while the activity is paused.
				webView.resumeTimers();
			}
		} catch (Exception e) {
		}
	}
}

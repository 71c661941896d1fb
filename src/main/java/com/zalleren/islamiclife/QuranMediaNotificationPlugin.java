/*
 * Links the web app with QuranMediaService in both directions. show and hide turn JavaScript calls
 * into service intents. The service reports media-control presses back through the static
 * sendMediaActionStatic, which fires a mediaAction event to JavaScript listeners. Because the
 * loaded plugin is kept in a static field, events are dropped silently while no plugin is loaded
 * or its activity is gone.
 */
package com.zalleren.islamiclife;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "QuranMediaNotification")
public class QuranMediaNotificationPlugin extends Plugin {

    /**
     * Set in load and cleared in handleOnDestroy only if it still points at this object, so an
     * older plugin's teardown cannot wipe a newer one.
     */
    private static QuranMediaNotificationPlugin instance;

    @Override
    public void load() {
        super.load();
        instance = this;
    }

    public static void sendMediaActionStatic(String action) {
        if (instance == null || instance.getActivity() == null) return;
        // Dispatched through runOnUiThread, so listeners are notified on the UI thread whichever
        // thread the caller runs on.
        instance.getActivity().runOnUiThread(() -> {
            JSObject data = new JSObject();
            data.put("action", action);
            instance.notifyListeners("mediaAction", data);
        });
    }

    @Override
    public void handleOnDestroy() {
        if (instance == this) instance = null;
        super.handleOnDestroy();
    }

    @PluginMethod
    public void show(PluginCall call) {
        Context ctx = getContext();
        String title = call.getString("title", "পবিত্র কুরআনুল কারীম");
        String artist = call.getString("artist", "মিশারি রশিদ আল-আফাসি");
        // getBoolean defaults to true when the key is absent, and Boolean.TRUE.equals turns a null
        // result into false instead of failing on unboxing.
        boolean isPlaying = Boolean.TRUE.equals(call.getBoolean("isPlaying", Boolean.TRUE));

        try {
            Intent intent = new Intent(ctx, QuranMediaService.class);
            intent.setAction(QuranMediaService.ACTION_SHOW_OR_UPDATE);
            intent.putExtra(QuranMediaService.EXTRA_TITLE, title);
            intent.putExtra(QuranMediaService.EXTRA_ARTIST, artist);
            intent.putExtra(QuranMediaService.EXTRA_IS_PLAYING, isPlaying);

            // On Android O and later the service is started as a foreground service. It then calls
            // startForeground while handling ACTION_SHOW_OR_UPDATE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(ctx, intent);
            } else {
                ctx.startService(intent);
            }

            call.resolve();
        } catch (Exception e) {
            call.reject("Failed to start Quran Foreground Media Service", e);
        }
    }

    @PluginMethod
    public void hide(PluginCall call) {
        Context ctx = getContext();
        try {
            Intent intent = new Intent(ctx, QuranMediaService.class);
            intent.setAction(QuranMediaService.ACTION_STOP_SERVICE);
            ctx.startService(intent);
            call.resolve();
        } catch (Exception e) {
            // hide resolves even when starting the service throws, so the JavaScript caller never
            // gets a rejection from it.
            call.resolve();
        }
    }
}

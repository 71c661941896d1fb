package c0;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/** Stand-in for the release build's shrunk ContextCompat.startForegroundService. */
public class a_2 {
    public static void p(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }
}

package android.support.v4.media.session;

import android.content.Intent;

/** Stand-in for the release build's shrunk MediaSessionCompat.Callback. */
public abstract class k_2 {
    public void onPlay() {
    }

    public void onPause() {
    }

    public void onSkipToNext() {
    }

    public void onSkipToPrevious() {
    }

    public void onStop() {
    }

    /** Handles nothing by default. */
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        return false;
    }
}

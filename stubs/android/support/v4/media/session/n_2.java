package android.support.v4.media.session;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.support.v4.media.MediaMetadataCompat;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Stand-in for the release build's shrunk MediaSessionCompat implementation over the framework session. */
public class n_2 {
    public final MediaSession a;
    public final Forwarder b = new Forwarder();
    public final MediaSession.Token c;
    public final RemoteCallbackList<IInterface> e = new RemoteCallbackList<>();
    public MediaMetadataCompat g;

    n_2(Context context, String tag) {
        a = new MediaSession(context, tag);
        c = a.getSessionToken();
    }

    /** Installs the forwarder as the framework session's callback, on the given handler. */
    public void f(k_2 callback, Handler handler) {
        b.e.set(callback);
        a.setCallback(b, handler);
    }

    /** Forwards the framework session's calls to the callback in e while it is set. */
    public static class Forwarder extends MediaSession.Callback {
        public final AtomicReference<k_2> e = new AtomicReference<>();

        private void forward(Consumer<k_2> call) {
            k_2 callback = e.get();
            if (callback != null) call.accept(callback);
        }

        @Override
        public void onPlay() {
            forward(k_2::onPlay);
        }

        @Override
        public void onPause() {
            forward(k_2::onPause);
        }

        @Override
        public void onSkipToNext() {
            forward(k_2::onSkipToNext);
        }

        @Override
        public void onSkipToPrevious() {
            forward(k_2::onSkipToPrevious);
        }

        @Override
        public void onStop() {
            forward(k_2::onStop);
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            k_2 callback = e.get();
            return callback != null && callback.onMediaButtonEvent(mediaButtonIntent);
        }
    }
}

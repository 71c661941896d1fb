package android.support.v4.media.session;

import android.content.Context;

/** Stand-in for the release build's shrunk MediaSessionCompat. */
public class t_2 {
    public final n_2 a;

    public t_2(Context context) {
        a = new n_2(context, context.getPackageName());
    }

    public void b(boolean active) {
        a.a.setActive(active);
    }

    /** Publishes the state on the framework session. */
    public void c(PlaybackStateCompat state) {
        a.a.setPlaybackState(state.state);
    }
}

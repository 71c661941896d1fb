package w0;

import android.media.session.MediaSession;

/** Stand-in for the release build's shrunk NotificationCompat.MediaStyle. */
public class c_2 {
    /** The indexes of the actions shown in the compact view. */
    public int[] e;
    public MediaSession.Token f;
}

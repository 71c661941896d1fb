package f1;

import android.graphics.Bitmap;
import android.os.Bundle;

/** Stand-in for the release build's shrunk MediaMetadataCompat.Builder. */
public class i_2 {
    /** The metadata bundle. */
    public Object c = new Bundle();

    public i_2 D(String key, String value) {
        ((Bundle) c).putCharSequence(key, value);
        return this;
    }

    public i_2 C(String key, Bitmap value) {
        ((Bundle) c).putParcelable(key, value);
        return this;
    }
}

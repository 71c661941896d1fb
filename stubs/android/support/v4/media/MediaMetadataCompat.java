package android.support.v4.media;

import android.media.MediaMetadata;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;

/** Stand-in for the release build's shrunk MediaMetadataCompat: metadata held in a Bundle. */
public class MediaMetadataCompat {
    final Bundle b;
    /** The framework metadata, built once by the caller and cached here. */
    public MediaMetadata c;

    public MediaMetadataCompat(Bundle bundle) {
        b = new Bundle(bundle);
    }

    /** Writes the bundle as MediaMetadata.CREATOR reads it: from API 31 a bitmap size limit follows, none here. */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(b);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) dest.writeInt(Integer.MAX_VALUE);
    }
}

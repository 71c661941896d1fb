package x;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import w0.c_2;

/** Stand-in for the release build's shrunk NotificationCompat.Builder over the framework builder. */
public class l_2 {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    private final Notification.Builder builder;
    /** Carries the small icon and the flags. */
    public Notification v = new Notification();
    public int r;
    public CharSequence e;
    public CharSequence f;
    public CharSequence m;
    public PendingIntent g;
    public int s;
    public int j;
    public boolean k = true;
    public boolean w;

    public l_2(Context context, String channelId) {
        builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
    }

    /** Cuts the text to the framework's length limit. */
    public static CharSequence c(CharSequence text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        return text;
    }

    public l_2 e(Bitmap largeIcon) {
        builder.setLargeIcon(largeIcon);
        return this;
    }

    public void d(int flag, boolean set) {
        if (set) v.flags |= flag;
        else v.flags &= ~flag;
    }

    @SuppressWarnings("deprecation")
    public l_2 a(int icon, CharSequence title, PendingIntent intent) {
        builder.addAction(new Notification.Action(icon, title, intent));
        return this;
    }

    public l_2 f(c_2 style) {
        builder.setStyle(new Notification.MediaStyle().setMediaSession(style.f).setShowActionsInCompactView(style.e));
        return this;
    }

    @SuppressWarnings("deprecation")
    public Notification b() {
        builder.setSmallIcon(v.icon).setColor(r).setContentTitle(e).setContentText(f).setSubText(m)
                .setContentIntent(g).setVisibility(s).setPriority(j).setShowWhen(k);
        if (w && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) builder.setSilent(true);
        Notification notification = builder.build();
        notification.flags |= v.flags;
        return notification;
    }
}

package android.support.v4.media.session;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

import com.zalleren.islamiclife.QuranMediaService;

/** Stand-in for the release build's shrunk ServiceCompat.startForeground, as a media playback service. */
public class q_2 {
    public static void s(Service service, Notification notification) {
        service.startForeground(QuranMediaService.NOTIFICATION_ID, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}

/*
 * Foreground service that shows the Quran player notification and a media session, while playback
 * itself stays in the web app. ACTION_SHOW_OR_UPDATE intents from the plugin set the metadata,
 * playback state and notification, and a partial wake lock is held while playing. The notification
 * buttons send the other actions back to this service through PendingIntents. Buttons, session
 * callbacks and headset keys all become action strings (play, pause, toggle, next, prev, stop)
 * forwarded through QuranMediaNotificationPlugin.sendMediaActionStatic. Stop paths mark the
 * session stopped, release the wake lock and remove the notification before the service ends.
 */
package com.zalleren.islamiclife;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

public class QuranMediaService extends Service {

    /**
     * Start-intent actions. The first two are sent by the plugin and the other four by the
     * notification buttons.
     */
    public static final String ACTION_SHOW_OR_UPDATE = "com.zalleren.islamiclife.ACTION_SHOW_OR_UPDATE";
    public static final String ACTION_STOP_SERVICE = "com.zalleren.islamiclife.ACTION_STOP_SERVICE";
    public static final String ACTION_PLAY_PAUSE = "com.zalleren.islamiclife.ACTION_PLAY_PAUSE";
    public static final String ACTION_PREV = "com.zalleren.islamiclife.ACTION_PREV";
    public static final String ACTION_NEXT = "com.zalleren.islamiclife.ACTION_NEXT";
    public static final String ACTION_STOP = "com.zalleren.islamiclife.ACTION_STOP";
    
    public static final String CHANNEL_ID = "zalleren_quran_media_player";
    /**
     * Every startForeground call uses this same ID, so each update replaces the single player
     * notification.
     */
    public static final int NOTIFICATION_ID = 78601;

    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_ARTIST = "extra_artist";
    public static final String EXTRA_IS_PLAYING = "extra_is_playing";

    private MediaSessionCompat mediaSession;
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is created first because startForeground posts to it on Android O and later.
        createNotificationChannel();
        initWakeLock();
        initMediaSession();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance, with sound, lights and vibration turned off, so repeated updates of
            // the player notification stay silent.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "কুরআন প্লেয়ার", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("কুরআন তিলাওয়াতের প্লেয়ার নিয়ন্ত্রণ");
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) manager.createNotificationChannel(channel);
        }
    }

    private void initWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Zalleren:QuranBackgroundWakeLock");
            // Not reference counted, so one release frees the lock however many times it was
            // acquired; the isHeld checks below rely on that.
            wakeLock.setReferenceCounted(false);
        }
    }

    private void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            try {
                // The timeout is 3 × 60 × 60 × 1000 = 10,800,000 ms, or three hours, after which
                // the system drops the lock even if it is never released.
                wakeLock.acquire(3 * 60 * 60 * 1000L);
            } catch (Exception ignored) {}
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                // Release errors are swallowed so that onDestroy and stopForegroundAndSelf carry
                // on with the rest of their teardown.
                wakeLock.release();
            } catch (Exception ignored) {}
        }
    }

    private void initMediaSession() {
        // Keeps one session per service instance; onDestroy nulls the field after releasing the
        // session.
        if (mediaSession != null) return;
        mediaSession = new MediaSessionCompat(this, getPackageName());
        // Handles media buttons and transport controls
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Transport callbacks from system UI, the lock screen or other controllers only forward an
        // action string to the web app. onStop also ends this service.
        MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                QuranMediaNotificationPlugin.sendMediaActionStatic("play");
            }
            @Override
            public void onPause() {
                QuranMediaNotificationPlugin.sendMediaActionStatic("pause");
            }
            @Override
            public void onSkipToNext() {
                QuranMediaNotificationPlugin.sendMediaActionStatic("next");
            }
            @Override
            public void onSkipToPrevious() {
                QuranMediaNotificationPlugin.sendMediaActionStatic("prev");
            }
            @Override
            public void onStop() {
                QuranMediaNotificationPlugin.sendMediaActionStatic("stop");
                stopForegroundAndSelf();
            }
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Only ACTION_DOWN key events are handled, so each press is reported once. Key-up
                // events and unlisted keys fall through to the default handling, which returns at
                // the end.
                if (mediaButtonEvent != null && Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                    KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        int keyCode = event.getKeyCode();
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // Play/pause and the headset hook both map to toggle, which leaves the
                            // new state for the web app to decide.
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                                QuranMediaNotificationPlugin.sendMediaActionStatic("toggle");
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                QuranMediaNotificationPlugin.sendMediaActionStatic("play");
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                QuranMediaNotificationPlugin.sendMediaActionStatic("pause");
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                QuranMediaNotificationPlugin.sendMediaActionStatic("next");
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                QuranMediaNotificationPlugin.sendMediaActionStatic("prev");
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                QuranMediaNotificationPlugin.sendMediaActionStatic("stop");
                                stopForegroundAndSelf();
                                return true;
                            default:
                                break;
                        }
                    }
                }
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
        };
        // A Handler built with no arguments uses the looper of the thread that calls onCreate, so
        // callbacks are delivered on that thread.
        mediaSession.setCallback(callback, new Handler());
        mediaSession.setActive(true);
    }

    @Override
    public void onDestroy() {
        // The session is deactivated, released and nulled here, and only a fresh onCreate builds a
        // new one.
        releaseWakeLock();
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process is killed delivers a null intent. This returns
        // without calling startForeground or showing anything.
        if (intent == null) return START_NOT_STICKY;
        String action = intent.getAction();

        // Stop requests return START_NOT_STICKY, so the system does not recreate a service that
        // has stopped itself.
        if (ACTION_STOP_SERVICE.equals(action)) {
            stopForegroundAndSelf();
            return START_NOT_STICKY;
        }

        // Notification buttons only forward an action to the web app. The displayed state changes
        // only when the web app calls show again.
        if (ACTION_PLAY_PAUSE.equals(action)) {
            QuranMediaNotificationPlugin.sendMediaActionStatic("toggle");
            return START_STICKY;
        } else if (ACTION_PREV.equals(action)) {
            QuranMediaNotificationPlugin.sendMediaActionStatic("prev");
            return START_STICKY;
        } else if (ACTION_NEXT.equals(action)) {
            QuranMediaNotificationPlugin.sendMediaActionStatic("next");
            return START_STICKY;
        } else if (ACTION_STOP.equals(action)) {
            QuranMediaNotificationPlugin.sendMediaActionStatic("stop");
            stopForegroundAndSelf();
            return START_NOT_STICKY;
        }

        // Null extras fall back to the same defaults the plugin uses, and a missing
        // EXTRA_IS_PLAYING counts as playing.
        if (ACTION_SHOW_OR_UPDATE.equals(action)) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            if (title == null) title = "পবিত্র কুরআনুল কারীম";
            String artist = intent.getStringExtra(EXTRA_ARTIST);
            if (artist == null) artist = "মিশারি রশিদ আল-আফাসি";
            boolean isPlaying = intent.getBooleanExtra(EXTRA_IS_PLAYING, true);

            updateForegroundNotification(title, artist, isPlaying);
        }

        // Show/update and unknown actions both keep the service sticky.
        return START_STICKY;
    }

    @SuppressWarnings("deprecation")
    private void updateForegroundNotification(String title, String artist, boolean isPlaying) {
        try {
            Intent openIntent = new Intent(this, MainActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent openAppPIntent = PendingIntent.getActivity(
                    this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            int requestFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

            // Each button PendingIntent targets this service with its own action and request code
            // (1 to 4). FLAG_UPDATE_CURRENT refreshes an existing PendingIntent rather than adding
            // a new one.
            PendingIntent prevPIntent = PendingIntent.getService(
                    this, 1, new Intent(this, QuranMediaService.class).setAction(ACTION_PREV), requestFlags);

            PendingIntent playPausePIntent = PendingIntent.getService(
                    this, 2, new Intent(this, QuranMediaService.class).setAction(ACTION_PLAY_PAUSE), requestFlags);

            PendingIntent nextPIntent = PendingIntent.getService(
                    this, 3, new Intent(this, QuranMediaService.class).setAction(ACTION_NEXT), requestFlags);

            PendingIntent stopPIntent = PendingIntent.getService(
                    this, 4, new Intent(this, QuranMediaService.class).setAction(ACTION_STOP), requestFlags);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            final String BULBUL_BANGLA_TITLE = "পবিত্র কুরআনুল কারীম \u2022 তাকওয়া";

            // Update MediaSession Metadata to get rich system media controls on lock screen / notification
            {
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
                builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
                builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, BULBUL_BANGLA_TITLE);
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);

                // Session metadata and playback state drive the system media controls. The
                // launcher icon serves as both album art and display icon.
                mediaSession.setMetadata(builder.build());

                // Position is unknown and speed is 1.0. The action mask tells controllers which
                // transport callbacks this session accepts.
                int playbackState = isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
                PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                        .setState(playbackState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                                1.0f, SystemClock.elapsedRealtime())
                        .setActions(actions)
                        .build();
                mediaSession.setPlaybackState(state);
                mediaSession.setActive(true);
            }

            int playPauseResId = isPlaying ? R.drawable.ic_media_pause : R.drawable.ic_media_play;
            String playPauseLabel = isPlaying ? "পজ" : "চালু";

            // Setup modern MediaStyle notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setSmallIcon(R.drawable.ic_stat_zalleren);
            builder.setColor(0xFF10B981);
            builder.setLargeIcon(bitmap);
            builder.setContentTitle(title);
            builder.setContentText(artist);
            builder.setSubText("তাকওয়া");
            builder.setContentIntent(openAppPIntent);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setPriority(NotificationCompat.PRIORITY_LOW);

            // The notification is marked ongoing only while playing.
            builder.setOngoing(isPlaying);
            builder.setAutoCancel(false);
            builder.setOnlyAlertOnce(true);
            builder.setShowWhen(false);
            builder.setSilent(true);

            // Order matters because indexes 0 to 2 (previous, play/pause, next) are the ones shown
            // in the compact view below. The close action appears only when the notification is
            // expanded.
            builder.addAction(R.drawable.ic_media_prev, "পূর্ববর্তী", prevPIntent);
            builder.addAction(playPauseResId, playPauseLabel, playPausePIntent);
            builder.addAction(R.drawable.ic_media_next, "পরবর্তী", nextPIntent);
            builder.addAction(R.drawable.ic_media_close, "বন্ধ", stopPIntent);

            MediaStyle mediaStyle = new MediaStyle();
            mediaStyle.setMediaSession(mediaSession.getSessionToken());
            mediaStyle.setShowActionsInCompactView(0, 1, 2);
            builder.setStyle(mediaStyle);

            Notification notification = builder.build();

            // From Android Q the media-playback service type is passed. Calling startForeground
            // again with the same ID updates the existing notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }

            // The wake lock follows the play state: it is held for up to three hours while playing
            // and released on pause.
            if (isPlaying) {
                acquireWakeLock();
            } else {
                releaseWakeLock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared stop path for ACTION_STOP_SERVICE, ACTION_STOP, the session's onStop and the media
     * stop key. It publishes STATE_STOPPED before removing the notification, so controllers see
     * that playback has ended.
     */
    private void stopForegroundAndSelf() {
        releaseWakeLock();
        if (mediaSession != null) {
            PlaybackStateCompat idle = new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                            1.0f, SystemClock.elapsedRealtime())
                    .build();
            mediaSession.setPlaybackState(idle);
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

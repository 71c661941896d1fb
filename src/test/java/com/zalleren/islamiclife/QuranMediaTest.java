/*
 * Tests the Quran playback notification from both ends. Page calls to the QuranMediaNotification
 * plugin must start the service with the right intent extras. The service must post a media-style
 * foreground notification, keep an active media session in step with the playing flag, and hold a
 * wake lock only while playing. Notification buttons, media keys and session calls must reach a
 * page listening for mediaAction, and destroying the service must release the session and the
 * lock. Private service and session state is read through a reflection helper that searches
 * superclasses.
 */
package com.zalleren.islamiclife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.session.MediaSession;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class QuranMediaTest {
    /**
     * Robolectric's application, whose shadow records each service that gets started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the intent the plugin sends for a show or update, with a fixed title and artist and
     * the given playing flag.
     */
    private static Intent show(boolean isPlaying) {
        return new Intent(QuranMediaService.ACTION_SHOW_OR_UPDATE).putExtra(QuranMediaService.EXTRA_TITLE, "Al-Fatiha")
                .putExtra(QuranMediaService.EXTRA_ARTIST, "Reciter").putExtra(QuranMediaService.EXTRA_IS_PLAYING, isPlaying);
    }

    /** A private field of the owner or of one of its superclasses. */
    private static Object field(Object owner, String name) throws Exception {
        // The loop has no exit condition: it ends by returning the field, or by rethrowing once
        // the class with no superclass has been searched. For example, mediaSession is found on
        // the service's own class in the first pass, while fields of a framework base class are
        // found further up.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) throw e;
            }
        }
    }

    private static MediaSessionCompat session(QuranMediaService service) throws Exception {
        return (MediaSessionCompat) field(service, "mediaSession");
    }

    /** The callback that the framework session hands media keys and transport calls to, or null. */
    private static MediaSession.Callback systemCallback(MediaSessionCompat session) throws Exception {
        // The framework session keeps a handler object in mCallback, and that handler keeps the
        // actual callback in its own mCallback. A null handler means no callback is set.
        Object handler = field(session.getMediaSession(), "mCallback");
        return handler == null ? null : (MediaSession.Callback) field(handler, "mCallback");
    }

    @Test
    public void showAndHideFromThePageStartTheService() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String answer = Page.call(activity, "QuranMediaNotification", "show",
                "{\"title\":\"Al-Fatiha\",\"artist\":\"Reciter\",\"isPlaying\":false}");
        assertTrue(answer, answer.contains("\"success\":true"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(QuranMediaService.ACTION_SHOW_OR_UPDATE, started.getAction());
        assertEquals("Al-Fatiha", started.getStringExtra(QuranMediaService.EXTRA_TITLE));
        assertEquals("Reciter", started.getStringExtra(QuranMediaService.EXTRA_ARTIST));
        assertFalse(started.getBooleanExtra(QuranMediaService.EXTRA_IS_PLAYING, true));

        // With empty options the plugin falls back to its default Bengali title and artist, and to
        // playing true.
        Page.call(activity, "QuranMediaNotification", "show", "{}");
        started = shadowOf(app).getNextStartedService();
        assertEquals("পবিত্র কুরআনুল কারীম", started.getStringExtra(QuranMediaService.EXTRA_TITLE));
        assertEquals("মিশারি রশিদ আল-আফাসি", started.getStringExtra(QuranMediaService.EXTRA_ARTIST));
        assertTrue(started.getBooleanExtra(QuranMediaService.EXTRA_IS_PLAYING, false));

        // Hiding sends a stop action to the service as a new start command instead of stopping it
        // directly.
        answer = Page.call(activity, "QuranMediaNotification", "hide", "{}");
        assertTrue(answer, answer.contains("\"success\":true"));
        assertEquals(QuranMediaService.ACTION_STOP_SERVICE, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void showingPostsTheMediaNotificationAndHoldsTheWakeLockWhilePlaying() throws Exception {
        // create() followed by startCommand() runs the service the way the system runs a started
        // service, with flags 0 and start id 1.
        ServiceController<QuranMediaService> controller = Robolectric.buildService(QuranMediaService.class, show(true))
                .create().startCommand(0, 1);
        QuranMediaService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(QuranMediaService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Al-Fatiha", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Reciter", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.MediaStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // The compact view shows the first three of the four actions, whose labels are checked in
        // order below.
        assertArrayEquals(new int[] {0, 1, 2}, notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));
        String[] labels = {"পূর্ববর্তী", "পজ", "পরবর্তী", "বন্ধ"};
        for (int i = 0; i < labels.length; i++) assertEquals(labels[i], notification.actions[i].title.toString());
        MediaSessionCompat session = session(service);
        assertTrue(session.isActive());
        // The metadata is read from the session implementation's stored field, and the album art
        // must be present there as a bitmap.
        MediaMetadataCompat metadata = (MediaMetadataCompat) field(field(session, "mImpl"), "mMetadata");
        assertEquals("Al-Fatiha", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Reciter", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertTrue(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART) != null);
        PlaybackStateCompat state = session.getController().getPlaybackState();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state.getState());
        // While playing, all six transport actions are advertised.
        assertEquals(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS, state.getActions());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A second start command with playing false updates the same notification. The middle
        // button's label changes, the session goes to paused and the wake lock is released.
        controller.withIntent(show(false)).startCommand(0, 2);
        notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("চালু", notification.actions[1].title.toString());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getController().getPlaybackState().getState());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Registers a mediaAction listener through the bridge, as the page would, so that later events
     * reach the page.
     */
    private MainActivity pageListening() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page.call(activity, "QuranMediaNotification", "addListener", "{\"eventName\":\"mediaAction\"}");
        return activity;
    }

    /**
     * Page.answer returns only the last script the WebView got, so this checks the most recent
     * event.
     */
    private static void assertPageGot(MainActivity activity, String action) {
        String answer = Page.answer(activity);
        assertTrue(answer, answer.contains("\"action\":\"" + action + "\""));
    }

    @Test
    public void notificationButtonsReachThePageAndStopEndsTheService() throws Exception {
        MainActivity activity = pageListening();
        ServiceController<QuranMediaService> controller = Robolectric.buildService(QuranMediaService.class, show(true))
                .create().startCommand(0, 1);
        Notification.Action[] buttons = shadowOf(controller.get()).getLastForegroundNotification().actions;
        MediaSessionCompat session = session(controller.get());
        String[] actions = {"prev", "toggle", "next", "stop"};
        for (int i = 0; i < buttons.length; i++) {
            // Each button's pending intent is replayed as a start command, with start ids
            // continuing after the first. The last button is stop, so after the loop the session
            // is stopped and the service has stopped itself and left the foreground.
            controller.withIntent(shadowOf(buttons[i].actionIntent).getSavedIntent()).startCommand(0, i + 2);
            assertPageGot(activity, actions[i]);
        }
        assertEquals(PlaybackStateCompat.STATE_STOPPED, session.getController().getPlaybackState().getState());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void mediaKeysAndSessionCallsReachThePage() throws Exception {
        MainActivity activity = pageListening();
        QuranMediaService service = Robolectric.buildService(QuranMediaService.class, show(true)).create().startCommand(0, 1).get();
        // Media keys are fed straight to the framework callback, as the system would deliver them
        // to the session.
        MediaSession.Callback callback = systemCallback(session(service));
        int[] keys = {KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT};
        String[] actions = {"toggle", "pause", "next"};
        for (int i = 0; i < keys.length; i++) {
            // Handled key-down events return true, mapping headset hook to toggle, pause to pause
            // and next to next.
            assertTrue(callback.onMediaButtonEvent(key(KeyEvent.ACTION_DOWN, keys[i])));
            assertPageGot(activity, actions[i]);
        }
        // Key-up events and non-media keys such as volume are not handled, so they return false.
        assertFalse(callback.onMediaButtonEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertFalse(callback.onMediaButtonEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // Transport calls on the session reach the page as well, and stop also ends the service.
        callback.onSkipToPrevious();
        assertPageGot(activity, "prev");
        callback.onStop();
        assertPageGot(activity, "stop");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static Intent key(int action, int code) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }

    @Test
    public void destroyingTheServiceReleasesTheSessionAndTheLock() throws Exception {
        ServiceController<QuranMediaService> controller = Robolectric.buildService(QuranMediaService.class, show(true))
                .create().startCommand(0, 1);
        MediaSessionCompat session = session(controller.get());
        // destroy() must deactivate the session, release the wake lock and clear the framework
        // callback.
        controller.destroy();
        assertFalse(session.isActive());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(systemCallback(session));
    }
}

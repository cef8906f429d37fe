/*
 * Tests the playback service and its engine, which plays files through BASS channels. The tests
 * cover the media notification and its buttons, the notification for a restored track, track end
 * with and without cycling, audio focus loss, shake to skip, a stream that cannot be opened, a
 * byte seek while paused, and a file opened from another app. Setup plants three tagged files,
 * saves a queue for the service to restore, starts the service, and waits until the engine's queue
 * holds all three. Host.settle runs after each test.
 */
package com.alrinia.musicplayerproject.services;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alrinia.musicplayerproject.Host;
import com.alrinia.musicplayerproject.PeekServiceShadow;
import com.alrinia.musicplayerproject.activities.FileOpenActivity;
import com.alrinia.musicplayerproject.launcher_screen.LauncherActivity;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekServiceShadow.class)
public class PlaybackServiceTest {

    /**
     * The three queued files, in queue order.
     */
    private File first, second, third;
    private PlaybackService service;
    private PlaybackServiceEngine engine;

    @Before
    public void queueOfThreeTracks() throws Exception {
        first = Host.mp3("Music/1.mp3", "One", "A", "X");
        second = Host.mp3("Music/2.mp3", "Two", "A", "X");
        third = Host.mp3("Music/3.mp3", "Three", "A", "X");
        Host.savedQueue(first, first, second, third);
        service = Host.startService();
        engine = service.mServiceEngine;
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return engine.mDynamicQueu.size() == 3;
            }
        });
    }

    @After
    public void settle() throws Exception {
        Host.settle();
    }

    private void waitForTrack(File file) throws Exception {
        Host.waitForPlaying(engine, file);
    }

    /**
     * Waits until the service has a foreground notification, then returns the latest one. Calls
     * made after a track change read the rebuilt notification.
     */
    private Notification startedNotification() throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).getLastForegroundNotification() != null;
            }
        });
        return shadowOf(service).getLastForegroundNotification();
    }

    /** The device reaches the end of the channel; the engine starts the next track 5 s later. */
    private void playToTheEnd() throws Exception {
        // Moves the main-looper clock on 11 s, so the playing channel reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // A real sleep between the two idles gives the other threads time to react to the end.
        Thread.sleep(200);
        // 6 s is more than the 5 s delay before the next track starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void notificationShowsTheTrackAndItsButtonsDriveTheEngine() throws Exception {
        engine.playerStartPlayback(first.getAbsolutePath());
        waitForTrack(first);
        Notification notification = startedNotification();
        // The notification title is the file name, 1.mp3, not the tag title One.
        assertEquals("1.mp3", notification.extras.getString(Notification.EXTRA_TITLE));
        // While playing, the buttons are prev, pause and next, in that order.
        assertEquals(Arrays.asList("prev", "pause", "next"), Arrays.asList(notification.actions[0].title.toString(),
                notification.actions[1].title.toString(), notification.actions[2].title.toString()));

        // next moves to the second track.
        notification.actions[2].actionIntent.send();
        waitForTrack(second);
        // every refresh names the same media session
        assertEquals(notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION),
                startedNotification().extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        // The notification is read again because its actions are rebuilt after each change.
        startedNotification().actions[0].actionIntent.send();
        waitForTrack(first);
        // pause stops playback.
        startedNotification().actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(engine.isPLayerPlaying());
    }

    @Test
    public void restoredTrackHasItsNotificationBeforeAnythingPlays() throws Exception {
        // A notification exists right after the restore, before any call to play.
        Notification restored = startedNotification();
        assertEquals("1.mp3", restored.extras.getString(Notification.EXTRA_TITLE));
        // Nothing plays yet, so the middle button is play, and pressing it plays the first track.
        assertEquals("play", restored.actions[1].title.toString());
        restored.actions[1].actionIntent.send();
        waitForTrack(first);
    }

    @Test
    public void trackEndStartsTheNextOrTheSameWhenCycled() throws Exception {
        engine.playerStartPlayback(first.getAbsolutePath());
        waitForTrack(first);
        // Without cycling, the end of the first track starts the second.
        playToTheEnd();
        waitForTrack(second);

        engine.mPlaybackIsCycled = true;
        // The channel playing when cycling is turned on; a new channel is made when the track
        // starts again.
        final int ended = engine.mCurrentChannel;
        playToTheEnd();
        // A changed channel with the same file shows the track was started again, not the next
        // one.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return engine.mCurrentChannel != ended;
            }
        });
        waitForTrack(second);
    }

    @Test
    public void audioFocusLossPauses() throws Exception {
        engine.playerStartPlayback(first.getAbsolutePath());
        waitForTrack(first);
        AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // A transient focus loss sent through the last focus request's listener pauses playback.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(engine.isPLayerPlaying());
    }

    @Test
    public void shakeStartsTheNextTrackWhenAllowed() throws Exception {
        // Shaking only changes tracks while this preference is on.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putBoolean("allow_changing_tracks_onshaking", true).commit();
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the launcher starts, so the launcher can find it when
        // it registers its listener.
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // 9.8 on z is a reading at rest, so the track stays the first.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.8f}).setTimestamp(1).build());
        assertEquals(first.getAbsolutePath(), engine.getCurrentPlayedFilePath());
        // 30 on z is a shake and moves on one track.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 30f}).setTimestamp(2).build());
        waitForTrack(second);
        // the same shake goes on: still one track on
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 30f}).setTimestamp(3).build());
        waitForTrack(second);
        // back at rest for a reading, then a second shake: one more track on
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.8f}).setTimestamp(4).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 30f}).setTimestamp(5).build());
        waitForTrack(third);

        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putBoolean("allow_changing_tracks_onshaking", false).commit();
        // Pausing and resuming the launcher comes after the preference is turned off.
        launcher.pause().resume();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.8f}).setTimestamp(6).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 30f}).setTimestamp(7).build());
        shadowOf(Looper.getMainLooper()).idle();
        // With the preference off, the same rest and shake readings leave the third track playing.
        assertEquals(third.getAbsolutePath(), engine.getCurrentPlayedFilePath());
    }

    @Test
    public void aStreamThatCannotBeOpenedIsReportedAndNotPlayed() throws Exception {
        engine.playerStartPlayback(first.getAbsolutePath());
        waitForTrack(first);
        // the first track's notification is built before the stream replaces the path
        startedNotification();
        // An address that cannot be opened shows a toast and leaves nothing playing.
        engine.playerStartPlayback("http://radio.example/jazz");
        Host.settle();
        assertEquals("Can't play the file", ShadowToast.getTextOfLatestToast());
        assertFalse(engine.isPLayerPlaying());
    }

    @Test
    public void aByteSeekWhilePausedIsKeptInSeconds() throws Exception {
        startedNotification();
        // Seeks to 3 s worth of bytes while paused; the engine keeps the position as 3.0 seconds.
        engine.jumpToPosition((long) 3 * Host.BYTES_PER_SECOND);
        assertEquals(3.0, engine.mCurrentPosition, 0.01);
        engine.playPausePlayback();
        // After play, the channel's byte position is 3 s worth, within a quarter second.
        assertEquals(3 * Host.BYTES_PER_SECOND, BASS.BASS_ChannelGetPosition(engine.mCurrentChannel, BASS.BASS_POS_BYTE), Host.BYTES_PER_SECOND / 4);
    }

    @Test
    public void fileOpenedFromAnotherAppIsPlayed() throws Exception {
        File opened = Host.mp3("Download/song.mp3", "Opened", "B", "Y");
        // A VIEW intent for the file makes FileOpenActivity start LauncherActivity.
        Robolectric.buildActivity(FileOpenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(opened))).setup();
        Intent launcher = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());

        // Running the launcher with that intent plays the file, and the queue holds only it.
        Robolectric.buildActivity(LauncherActivity.class, launcher).setup();
        waitForTrack(opened);
        assertEquals(1, engine.mDynamicQueu.size());
    }
}

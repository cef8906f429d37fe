/*
 * Robolectric tests of the lock-screen player, run with PeekServiceShadow. With the
 * "use_player_lockscreen" preference set, a screen-off broadcast must start LockScreenActivity in
 * a new task, and that screen shows the restored track, moves to the next track and closes.
 * Without mounted storage, a refresh broadcast and the close button must still work through the
 * whole lifecycle. Without the preference, screen-off starts nothing.
 */
package com.alrinia.musicplayerproject.activities;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.alrinia.musicplayerproject.Host;
import com.alrinia.musicplayerproject.PeekServiceShadow;
import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.services.PlaybackServiceEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekServiceShadow.class)
public class LockScreenActivityTest {

    @After
    public void settle() throws Exception {
        Host.settle();
    }

    @Test
    public void screenOffOpensThePlayerWhoseButtonsDrivePlayback() throws Exception {
        File first = Host.mp3("Music/1.mp3", "One", "Artist One", "Album One");
        final File second = Host.mp3("Music/2.mp3", "Two", "Artist Two", "Album Two");
        // As in the launcher test, the first file is the track to resume at and the remaining
        // files form the queue.
        Host.savedQueue(first, first, second);
        // Committed synchronously, before the service is started.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("use_player_lockscreen", true).commit();
        final PlaybackServiceEngine engine = Host.startService().mServiceEngine;

        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The lock screen is then built from this same intent, so it receives whatever extras the
        // service put into it.
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        final LockScreenActivity lockScreen = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        // The title is filled in asynchronously, so the test polls instead of reading it once.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) lockScreen.findViewById(R.id.player_textview_songtitle)).getText().toString().equals("One");
            }
        });
        assertEquals("Artist One", ((TextView) lockScreen.findViewById(R.id.player_textview_artist)).getText().toString());

        // Next moves from the first track to the second, and waitForPlaying blocks until the
        // engine plays that file.
        lockScreen.findViewById(R.id.player_button_next).performClick();
        Host.waitForPlaying(engine, second);
        lockScreen.findViewById(R.id.close_window).performClick();
        assertTrue(lockScreen.isFinishing());
    }

    @Test
    public void withoutStorageARefreshFindsNoServiceAndCloseStillWorks() {
        // Storage is unmounted before the screen is built, so the refresh broadcast arrives with
        // no service found.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ActivityController<LockScreenActivity> lockScreen = Robolectric.buildActivity(LockScreenActivity.class).setup();
        Host.app().sendBroadcast(new Intent(BaseActivity.BROADCAST_REFRESH_PLAYERWINDOW));
        shadowOf(Looper.getMainLooper()).idle();
        lockScreen.get().findViewById(R.id.close_window).performClick();
        // Drives the remaining lifecycle steps to check that teardown also works in this state.
        lockScreen.pause().stop().destroy();
        assertTrue(lockScreen.get().isDestroyed());
    }

    @Test
    public void screenOffOpensNothingWithoutThePreference() throws Exception {
        Host.startService();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the screen-off broadcast started no activity at all.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}

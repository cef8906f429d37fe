/*
 * Robolectric tests for the home-screen widget built from WidgetProvider and widget_layout. Each
 * test places such a widget, then drives it by broadcasting its actions or clicking its buttons,
 * and checks both the playback engine and the texts the widget shows. The nested shadow plays the
 * home screen's part, so updates the app pushes by provider land on the placed widgets. The first
 * two tests build MP3 files and a saved queue through Host, start the service, and wait on
 * conditions with Host.waitUntil or Host.waitForPlaying rather than assert at once. The third test
 * runs with no player.
 */
package com.alrinia.musicplayerproject.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alrinia.musicplayerproject.Host;
import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.launcher_screen.LauncherActivity;
import com.alrinia.musicplayerproject.services.PlaybackServiceEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config line installs the nested shadow in place of Robolectric's default AppWidgetManager
 * shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHostShadow.class)
public class WidgetTest {

    /** The home screen's part: an update for the provider reaches each of its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHostShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The provider-wide update is routed to this shadow's id-array update, using every id
            // that getAppWidgetIds lists for that provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        /** A partial update is applied onto the widget's views, which keep what it does not set. */
        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            // reapply works on the View that getViewFor already holds, so a View fetched earlier
            // by a test stays current after a partial update; the first test relies on this when
            // it reads its captured widget.
            for (int id : appWidgetIds) views.reapply(Host.app(), getViewFor(id));
        }
    }

    /**
     * JUnit runs this after each test, whether the test passed or failed, so Host.settle is
     * reached even after a failed assertion.
     */
    @After
    public void settle() throws Exception {
        Host.settle();
    }

    @Test
    public void widgetButtonsDrivePlaybackAndTheTrackIsPushed() throws Exception {
        File first = Host.mp3("Music/1.mp3", "One", "Artist One", "Album One");
        File second = Host.mp3("Music/2.mp3", "Two", "Artist Two", "Album Two");
        // Three entries are passed, with the first file twice, yet the wait below expects the
        // engine's queue to hold two.
        Host.savedQueue(first, first, second);
        final PlaybackServiceEngine engine = Host.startService().mServiceEngine;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Host.app()));
        // createWidget inflates widget_layout for a new id and has WidgetProvider update it. The
        // View is captured once and re-read later, which works because views are not recreated on
        // update in this test; only the second test turns recreation on.
        final View widget = widgets.getViewFor(widgets.createWidget(WidgetProvider.class, R.layout.widget_layout));
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The engine's queue and the widget's title are both awaited, and the title is the
                // sign that the first update has reached the widget before the artist and album
                // are read.
                return engine.mDynamicQueu.size() == 2 && text(widget, R.id.widget_currentplayed_songname).equals("One");
            }
        });
        assertEquals("Artist One", text(widget, R.id.widget_currentplayed_artist));
        assertEquals("Album One", text(widget, R.id.widget_currentplayed_album));

        // The play/pause action is sent as a plain broadcast, not through a button click, and this
        // first toggle is expected to start playback.
        Host.app().sendBroadcast(new Intent("com.alrinia.widget_play_pause"));
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return engine.isPLayerPlaying();
            }
        });
        // The title is awaited before waitForPlaying, so the album and cover checks below read the
        // update for track Two and not the earlier one.
        Host.app().sendBroadcast(new Intent("com.alrinia.widget_next_song"));
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(widget, R.id.widget_currentplayed_songname).equals("Two");
            }
        });
        Host.waitForPlaying(engine, second);
        assertEquals("Album Two", text(widget, R.id.widget_currentplayed_album));
        // A non-null drawable shows that the pushed update also set a cover image for the second
        // track.
        assertNotNull(((ImageView) widget.findViewById(R.id.widget_currentplayed_albumcover)).getDrawable());

        // Previous, sent from the second track, goes back to the first file.
        Host.app().sendBroadcast(new Intent("com.alrinia.widget_prev_song"));
        Host.waitForPlaying(engine, first);
        assertEquals("One", text(widget, R.id.widget_currentplayed_songname));
        // A second play/pause now pauses, so the same action toggles; the wait is for the engine
        // to report that it is not playing.
        Host.app().sendBroadcast(new Intent("com.alrinia.widget_play_pause"));
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !engine.isPLayerPlaying();
            }
        });
    }

    @Test
    public void widgetButtonsKeepWorkingAfterTheUpdateTheyPush() throws Exception {
        File first = Host.mp3("Music/1.mp3", "One", "Artist One", "Album One");
        File second = Host.mp3("Music/2.mp3", "Two", "Artist Two", "Album Two");
        File third = Host.mp3("Music/3.mp3", "Three", "Artist Three", "Album Three");
        Host.savedQueue(first, first, second, third);
        PlaybackServiceEngine engine = Host.startService().mServiceEngine;
        // the player was opened and closed: only the service and the widget are left
        Robolectric.buildActivity(LauncherActivity.class).setup().pause().stop().destroy();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Host.app()));
        // a full update replaces the widget's views, as the home screen does
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);

        // The View is fetched fresh for each click because, with recreation on, any full update
        // replaces the View that was fetched before it.
        widgets.getViewFor(id).findViewById(R.id.widget_button_next).performClick();
        Host.waitForPlaying(engine, second);
        // This click lands on views built from the update the first click pushed, so it passes
        // only if that update carried the button actions again; the queue then moves from second
        // to third.
        widgets.getViewFor(id).findViewById(R.id.widget_button_next).performClick();
        Host.waitForPlaying(engine, third);
    }

    @Test
    public void widgetButtonsAnswerWhenNoPlayerRuns() {
        // The static service reference is cleared so the widget finds no running player.
        BaseActivity.mPlaybackService = null;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Host.app()));
        View widget = widgets.getViewFor(widgets.createWidget(WidgetProvider.class, R.layout.widget_layout));
        widget.findViewById(R.id.widget_button_play_pause).performClick();
        // Idling the main looper runs the work the click queued, so the toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Player is stopped. Before run player", ShadowToast.getTextOfLatestToast());
        // Next gives a shorter message than play/pause when no player runs.
        widget.findViewById(R.id.widget_button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Player is stopped.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A missing id gives a NullPointerException, and a view that is not a TextView gives a
     * ClassCastException; either one fails the calling test.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}

/*
 * Tests the playlist screen, which shows the engine's queue grouped by folder, plays a tapped
 * track, and offers save, clear, load and delete through its menu. Setup plants three files in two
 * folders, a saved queue for the service to restore, and waits until the engine has grouped them
 * before opening the screen. shown flattens the list into each group's folder path followed by its
 * file names. menu drives the popup and idles the main looper so posted work runs before checks.
 */
package com.alrinia.musicplayerproject.playlist_screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrinia.musicplayerproject.Host;
import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.playlist_screen.playlist.PlaylistActivity;
import com.alrinia.musicplayerproject.services.PlaybackServiceEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    /**
     * a and b share the Rock folder; c sits alone in Jazz.
     */
    private File a, b, c;
    private PlaybackServiceEngine engine;
    private PlaylistActivity activity;
    private File playlists;

    @Before
    public void openTheQueue() throws Exception {
        a = Host.mp3("Music/Rock/a.mp3", "A", "X", "Y");
        b = Host.mp3("Music/Rock/b.mp3", "B", "X", "Y");
        c = Host.mp3("Music/Jazz/c.mp3", "C", "X", "Y");
        // The service restores this queue when it starts.
        Host.savedQueue(a, a, b, c);
        engine = Host.startService().mServiceEngine;
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two groups, Rock and Jazz, mean the queue is loaded, so the screen opens with it
                // already in place.
                return engine.getDynamicQueuMapInGroups().size() == 2;
            }
        });
        activity = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Where saved playlists land as name.mpp files.
        playlists = new File(activity.getCacheDir(), "MusicPlayerProject/playlists");
    }

    @After
    public void settle() throws Exception {
        Host.settle();
    }

    /** Each group's title followed by its tracks, as the list shows them. */
    private List<String> shown() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.playlistListView);
        list.measure(0, 0);
        // The tall layout binds every group row as a child, so none is left out.
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.music_library_item_title)).getText().toString());
            ViewGroup tracks = (ViewGroup) list.getChildAt(i).findViewById(R.id.tracks_container);
            // Each track view inside a group is read as one more text, so [Jazz path, c.mp3, Rock
            // path, a.mp3, b.mp3] is two groups.
            for (int k = 0; k < tracks.getChildCount(); k++) texts.add(((TextView) tracks.getChildAt(k)).getText().toString());
        }
        return texts;
    }

    private void menu(int item) {
        activity.findViewById(R.id.button_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        // Idling runs the work the chosen item posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheQueueByFolderAndPlaysATappedTrack() throws Exception {
        // Groups show the full folder path and tracks their file name, with Jazz listed before
        // Rock.
        assertEquals(Arrays.asList(c.getParent(), "c.mp3", a.getParent(), "a.mp3", "b.mp3"), shown());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.playlistListView);
        ((ViewGroup) list.getChildAt(1).findViewById(R.id.tracks_container)).getChildAt(1).performClick();
        Host.waitForPlaying(engine, b);
        // The playing track's row is marked selected.
        assertTrue(((ViewGroup) list.getChildAt(1).findViewById(R.id.tracks_container)).getChildAt(1).isSelected());
    }

    @Test
    public void savedPlaylistIsLoadedAfterClearAndDeleted() {
        menu(R.id.save_playlist);
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(save).getView()).setText("Mix");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(playlists, "Mix.mpp").exists());

        menu(R.id.clear_playlist);
        // Clear empties both the queue list and its path map, and the screen shows nothing.
        assertTrue(engine.mDynamicQueu.isEmpty());
        assertTrue(engine.mDynamicQueuMap.isEmpty());
        assertEquals(new ArrayList<String>(), shown());

        menu(R.id.load_playlist);
        // Item 0 is Mix, the only saved playlist.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(3, engine.mDynamicQueu.size());
        // The map is keyed by absolute path and refilled together with the list.
        assertEquals(b.getAbsolutePath(), engine.mDynamicQueuMap.get(b.getAbsolutePath()).mFilePath);
        assertEquals(Arrays.asList(c.getParent(), "c.mp3", a.getParent(), "a.mp3", "b.mp3"), shown());

        menu(R.id.delete_playlist);
        // Deleting item 0 removes Mix.mpp from disk.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(new File(playlists, "Mix.mpp").exists());
    }
}

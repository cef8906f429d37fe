/*
 * Robolectric tests of the file manager. Setup builds a music tree and stores the Rock folder as
 * the last opened directory, so each test opens there. The tests cover the row order, which shows
 * the "..." entry, then folders, then playable files only, and moving up and into folders. They
 * also cover switching between list and tile layouts, which is kept across activities, and rows
 * that show tags only from their own file when a view holder is rebound. Tapping a file queues its
 * folder and plays it, and "play this folder" queues the whole tree before opening the playlist.
 */
package com.alrinia.musicplayerproject.filemanager_screen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrinia.musicplayerproject.Host;
import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.playlist_screen.playlist.PlaylistActivity;
import com.alrinia.musicplayerproject.services.DynamicQueuHolder;
import com.alrinia.musicplayerproject.services.PlaybackServiceEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    private File rock, a, b, c;
    private PlaybackServiceEngine engine;
    private FileManagerActivity activity;

    @Before
    public void openTheRockFolder() throws Exception {
        // b is created before a, yet the expected rows list a.mp3 first, so the listing is ordered
        // by name.
        b = Host.mp3("Music/Rock/b.mp3", "B", "X", "Y");
        a = Host.mp3("Music/Rock/a.mp3", "A", "X", "Y");
        c = Host.mp3("Music/Rock/Live/c.mp3", "C", "X", "Y");
        Host.mp3("Music/Pop/p.mp3", "P", "X", "Y");
        // A non-audio file that must never appear in the rows.
        Host.storage("Music/Rock/notes.txt").createNewFile();
        rock = a.getParentFile();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Host.app());
        // Committed before the activity is built, so it opens directly in Rock.
        preferences.edit().putString("LAST_OPENED_DIRECTORY", rock.getPath()).commit();
        engine = Host.startService().mServiceEngine;
        activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void settle() throws Exception {
        Host.settle();
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        // Names are read from the adapter's items, so this works even for rows that have no view.
        for (FileManagerItem item : list().mItems) names.add(item.itemFileName);
        return names;
    }

    private FileManagerActivity.FilemanagerAdapterRecyclerView list() {
        return (FileManagerActivity.FilemanagerAdapterRecyclerView)
                ((RecyclerView) activity.findViewById(R.id.filemanagerRecyclerView)).getAdapter();
    }

    private RecyclerView.ViewHolder row(String name) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.filemanagerRecyclerView);
        // Measures and lays out a tall area so every row gets a view holder; without layout,
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 4000);
        return recycler.findViewHolderForAdapterPosition(rows().indexOf(name));
    }

    private String path() {
        return ((TextView) activity.findViewById(R.id.filemanager_current_path)).getText().toString();
    }

    @Test
    public void browsesFoldersFirstAndOnlyPlayableFiles() {
        // In Rock, the subfolder Live comes before a.mp3 and b.mp3, and notes.txt is left out.
        assertEquals(Arrays.asList("...", "Live", "a.mp3", "b.mp3"), rows());
        assertEquals(rock.getAbsolutePath(), path());

        activity.findViewById(R.id.filemanager_goto_parentfolder).performClick();
        assertEquals(Arrays.asList("...", "Pop", "Rock"), rows());
        assertEquals(rock.getParent(), path());

        row("Pop").itemView.findViewById(R.id.music_library_item_title).performClick();
        assertEquals(Arrays.asList("...", "p.mp3"), rows());
    }

    private int orientation(String name) {
        return ((LinearLayout) row(name).itemView.findViewById(R.id.item_filemanager_container)).getOrientation();
    }

    @Test
    public void tilesAndListChangeTheRowsAndTheChoiceIsKept() throws Exception {
        assertEquals(LinearLayout.HORIZONTAL, orientation("a.mp3"));
        // Tiles turns the row container vertical, and the activity rebuilt below must keep that
        // layout.
        activity.findViewById(R.id.filemanager_setview_tiles).performClick();
        assertEquals(LinearLayout.VERTICAL, orientation("a.mp3"));

        activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LinearLayout.VERTICAL, orientation("a.mp3"));
        // Tapping a file title in the rebuilt activity still starts playback of that file.
        row("b.mp3").itemView.findViewById(R.id.music_library_item_title).performClick();
        Host.waitForPlaying(engine, b);

        activity.findViewById(R.id.filemanager_setview_list).performClick();
        assertEquals(LinearLayout.HORIZONTAL, orientation("a.mp3"));
    }

    @Test
    public void listAndTilesStayInTheFolderShownAfterLevelUp() {
        // Switching layout after moving up redraws the parent folder rather than returning to
        // Rock.
        activity.findViewById(R.id.filemanager_goto_parentfolder).performClick();
        activity.findViewById(R.id.filemanager_setview_tiles).performClick();
        assertEquals(Arrays.asList("...", "Pop", "Rock"), rows());
        assertEquals(rock.getParent(), path());
    }

    private static String title(RecyclerView.ViewHolder row) {
        return ((TextView) row.itemView.findViewById(R.id.music_library_item_title)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowsShowTheTagsOfTheirOwnFile() throws Exception {
        RecyclerView.ViewHolder aRow = row("a.mp3");
        RecyclerView.ViewHolder bRow = row("b.mp3");
        // Waits for the tag reads of both rows to finish before the cache is cleared.
        Host.settle();
        // the row of a is reused for b before the tags of a have been read again
        list().cachedTagsMap.clear();
        ((RecyclerView.Adapter) list()).onViewAttachedToWindow(aRow);
        ((RecyclerView.Adapter) list()).onBindViewHolder(aRow, rows().indexOf("b.mp3"));
        // After the rebind, the reused row shows b's file name and not a's tags, while the
        // original b row still shows b's tags joined by newlines.
        Host.settle();
        assertEquals("B \nY \nX", title(bRow));
        assertEquals("b.mp3", title(aRow));
    }

    @Test
    public void aRefreshBeforeThePlayerIsBoundIsTaken() {
        // This test has no assertions: it passes if a refresh broadcast sent while no player is
        // bound throws nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Robolectric.buildActivity(FileManagerActivity.class).setup();
        Host.app().sendBroadcast(new Intent("refresh_player_window"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingAFileQueuesItsFolderAndPlaysIt() throws Exception {
        // Tapping b queues only the playable files directly in Rock, so a and b are queued and c
        // in Live is not, and then b plays.
        row("b.mp3").itemView.findViewById(R.id.music_library_item_title).performClick();
        Host.waitForPlaying(engine, b);
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), paths(engine.mDynamicQueu));

        // After moving up, the "now played folder" button returns to the folder of the playing
        // track.
        activity.findViewById(R.id.filemanager_goto_parentfolder).performClick();
        activity.findViewById(R.id.filemanager_gotonowplayedfolder).performClick();
        assertEquals(rock.getAbsolutePath(), path());
    }

    @Test
    public void playThisFolderQueuesTheTreeAndOpensThePlaylist() throws Exception {
        activity.findViewById(R.id.filemanager_goto_parentfolder).performClick();
        // The button on the Rock row queues the whole tree, including Live, then finishes the
        // activity and opens the playlist screen.
        row("Rock").itemView.findViewById(R.id.button_playthisfolder).performClick();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, engine.mDynamicQueu.size());
        assertTrue(paths(engine.mDynamicQueu).containsAll(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath(), c.getAbsolutePath())));
        // Queue groups are keyed by folder path: Rock holds a and b in name order, and Live holds
        // only c.
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), paths(engine.getDynamicQueuMapInGroups().get(rock.getAbsolutePath())));
        assertEquals(Arrays.asList(c.getAbsolutePath()), paths(engine.getDynamicQueuMapInGroups().get(c.getParent())));
    }

    /**
     * Turns queue holders into their file paths so they can be compared with plain lists.
     */
    private static List<String> paths(List<DynamicQueuHolder> queue) {
        List<String> paths = new ArrayList<>();
        for (DynamicQueuHolder holder : queue) paths.add(holder.mFilePath);
        return paths;
    }
}

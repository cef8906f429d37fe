/*
 * Robolectric tests of the music library: the folder chooser dialog fills the scanner's target
 * folders, the scanner stores tracks, artists and albums in Realm on its single-thread executor,
 * and the browsing screen reads those tables back and hands a tapped track to the playback engine.
 * Before each test, tagged lays out the same storage and starts the playback service. That storage
 * is four tagged mp3 files in three album folders under Music/Lib, plus one empty file in
 * Music/Other. Scan results are awaited by first polling the track count and then draining the
 * executor. Rows are read and clicked through the same adapters and views a user touches.
 */
package com.alrinia.musicplayerproject.musiclibrary_screen;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alrinia.musicplayerproject.Host;
import com.alrinia.musicplayerproject.PeekServiceShadow;
import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.filemanager_screen.FileManagerItem;
import com.alrinia.musicplayerproject.filemanager_screen.FilemanagerSelectFolderAdapter;
import com.alrinia.musicplayerproject.launcher_screen.LauncherActivity;
import com.alrinia.musicplayerproject.preferences_screen.PreferencesActivity;
import com.alrinia.musicplayerproject.services.PlaybackServiceEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekServiceShadow.class)
public class MusicLibraryActivityTest {

    /**
     * lib is Music/Lib, the folder that gets ticked and scanned; three is the AlbumB file, kept so
     * a test can delete it and rescan.
     */
    private File lib, three;
    /**
     * The running service's engine, used to check which track plays and what the queue holds.
     */
    private PlaybackServiceEngine engine;

    @Before
    public void tagged() throws Exception {
        // AlbumA holds two tracks by Ann and AlbumB one by Bob. AlbumC holds one more by Ann, so a
        // full scan gives 4 tracks, 2 artists and 3 albums.
        Host.mp3("Music/Lib/AlbumA/1.mp3", "One", "Ann", "Alpha");
        Host.mp3("Music/Lib/AlbumA/2.mp3", "Two", "Ann", "Alpha");
        three = Host.mp3("Music/Lib/AlbumB/3.mp3", "Three", "Bob", "Beta");
        Host.mp3("Music/Lib/AlbumC/4.mp3", "Four", "Ann", "Gamma");
        // An empty file in a folder beside Lib, so the Music listing has a second folder whose box
        // stays unticked.
        Host.storage("Music/Other/5.mp3").createNewFile();
        // 3.mp3 → AlbumB → Lib, so lib is Music/Lib.
        lib = three.getParentFile().getParentFile();
        engine = Host.startService().mServiceEngine;
    }

    @After
    public void settle() throws Exception {
        Host.settle();
    }

    /**
     * Counts every row of a Realm table through the default instance of the calling thread.
     */
    private static int count(Class<? extends io.realm.RealmObject> table) {
        return Realm.getDefaultInstance().where(table).findAll().size();
    }

    /**
     * A track count that already matches can come before the scan has pruned artists and albums,
     * so the wait goes on past it.
     */
    private void waitForTracks(final int tracks) throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(ScannerTrackObject.class) == tracks;
            }
        });
        // the scanner's last task; once it is done the scan is over
        final CountDownLatch idle = new CountDownLatch(1);
        // The executor runs its tasks one at a time in order, so this no-op only runs after every
        // scan task queued before it.
        MusicLibraryScanner.getInstance().mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                idle.countDown();
            }
        });
        idle.await();
    }

    /** The folder dialog's row at this path: a tap on its title, or a tick of its box. */
    private View row(Dialog dialog, String path) {
        ListView list = (ListView) dialog.findViewById(R.id.musiclibrary_selectfolderdialog_fileslist);
        FilemanagerSelectFolderAdapter adapter = (FilemanagerSelectFolderAdapter) list.getAdapter();
        // Rows are matched by path, not by position. getView with a null view builds a fresh row
        // wired to the adapter's own listeners.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).sdPath.equals(path)) return adapter.getView(i, null, list);
        }
        // Fails the test at once when the wanted folder is not in the current listing.
        throw new AssertionError(path + " is not listed");
    }

    @Test
    public void chosenFoldersAreScannedIntoArtistsAlbumsAndTracks() throws Exception {
        // With no folder chosen yet, opening the library shows the folder chooser dialog.
        ActivityController<MusicLibraryActivity> controller = Robolectric.buildActivity(MusicLibraryActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // a resume while the dialog is open shows no second one
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // up from /mnt/ to the root, then down to the storage's Music folder
        row(dialog, "...").findViewById(R.id.music_library_item_title).performClick();
        // Collects the ancestors of Music, top-down, stopping below the root that the "..." click
        // already shows; for /x/y/Music it gives [/x, /x/y, /x/y/Music].
        LinkedList<File> down = new LinkedList<>();
        for (File folder = lib.getParentFile(); folder.getParentFile() != null; folder = folder.getParentFile()) down.addFirst(folder);
        // Each click opens that folder, so the next one in the chain is listed.
        for (File folder : down) row(dialog, folder.getAbsolutePath()).findViewById(R.id.music_library_item_title).performClick();

        View libRow = row(dialog, lib.getAbsolutePath());
        CheckBox tick = (CheckBox) libRow.findViewById(R.id.music_library_item_CheckBox);
        // Ticking alone adds Lib as the scanner's first target; nothing else has to be confirmed.
        tick.setChecked(true);
        assertEquals(lib.getAbsolutePath(), MusicLibraryScanner.getInstance().getTargetFoldersList().get(0).getFolderPath());
        // the ticked row's view, recycled for the unticked Other folder, shows it unticked
        ListView list = (ListView) dialog.findViewById(R.id.musiclibrary_selectfolderdialog_fileslist);
        // Position 2 of the Music listing is Other.
        assertEquals("Other", ((FileManagerItem) list.getAdapter().getItem(2)).itemFileName);
        // Rebinding the ticked row's view for Other must not drop Lib from the targets, which the
        // size check below proves.
        list.getAdapter().getView(2, libRow, list);
        assertFalse(tick.isChecked());
        assertEquals(1, MusicLibraryScanner.getInstance().getTargetFoldersList().size());
        // A fresh row, since the old view now shows Other.
        tick = (CheckBox) row(dialog, lib.getAbsolutePath()).findViewById(R.id.music_library_item_CheckBox);
        tick.setChecked(true);
        // Unticking removes the target again, and the list becomes empty.
        tick.setChecked(false);
        assertTrue(MusicLibraryScanner.getInstance().getTargetFoldersList().isEmpty());
        // Lib is left as the only target for the scan that follows.
        tick.setChecked(true);

        // Starting the launcher is what sets off the scan here; nothing else starts it.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        waitForTracks(4);
        // Ann and Bob; then Alpha, Beta and Gamma.
        assertEquals(2, count(ScannerAutorObject.class));
        assertEquals(3, count(ScannerAlbumObject.class));
        ScannerTrackObject track = Realm.getDefaultInstance().where(ScannerTrackObject.class).equalTo("title", "Three").findAll().get(0);
        assertEquals("Bob", track.getAuthor());
        assertEquals("Beta", track.getAlbumTitle());

        // With 3.mp3 gone, the rescan gives 3 tracks and removes Bob and Beta, which had no other
        // tracks, leaving 1 artist and 2 albums.
        assertTrue(three.delete());
        MusicLibraryScanner.getInstance().startScanProcess();
        waitForTracks(3);
        assertEquals(1, count(ScannerAutorObject.class));
        assertEquals(2, count(ScannerAlbumObject.class));
        assertTrue(Realm.getDefaultInstance().where(ScannerAlbumObject.class).equalTo("title", "Beta").findAll().isEmpty());
    }

    @Test
    public void stopActionEndsTheScan() throws Exception {
        MusicLibraryScanner scanner = MusicLibraryScanner.getInstance();
        scanner.createTargetFolderObject("Lib", lib.getAbsolutePath());
        // The held task blocks the executor, so the scan queued next cannot begin before the stop
        // is sent.
        final CountDownLatch hold = new CountDownLatch(1);
        scanner.mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        scanner.startScanProcess();
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the progress notification posted under id 1155; its first action is the stop.
        Notification progress = shadowOf(notifications).getNotification(1155);
        assertEquals("stop it", progress.actions[0].title.toString());
        // the stop works with the player service no longer running
        Host.binder = null;
        progress.actions[0].actionIntent.send();
        // Runs the stop broadcast on the main looper before the executor is released.
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the hold lets the scan task run only after the stop has been handled.
        hold.countDown();
        // No tracks and no albums show that the scan stored nothing.
        waitForTracks(0);
        assertEquals(0, count(ScannerAlbumObject.class));
    }

    /**
     * Idles the main looper and runs pending fragment transactions, so the newest fragment is
     * attached before its list is read.
     */
    private List<String> titles(MusicLibraryActivity library) {
        shadowOf(Looper.getMainLooper()).idle();
        library.getFragmentManager().executePendingTransactions();
        RecyclerView list = (RecyclerView) top(library).findViewById(R.id.rv_itemslist);
        List<String> titles = new ArrayList<>();
        // A top view with no list, such as an artist page header, gives no titles.
        if (list == null) return titles;
        list.measure(0, 0);
        // The tall layout binds every row as a child; getChildCount only counts laid-out rows.
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        // rows come in the order the scan found the files
        if (!titles.contains("Artists")) Collections.sort(titles);
        return titles;
    }

    /**
     * The last child of the fragment frame is the fragment added most recently.
     */
    private View top(MusicLibraryActivity library) {
        android.view.ViewGroup frame = (android.view.ViewGroup) library.findViewById(R.id.fragment_frame);
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    /**
     * target is the id of the view inside the row that takes the click. The list must already be
     * laid out, which a titles call does.
     */
    private void tapRow(MusicLibraryActivity library, String title, int target) {
        RecyclerView list = (RecyclerView) top(library).findViewById(R.id.rv_itemslist);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(title)) {
                list.getChildAt(i).findViewById(target).performClick();
                return;
            }
        }
        throw new AssertionError(title + " is not shown");
    }

    @Test
    public void libraryBrowsesTracksArtistsAndAlbumsAndPlaysATrack() throws Exception {
        // Scanning first means the activity finds a target folder and opens no chooser.
        MusicLibraryScanner.getInstance().createTargetFolderObject("Lib", lib.getAbsolutePath());
        MusicLibraryScanner.getInstance().startScanProcess();
        waitForTracks(4);
        // Clears the record of earlier dialogs, so a null latest dialog below proves none was
        // shown.
        ShadowDialog.reset();
        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("All tracks", "Artists", "Albums"), titles(library));

        tapRow(library, "Artists", R.id.imageview_icon);
        assertEquals(Arrays.asList("Ann", "Bob"), titles(library));
        tapRow(library, "Ann", R.id.imageview_icon);
        // Called only to settle the artist page before its header is read.
        titles(library);
        assertEquals("Ann", ((TextView) top(library).findViewById(R.id.title)).getText().toString());
        // Ann's albums are Alpha and Gamma.
        top(library).findViewById(R.id.show_albums).performClick();
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles(library));
        tapRow(library, "Alpha", R.id.rootcontainer);
        assertEquals(Arrays.asList("One", "Two"), titles(library));
        // Two backs leave Alpha's tracks and the album list, returning to Ann's page.
        library.onBackPressed();
        library.onBackPressed();
        titles(library);
        top(library).findViewById(R.id.show_tracks).performClick();
        // Ann's three tracks, sorted.
        assertEquals(Arrays.asList("Four", "One", "Two"), titles(library));

        // Three backs leave Ann's tracks, her page and the artist list, back to the home menu.
        library.onBackPressed();
        library.onBackPressed();
        library.onBackPressed();
        assertEquals(Arrays.asList("All tracks", "Artists", "Albums"), titles(library));
        tapRow(library, "All tracks", R.id.imageview_icon);
        assertEquals(Arrays.asList("Four", "One", "Three", "Two"), titles(library));
        // Clicking the labels of Three starts it.
        tapRow(library, "Three", R.id.musiclibrary_track_listitem_labelscontainer);
        Host.waitForPlaying(engine, three);
        // The queue holds only the tapped track.
        assertEquals(1, engine.mDynamicQueu.size());

        library.findViewById(R.id.button_menu).performClick();
        // The popup's prefs item starts PreferencesActivity.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.prefs, 0);
        assertEquals(PreferencesActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }
}

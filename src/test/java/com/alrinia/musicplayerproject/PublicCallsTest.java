/*
 * JUnit tests, run under Robolectric, of app classes used from the launcher and settings: the
 * bookmark store, the theme colours from Tools, and the rating and social dialogs. Each test
 * drives the public calls and checks what they store or show.
 */
package com.alrinia.musicplayerproject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.alrinia.musicplayerproject.database_tables.BookmarksTable;
import com.alrinia.musicplayerproject.launcher_screen.DialogSetApplicationMark;
import com.alrinia.musicplayerproject.launcher_screen.DialogSocialPlaces;
import com.alrinia.musicplayerproject.misc.Tools;
import com.alrinia.musicplayerproject.preferences_screen.PreferencesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A plain Activity is enough to serve as the context the tested classes need.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so that getLatestDialog sees only dialogs from this test.
        ShadowDialog.reset();
    }

    private static BookmarksTable.BookmarkHolder bookmark(String title) {
        BookmarksTable.BookmarkHolder holder = new BookmarksTable.BookmarkHolder();
        holder.title = title;
        // The file path is built from the title, so a test can tell bookmarks apart by either
        // field.
        holder.filepath = "/music/" + title + ".mp3";
        holder.playbackposition_bytes = "1000";
        holder.playbackposition_time = "0:01";
        return holder;
    }

    /** Each bookmark is written on a thread of its own. */
    private static void addAndWait(final BookmarksTable table, String title, final int count) throws Exception {
        // The add returns before the row is written, so the wait polls until the table holds count
        // rows.
        table.addNewBookmark(bookmark(title));
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getBookmarks().size() == count;
            }
        });
    }

    @Test
    public void bookmarksAreListedNewestFirstAndDeletedById() throws Exception {
        BookmarksTable table = new BookmarksTable(activity);
        addAndWait(table, "first", 1);
        addAndWait(table, "second", 2);
        ArrayList<BookmarksTable.BookmarkHolder> bookmarks = table.getBookmarks();
        // The newest bookmark comes first: "second" at index 0, "first" at index 1.
        assertEquals("second", bookmarks.get(0).title);
        assertEquals("/music/first.mp3", bookmarks.get(1).filepath);

        // Deleting an id returns true once and false the second time, when no row is left.
        assertTrue(table.deleteBookmark(bookmarks.get(0).id));
        assertFalse(table.deleteBookmark(bookmarks.get(0).id));
        // A fresh table object still reads one row, so the delete is stored and not just cached.
        assertEquals(1, new BookmarksTable(activity).getBookmarks().size());
    }

    @Test
    public void themeColoursComeFromTheBackgroundColourElseTheResources() {
        // With no background colour stored, the third colour comes from the resources and an
        // unknown name gives 0.
        assertEquals(activity.getResources().getColor(R.color.background_color_3), Tools.getInstance().getColor(Tools.COLOR_THIRD));
        assertEquals(0, Tools.getInstance().getColor("OTHER"));

        // commit writes synchronously, so setMainBackgroundColor reads the new value.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(PreferencesFragment.BACKGROUND_COLOR, "#408060").commit();
        Tools.getInstance().setMainBackgroundColor();

        assertEquals(0xFF408060, Tools.getInstance().getColor(Tools.COLOR_MAIN));
        // Only green moves from 0x80: second is 0x80 - 0x14 = 0x6C, third 0x80 + 0x14 = 0x94,
        // fourth 0x80 + 0x1E = 0x9E. Red and blue stay at 0x40 and 0x60, with full alpha.
        assertEquals(0xFF406C60, Tools.getInstance().getColor(Tools.COLOR_SECOND));
        assertEquals(0xFF409460, Tools.getInstance().getColor(Tools.COLOR_THIRD));
        assertEquals(0xFF409E60, Tools.getInstance().getColor(Tools.COLOR_FOURTH));
        // green past 255 is held below it
        assertEquals(0xFF00FC00 | 0x1A001A, Tools.getInstance().getIntFromColor(0, 2, 0));
    }

    /**
     * Builds a new dialog on each call, so whether it shows depends on stored state rather than on
     * an earlier dialog object.
     */
    private boolean markDialogShows() {
        ShadowDialog.reset();
        new DialogSetApplicationMark(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void markDialogShowsAfterTheFirstLaunchUntilAnswered() {
        // Before a first session has ended, the dialog does not show.
        assertFalse(markDialogShows());
        Tools.getInstance().setFirstLaunchEndSession();
        assertTrue(markDialogShows());

        // "Not now" keeps the dialog coming back on the next call.
        ShadowDialog.getLatestDialog().findViewById(R.id.not_now).performClick();
        assertTrue(markDialogShows());
        // Opening the store starts the market intent, and after that the dialog stops showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.open_playmarket).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.alrinia.musicplayerproject", market.getDataString());
        assertFalse(markDialogShows());
    }

    @Test
    public void markDialogNeverAgainIsKept() {
        Tools.getInstance().setFirstLaunchEndSession();
        assertTrue(markDialogShows());
        // "Never again" is stored, so the next new dialog does not show.
        ShadowDialog.getLatestDialog().findViewById(R.id.never_again).performClick();
        assertFalse(markDialogShows());
    }

    /**
     * Uses autoShow, which follows the stored answer, unlike showFromMenu.
     */
    private boolean socialDialogAutoShows() {
        ShadowDialog.reset();
        new DialogSocialPlaces(activity).autoShow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void socialDialogShowsUntilSeenOrRefused() {
        // With nothing stored, the dialog shows on its own.
        assertTrue(socialDialogAutoShows());
        // Opening the page starts its URL, and the dialog itself stays up.
        ShadowDialog.getLatestDialog().findViewById(R.id.vkontakte_go).performClick();
        assertEquals(DialogSocialPlaces.VK_PUBLIC_URL, shadowOf(activity).getNextStartedActivity().getDataString());
        // "Remind later" leaves the automatic showing on.
        ShadowDialog.getLatestDialog().findViewById(R.id.remind_later).performClick();
        assertTrue(socialDialogAutoShows());
        // After this answer, autoShow stops showing the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.well_ill_seelater).performClick();
        assertFalse(socialDialogAutoShows());

        // showFromMenu shows the dialog even though autoShow now declines.
        new DialogSocialPlaces(activity).showFromMenu();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.remind_never_again).performClick();
        assertFalse(socialDialogAutoShows());
        // Only the first button queued an activity; none of the later answers starts anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

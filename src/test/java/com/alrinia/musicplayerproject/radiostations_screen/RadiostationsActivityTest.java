/*
 * Tests the radio stations screen. Stations are added through a dialog, listed with their creation
 * time, edited or deleted through the dialog a row click opens, and kept in Realm across a fresh
 * start. Setup starts the playback service and opens the activity. titles reads the adapter's
 * RadioStationHolder items rather than the row views. add and edit drive the dialogs the way a
 * user does.
 */
package com.alrinia.musicplayerproject.radiostations_screen;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrinia.musicplayerproject.Host;
import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.database_tables.RadioStationsTable.RadioStationHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadiostationsActivityTest {

    private RadiostationsActivity activity;

    @Before
    public void openTheScreen() throws Exception {
        Host.startService();
        activity = open();
    }

    @After
    public void settle() throws Exception {
        Host.settle();
    }

    private static RadiostationsActivity open() {
        // Idling lets the posted list loading finish before checks.
        RadiostationsActivity activity = Robolectric.buildActivity(RadiostationsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(RadiostationsActivity activity) {
        return (ListView) activity.findViewById(R.id.radiostations_listview);
    }

    private static List<String> titles(RadiostationsActivity activity) {
        List<String> titles = new ArrayList<>();
        // Reads titles from the adapter's items, so rows need not be laid out.
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            titles.add(((RadioStationHolder) list(activity).getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private void fill(Dialog dialog, String title, String url) {
        ((EditText) dialog.findViewById(R.id.dialog_radio_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.dialog_radio_url)).setText(url);
    }

    private void add(String title, String url) {
        activity.findViewById(R.id.add_newradiostation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        fill(dialog, title, url);
        // Save, then idle so the list refresh runs.
        dialog.findViewById(R.id.dialog_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog edit(int position) {
        // A row click opens the edit dialog for that station.
        shadowOf(list(activity)).performItemClick(position);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void stationsAreAddedListedEditedDeletedAndKept() {
        // The empty view shows while there are no stations.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radiostations_emptyview).getVisibility());
        // An empty address saves nothing, and the dialog stays open.
        add("No address", "");
        assertEquals(0, titles(activity).size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        add("Jazz FM", "http://radio.example/jazz");
        // Moves the clock on 2 s so the two stations get different creation times.
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        add("Rock FM", "http://radio.example/rock");
        assertEquals(Arrays.asList("Jazz FM", "Rock FM"), titles(activity));
        // The empty view hides once stations exist.
        assertEquals(View.GONE, activity.findViewById(R.id.radiostations_emptyview).getVisibility());
        RadioStationHolder jazz = (RadioStationHolder) list(activity).getAdapter().getItem(0);
        View row = list(activity).getAdapter().getView(0, null, list(activity));
        // The row shows dateCreated, a millisecond time, formatted as dd MM yyyy HH:mm:ss.
        assertEquals(new SimpleDateFormat("dd MM yyyy HH:mm:ss").format(new Date(jazz.dateCreated)),
                ((TextView) row.findViewById(R.id.item_date_created)).getText().toString());

        Dialog dialog = edit(1);
        // The dialog opens filled with the chosen station's values.
        assertEquals("http://radio.example/rock", ((EditText) dialog.findViewById(R.id.dialog_radio_url)).getText().toString());
        fill(dialog, "Classic Rock", "http://radio.example/classic");
        dialog.findViewById(R.id.dialog_save_button).performClick();
        // Saving replaces the title and address in place; the row keeps its position and Jazz is
        // untouched.
        assertEquals(Arrays.asList("Jazz FM", "Classic Rock"), titles(activity));
        assertEquals("http://radio.example/jazz", ((RadioStationHolder) list(activity).getAdapter().getItem(0)).netUrl);

        // Delete in the same dialog removes the station.
        edit(0).findViewById(R.id.dialog_delete_button).performClick();
        assertEquals(Arrays.asList("Classic Rock"), titles(activity));

        // read back from the store's file, as a new start of the app does
        Realm.init(Host.app());
        // A new activity reads the stations again from the store.
        RadiostationsActivity reopened = open();
        assertEquals(Arrays.asList("Classic Rock"), titles(reopened));
        assertEquals("http://radio.example/classic", ((RadioStationHolder) list(reopened).getAdapter().getItem(0)).netUrl);
    }
}

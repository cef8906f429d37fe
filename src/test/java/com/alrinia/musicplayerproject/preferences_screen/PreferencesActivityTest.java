/*
 * Tests the preferences screen. It checks the background colour picker, which stores the colour
 * and sets the theme colours Tools returns, the lock screen and equaliser switches, and how the
 * album cover scale type is stored. Setup starts the playback service, so the screen-off broadcast
 * has a listener. It then opens the activity, takes the fragment placed in android.R.id.content,
 * and reads the default shared preferences that the fragment writes to.
 */
package com.alrinia.musicplayerproject.preferences_screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.alrinia.musicplayerproject.Host;
import com.alrinia.musicplayerproject.activities.LockScreenActivity;
import com.alrinia.musicplayerproject.misc.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private ActivityController<PreferencesActivity> controller;
    private PreferencesFragment fragment;
    private SharedPreferences preferences;

    @Before
    public void openPreferences() throws Exception {
        Host.startService();
        controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment sits in the activity's content view.
        fragment = (PreferencesFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        preferences = PreferenceManager.getDefaultSharedPreferences(controller.get());
    }

    @After
    public void settle() throws Exception {
        Host.settle();
    }

    /** Types the colour into the picker that the background colour entry opens, then OK. */
    private void pickColour(String typed) throws Exception {
        // The picker is shown as a dialog fragment tagged ChromaDialog, so the test waits for it
        // to be added.
        fragment.findPreference("player_select_backgroundcolor").performClick();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getFragmentManager().findFragmentByTag("ChromaDialog") != null;
            }
        });
        DialogFragment picker = (DialogFragment) fragment.getFragmentManager().findFragmentByTag("ChromaDialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // The alert's view is the text field where a colour is typed.
        EditText field = (EditText) shadowOf(dialog).getView();
        field.setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing and then waiting until the tag is gone makes a later call find a new picker,
        // not this one.
        picker.dismissAllowingStateLoss();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getFragmentManager().findFragmentByTag("ChromaDialog") == null;
            }
        });
    }

    @Test
    public void pickedBackgroundColourBecomesTheThemeColours() throws Exception {
        pickColour("#FF408060");

        // Stored without its alpha: #FF408060 becomes #408060.
        assertEquals("#408060", preferences.getString(PreferencesFragment.BACKGROUND_COLOR, ""));
        // COLOR_MAIN is the picked colour with full alpha.
        assertEquals(0xFF408060, Tools.getInstance().getColor(Tools.COLOR_MAIN));
        // COLOR_SECOND differs only in green: 0x80 becomes 0x6C.
        assertEquals(0xFF406C60, Tools.getInstance().getColor(Tools.COLOR_SECOND));

        // Text that is not a colour leaves the stored value as it was.
        pickColour("not a colour");
        assertEquals("#408060", preferences.getString(PreferencesFragment.BACKGROUND_COLOR, ""));
    }

    @Test
    public void lockScreenSwitchIsKeptAndReadByTheService() throws Exception {
        // One click turns the switch on and stores it.
        fragment.findPreference("use_player_lockscreen").performClick();
        assertTrue(preferences.getBoolean("use_player_lockscreen", false));
        // Pausing takes the preference screen out of the foreground before the screen goes off.
        controller.pause();

        // With the switch on, a screen-off broadcast makes the app start LockScreenActivity.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

        controller.resume();
        // One click stores the equaliser switch as off.
        fragment.findPreference("equaliser_trigger_on_off").performClick();
        assertFalse(preferences.getBoolean("equaliser_trigger_on_off", true));
    }

    @Test
    public void albumCoverScaleTypeIsStoredAsAsked() {
        int[] types = {PreferencesFragment.ALBUMCOVER_SCALETYPE_CENTERINSIDE, PreferencesFragment.ALBUMCOVER_SCALETYPE_FITCENTER,
                PreferencesFragment.ALBUMCOVER_SCALETYPE_CENTERCROP};
        for (int type : types) {
            // Each of the three known types is stored as given.
            fragment.saveAlbumCoverScaleType(type);
            assertEquals(type, preferences.getInt(PreferencesFragment.ALBUMCOVER_SCALETYPE, -1));
        }
        // 7 is not a known type; it is stored as CENTERCROP.
        fragment.saveAlbumCoverScaleType(7);
        assertEquals(PreferencesFragment.ALBUMCOVER_SCALETYPE_CENTERCROP, preferences.getInt(PreferencesFragment.ALBUMCOVER_SCALETYPE, -1));
    }
}

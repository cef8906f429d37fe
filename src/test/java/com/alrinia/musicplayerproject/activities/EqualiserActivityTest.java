/*
 * Robolectric tests that start the playback service with one generated track, wait until it plays,
 * and then open the equaliser screen. The first test checks that each slider changes a BASS effect
 * on the playing channel, that the progress is stored in default shared preferences, and that a
 * newly built activity restores it. The second test saves a preset through the name dialog into a
 * cache folder, applies it from the list, and renames and deletes it through the long-press
 * dialog. Every test begins from the same setup and ends with Host.settle().
 */
package com.alrinia.musicplayerproject.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alrinia.musicplayerproject.Host;
import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.services.PlaybackServiceEngine;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualiserActivityTest {

    private PlaybackServiceEngine engine;
    private EqualiserActivity activity;
    private File presets;

    @Before
    public void openWithATrackPlaying() throws Exception {
        final File track = Host.mp3("Music/1.mp3", "One", "A", "X");
        engine = Host.startService().mServiceEngine;
        engine.addToDynamicQueue(track.getAbsolutePath(), new PlaybackServiceEngine.CreateDynamicQueueCallback() {
            @Override
            public void ready() {
                engine.playerStartPlayback(track.getAbsolutePath());
            }
        });
        // Polls until the engine reports playback, so the activity is only built once effect
        // handles exist on a playing channel.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return engine.isPLayerPlaying();
            }
        });
        activity = Robolectric.buildActivity(EqualiserActivity.class).setup().get();
        // Runs the work the activity posted during setup before any slider is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Saved presets are expected here as one "<name>.mpp" file each.
        presets = new File(activity.getCacheDir(), "MusicPlayerProject/equaliser_presets");
    }

    @After
    public void settle() throws Exception {
        Host.settle();
    }

    private SeekBar bar(int id) {
        return (SeekBar) activity.findViewById(id);
    }

    /**
     * Reads the current parametric EQ gain of the effect handle at that index, and fails the test
     * if BASS cannot return it.
     */
    private float gain(int band) {
        BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
        assertTrue(BASS.BASS_FXGetParameters(engine.mEqualiserFrequences[band], p));
        return p.fGain;
    }

    private ListView presetsList() {
        return (ListView) activity.findViewById(R.id.equaliser_presets_list);
    }

    /** Answers the latest dialog with a name typed into its field. */
    private void typeName(String name) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handler finish before the caller asserts on files or the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slidersChangeThePlayingChannelAndAreKept() {
        assertEquals(50, bar(R.id.sbar64hz).getProgress());
        // The 64 Hz bar drives handle 1: moving it from 50 to 80 must give 9 dB there, while
        // handle 0 stays at 0 dB.
        bar(R.id.sbar64hz).setProgress(80);
        assertEquals(9f, gain(1), 0.01);
        assertEquals(0f, gain(0), 0.01);

        // Handle 11 holds the volume effect, where progress 15 must give a volume of 0.5.
        bar(R.id.channel_volume).setProgress(15);
        BASS_FX.BASS_BFX_VOLUME volume = new BASS_FX.BASS_BFX_VOLUME();
        BASS.BASS_FXGetParameters(engine.mEqualiserFrequences[11], volume);
        assertEquals(0.5f, volume.fVolume, 0.001);

        // Handle 12 holds the compressor, where progress 40 must give a threshold of -20.
        bar(R.id.compressor_threashold).setProgress(40);
        BASS_FX.BASS_BFX_COMPRESSOR2 compressor = new BASS_FX.BASS_BFX_COMPRESSOR2();
        BASS.BASS_FXGetParameters(engine.mEqualiserFrequences[12], compressor);
        assertEquals(-20f, compressor.fThreshold, 0.001);

        // The 64 Hz progress is stored under "PROGRESS64", and a second activity built afterwards
        // starts from the stored values.
        assertEquals(80, PreferenceManager.getDefaultSharedPreferences(activity).getInt("PROGRESS64", 0));
        EqualiserActivity reopened = Robolectric.buildActivity(EqualiserActivity.class).setup().get();
        assertEquals(80, ((SeekBar) reopened.findViewById(R.id.sbar64hz)).getProgress());
        assertEquals(15, ((SeekBar) reopened.findViewById(R.id.channel_volume)).getProgress());
    }

    @Test
    public void presetsAreSavedAppliedRenamedAndDeleted() {
        // Moves two bars away from 50 so that the saved preset differs from the defaults.
        bar(R.id.sbar32hz).setProgress(90);
        bar(R.id.sbar16000hz).setProgress(10);
        activity.findViewById(R.id.equaliser_save_preset).performClick();
        typeName("Rock");
        assertTrue(new File(presets, "Rock.mpp").exists());
        assertEquals(1, presetsList().getAdapter().getCount());
        assertEquals("Rock", presetsList().getAdapter().getItem(0));

        // Both bars are reset to 50 first, so the item click visibly restores 90 and 10, and 90 on
        // the 32 Hz bar gives 12 dB on handle 0.
        bar(R.id.sbar32hz).setProgress(50);
        bar(R.id.sbar16000hz).setProgress(50);
        shadowOf(presetsList()).performItemClick(0);
        assertEquals(90, bar(R.id.sbar32hz).getProgress());
        assertEquals(10, bar(R.id.sbar16000hz).getProgress());
        assertEquals(12f, gain(0), 0.01);

        // The long press opens an item dialog whose first entry asks for a new name, which
        // replaces Rock.mpp with the new name.
        presetsList().getOnItemLongClickListener().onItemLongClick(presetsList(), null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        typeName("Jazz");
        assertFalse(new File(presets, "Rock.mpp").exists());
        assertEquals("Jazz", presetsList().getAdapter().getItem(0));

        // The second entry of the same dialog removes the preset file and its list row.
        presetsList().getOnItemLongClickListener().onItemLongClick(presetsList(), null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(new File(presets, "Jazz.mpp").exists());
        assertEquals(0, presetsList().getAdapter().getCount());
    }
}

/*
 * Links fifteen sliders to stored settings by index across three parallel arrays, SEEKBARS, KEYS
 * and DEFAULTS. Each slider starts from its stored value, and every move writes that value and
 * asks the bound engine to reapply the whole saved set. The preset list, the save button and the
 * rename and delete dialog are set up only once the service binds. Tapping a preset moves the ten
 * band sliders, and their own listeners then store and apply each band.
 */
package com.alrinia.musicplayerproject.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.misc.MenuHandlers;
import com.alrinia.musicplayerproject.misc.SharedPreferencesConstants;
import com.alrinia.musicplayerproject.musiclibrary_screen.MusicLibraryInputOutput;
import com.alrinia.musicplayerproject.services.PlaybackService;

import java.util.ArrayList;
import java.util.Map;

/**
 * Ten bands, reverb, volume and compressor sliders. Each one keeps its value under its
 * SharedPreferencesConstants key, and the engine applies the kept values to the playing channel
 * through setEqualiserToSavedPreset. Presets hold the ten bands.
 */
public class EqualiserActivity extends BaseActivity {

    /**
     * Frequencies in Hz, in the same order as the first ten entries of SEEKBARS; applyPreset uses
     * them as keys into a loaded preset map.
     */
    private static final int[] BANDS = {32, 64, 128, 256, 512, 1000, 2000, 4000, 8000, 16000};

    /**
     * Sliders, their keys and their starting values: bands 50 is flat, reverb 0 is none, volume 30
     * is 1.0, ratio 8, threshold 35 is -25 dB and output gain 2, the engine's own set-up.
     */
    private static final int[] SEEKBARS = {R.id.sbar32hz, R.id.sbar64hz, R.id.sbar128hz, R.id.sbar256hz,
            R.id.sbar512hz, R.id.sbar1000hz, R.id.sbar2000hz, R.id.sbar4000hz, R.id.sbar8000hz,
            R.id.sbar16000hz, R.id.reverbation, R.id.channel_volume, R.id.compressor_ratio,
            R.id.compressor_threashold, R.id.compressor_output_gain};
    /**
     * Index i here belongs to SEEKBARS[i] and DEFAULTS[i]. onCreate loops over SEEKBARS.length, so
     * all three arrays must keep the same length and order, or a lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] KEYS = {SharedPreferencesConstants.PROGRESS32,
            SharedPreferencesConstants.PROGRESS64, SharedPreferencesConstants.PROGRESS128,
            SharedPreferencesConstants.PROGRESS256, SharedPreferencesConstants.PROGRESS512,
            SharedPreferencesConstants.PROGRESS1000, SharedPreferencesConstants.PROGRESS2000,
            SharedPreferencesConstants.PROGRESS4000, SharedPreferencesConstants.PROGRESS8000,
            SharedPreferencesConstants.PROGRESS16000, SharedPreferencesConstants.PROGRESS_REVERBATION,
            SharedPreferencesConstants.PROGRESS_BASS_BFX_VOLUME, SharedPreferencesConstants.PROGRESS_COMPRESSOR_RATIO,
            SharedPreferencesConstants.PROGRESS_COMPRESSOR_THREASHOLD,
            SharedPreferencesConstants.PROGRESS_COMPRESSOR_OUTPUTGAIN};
    private static final int[] DEFAULTS = {50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 0, 30, 8, 35, 2};

    /**
     * Hides the inherited field of the same name inside this class and stays null until
     * serviceBinded, so slider moves before binding are stored but not applied.
     */
    private PlaybackService mPlaybackService;
    /**
     * Set in serviceBinded. The save button and the preset dialog are reachable only after that,
     * so neither ever sees it null.
     */
    private MenuHandlers menuHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equaliser);

        for (int i = 0; i < SEEKBARS.length; i++) {
            // Copied to a final local so each anonymous listener captures its own slider's key.
            final String key = KEYS[i];
            SeekBar seekBar = (SeekBar) findViewById(SEEKBARS[i]);
            seekBar.setProgress(mSharedPreferencesObject.getInt(key, DEFAULTS[i]));
            // Set after the starting value, so opening the screen stores nothing.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // apply() updates the in-memory preferences at once and writes them to disk
                    // later.
                    mSharedPreferencesObject.edit().putInt(key, progress).apply();
                    if (mPlaybackService != null) {
                        // Reapplies every saved value, not just this one, on each progress step.
                        // This includes the programmatic setProgress calls from applyPreset,
                        // because fromUser is not checked.
                        mPlaybackService.mServiceEngine.setEqualiserToSavedPreset();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    @Override
    public void serviceBinded(PlaybackService playbackService) {
        mPlaybackService = playbackService;
        menuHandler = new MenuHandlers(this, playbackService);

        // Until the service binds, the button has no listener, so tapping it does nothing.
        findViewById(R.id.equaliser_save_preset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuHandler.saveEqualiserPreset(new MenuHandlers.SaveEqualiserPresetCallback() {
                    @Override
                    public void ready() {
                        // Reloads the list so the new preset shows.
                        fillPresetsList();
                    }
                });
            }
        });
        fillPresetsList();
    }

    /**
     * Reads the presets again on every call and replaces the adapter and both listeners. The final
     * presets list is captured by the listeners, so a list position indexes the same list the
     * names came from.
     */
    private void fillPresetsList() {
        final ArrayList<MusicLibraryInputOutput.PresetHolder> presets = new MusicLibraryInputOutput().getCreatedPresets();
        ArrayList<String> names = new ArrayList<>();
        for (MusicLibraryInputOutput.PresetHolder preset : presets) {
            names.add(preset.mPresetName);
        }

        ListView presetsList = (ListView) findViewById(R.id.equaliser_presets_list);
        // Names are added in the same order as presets, so position maps directly back to a
        // PresetHolder.
        presetsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        presetsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyPreset(presets.get(position).mPresetFileName);
            }
        });
        presetsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the short-click handler does not also
                // apply the preset.
                showPresetDialog(presets.get(position));
                return true;
            }
        });
    }

    /** Moving the band sliders stores and applies each band through their listeners. */
    private void applyPreset(String presetFileName) {
        // The map is keyed by frequency in Hz. It must hold every BANDS value, or get returns null
        // and unboxing it for setProgress throws NullPointerException.
        Map<Integer, Integer> preset = new MusicLibraryInputOutput().loadCustomPreset(presetFileName);
        // Only the ten bands are set, so reverb, volume and the compressor keep their current
        // values.
        for (int i = 0; i < BANDS.length; i++) {
            ((SeekBar) findViewById(SEEKBARS[i])).setProgress(preset.get(BANDS[i]));
        }
    }

    private void showPresetDialog(final MusicLibraryInputOutput.PresetHolder preset) {
        // Position 0 is rename and 1 is delete, matching the which test below.
        String[] actions = {getString(R.string.menu_rename), getString(R.string.menu_delete)};
        new AlertDialog.Builder(this)
                .setTitle(preset.mPresetName)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any index other than 0 deletes.
                        if (which == 0) {
                            menuHandler.typeNewCustomPresetName(preset.mPresetName, new MenuHandlers.TypeNewCustomPresetNameCallback() {
                                @Override
                                public void ready(String new_preset_name) {
                                    new MusicLibraryInputOutput().renameCustomPreset(preset.mPresetFileName, new_preset_name);
                                    // Refreshes only after the new name has been typed and stored.
                                    fillPresetsList();
                                }
                            });
                        } else {
                            new MusicLibraryInputOutput().deleteCustomPreset(preset.mPresetFileName);
                            fillPresetsList();
                        }
                    }
                })
                .create().show();
    }
}

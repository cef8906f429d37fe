/*
 * Shows the menu's dialogs over an Activity and carries out the chosen action. These dialogs save
 * the current queue as a playlist, delete a saved playlist, save or rename an equaliser preset,
 * and shut the player down. Every method casts mContext to Activity, so the context must be one.
 * saveEqualiserPreset also needs the equaliser seek bars in that Activity's layout. Dialog methods
 * return as soon as the dialog is shown. Saving, deleting and callbacks happen later, when a
 * button or list row is tapped.
 */
package com.alrinia.musicplayerproject.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.musiclibrary_screen.MusicLibraryInputOutput;
import com.alrinia.musicplayerproject.services.PlaybackService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MenuHandlers {

    private Context mContext;
    private PlaybackService mPlaybackService;

    public MenuHandlers(Context context, PlaybackService playbackService)
    {
        this.mContext = context;
        this.mPlaybackService = playbackService;
    }

    /**
     * Asks for a name and saves the service engine's current queue under it through
     * MusicLibraryInputOutput. The dialog cannot be cancelled from outside, so only its two
     * buttons close it.
     */
    public void savePlayList()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        // Declared final so the button listener can read whatever text is in the field when Save
        // is pressed.
        final EditText input = new EditText(mContext);

        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        alert
                .setTitle(((Activity) mContext).getResources().getString(R.string.playlists_save_playlist_dialog_title))
                .setMessage(((Activity) mContext).getResources().getString(R.string.playlists_save_playlist_enter_name))
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(((Activity) mContext).getResources()
                        .getString(R.string.playlists_save_playlist_save_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // сохраняем созданный плейлист
                        new MusicLibraryInputOutput().savePlaylist(input.getText().toString(), mPlaybackService.mServiceEngine.mDynamicQueu);
                        Toast toast = Toast.makeText(mContext, input.getText().toString() + " " + ((Activity) mContext).getResources().getString(R.string.playlists_was_created), Toast.LENGTH_SHORT);
                        toast.show();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(((Activity) mContext).getResources().getString(R.string.playlists_save_playlist_no_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alert.create().show();
    }

    /**
     * Shows the saved playlists as a tappable list, or only a toast when there are none. Tapping a
     * row deletes that playlist's file.
     */
    public void deletePlaylist()
    {
        // получаем список файлов с собственнми плейлистами
        final ArrayList<String> playlists = new MusicLibraryInputOutput().getAllPlaylists();
        // An empty list skips the dialog entirely and goes to the toast in the else branch.
        if (!playlists.isEmpty())
        {
            final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

            // добавляем заголовок окна
            alert.setTitle(((Activity) mContext).getResources().getString(R.string.playlists_existing_playlists));

            // создаем адаптер для списка
            ArrayAdapter<String> list_playlists = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, playlists);
            // For an adapter-backed dialog, tapping a row also dismisses the dialog, so each
            // dialog deletes at most one playlist.
            alert.setAdapter(list_playlists,
                    new DialogInterface.OnClickListener() {
                        // обработчик нажатия на элемент
                        public void onClick(DialogInterface dialog, int which) {

                            // which is the tapped row's index in the adapter, which is built from
                            // this same list. Row 0 therefore maps to playlists.get(0).
                            String selectedItem = playlists.get(which);

                            File sdcard = mContext.getCacheDir();
                            // The path is the cache directory MusicLibraryInputOutput saves
                            // playlists under, then the fixed playlists folder, then the list
                            // entry taken as the file name.
                            final File file = new File(sdcard.getAbsolutePath() + "/MusicPlayerProject/playlists/" + selectedItem);

                            file.delete();
                            Toast toast = Toast.makeText(mContext, file.getName() + " " + ((Activity) mContext).getResources().getString(R.string.playlists_was_deleted), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
            alert.create().show();
        } else
        {
            // выводим сообщение о том, что нет сохраненных плейлистов
            Toast toast = Toast.makeText(mContext, ((Activity)mContext).getResources().getString(R.string.playlists_no_playlists), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Called by saveEqualiserPreset only after a preset has actually been saved, never on Cancel.
     */
    public interface SaveEqualiserPresetCallback
    {
        void ready();
    }

    /**
     * Reads the equaliser bars, asks for a preset name, and saves the band values under that name.
     * The callback fires once, after the save.
     */
    public void saveEqualiserPreset(final SaveEqualiserPresetCallback callback)
    {
        // Keys are band frequencies in Hz and values are bar progress. For example, the 1000 Hz
        // bar at 15 is stored as 1000 → 15.
        final HashMap<Integer, Integer> eq_preset = new HashMap<>();

        final SeekBar seekBar_32hz = (SeekBar) ((Activity) mContext).findViewById(R.id.sbar32hz);
        final SeekBar seekBar_64hz = (SeekBar) ((Activity) mContext).findViewById(R.id.sbar64hz);
        final SeekBar seekBar_128hz = (SeekBar) ((Activity) mContext).findViewById(R.id.sbar128hz);
        final SeekBar seekBar_256hz = (SeekBar) ((Activity) mContext).findViewById(R.id.sbar256hz);
        final SeekBar seekBar_512hz = (SeekBar) ((Activity) mContext).findViewById(R.id.sbar512hz);
        final SeekBar seekBar_1000hz = (SeekBar) ((Activity) mContext).findViewById(R.id.sbar1000hz);
        final SeekBar seekBar_2000hz = (SeekBar) ((Activity) mContext).findViewById(R.id.sbar2000hz);
        final SeekBar seekBar_4000hz = (SeekBar) ((Activity) mContext).findViewById(R.id.sbar4000hz);
        final SeekBar seekBar_8000hz = (SeekBar) ((Activity) mContext).findViewById(R.id.sbar8000hz);
        final SeekBar seekBar_16000hz = (SeekBar) ((Activity) mContext).findViewById(R.id.sbar16000hz);

        final SeekBar reverbation_level_bar = (SeekBar) ((Activity) mContext).findViewById(R.id.reverbation);
        final SeekBar channel_volume_bar = (SeekBar) ((Activity) mContext).findViewById(R.id.channel_volume);
        final SeekBar compressor_ratio_bar = (SeekBar) ((Activity) mContext).findViewById(R.id.compressor_ratio);
        final SeekBar compressor_threashold_bar = (SeekBar) ((Activity) mContext).findViewById(R.id.compressor_threashold);
        final SeekBar compressor_output_gain_bar = (SeekBar) ((Activity) mContext).findViewById(R.id.compressor_output_gain);

        // The band values are captured here, when the dialog opens, not when Save is pressed.
        // Moving a bar while the dialog is up does not change what gets saved.
        eq_preset.put(32, seekBar_32hz.getProgress());
        eq_preset.put(64, seekBar_64hz.getProgress());
        eq_preset.put(128, seekBar_128hz.getProgress());
        eq_preset.put(256, seekBar_256hz.getProgress());
        eq_preset.put(512, seekBar_512hz.getProgress());
        eq_preset.put(1000, seekBar_1000hz.getProgress());
        eq_preset.put(2000, seekBar_2000hz.getProgress());
        eq_preset.put(4000, seekBar_4000hz.getProgress());
        eq_preset.put(8000, seekBar_8000hz.getProgress());
        eq_preset.put(16000, seekBar_16000hz.getProgress());

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        final EditText input_field = new EditText(mContext);

        input_field.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                 LinearLayout.LayoutParams.MATCH_PARENT));

        alert
                .setTitle(((Activity) mContext).getResources().getString(R.string.presets_save_preset_dialog_title))
                .setMessage(((Activity) mContext).getResources().getString(R.string.presets_save_preset_enter_name))
                .setView(input_field)
                .setCancelable(false)
                .setPositiveButton(((Activity) mContext).getResources()
                        .getString(R.string.presets_save_preset_save_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // сохранение настроек эквалайзера
                        new MusicLibraryInputOutput().saveCustomEqualiserPreset(input_field.getText().toString(), eq_preset);

                        dialog.cancel();
                        Toast toast = Toast.makeText(mContext, ((Activity) mContext).getResources().getString(R.string.presets_preset) + " " + input_field.getText().toString() + " "+((Activity) mContext).getResources().getString(R.string.presets_preset_was_created), Toast.LENGTH_SHORT);
                        toast.show();

                        // Runs last, after the save and toast, so the caller can reload presets
                        // and see the new one.
                        callback.ready();
                    }
                })
                .setNegativeButton(mContext.getString(R.string.presets_save_preset_no_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alert.create().show();
    }

    /**
     * Receives the new name, which is never empty.
     */
    public interface TypeNewCustomPresetNameCallback
    {
        void ready(String new_preset_name);
    }

    /**
     * Asks for a new preset name, prefilled with the old one. oldName must not be null, because
     * its length is read.
     */
    public void typeNewCustomPresetName(String oldName, final TypeNewCustomPresetNameCallback callback)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        final EditText inputField = new EditText(mContext);
        inputField.setText(oldName);
        // Puts the cursor after the last character. For "Rock" that is position 4, so typing
        // appends to the name.
        inputField.setSelection(oldName.length());

        inputField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        alert
                .setTitle("Переименовать пресет эквалайзера")
                .setMessage("введите новое имя")
                .setView(inputField)
                .setCancelable(false)
                .setPositiveButton(((Activity) mContext).getResources()
                        .getString(R.string.presets_save_preset_save_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // An empty field sends nothing to the callback. The dialog still closes,
                        // because builder buttons dismiss it on click.
                        if (!inputField.getText().toString().equals(""))
                        {
                            callback.ready(inputField.getText().toString());
                        }
                    }
                })
                .setNegativeButton(mContext.getString(R.string.presets_save_preset_no_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alert.create().show();
    }

    /**
     * Shuts the player down in order. Playback data is saved while the current file path is still
     * set. The shaker listener and audio focus are released, and the path is cleared. The
     * foreground service is stopped and the Activity finishes.
     */
    public void applicationExit()
    {
        // сохраняем данные текущего проигрывания для восстановления при следующем запуске
        mPlaybackService.mServiceEngine.savePlaybackDataOnExit();

        // вырубаем слушатель shaker-а, если он был включен
        if (mPlaybackService.mDeviceShakingObject != null)
            mPlaybackService.mDeviceShakingObject.releaseShakerListener();

        // вырубаем слушатель audio-focus
        mPlaybackService.mServiceEngine.mAudioManager.abandonAudioFocus(mPlaybackService.mServiceEngine.mOnAudioFocusChangeListener);

        // обнуляем путь к текущему файлу
        mPlaybackService.mServiceEngine.setCurrentPlayedFilePath("");
        // Passing true also removes the notification that NotificationsHelper posted with
        // startForeground.
        mPlaybackService.stopForeground(true);
        mPlaybackService.stopSelf();
        // After this point any method on this MenuHandlers that uses the service throws
        // NullPointerException. Nothing should be called on it after exit.
        mPlaybackService = null; // обнулим сервис из UI потока
        ((android.app.Activity)mContext).finish();
    }
}

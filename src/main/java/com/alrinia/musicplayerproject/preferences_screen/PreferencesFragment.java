/*
 * Builds the preference screen from an XML resource and lets the user pick colors and settings
 * that other screens read back from the default SharedPreferences. A click on the background-color
 * preference opens a color picker. Picked colors are turned into "#RRGGBB" strings, stored under
 * the public key constants, and parsed back into ints to preselect the picker next time. The
 * album-cover scale choice is stored as an int from 0 to 2. A bottom-anchored dialog browses
 * folders from "/mnt/" and reports checked folders to MusicLibraryScanner; it relies on
 * mActivityContext, which is only set in onCreate.
 */
package com.alrinia.musicplayerproject.preferences_screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.filemanager_screen.FileManagerItem;
import com.alrinia.musicplayerproject.filemanager_screen.FilemanagerSelectFolderAdapter;
import com.alrinia.musicplayerproject.misc.Tools;
import com.alrinia.musicplayerproject.musiclibrary_screen.MusicLibraryScanner;
import com.pavelsikun.vintagechroma.ChromaDialog;
import com.pavelsikun.vintagechroma.IndicatorMode;
import com.pavelsikun.vintagechroma.OnColorSelectedListener;
import com.pavelsikun.vintagechroma.colormode.ColorMode;

import java.io.File;
import java.util.ArrayList;

public class PreferencesFragment extends PreferenceFragmentCompat {
    private Context mActivityContext;
    /**
     * Public keys shared with other screens: both color keys hold "#RRGGBB" strings written by
     * this fragment, and ALBUMCOVER_SCALETYPE holds one of the int constants below.
     */
    public static String BACKGROUND_COLOR = "BACKGROUND_COLOR";
    public static String MUSICLIBRARY_FOLDERTOSCAN = "MUSICLIBRARY_FOLDERTOSCAN";
    public static String SEEKBARS_COLOR = "SEEKBARS_COLOR";
    public static final String ALBUMCOVER_SCALETYPE = "ALBUMCOVER_SCALETYPE";
    private Context mContext;


    /**
     * types of album covers scaling in players activity
     */
    public final static int ALBUMCOVER_SCALETYPE_CENTERCROP = 0;
    /**
     * The values double as list indices in selectAlbumCoverScaleType, so 0, 1 and 2 line up with
     * the dialog's three labels in order.
     */
    public final static int ALBUMCOVER_SCALETYPE_CENTERINSIDE = 1;
    public final static int ALBUMCOVER_SCALETYPE_FITCENTER = 2;

    /**
     * Left empty because the preference XML is loaded in onCreate instead;
     * PreferenceFragmentCompat declares this method abstract, so the override must exist.
     */
    @Override
    public void onCreatePreferences(Bundle arg0, String arg1) {

    }

    // Load the preferences from an XML resource

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findPreference below, which only finds keys already added; without it
        // the lookup returns null and setting the listener throws.
        addPreferencesFromResource(R.xml.application_preferences_menu);
        // Kept for the folder dialog, which casts it to Activity to read the display and builds
        // its Dialog with it.
        mActivityContext = getActivity();
        Preference mBackgroundColorPref;


        mBackgroundColorPref = findPreference("player_select_backgroundcolor");
        mBackgroundColorPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                selectBackgroundColor();

                // Returning true tells the preference framework the click was handled.
                return true;
            }
        });
    }


    /**
     * Shows a single-choice list with no row preselected (index -1). The tapped index maps
     * one-to-one onto the scale-type constants and is stored, and the dialog closes at once, so
     * one tap both chooses and confirms.
     */
    private void selectAlbumCoverScaleType() {

        final String[] LIST_ALBUMCOVER_SCALETYPE = new String[] {
                "По высоте",
                "По ширине, по центру",
                "По центру"
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Выберите тип масштабирования");
        dialog.setSingleChoiceItems(LIST_ALBUMCOVER_SCALETYPE, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        saveAlbumCoverScaleType(ALBUMCOVER_SCALETYPE_CENTERCROP);
                        break;
                    case 1:
                        saveAlbumCoverScaleType(ALBUMCOVER_SCALETYPE_CENTERINSIDE);
                        break;
                    case 2:
                        saveAlbumCoverScaleType(ALBUMCOVER_SCALETYPE_FITCENTER);
                        break;
                }
                dialog.dismiss();
            }
        });
        android.support.v7.app.AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Writes only the three known values; any other int falls through the switch and leaves the
     * stored setting unchanged. apply() updates the in-memory preferences at once and writes to
     * disk in the background.
     */
    public void saveAlbumCoverScaleType(int scaleType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        switch (scaleType) {
            case ALBUMCOVER_SCALETYPE_CENTERCROP:
                prefs.edit().putInt(ALBUMCOVER_SCALETYPE, ALBUMCOVER_SCALETYPE_CENTERCROP).apply();
                break;
            case ALBUMCOVER_SCALETYPE_CENTERINSIDE:
                prefs.edit().putInt(ALBUMCOVER_SCALETYPE, ALBUMCOVER_SCALETYPE_CENTERINSIDE).apply();
                break;
            case ALBUMCOVER_SCALETYPE_FITCENTER:
                prefs.edit().putInt(ALBUMCOVER_SCALETYPE, ALBUMCOVER_SCALETYPE_FITCENTER).apply();
                break;
        }
    }

    /**
     * Keeps only the low 24 bits and drops alpha: picking 0x80336699 gives "#336699", which
     * Color.parseColor later reads back as the opaque 0xFF336699.
     */
    private String colorFromIntegerToString(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * Returns 0 when nothing is stored. A saved six-digit string always parses with alpha 0xFF and
     * so is never 0, which lets callers treat 0 as "no saved color".
     */
    private int getSeekBarsColor() {
        SharedPreferences mSharedPreferencesObject = PreferenceManager.
                getDefaultSharedPreferences(getActivity());

        String color = mSharedPreferencesObject.getString(SEEKBARS_COLOR, "");
        if (color.equals("")) {
            return 0;
        } else {
            return Color.parseColor(color);
        }
    }

    /**
     * Same lookup as getSeekBarsColor but for BACKGROUND_COLOR, with 0 again meaning nothing is
     * stored.
     */
    private int getSaveBackgroundColor() {
        SharedPreferences mSharedPreferencesObject = PreferenceManager.
                getDefaultSharedPreferences(getActivity());

        String color = mSharedPreferencesObject.getString(BACKGROUND_COLOR, "");
        if (color.equals("")) {
            return 0;
        } else {
            return Color.parseColor(color);
        }
    }

    private void saveBackgroundColor(String color) {
        SharedPreferences mSharedPreferencesObject = PreferenceManager.
                getDefaultSharedPreferences(getActivity());
        mSharedPreferencesObject.edit().putString(BACKGROUND_COLOR, color).apply();
        // Tools is called only after the new value is in the in-memory preferences, which apply()
        // updates before returning.
        Tools.getInstance().setMainBackgroundColor();
    }

    private void saveSeekBarsColor(String color) {
        SharedPreferences mSharedPreferencesObject = PreferenceManager.
                getDefaultSharedPreferences(getActivity());
        mSharedPreferencesObject.edit().putString(SEEKBARS_COLOR, color).apply();
    }

    /**
     * Opens the picker in ARGB mode with a hex readout, and the listener saves the chosen color as
     * a hex string. Any exception while building or showing the dialog is printed instead of
     * propagated.
     */
    private void selectSeekBarsColor() {

        try {
            ChromaDialog.Builder builder = new ChromaDialog.Builder()
                    .colorMode(ColorMode.ARGB)
                    .indicatorMode(IndicatorMode.HEX)
                    .onColorSelected(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int color) {
                            String colorHEXString = colorFromIntegerToString(color);
                            saveSeekBarsColor(colorHEXString);
                        }
                    });
            // Only a stored color preselects the picker; with none saved, the library's own
            // initial color is used.
            if (getSeekBarsColor() != 0) {
                builder.initialColor(getSeekBarsColor());
            }
            builder.create().show(getFragmentManager(), "ChromaDialog");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors selectSeekBarsColor for the background key, and its save also triggers the Tools
     * call.
     */
    private void selectBackgroundColor() {

        try {
            ChromaDialog.Builder builder = new ChromaDialog.Builder()
                    .colorMode(ColorMode.ARGB)
                    .indicatorMode(IndicatorMode.HEX)
                    .onColorSelected(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int color) {
                            String colorHEXString = colorFromIntegerToString(color);
                            saveBackgroundColor(colorHEXString);
                        }
                    });
            if (getSaveBackgroundColor() != 0) {
                builder.initialColor(getSaveBackgroundColor());
            }
            builder.create().show(getFragmentManager(), "ChromaDialog");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void clearDBAndScan() {
        MusicLibraryScanner.getInstance().clearDbAndstartScanProcess();
    }

    private void showDialogSelectFolderToScan() {
        // mActivityContext must already be set by onCreate and be an Activity, or this cast fails.
        Display display = ((Activity) mActivityContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        final Dialog dialog = new Dialog(mActivityContext);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.musiclibrary_selectfolderdialog);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        // MATCH_PARENT for both width and height, so the dialog fills the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        try {
            // Browsing starts at "/mnt/". A NullPointerException while filling the list is printed
            // and the dialog still opens.
            fillFilesList(dialog, "/mnt/");
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each call builds a fresh list and adapter for currentPath and swaps it into the dialog's
     * ListView, so moving between folders is a repeated call on the same dialog. If anything
     * throws before setAdapter, the previous listing stays and the stack trace is printed.
     */
    private void fillFilesList(final Dialog dialog, final String currentPath) {
        try {
            ListView lv = (ListView) dialog.findViewById(R.id.musiclibrary_selectfolderdialog_fileslist);
            final ArrayList<FileManagerItem> filesList = new ArrayList<>();
            final File[] rootFiles = new File(currentPath).listFiles();

            final FilemanagerSelectFolderAdapter adapter =
                    new FilemanagerSelectFolderAdapter(mActivityContext, R.layout.item_filemanager_musiclibrary, filesList);

            // Checking a row registers its folder with the scanner by name and path, and
            // unchecking removes it by path alone, so sdPath is what identifies a target folder.
            adapter.setItemCheckListener(new FilemanagerSelectFolderAdapter.FilemanagerAdapterItemChecked() {
                @Override
                public void itemChecked(int position, boolean checked) {
                    FileManagerItem folder = adapter.getItem(position);
                    if (checked) {
                        MusicLibraryScanner.getInstance().createTargetFolderObject(folder.itemFileName, folder.sdPath);
                    } else {
                        MusicLibraryScanner.getInstance().removeTargetFolderObject(folder.sdPath);
                    }
                }
            });

            adapter.setItemClickListener(new FilemanagerSelectFolderAdapter.FilemanagerAdapterItemClicked() {
                @Override
                public void itemClicked(int position, View view) {
                    // Only taps on the title view navigate; taps on other views of the row match
                    // no case and are ignored.
                    switch (view.getId()) {
                        case R.id.music_library_item_title:
                            FileManagerItem folder = filesList.get(position);
                            // The literal path "..." moves to the parent of currentPath; any other
                            // entry opens its own sdPath.
                            if (folder.sdPath.equals("...")) {
                                // попытка перейти на уровень выше
                                fillFilesList(dialog,
                                        new File(currentPath).
                                                getParentFile().getAbsolutePath());
                            } else {
                                // выбор дочерней папки
                                fillFilesList(dialog, folder.sdPath);
                            }
                            break;

                    }
                }
            });
            lv.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

/*
 * Lists the radio stations stored in RadioStationsTable and lets the user add, edit or delete them
 * through bottom-anchored dialogs. onCreate only sets the layout and the back button; the list,
 * background, album cover and menu wait for serviceBinded, which BaseActivity calls with the bound
 * PlaybackService. Every change reloads the whole list through setUpView, which re-reads the table
 * and installs a new adapter. Adding is asynchronous, and its completion callback posts the reload
 * to mUiHandler.
 */
package com.alrinia.musicplayerproject.radiostations_screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.database_tables.RadioStationsTable;
import com.alrinia.musicplayerproject.database_tables.RadioStationsTable.RadioStationHolder;
import com.alrinia.musicplayerproject.launcher_screen.AlbumCoverViewUtils;
import com.alrinia.musicplayerproject.preferences_screen.PreferencesActivity;
import com.alrinia.musicplayerproject.preferences_screen.PreferencesFragment;
import com.alrinia.musicplayerproject.services.PlaybackService;

import java.util.ArrayList;
import java.util.Calendar;

public class RadiostationsActivity extends BaseActivity {
    private Context mContext;
    private Handler mUiHandler;  //handler for posting to the UI thread
    private PlaybackService mPlaybackService;
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the main thread, so it is bound to the main looper and runnables
        // posted from the add callback run on the UI thread.
        mUiHandler = new Handler();
        mContext = RadiostationsActivity.this;
        setContentView(R.layout.activity_radiostations);

        findViewById(R.id.button_back_from_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void serviceBinded(PlaybackService mPlaybackService) {
        // Stored before setUpAlbumCover runs, because that method reads the current file path from
        // this service.
        this.mPlaybackService = mPlaybackService;
        setUpView();
        setUpAlbumCover();
        setUpMenuButton();
    }

    private void setUpMenuButton() {
        findViewById(R.id.button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPopUpMenu(view);
            }
        });
    }

    private void createPopUpMenu(View v) {
        // listener for menu items
        PopupMenu.OnMenuItemClickListener menuItemclickListener = new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.prefs:
                        startActivity(new Intent(mContext, PreferencesActivity.class));
                        break;
                    case R.id.exit:
                        // Exit does not finish this activity directly; it only sends a broadcast
                        // with this action.
                        sendBroadcast(new Intent("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT"));
                        break;
                }
                // Returning true marks every item click as consumed, including ids the switch
                // ignores.
                return true;
            }
        };

        PopupMenu popupMenu = new PopupMenu(mContext, v);
        popupMenu.setOnMenuItemClickListener(menuItemclickListener);
        popupMenu.inflate(R.menu.main_menu_general);
        // The shared main menu is reused, with its about item hidden on this screen.
        popupMenu.getMenu().findItem(R.id.about).setVisible(false);
        popupMenu.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshWidgetData() {
        super.refreshWidgetData();
    }

    /**
     * Runs again after each change. It re-reads all stations and replaces the adapter and click
     * listeners rather than adding to them. The item listener captures this call's list, so
     * positions match the rows on screen.
     */
    private void setUpView() {
        findViewById(R.id.add_newradiostation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addRadioStationDialog();
            }
        });

        //Create db object
        final RadioStationsTable radioStationsTable = new RadioStationsTable(this);
        //Create a list of radio stations in db
        final ArrayList<RadioStationHolder> radioStationsList = radioStationsTable.getRadioStations();
        //Create adapter object (): populate the list with data
        RadioStationsAdapter radioStationsAdapter = new RadioStationsAdapter(this, R.layout.item_radiostation, radioStationsList);

        // set up radio stations list
        ListView radioStationsListView = (ListView) findViewById(R.id.radiostations_listview);
        // The ListView shows this view in place of rows whenever the adapter is empty.
        radioStationsListView.setEmptyView(findViewById(R.id.radiostations_emptyview));

        radioStationsListView.setAdapter(radioStationsAdapter);
        radioStationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RadioStationHolder radioStation = radioStationsList.get(position);
                editRadioStationDialog(radioStation);
            }
        });
    }

    private void setUpAlbumCover() {
        //Set up background color
        View player_background = ((BaseActivity) mContext).findViewById(R.id.player_background);
        // mSharedPreferencesObject comes from BaseActivity. The key is the one PreferencesFragment
        // writes, holding a "#RRGGBB" string or nothing.
        String backGroundColor = mSharedPreferencesObject.getString(PreferencesFragment.BACKGROUND_COLOR, "");
        // With no stored color the default_background_color resource is used. Otherwise the hex
        // string is parsed, so "#336699" becomes the opaque 0xFF336699.
        if (backGroundColor.equals("")) {
            //default background color
            player_background.setBackgroundColor(((AppCompatActivity) mContext).getResources().getColor(R.color.default_background_color));
        } else {
            player_background.setBackgroundColor(Color.parseColor(backGroundColor));
        }
        // Built for the file the playback service currently has, then given the ImageView before
        // setPlayerAlbumCover is called.
        AlbumCoverViewUtils albumCoverViewUtils = new AlbumCoverViewUtils(
                (BaseActivity) mContext, mPlaybackService.mServiceEngine.getCurrentPlayedFilePath());
        ImageView AlbumCoverViewObject = (ImageView) findViewById(R.id.player_background_albumcover);
        albumCoverViewUtils.setUpViews(AlbumCoverViewObject);
        albumCoverViewUtils.setPlayerAlbumCover();
    }

    //Edit dialog for a radio station
    private void editRadioStationDialog(final RadioStationHolder radioStation) {
        // One table object serves both the save and delete buttons of this dialog.
        final RadioStationsTable radioStationsTable = new RadioStationsTable(mContext);

        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        final Dialog dialog = new Dialog(mContext);
        dialog.setCancelable(true);
        // Must precede setContentView, because Android rejects feature requests once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_editradiostation, null);
        dialog.setContentView(dialogView);
        // Replaces the default dialog window background with a transparent one.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        // Clears FLAG_DIM_BEHIND so the screen behind the dialog is not darkened.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        // Full width and 70% of the height, truncated to int: a 1080×1920 display gives 1080×1344.
        window.setLayout(width, (int) (height * 0.7));

        //Set up views inside dialog
        ((EditText) dialogView.findViewById(R.id.dialog_radio_title))
                .setText(radioStation.title);
        ((EditText) dialogView.findViewById(R.id.dialog_radio_url))
                .setText(radioStation.netUrl);

        // Edits reach the holder only here, and in place, so the same object in the list changes
        // before the table update and the list reload.
        dialogView.findViewById(R.id.dialog_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder keeps its dateCreated, which finds the stored station.
                radioStation.title = ((EditText) dialogView.findViewById(R.id.dialog_radio_title)).
                        getText().toString();
                radioStation.netUrl = ((EditText) dialogView.findViewById(R.id.dialog_radio_url)).
                        getText().toString();
                radioStationsTable.editRadioStation(radioStation);
                setUpView();
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.dialog_delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The station is deleted by its URL as it was when the dialog opened, because text
                // typed but not saved never reaches the holder.
                radioStationsTable.deleteRadiostation(radioStation.netUrl);
                setUpView();
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Add new radio station dialog
    private void addRadioStationDialog() {

        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        final Dialog dialog = new Dialog(mContext);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_addradiostation, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(wlp);
        window.setLayout(width, (int) (height * 0.7));

        dialogView.findViewById(R.id.dialog_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RadioStationsTable radioStationsTable = new RadioStationsTable(mContext);
                RadioStationHolder holder = new RadioStationHolder();

                holder.title = ((EditText) dialogView.findViewById(R.id.dialog_radio_title)).
                        getText().toString();
                holder.netUrl = ((EditText) dialogView.findViewById(R.id.dialog_radio_url)).
                        getText().toString();
                // This timestamp is what the adapter later shows as the creation time.
                holder.dateCreated = getCurrentDateTime();
                // Both fields must be non-empty. A blank field leaves the dialog open and writes
                // nothing, while whitespace alone still counts as text.
                if (holder.title.equals("") || holder.netUrl.equals("")) {
                    // nothing is saved while a field is empty
                } else {
                    //Save new radio station to db
                    radioStationsTable.addRadioStation(holder, new RadioStationsTable.AddRadioStationCallback() {
                        @Override
                        public void ready() {
                            // Posting to mUiHandler makes setUpView run on the main thread,
                            // whichever thread the table calls ready() on.
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setUpView();
                                }
                            });
                        }
                    });
                    // The dialog closes right away, before the asynchronous add completes; the
                    // list refreshes later, when ready() fires.
                    dialog.dismiss();
                }
            }
        });

        dialogView.findViewById(R.id.dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Current date and time in milliseconds
    private long getCurrentDateTime() {
        // Returns epoch milliseconds, which do not depend on the time zone; RadioStationsAdapter
        // formats them for display.
        Calendar calender = Calendar.getInstance();
        long timeMillis = calender.getTimeInMillis();
        return timeMillis;
    }
}

/*
 * Hosts the playlist screen. PlaylistActivityViewController does the view setup and drawing, and
 * this activity is that controller's PlaylistController: it turns menu choices into changes on the
 * bound PlaybackService's queue. loadPlaylist and clearPlaylist change three queue structures
 * together: the ordered mDynamicQueu, the path-keyed mDynamicQueuMap and the folder groups the
 * list draws from. Work that needs the service waits until serviceBinded supplies it and builds
 * the MenuHandlers. Each onResume registers a fresh broadcast receiver. It redraws the list on a
 * refresh action and finishes the activity on the app exit action, which exitApp sends itself.
 */
package com.alrinia.musicplayerproject.playlist_screen.playlist;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.misc.MenuHandlers;
import com.alrinia.musicplayerproject.musiclibrary_screen.MusicLibraryInputOutput;
import com.alrinia.musicplayerproject.preferences_screen.PreferencesActivity;
import com.alrinia.musicplayerproject.services.DynamicQueuHolder;
import com.alrinia.musicplayerproject.services.PlaybackService;
import com.alrinia.musicplayerproject.services.PlaybackServiceEngine;

import java.io.File;
import java.util.ArrayList;

public class PlaylistActivity extends BaseActivity implements PlaylistController {


    /**
     * Holds the receiver registered by the latest onResume. It is unregistered before being
     * replaced and again in onDestroy.
     */
    private BroadcastReceiver mBroadcastreceiver;
    /**
     * Null until serviceBinded runs. Every queue operation below dereferences it, so those
     * operations need the service to be bound first.
     */
    private PlaybackService mPlaybackService;

    PlaylistActivityViewController playlistActivityViewController;
    /**
     * Created only in serviceBinded, so savePlaylist and deletePlaylist also need the service to
     * be bound.
     */
    private MenuHandlers menuHandler;
    /**
     * Kept as this activity so the anonymous receiver and the dialog listeners can reach it.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        setContentView(R.layout.activity_playlist);
        super.onCreate(savedInstanceState);

        // The controller receives this activity twice: as its Context, and as the
        // PlaylistController that its popup menu calls back into. setUpView creates the adapter
        // and layout manager, so it must run before any updatePlaylist call.
        playlistActivityViewController = new PlaylistActivityViewController(this, this, getWindow().getDecorView());
        playlistActivityViewController.setUpView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen and consumes the key, so the default back handling never
        // runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerBroadcastReciever();

        // Until a service is bound, the first fill is left to serviceBinded. Once bound, every
        // resume rebuilds the group rows from the engine's current queue.
        if (mPlaybackService != null) {
            playlistActivityViewController.updatePlaylist(mPlaybackService);
        }
    }

    @Override
    public void serviceBinded(PlaybackService playbackService) {
        // Stores the service, builds the menu helper that depends on it, and fills the list for
        // the first time.
        this.mPlaybackService = playbackService;
        menuHandler = new MenuHandlers(this, mPlaybackService);
        playlistActivityViewController.updatePlaylist(mPlaybackService);
    }

    @Override
    protected void onDestroy() {
        unregisterReciever();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu_playlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    private void registerBroadcastReciever() {
        // Drops the receiver from the previous onResume, so this activity has at most one receiver
        // listening at a time.
        unregisterReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_player_window");
        filter.addAction("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT");

        mBroadcastreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Actions are matched with contains, so each branch fires for any action string
                // that includes the given text.
                if (intent.getAction().contains("refresh_player_window")) {
                    // Redraws the rows from the existing group list; it does not rebuild them from
                    // the engine. It then refreshes widget data through BaseActivity.
                    playlistActivityViewController.updatePlaylistAdapter();
                    ((BaseActivity) mContext).refreshWidgetData();
                }

                if (intent.getAction().contains("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT")) {
                    ((BaseActivity) mContext).finish();
                }

            }
        };
        registerReceiver(mBroadcastreceiver, filter);
    }

    public void unregisterReciever() {
        // Any exception from unregistering is printed and swallowed, so onResume and onDestroy
        // carry on. This includes the one Android throws for a receiver that is not registered.
        try {
            if (mBroadcastreceiver != null) {
                unregisterReceiver(mBroadcastreceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onListItemClick(int listIndex) {
    }

    @Override
    public void onListItemLongClick(View view, final int listIndex) {
        // A long press opens the per-item popup, whose only handled action is delete. listIndex is
        // passed through as the entry to remove.
        playlistActivityViewController.showDynamicQueuPopupMenu(view, listIndex);

    }

    /**
     * Lets the user choose one of the saved playlists, in the style of MenuHandlers.deletePlaylist.
     */
    @Override
    public void loadPlaylist() {
        // Reads the saved playlist names. An empty result shows a toast and opens no dialog.
        final ArrayList<String> playlists = new MusicLibraryInputOutput().getAllPlaylists();
        if (playlists.isEmpty()) {
            Toast.makeText(mContext, getResources().getString(R.string.playlists_no_playlists), Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle(getResources().getString(R.string.playlists_existing_playlists));
        alert.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, playlists),
                new DialogInterface.OnClickListener() {
                    // The dialog's adapter was built from this same list, so the clicked row index
                    // `which` maps directly to a playlist file name.
                    public void onClick(DialogInterface dialog, int which) {
                        loadPlaylist(playlists.get(which));
                    }
                });
        alert.create().show();
    }

    /**
     * Replaces the queue, its path map and its folder groups with the saved playlist, as
     * FileManagerProvider.createDynamicQueue does for a folder.
     */
    public void loadPlaylist(String playlistFileName) {
        PlaybackServiceEngine engine = mPlaybackService.mServiceEngine;
        // Clearing first makes the loaded playlist replace the current queue rather than append to
        // it. clearPlaylist also redraws once on its own.
        clearPlaylist();
        for (DynamicQueuHolder item : new MusicLibraryInputOutput().loadPlaylist(playlistFileName)) {
            engine.mDynamicQueu.add(item);
            engine.mDynamicQueuMap.put(item.mFilePath, item);
            // Groups each track by its parent folder. For example, /music/rock/a.mp3 goes into the
            // group /music/rock, which becomes one row of the list.
            engine.addDynamicQueuItemInGroup(new File(item.mFilePath).getParent(), item);
        }
        // Rebuilds the sorted group rows from the refilled engine and redraws them.
        refreshPlaylist();
    }

    @Override
    public void savePlaylist() {
        menuHandler.savePlayList();
    }

    @Override
    public void clearPlaylist() {
        // All three queue structures are emptied together, so the ordered list, the path lookup
        // and the folder rows stay in step.
        mPlaybackService.mServiceEngine.mDynamicQueu.clear();
        mPlaybackService.mServiceEngine.mDynamicQueuMap.clear();
        mPlaybackService.mServiceEngine.clearDynamicQueuMapInGroups();
        refreshPlaylist();
    }

    @Override
    public void deletePlaylist() {
        menuHandler.deletePlaylist();
    }

    private void refreshPlaylist() {
        // updatePlaylist only replaces the adapter's group keys and does not notify the adapter.
        // The following notify call is what redraws the rows.
        playlistActivityViewController.updatePlaylist(mPlaybackService);
        playlistActivityViewController.updatePlaylistAdapter();
    }

    @Override
    public void showPreferencesScreen() {
        startActivity(new Intent(mContext, PreferencesActivity.class));
    }

    @Override
    public void exitApp() {
        // This activity's own receiver matches this action and finishes the activity. Any other
        // receiver registered for it gets the same broadcast.
        sendBroadcast(new Intent("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT"));
    }

}

/*
 * Callbacks a host supplies to the playlist view controller: list clicks, saved-playlist actions,
 * preferences and app exit.
 */
package com.alrinia.musicplayerproject.playlist_screen.playlist;

import android.view.View;

public interface PlaylistController {
    void onListItemClick(int position);

    void onListItemLongClick(View view, int position);

    void loadPlaylist();

    void savePlaylist();

    void clearPlaylist();

    void deletePlaylist();

    void showPreferencesScreen();

    void exitApp();
}

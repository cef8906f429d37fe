/*
 * Declares an empty class with no fields or methods.
 */
package com.alrinia.musicplayerproject.playlist_screen.playlist;

public class PlaylistActivityModel {

}

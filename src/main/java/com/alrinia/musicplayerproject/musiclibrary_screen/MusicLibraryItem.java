/*
 * Plain mutable data holder for one music library entry: icon resource, icon path, title, id and
 * path.
 */
package com.alrinia.musicplayerproject.musiclibrary_screen;

public class MusicLibraryItem {
    public int itemIcon;
    public String iconPath;
    public String itemTitle;
    public String itemId;
    public String itemPath;

    public MusicLibraryItem() {}

    /**
     * Leaves iconPath null; callers set it separately.
     */
    public MusicLibraryItem(int icon, String title, String id, String path) {
        itemIcon = icon;
        itemTitle = title;
        itemId = id;
        itemPath = path;
    }
}

/*
 * Realm record for one artist, found by exact title. The scanner adds every album of its scanned
 * tracks to albumsList, and pruning deletes the artist once that list is empty.
 */
package com.alrinia.musicplayerproject.musiclibrary_screen;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ScannerAutorObject extends RealmObject {
    // main key
    @PrimaryKey
    private long id;

    private String title;
    private RealmList<ScannerAlbumObject> albumsList;

    public ScannerAutorObject() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void addAlbum(ScannerAlbumObject album) {
        // Appends to the list as given, whether or not the album is already in it.
        albumsList.add(album);
    }

    public RealmList<ScannerAlbumObject> getAlbumsList() {
        return albumsList;
    }

    public void setAlbumsList(RealmList<ScannerAlbumObject> albumsList) {
        this.albumsList = albumsList;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}

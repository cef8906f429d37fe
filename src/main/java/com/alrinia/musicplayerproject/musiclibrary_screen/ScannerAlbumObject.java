/*
 * Realm record for one album, keyed by a numeric id. The scanner finds an album by title plus
 * parent folder, sets artistId to its artist's id, and appends each track read from that folder to
 * tracksList; pruning deletes an album whose tracksList is empty.
 */
package com.alrinia.musicplayerproject.musiclibrary_screen;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ScannerAlbumObject extends RealmObject {
    // main key
    @PrimaryKey
    private long id;

    private String parentFolderPath;
    /**
     * Id of the ScannerAutorObject this album belongs to, overwritten on every tag read of one of
     * its tracks.
     */
    private long artistId;

    private String title;

    private RealmList<ScannerTrackObject> tracksList;

    public ScannerAlbumObject() {
    }

    public String getParentFolderPath() {
        return parentFolderPath;
    }

    public void setParentFolderPath(String parentFolderPath) {
        this.parentFolderPath = parentFolderPath;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addTrackToAlbum(ScannerTrackObject track) {
        // Appends to the list as given, whether or not the track is already in it.
        tracksList.add(track);
    }

    public RealmList<ScannerTrackObject> getTracksList() {
        return tracksList;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}

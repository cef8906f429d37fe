/*
 * Realm record for one audio file. sdPath holds the absolute file path; the scanner matches tracks
 * by it and, when pruning, deletes the record once no file exists there. artistId and albumId hold
 * the ids of the artist and album records, set on every tag read.
 */
package com.alrinia.musicplayerproject.musiclibrary_screen;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ScannerTrackObject extends RealmObject {
    // main key
    @PrimaryKey
    private long id;

    private long artistId;
    private long albumId;

    /**
     * Absolute path of the file; used both as the lookup key and for the on-disk existence check.
     */
    private String sdPath;
    private String title;
    private String author;
    private String albumTitle;

    public ScannerTrackObject() {
    }


    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getSdPath() {
        return sdPath;
    }

    public void setSdPath(String sdPath) {
        this.sdPath = sdPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Writes the author field returned by getAuthor.
     */
    public void setAuthorTitle(String author) {
        this.author = author;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }
}

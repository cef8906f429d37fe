/*
 * Realm record for one folder to be scanned; folderPath is the value the scanner matches to find,
 * remove and reject duplicate folders, and folderName is stored alongside it.
 */
package com.alrinia.musicplayerproject.musiclibrary_screen;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ScannerFolderObject extends RealmObject {
    // main key
    @PrimaryKey
    private long id;

    private String folderName;
    private String folderPath;

    public ScannerFolderObject() {
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}

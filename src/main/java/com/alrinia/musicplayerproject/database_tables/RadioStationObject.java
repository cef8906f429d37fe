/*
 * Realm model for one radio station: title, stream URL and the dateCreated primary key.
 */
package com.alrinia.musicplayerproject.database_tables;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RadioStationObject extends RealmObject{

    private String title;
    private String radioUrl;
    /** Set once when the station is added and kept by edits, so it identifies the station. */
    @PrimaryKey
    private long dateCreated;

    /**
     * Realm needs this no-argument constructor to build objects itself.
     */
    public RadioStationObject() { }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRadioUrl() {
        return radioUrl;
    }

    public void setRadioUrl(String radioUrl) {
        this.radioUrl = radioUrl;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * Copies title and URL only and leaves the key alone. On a managed object it must run inside a
     * write transaction, as editRadioStation does.
     */
    public void updateFromHolder(RadioStationsTable.RadioStationHolder holder){
        title = holder.title;
        radioUrl = holder.netUrl;
    }
}

/*
 * Keeps radio stations in the default Realm and hands them out as RadioStationHolder copies. Each
 * method opens its own Realm instance and closes it before returning, so callers never hold
 * managed objects. Stations are added by copying a new object, edited by matching dateCreated and
 * deleted by matching URL.
 */
package com.alrinia.musicplayerproject.database_tables;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

public class RadioStationsTable {

    private Context mContext;

    public RadioStationsTable(Context context){
        mContext = context;
    }

    /**
     * callback.ready runs in finally, so it fires after success and also after a caught failure,
     * such as a dateCreated already taken by another station.
     */
    public void addRadioStation(RadioStationHolder radio, AddRadioStationCallback callback){
        Realm realm = Realm.getDefaultInstance();
        try {
            RadioStationObject radioStationObject = new RadioStationObject();
            radioStationObject.setTitle(radio.title);
            radioStationObject.setRadioUrl(radio.netUrl);
            radioStationObject.setDateCreated(radio.dateCreated);
            // add item to Realm
            realm.beginTransaction();
            realm.copyToRealm(radioStationObject);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
            callback.ready();
        }
    }

    /**
     * Every row is copied into a holder before close, because managed Realm objects cannot be read
     * once their instance is closed.
     */
    public ArrayList<RadioStationHolder> getRadioStations() {
        ArrayList<RadioStationHolder> collection = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<RadioStationObject> query = realm.where(RadioStationObject.class);
        RealmResults<RadioStationObject> resultsList = query.findAll();
        for (RadioStationObject item : resultsList) {
            RadioStationHolder holder = new RadioStationHolder();
            holder.setDataFromDb(item);
            collection.add(holder);
        }
        realm.close();
        return collection;
    }

    public static class RadioStationHolder{
        public String title, netUrl;
        public long dateCreated;

        public void setDataFromDb(RadioStationObject radioStationObject){
            this.title = radioStationObject.getTitle();
            this.netUrl = radioStationObject.getRadioUrl();
            this.dateCreated = radioStationObject.getDateCreated();
        }
    }

    public void editRadioStation(RadioStationHolder radioStation){
        // updates the stored station created at the holder's dateCreated, which editing keeps

       Realm realm = Realm.getDefaultInstance();
        // dateCreated is the primary key, so at most one station matches.
        RealmQuery<RadioStationObject> queryFindById = realm.where(RadioStationObject.class).equalTo("dateCreated", radioStation.dateCreated);
        RealmResults<RadioStationObject> resultsList = queryFindById.findAll();
        if (resultsList.size() >0){
            realm.beginTransaction();
            // Changes to the managed object must happen inside this transaction.
            resultsList.get(0).updateFromHolder(radioStation);
            realm.copyToRealmOrUpdate(resultsList.get(0));
            realm.commitTransaction();
        } else {
            Log.d("LOG_TAG","editRadioStation no  matches found");
        }
        realm.close();
    }

    /**
     * Deletes the first station whose URL equals url; when several share a URL, the rest stay.
     */
    public boolean deleteRadiostation(String url){
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmQuery<RadioStationObject> queryDeleteById = realm.where(RadioStationObject.class).equalTo("radioUrl", url);
            final RealmResults<RadioStationObject> resultsList = queryDeleteById.findAll();
            // executeTransaction commits when execute returns and cancels if it throws, and the
            // finally block still closes the Realm.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    resultsList.get(0).deleteFromRealm();
                }
            });
        } finally {
            realm.close();
        }
        return false;
    }

    /**
     * Lets addRadioStation's caller react once the add attempt ends.
     */
    public interface AddRadioStationCallback{
        void ready();
    }
}

/*
 * Keeps a Realm database of tracks, albums and artists in step with the audio files found under
 * the folders stored as ScannerFolderObject records. startScanProcess queues its work on one
 * single-thread executor, so the stages run strictly in order: a recursive walk of each folder
 * that collects flac, mp3, ogg and wav files into allFilesList, a pruning pass that deletes
 * records whose files are gone, a tag-reading pass that creates or updates records from mp3 tags,
 * and a final cancel of the progress notification. Notification updates are posted through
 * mUiHandler, so they run in posting order on one thread. stopScanProcess clears a volatile flag
 * that the folder walk and the tag reader check, returning early once it is false.
 */
package com.alrinia.musicplayerproject.musiclibrary_screen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.misc.Tools;

import developer.alrinia.mp3tagger.Mp3Id3tagTagsFactory;
import developer.alrinia.mp3tagger.Mp3Id3tagTagsReader;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MusicLibraryScanner {

    /**
     * Built on the first getInstance call with the context supplied by Tools, then shared by every
     * later caller.
     */
    private static MusicLibraryScanner mInstance;

    private ArrayList<String> allArtistsList = new ArrayList<>();
    private ArrayList<AlbumObject> allAlbumsList = new ArrayList<>();
    /**
     * One worker thread, so tasks run in the order startScanProcess queues them, and a second
     * start queues its tasks behind any still pending.
     */
    Executor mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    private String DIR_SD = "MusicPlayerProject";

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the scanner, so the first getInstance call must come from a thread that has a looper, such
     * as the main thread.
     */
    private Handler mUiHandler = new Handler();
    /**
     * Written by stopScanProcess on the caller's thread and read on the executor thread; volatile
     * makes the write visible there without a lock.
     */
    private volatile boolean scanningProcessCanGoOn = true;

    // folders that the user added for scanning
    List<ScannerFolderObject> targetFoldersList = new ArrayList<>();

    /**
     * Collects the files from every folder task of one scan and is replaced at each start; the
     * tag-reading task reads this field when it runs, after all folder tasks have added to it.
     */
    ArrayList<File> allFilesList = new ArrayList<>();
    /**
     * Shared by every level of one folder's recursive walk, so nested calls add to the same list;
     * it is replaced at the start of each folder task.
     */
    ArrayList<File> scannedFilesList = new ArrayList<>();

    int progressNotificationId;
    NotificationManager progressNotificationManager;
    NotificationCompat.Builder progressNotificationBuilder;


    /**
     * Prepares the progress notification once. Its "stop it" action sends the
     * "com.alrinia.stop_action" broadcast.
     */
    public MusicLibraryScanner(Context context) {
        PendingIntent stopAction = PendingIntent.getBroadcast(context, 2, new
                Intent("com.alrinia.stop_action"), 0);

        progressNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        progressNotificationBuilder = new NotificationCompat.Builder(context);
        progressNotificationBuilder
                .setContentTitle("Library Scanner")
                .setContentText("Scanning in progress")
                .addAction(0, "stop it", stopAction)
                .setSmallIcon(R.drawable.ic_launcher);

        // A fixed id makes every notify replace the same notification and lets cancel remove it.
        progressNotificationId = 1155;
    }


    /**
     * Lazily creates the single instance; it keeps its executor, lists and notification across
     * calls.
     */
    public static MusicLibraryScanner getInstance() {
        if (mInstance == null) {
            mInstance = new MusicLibraryScanner(Tools.getInstance().getContext());
        }
        return mInstance;
    }

    // removes all albums, autors and tracks, then scans again
    public void clearDbAndstartScanProcess() {
        // executeTransaction runs synchronously on the calling thread, so all three tables are
        // empty before the scan tasks are queued.
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults resultsAlbum = realm.where(ScannerAlbumObject.class).findAll();
                RealmResults resultsAutor = realm.where(ScannerAutorObject.class).findAll();
                RealmResults resultsTrack = realm.where(ScannerTrackObject.class).findAll();

                resultsAlbum.deleteAllFromRealm();
                resultsAutor.deleteAllFromRealm();
                resultsTrack.deleteAllFromRealm();
            }
        });
        startScanProcess();
    }


    public void startScanProcess() {
        // Resets the flag so that a stop from an earlier scan does not end this one at once.
        scanningProcessCanGoOn = true;

        // Each scan starts from the folders and files it finds itself, so a file deleted since
        // the last scan is not read again.
        targetFoldersList.clear();
        allFilesList = new ArrayList<>();
        // Copies the snapshot list, which has a fixed size, into this modifiable field.
        targetFoldersList.addAll(getTargetFoldersList());


        // Shows an indeterminate bar at first; the tag reader switches it to a determinate one
        // with one step per file.
        progressNotificationBuilder.setProgress(targetFoldersList.size(),
                0, true);
        progressNotificationManager.notify(progressNotificationId,
                progressNotificationBuilder.build());

        // all tasks run one after another on a single thread:
        // folder search, pruning, tag reading, notification reset
        for (final ScannerFolderObject folderItem : targetFoldersList) {
            // The path is read here on the calling thread and captured as a String, so the task
            // does not touch a Realm object from the executor thread, where Realm objects cannot
            // be used.
            final String filePath = folderItem.getFolderPath();
            mSingleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    scannedFilesList = new ArrayList<>();
                    ArrayList<File> foundFiles = searchFilesInFolder(new File(filePath));
                    // searchFilesInFolder returns null when the stop flag was seen during the
                    // walk.
                    if (foundFiles != null) {
                        allFilesList.addAll(foundFiles);
                    }

                    // stop a thread
                    if (!scanningProcessCanGoOn) {
                        removeScanningNotificaton();
                        return;
                    }
                }
            });
        }


        // Runs only after every folder task, because of the single thread; it checks each stored
        // path on disk and does not use allFilesList.
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                pruneDroppedFilesFromDataBase();
            }
        });

        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs after pruning, so tracks still on disk keep their records and are refreshed
                // from their tags.
                fileTagsReader(allFilesList);
            }
        });


        // reset notification
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Posted after any progress updates already posted by the tag reader; the handler
                // runs them in order, so the cancel comes last and is not followed by a redraw.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressNotificationManager.cancel(progressNotificationId);
                    }
                });
            }
        });
    }


    public void stopScanProcess() {
        // Only clears the flag: queued tasks stay in the executor, and the folder and tag-reading
        // tasks return at their next check, while pruning and the final cancel still run.
        scanningProcessCanGoOn = false;
    }


    // text after the last dot of the file name
    private String getFileExtention(String fileName) {
        // lastIndexOf gives -1 when there is no dot, so the whole name is returned: "song.MP3"
        // gives "MP3", "README" gives "README", ".flac" gives "flac".
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    // recursively collects files with the extensions that the player will read
    private ArrayList<File> searchFilesInFolder(File folder) {

        // listFiles returns null when the path is not a readable directory; the list collected so
        // far is then returned unchanged.
        File[] files = folder.listFiles();
        if (files == null) {
            return scannedFilesList;
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                String ext = getFileExtention(file.getName());
                if (checkFileExtension(ext)) {
                    scannedFilesList.add(file);
                }
            } else {
                // The return value is not needed because the nested call adds to the same shared
                // list; if it stopped, the flag check just below also sees false and this level
                // returns null too, so null reaches the caller.
                searchFilesInFolder(file);
            }
            // stop a thread
            if (!scanningProcessCanGoOn) {
                removeScanningNotificaton();
                return null;
            }
        }
        return scannedFilesList;
    }


    /**
     * Compares in lower case, so "Mp3" and "FLAC" pass, while "m4a" or an extensionless name like
     * "README" does not.
     */
    private boolean checkFileExtension(String fileExtention) {
        if (fileExtention.toLowerCase().equals("flac")) {
            return true;
        } else if (fileExtention.toLowerCase().equals("mp3")) {
            return true;
        } else if (fileExtention.toLowerCase().equals("ogg")) {
            return true;
        } else if (fileExtention.toLowerCase().equals("wav")) {
            return true;
        }
        return false;
    }


    /**
     * Deletes in dependency order: tracks whose file is missing first, which removes them from
     * album track lists, then albums left empty, then artists whose album lists are now empty. For
     * example, an album whose two files were both deleted loses both tracks, then is deleted
     * itself, and an artist with only that album goes too. This pass does not check the stop flag.
     */
    private void pruneDroppedFilesFromDataBase() {

        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                RealmResults<ScannerAlbumObject> allAlbumsList = realm.where(ScannerAlbumObject.class).findAll();
                RealmResults<ScannerTrackObject> allTracksList = realm.where(ScannerTrackObject.class).findAll();
                RealmResults<ScannerAutorObject> allAutorsList = realm.where(ScannerAutorObject.class).findAll();

                // a track has an absolute path to the file on the sd-card
                for (final ScannerTrackObject track : allTracksList) {
                    // the file with the track does not exist.
                    if (!(new File(track.getSdPath())).exists()) {
                        track.deleteFromRealm();
                    }
                }
                for (ScannerAlbumObject album : allAlbumsList) {
                    // if there are no tracks in the album,
                    // then it must be removed from the database
                    if (album.getTracksList().size() == 0) {
                        album.deleteFromRealm();
                    }
                }
                for (ScannerAutorObject autor : allAutorsList) {
                    // if there are no albums in the autor,
                    // then it should be removed from the database
                    if (autor.getAlbumsList().size() == 0) {
                        autor.deleteFromRealm();
                    }

                }
            }
        });

    }


    /**
     * Walks the files in order, posting a progress update for each and writing records only for
     * mp3 files; flac, ogg and wav files count towards progress but add nothing to the database.
     */
    private void fileTagsReader(final ArrayList<File> toReadTagsFilesList) {

        if (!scanningProcessCanGoOn) {
            removeScanningNotificaton();
            return;
        }

        // read file tags
        final Mp3Id3tagTagsReader reader = Mp3Id3tagTagsReader.getInstance();
        // Checked before every file, so a stop takes effect after at most the one file in
        // progress.
        for (final File fileObject : toReadTagsFilesList) {
            String ext = getFileExtention(fileObject.getName());

            if (!scanningProcessCanGoOn) {
                removeScanningNotificaton();
                return;
            }

            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The bar maximum is the file count and the position is the file's index: the
                    // fourth of ten files shows 3 of 10.
                    progressNotificationBuilder.setProgress(toReadTagsFilesList.size(),
                            toReadTagsFilesList.indexOf(fileObject), false);
                    progressNotificationManager.notify(progressNotificationId,
                            progressNotificationBuilder.build());
                }
            });

            // read the file only if it is mp3
            if (ext.toLowerCase().equals("mp3")) {

                // Each mp3 gets its own transaction; the create-or-refresh helpers call
                // createObject, which needs a write transaction on the same thread.
                Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The tags are read inside the transaction, so the write stays open while
                        // the file is read.
                        Mp3Id3tagTagsFactory tags = reader.readTags(fileObject, false);

                        String songTitle = tags.title;
                        String albumAutor = tags.artist;
                        String albumTitle = tags.album;
                        System.out.println(songTitle + " " + albumAutor + " " + albumTitle);


                        // the folder that contains the track identifies the album
                        String parentFolder = fileObject.getParentFile().getAbsolutePath();

                        // the autor is looked up by title and created if it is not there
                        ScannerAutorObject autor = createOrRefreshScannerAutorObject(albumAutor);

                        // the album is looked up by title and parent folder
                        // and created if it is not there
                        ScannerAlbumObject album = createOrRefreshScannerAlbumObject(albumTitle, parentFolder);

                        // create an entity of the ScannerTrackObject (track)
                        ScannerTrackObject track = createOrRefreshScannerTrackObject(songTitle, albumTitle, albumAutor,
                                true, fileObject.getAbsolutePath());

                        // relate the album with the autor
                        album.setArtistId(autor.getId());

                        // relate track with album
                        track.setAlbumId(album.getId());
                        track.setArtistId(autor.getId());

                        // add the track to the album
                        if (track != null) {
                            album.addTrackToAlbum(track);
                        }

                        // associate autor and album
                        if (album != null) {
                            autor.addAlbum(album);
                        }

                        // write to db
                        realm.copyToRealm(album);
                        realm.copyToRealm(autor);
                    }
                });
            }
        }

        if (!scanningProcessCanGoOn) {
            removeScanningNotificaton();
            return;
        }
    }


    /**
     * Looks the track up by absolute path, so a file scanned again updates its existing record
     * instead of creating a new one; a new record gets the table's current maximum id plus one.
     */
    private ScannerTrackObject createOrRefreshScannerTrackObject(String title, String albumTitle, String autorTitle,
                                                                 boolean sdReaderResponsible, String absolutePath) {
        ScannerTrackObject result;
        Realm defaultInstance = Realm.getDefaultInstance();

        RealmResults<ScannerTrackObject> results = defaultInstance.where(ScannerTrackObject.class).equalTo("sdPath", absolutePath).findAll();

        if (results.size() == 0) {
            // On an empty table getMaxIdForTableClass returns 1, so the first track gets id 2;
            // with a maximum id of 7 the next gets 8.
            result = defaultInstance.createObject(ScannerTrackObject.class, getMaxIdForTableClass(ScannerTrackObject.class) + 1);
        } else {
            result = results.get(0);
        }

        result.setTitle(title);
        result.setAlbumTitle(albumTitle);
        result.setAuthorTitle(autorTitle);
        result.setSdPath(absolutePath);


        // write to db
        defaultInstance.copyToRealmOrUpdate(result);

        return result;
    }


    /**
     * Matches an artist by exact title; the same spelling always maps to one record, and a new
     * record takes the next id as for tracks.
     */
    private ScannerAutorObject createOrRefreshScannerAutorObject(String title) {
        ScannerAutorObject result;
        Realm defaultInstance = Realm.getDefaultInstance();

        RealmResults<ScannerAutorObject> results = defaultInstance.where(ScannerAutorObject.class).equalTo("title", title).findAll();

        if (results.size() == 0) {
            result = defaultInstance.createObject(ScannerAutorObject.class, getMaxIdForTableClass(ScannerAutorObject.class) + 1);
        } else {
            result = results.get(0);
        }

        result.setTitle(title);

        return result;
    }


    /**
     * Matches an album by title and parent folder together, so "Greatest Hits" under /music/a and
     * under /music/b are kept as two records.
     */
    private ScannerAlbumObject createOrRefreshScannerAlbumObject(String title, String parentFolderPath) {
        ScannerAlbumObject result;

        Realm defaultInstance = Realm.getDefaultInstance();

        RealmResults<ScannerAlbumObject> results = defaultInstance.where(ScannerAlbumObject.class).equalTo("title", title).
                equalTo("parentFolderPath", parentFolderPath).findAll();

        if (results.size() == 0) {
            result = defaultInstance.createObject(ScannerAlbumObject.class, getMaxIdForTableClass(ScannerAlbumObject.class) + 1);
        } else {
            result = results.get(0);
        }

        result.setTitle(title);
        result.setParentFolderPath(parentFolderPath);

        return result;
    }


    // reset notification
    private void removeScanningNotificaton() {
        // Posted rather than run directly so it runs after progress updates already posted, which
        // would otherwise draw the notification again after the cancel.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressNotificationManager.cancel(progressNotificationId);
            }
        });
    }


    /**
     * Returns the first record with this exact path, or null when there is none; the query uses
     * the default Realm of the calling thread.
     */
    public ScannerFolderObject getTargetFolderObject(String folderPath) {
        RealmResults<ScannerFolderObject> results = Realm.getDefaultInstance().
                where(ScannerFolderObject.class).equalTo("folderPath", folderPath).findAll();

        if (results.size() > 0) {
            return results.get(0);
        }
        return null;
    }


    public List<ScannerFolderObject> getTargetFoldersList() {
        RealmResults<ScannerFolderObject> scannerFolderObject = Realm.getDefaultInstance().
                where(ScannerFolderObject.class).findAll();

        // toArray copies the current results into an array, and Arrays.asList wraps it in a list
        // whose size cannot change.
        return Arrays.asList(scannerFolderObject.toArray(new ScannerFolderObject[scannerFolderObject.size()]));
    }


    public void removeTargetFolderObject(final String folderPath) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<ScannerFolderObject> results = realm.
                        where(ScannerFolderObject.class).equalTo("folderPath", folderPath).findAll();
                // Deletes every record with this path, so duplicates go as well.
                results.deleteAllFromRealm();
            }
        });
    }


    public void createTargetFolderObject(final String folderName, final String folderPath) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // A path already stored leaves the existing record unchanged, including its folder
                // name.
                if (MusicLibraryScanner.this.getTargetFolderObject(folderPath) != null) {
                    return;
                }

                ScannerFolderObject target = realm.createObject(ScannerFolderObject.class, Long.valueOf(getMaxIdForTableClass(ScannerFolderObject.class) + 1));
                target.setFolderName(folderName);
                target.setFolderPath(folderPath);

                realm.copyToRealmOrUpdate(target);
            }
        });

    }


    /**
     * @param tableClass - target table
     * @return - maximum value from the id column, or 1 if the table is empty.
     * It can be used in creating a new object.
     */
    private int getMaxIdForTableClass(Class tableClass) {
        Number number = Realm.getDefaultInstance().where(tableClass).max("id");
        if (number == null) {
            return 1;
        }
        return number.intValue();
    }


    /**
     * Pairs an artist name with an album title.
     */
    class AlbumObject {
        public String albumAutor;
        public String albumTitle;

        public AlbumObject(String albumAutor, String albumTitle) {
            this.albumAutor = albumAutor;
            this.albumTitle = albumTitle;
        }

        /**
         * Two objects are equal when their album titles are equal, whatever their artist names;
         * "Live" by one artist equals "Live" by another.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            AlbumObject that = (AlbumObject) o;

            return this.albumTitle.equals(that.albumTitle);
        }
    }


}

/*
 * Stores and loads the player's user data as small JSON files under an app subfolder of the cache
 * directory, and queries Android MediaStore for tracks and albums. Radio stations, playlists and
 * equaliser presets each live in their own folder, which the constructor creates and most writes
 * re-create. Each item is one '.mpp' file, written whole by writeStringToFile, read back as one
 * string by getStringFromFile and parsed with json-simple. Listing methods return full file names
 * including '.mpp', and the load methods expect those names, while every save that takes a name
 * appends '.mpp' itself. The dynamic queue and its groups are saved on one background executor and
 * loaded on a fresh thread that reports through a callback.
 */
package com.alrinia.musicplayerproject.musiclibrary_screen;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.alrinia.musicplayerproject.filemanager_screen.FileManagerItem;
import com.alrinia.musicplayerproject.misc.Tools;
import com.alrinia.musicplayerproject.services.DynamicQueuHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MusicLibraryInputOutput {
    public final static String FILE_ALLTRACKS = "alltracks_database.mpp";
    public final static String FILE_ALLALBUMS = "allalbums_database.mpp";
    public final static String FILE_ALLARTISTS = "allartists_database.mpp";
    public final static String EQPRESETS_FOLDER = "equaliser_presets";
    public final static String PLAYLISTS_FOLDER = "playlists";
    public final static String RADIOSTATIONS_FOLDER = "radiostations";
    /**
     * Name of the app's own subfolder inside the cache directory; every path built in this class
     * starts from cacheDir/DIR_SD.
     */
    private String DIR_SD = "MusicPlayerProject";
    /**
     * Cleared by getAllPlaylists and getCreatedPresets, but those methods build and return their
     * own local lists of the same name, which shadow this field.
     */
    private final List<FileManagerItem> dynamicList = new ArrayList<>();
    private final String DYNAMICQUEU_GROUPS = "dynamic_queu_grouppedmap.mpp";
    /**
     * One worker thread runs both dynamic-queue saves, so those saves are written one after
     * another in the order submitted and never overlap each other's file writes.
     */
    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    public MusicLibraryInputOutput() {

        // create directory
        File folder = getCacheDir();
        // mkdirs also creates the DIR_SD parent on first run; it does nothing when the folder
        // already exists, and its boolean result is not checked.
        File file = new File(folder.getAbsolutePath() + "/" + DIR_SD + "/" + EQPRESETS_FOLDER);
        file.mkdirs();

        folder = getCacheDir();
        file = new File(folder.getAbsolutePath() + "/" + DIR_SD + "/" + PLAYLISTS_FOLDER);
        file.mkdirs();

        folder = getCacheDir();
        file = new File(folder.getAbsolutePath() + "/" + DIR_SD + "/" + RADIOSTATIONS_FOLDER);
        file.mkdirs();

    }

    // Get tracks from system MediaStore
    // ------------------------------------------------------------------------------------
    public static Cursor getAllTracksByArtistId(String artistId) {

        // A null projection returns every column, and the artist id is bound through the ?
        // placeholder rather than concatenated into the selection. The caller owns the returned
        // cursor and must close it.
        Uri tracksUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = android.provider.MediaStore.Audio.Media.ARTIST_ID + " = ? ";
        String[] selectionArgs = new String[]{ artistId, };
        return Tools.getInstance().getContext().getContentResolver().query(tracksUri, null, selection, selectionArgs, null);

    }

    /**
     * Returns all external audio rows with all columns, unfiltered and in the provider's default
     * order; the caller closes the cursor.
     */
    public static Cursor getAllTracksCursor() {

        Uri tracksUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return Tools.getInstance().getContext().getContentResolver().query(tracksUri, null, null, null, null);

    }

    /**
     * Both ids are bound in the order of the placeholders, artist first, so a track matches only
     * when both columns equal the given values; the caller closes the cursor.
     */
    public static Cursor getTracksByAlbumId(String artistId, String albumId) {

        Uri tracksUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = android.provider.MediaStore.Audio.Media.ARTIST_ID + " = ? AND " + android.provider.MediaStore.Audio.Media.ALBUM_ID + " = ?" ;
        String[] selectionArgs = new String[]{ artistId, albumId, };
        return Tools.getInstance().getContext().getContentResolver().query(tracksUri, null, selection, selectionArgs, null);

    }

    /**
     * Queries the album table rather than the media table, so each row describes one album, not
     * one track.
     */
    public static Cursor getAlbumsCursor() {
        android.net.Uri albumsUri = android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        return Tools.getInstance().getContext().getContentResolver().query(albumsUri, null, null, null, null);

    }

    /**
     * Returns albums whose ARTIST_ID column equals the given id, with all columns; the caller
     * closes the cursor.
     */
    public static Cursor getAlbumsByArtistId(String artistId) {
        Uri tracksUri = android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String selection = android.provider.MediaStore.Audio.Albums.ARTIST_ID + " = ?";
        String[] selectionArgs = new String[]{ artistId, };
        return Tools.getInstance().getContext().getContentResolver().query(tracksUri, null, selection, selectionArgs, null);

    }

    /**
     * Pairs a preset's display name, the file name without '.mpp', with its on-disk file name,
     * which is the form loadCustomPreset, renameCustomPreset and deleteCustomPreset take.
     */
    public static class PresetHolder {
        public String mPresetName = "";
        public String mPresetFileName = "";
    }

    public interface GetTracksByAlbumCallback {
        void ready(List<MusicLibraryItem> list);
    }

    public interface GetUnrecognisedTracksCallback {
        void ready(List<FileManagerItem> list);
    }

    // Manage radio stations
    // ------------------------------------------------------------------------------------
    public boolean saveRadiostation(String fileName, String url) {
        // Writes {station_name, station_url} to '<name>.mpp' in the radio stations folder,
        // replacing any file of that name; errors are only printed and the method returns true in
        // every case.
        try {

            JSONObject jObj = new JSONObject();
            jObj.put("station_name", fileName);
            jObj.put("station_url", url);

            File cacheDir = getCacheDir();
            File folder = new File(cacheDir.getAbsolutePath() + "/" + DIR_SD + "/" + RADIOSTATIONS_FOLDER);
            folder.mkdirs();

            File file = new File(folder, fileName + ".mpp");

            // запись в строку в файл
            writeStringToFile(jObj.toString(), file);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Expects the full file name including '.mpp'. Both slots are filled only after both keys are
     * read, so a missing or unparsable file, or a missing key, leaves the array as two nulls.
     */
    public String[] getRadiostation(String fileName) {
        String[] res = new String[2];

        // load radiostation file
        File cacheDir = getCacheDir();
        File folder = new File(cacheDir.getAbsolutePath() + "/" + DIR_SD + "/" + RADIOSTATIONS_FOLDER);
        File file = new File(folder, fileName);


        try {
            JSONObject root_obj = null;
            JSONParser parser = new JSONParser();
            root_obj = (JSONObject) parser.parse(getStringFromFile(file));

            String station_name = root_obj.get("station_name").toString();
            String station_url = root_obj.get("station_url").toString();

            res[0] = station_name;
            res[1] = station_url;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Appends '.mpp' itself, so it takes the bare station name; the result of delete is ignored
     * and the return is always true.
     */
    public boolean deleteRadiostation(String fileName) {
        // Открываем файл в директории
        File cacheDir = getCacheDir();
        File folder = new File(cacheDir.getAbsolutePath() + "/" + DIR_SD + "/" + RADIOSTATIONS_FOLDER);
        folder.mkdirs();

        File file = new File(folder, fileName + ".mpp");

        // удаляем файл
        file.delete();

        return true;
    }

    // Manage playlists
    // ------------------------------------------------------------------------------------
    public ArrayList<String> getAllPlaylists() {

        ArrayList<String> dynamicList = new ArrayList<String>() {};

        File cacheDir = getCacheDir();
        File file = new File(cacheDir.getAbsolutePath() + "/" + DIR_SD + "/" + PLAYLISTS_FOLDER);
        // listFiles gives no guaranteed order, so the playlists are listed in whatever order the
        // file system returns; each entry keeps its '.mpp' extension, as loadPlaylist expects.
        File[] files = file.listFiles();
        this.dynamicList.clear();

        if(files.length == 0)
        {
            return dynamicList;
        }

        for (File f : files) {
            dynamicList.add(f.getName());
        }

        return dynamicList;

    }

    /**
     * Entries are stored under keys 0, 1, 2 and so on, and json-simple writes each Integer key in
     * string form, so a two-track playlist becomes {"0":{...},"1":{...}}, which loadPlaylist reads
     * back by looking up "0" and "1".
     */
    public void savePlaylist(String fileName, List<DynamicQueuHolder> pl_list) {

        // let's fill jsonobject
        JSONObject jRootObj = new JSONObject();
        try {
            for (int i = 0; i < pl_list.size(); i++) {

                JSONObject jObj = new JSONObject();
                jObj.put("title", pl_list.get(i).mFileName);
                jObj.put("path", pl_list.get(i).mFilePath);
                jRootObj.put(i, jObj);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Открываем файл в директории
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Log.d("mpp-database-maker log", "SD-карта не доступна: " +
                    Environment.getExternalStorageState());
            return;
        }

        File cacheDir = getCacheDir();
        File file = new File(cacheDir.getAbsolutePath() + "/" + DIR_SD + "/" + PLAYLISTS_FOLDER);
        file.mkdirs();

        File playlistFile = new File(file, fileName + ".mpp");

        // запись в строку в файл
        writeStringToFile(jRootObj.toString(), playlistFile);

    }

    /**
     * Takes the full file name as listed by getAllPlaylists. Entries are read by consecutive
     * string keys from "0" up to size-1, so the saved order is restored by index.
     */
    public ArrayList<DynamicQueuHolder> loadPlaylist(String fileName) {

        ArrayList<DynamicQueuHolder> res = new ArrayList<>();

        File cacheDir = getCacheDir();
        File file = new File(cacheDir.getAbsolutePath() + "/" + DIR_SD + "/" + PLAYLISTS_FOLDER);
        File playlistFile = new File(file, fileName);

        JSONObject jRootObj = null;
        try {
            JSONParser parser = new JSONParser();
            jRootObj = (JSONObject) parser.parse(getStringFromFile(playlistFile));
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        try {

            res.clear();
            // If parsing failed, jRootObj is null and this first size call throws. That, or any
            // entry missing title or path, ends reading, and the entries collected so far are
            // returned.
            for (int i = 0; i < jRootObj.size(); i++) {

                JSONObject jObj = (JSONObject) jRootObj.get(String.valueOf(i));

                String mFileName = jObj.get("title").toString();
                String mFilePath = jObj.get("path").toString();

                res.add(new DynamicQueuHolder(mFileName, mFilePath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    // Manage equaliser created presets
    // ------------------------------------------------------------------------------------
    public void saveCustomEqualiserPreset(String fileName, Map<Integer, Integer> data) {

        // let's fill jsonobject
        JSONObject jObj = new JSONObject();
        Iterator<Integer> it = data.keySet().iterator();
        while (it.hasNext()) {
            Integer curKey = it.next();
            // Each band key is an Integer serialised as its decimal string, for example 1000
            // becomes "1000", which is the form loadCustomPreset looks up.
            jObj.put(curKey, data.get(curKey));
        }

        // запись в строку в файл
        File cacheDir = getCacheDir();
        File folder = new File(cacheDir.getAbsolutePath() + "/" + DIR_SD + "/" + EQPRESETS_FOLDER);
        folder.mkdirs();

        // Saving under an existing name overwrites that preset's file.
        File equaliserSettingsFile = new File(folder, fileName + ".mpp");
        writeStringToFile(jObj.toString(), equaliserSettingsFile);

    }

    /**
     * Builds one PresetHolder per file in the presets folder. Every file there is expected to
     * contain '.mpp', because the display name is cut at its first occurrence.
     */
    public ArrayList<PresetHolder> getCreatedPresets() {

        ArrayList<PresetHolder> dynamicList = new ArrayList<PresetHolder>() {
        };

        File cacheDir = getCacheDir();
        File file = new File(cacheDir.getAbsolutePath() + "/" + DIR_SD + "/" + EQPRESETS_FOLDER);
        File[] files = file.listFiles();
        this.dynamicList.clear();

        if(files.length == 0)
        {
            return dynamicList;
        }

        for (File f : files) {
            PresetHolder preset = new PresetHolder();
            preset.mPresetFileName = f.getName();
            // For example, 'Bass Boost.mpp' keeps that file name and gets the display name 'Bass
            // Boost'.
            preset.mPresetName = f.getName().substring(0, f.getName().indexOf(".mpp"));
            dynamicList.add(preset);
        }

        return dynamicList;

    }

    /**
     * Takes the full file name from PresetHolder.mPresetFileName.
     */
    public Map<Integer, Integer> loadCustomPreset(String presetFileName) {

        Map<Integer, Integer> preset = new HashMap<>();

        File cacheDir = getCacheDir();
        File folder = new File(cacheDir.getAbsolutePath() + "/" + DIR_SD + "/" + EQPRESETS_FOLDER);
        File equaliserSettingsFile = new File(folder, presetFileName);

        JSONObject jObj = null;
        try {
            JSONParser parser = new JSONParser();
            jObj = (JSONObject) parser.parse(getStringFromFile(equaliserSettingsFile));
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        // Reads exactly these ten band keys, 32 through 16000, and ignores any other key in the
        // file. A file that failed to parse or lacks one of these keys throws here instead of
        // returning a partial map.
        preset.put(32, Integer.parseInt(jObj.get("32").toString()));
        preset.put(64, Integer.parseInt(jObj.get("64").toString()));
        preset.put(128, Integer.parseInt(jObj.get("128").toString()));
        preset.put(256, Integer.parseInt(jObj.get("256").toString()));
        preset.put(512, Integer.parseInt(jObj.get("512").toString()));
        preset.put(1000, Integer.parseInt(jObj.get("1000").toString()));
        preset.put(2000, Integer.parseInt(jObj.get("2000").toString()));
        preset.put(4000, Integer.parseInt(jObj.get("4000").toString()));
        preset.put(8000, Integer.parseInt(jObj.get("8000").toString()));
        preset.put(16000, Integer.parseInt(jObj.get("16000").toString()));

        return preset;

    }

    /**
     * The old name is the full file name, while the new one is a bare name to which '.mpp' is
     * appended. The result of renameTo is not checked, so a failed rename leaves the old file in
     * place with no report.
     */
    public void renameCustomPreset(String oldFileName, String newFileName) {

        try {

            File cacheDir = getCacheDir();
            String fileFrom = cacheDir.getAbsolutePath() + "/" + DIR_SD + "/" + EQPRESETS_FOLDER + "/" + oldFileName;
            String fileTo = cacheDir.getAbsolutePath() + "/" + DIR_SD + "/" + EQPRESETS_FOLDER + "/" + newFileName + ".mpp";

            File presetFile = new File(fileFrom);
            File renamedPresetFile = new File(fileTo);
            presetFile.renameTo(renamedPresetFile);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike deleteRadiostation, the name passed here must already include '.mpp'.
     */
    public void deleteCustomPreset(String fileName) {

        try {

            File cacheDir = getCacheDir();
            String fileFrom = cacheDir.getAbsolutePath() + "/" + DIR_SD + "/" + EQPRESETS_FOLDER + "/" + fileName;

            File presetFile = new File(fileFrom);
            presetFile.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // dynamic queue
    // ------------------------------------------------------------------------------------
    public void saveDynamicQueuGroupsOnPlayerStop(HashMap<String, ArrayList<DynamicQueuHolder>> mDynamicQueuMapInGroups) {

        // The map is read when the task runs on the executor, not when this method is called, so
        // changes made to it in between are what get saved. The file holds a JSON array of groups,
        // each {title, items:[{title, path}, ...]}, and replaces the previous file whole.
        mSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // let's fill jsonobject
                JSONArray jRootArray = new JSONArray();

                Iterator it = mDynamicQueuMapInGroups.keySet().iterator();
                while (it.hasNext()) {
                    String curKey = (String) it.next();

                    JSONObject jObj = new JSONObject();
                    jObj.put("title", curKey);

                    JSONArray jSingleArray = new JSONArray();

                    // Each group's list is written in list order, so the loader rebuilds the same
                    // order.
                    for (DynamicQueuHolder item : mDynamicQueuMapInGroups.get(curKey))
                    {
                        JSONObject jInnerObj = new JSONObject();
                        jInnerObj.put("title", item.mFileName);
                        jInnerObj.put("path", item.mFilePath);
                        jSingleArray.add(jInnerObj);
                    }

                    jObj.put("items", jSingleArray);
                    jRootArray.add(jObj);
                }

                // запись в строку в файл
                File cacheDir = getCacheDir();
                File folder = new File(cacheDir.getAbsolutePath() + "/" + DIR_SD);
                folder.mkdirs();

                File dynamicQueuGroupsFile = new File(folder, DYNAMICQUEU_GROUPS);
                writeStringToFile(jRootArray.toString(), dynamicQueuGroupsFile);
            }
        });
    }

    public interface LoadDynamicQueuGroupesOnStartCallback {
        void ready(HashMap<String, ArrayList<DynamicQueuHolder>> map);
    }

    /**
     * Reads the groups file on a new thread and hands the map to the callback on that same thread,
     * so a caller that updates the UI must switch threads itself. A missing file yields an empty
     * map, and a malformed group or item is skipped on its own while the rest still load.
     */
    public void loadDynamicQueuGroupsOnStart(LoadDynamicQueuGroupesOnStartCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, ArrayList<DynamicQueuHolder>> res = new HashMap<>();

                try {

                    File cacheDir = getCacheDir();
                    File folder = new File(cacheDir.getAbsolutePath() + "/" + DIR_SD);
                    File file = new File(folder, DYNAMICQUEU_GROUPS);

                    if (!file.exists()) {
                        callback.ready(res);
                        return;
                    }

                    JSONArray rootArray = (JSONArray) new JSONParser().parse(getStringFromFile(file));

                    for (int i = 0; i < rootArray.size(); i++) {
                        try {
                            JSONObject curGroupObj = (JSONObject) rootArray.get(i);

                            String mGroupTitle = (String) curGroupObj.get("title");
                            JSONArray itemsArray = (JSONArray) curGroupObj.get("items");

                            ArrayList<DynamicQueuHolder> items = new ArrayList<>();

                            for (int k = 0; k < itemsArray.size(); k++)
                            {

                                try {
                                    DynamicQueuHolder holder = new DynamicQueuHolder();
                                    JSONObject curItemObj = (JSONObject) itemsArray.get(k);
                                    holder.mFileName = (String) curItemObj.get("title");
                                    holder.mFilePath = (String) curItemObj.get("path");
                                    items.add(holder);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // If the file holds duplicate group titles, only the last group with
                            // that title is kept, because each later put replaces the earlier one.
                            res.put(mGroupTitle, items);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    callback.ready(res);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A read or parse failure still delivers whatever groups were loaded before
                    // it.
                    callback.ready(res);
                }
            }
        }).start();

    }



    public void saveDynamicQueuOnPlayerStop(List<DynamicQueuHolder> dq_list) {

        // As with the groups save, the list is read when the task runs. Entries are stored under
        // index keys "0", "1" and so on in the fixed file dynamic_queu.mpp, next to the groups
        // file.
        mSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // let's fill jsonobject
                JSONObject jRootObj = new JSONObject();
                for (int i = 0; i < dq_list.size(); i++) {
                    JSONObject jObj = new JSONObject();
                    jObj.put("title", dq_list.get(i).mFileName);
                    jObj.put("path", dq_list.get(i).mFilePath);
                    jRootObj.put(i, jObj);
                }

                // запись в строку в файл
                File cacheDir = getCacheDir();
                File folder = new File(cacheDir.getAbsolutePath() + "/" + DIR_SD);
                folder.mkdirs();

                File dynamicQueuFile = new File(folder, "dynamic_queu.mpp");
                writeStringToFile(jRootObj.toJSONString(), dynamicQueuFile);
            }
        });
    }

    public interface LoadDynamicQueuOnStartCallback {
        void ready(ArrayList<DynamicQueuHolder> list);
    }

    /**
     * Counterpart of saveDynamicQueuOnPlayerStop, read on a new thread; the callback runs on that
     * thread, with an empty list when no file exists.
     */
    public void loadDynamicQueuOnStart(LoadDynamicQueuOnStartCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<DynamicQueuHolder> res = new ArrayList<>();

                try {

                    File cacheDir = getCacheDir();
                    File folder = new File(cacheDir.getAbsolutePath() + "/" + DIR_SD);
                    File file = new File(folder, "dynamic_queu.mpp");

                    if (!file.exists()) {
                        callback.ready(res);
                        return;
                    }

                    JSONParser parser = new JSONParser();
                    JSONObject jRootObj = (JSONObject) parser.parse(getStringFromFile(file));

                    res.clear();

                    if(jRootObj != null) {

                        // Keys are looked up as consecutive index strings, so a gap in the
                        // numbering, or an entry missing title or path, throws, and the catch
                        // below delivers the entries read before it.
                        for (int i = 0; i < jRootObj.size(); i++) {
                            JSONObject jObj = (JSONObject) jRootObj.get(String.valueOf(i));
                            String mFileName = jObj.get("title").toString();
                            String mFilePath = jObj.get("path").toString();
                            res.add(new DynamicQueuHolder(mFileName, mFilePath));
                        }
                    }

                    callback.ready(res);

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.ready(res);
                }
            }
        }).start();
    }



    // cache directory, falling back to external cache and then to files directory
    // ------------------------------------------------------------------------------------
    private File getCacheDir() {
        // Tries the internal cache first, then the external cache, then the files directory. Every
        // path in this class hangs off whichever is returned, and the system may clear the cache
        // locations.
        File folder = Tools.getInstance().getContext().getCacheDir();
        if (folder == null)
        {
            folder = Tools.getInstance().getContext().getExternalCacheDir();
        }

        if (folder == null)
        {
            folder = Tools.getInstance().getContext().getFilesDir();
        }

        return folder;
    }
    // read string from file
    private String getStringFromFile(File file) {

        // Lines are joined without separators, so newlines in the file are dropped, which JSON
        // tolerates. On a read error the exception is printed and the text read so far, possibly
        // empty, is returned.
        String res = "";
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                res = res + line;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    private void writeStringToFile(String data, File file) {
        // FileWriter truncates the file, so each call replaces the whole content, and
        // try-with-resources flushes and closes the writer. An IOException is only printed, not
        // thrown, so callers cannot tell that a write failed.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            bw.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}

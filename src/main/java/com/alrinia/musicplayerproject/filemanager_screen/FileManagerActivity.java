/*
 * Shows a storage browser that lists the folders and the flac, mp3, ogg, mpc and wav files of one
 * folder, and starts playback or builds the play queue from what the user picks. onCreate only
 * wires buttons and colors; the list is built in serviceBinded, which creates the adapter and then
 * loads the folder saved as LAST_OPENED_DIRECTORY, or the external storage root. browseTo, fill
 * and upOneLevel rebuild directoryEntriesArrayList and copy it into the adapter, so both lists
 * share positions. Row taps come back through OnItemViewClickListener into browseTo or
 * createDynamicQueueFromFolder, which fills the PlaybackService queue on a worker thread and posts
 * its UI steps through mUiHandler.
 */
package com.alrinia.musicplayerproject.filemanager_screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.misc.MenuHandlers;
import com.alrinia.musicplayerproject.misc.Tools;
import com.alrinia.musicplayerproject.playlist_screen.playlist.PlaylistActivity;
import com.alrinia.musicplayerproject.preferences_screen.PreferencesActivity;
import com.alrinia.musicplayerproject.services.DynamicQueuHolder;
import com.alrinia.musicplayerproject.services.PlaybackService;

import developer.alrinia.mp3tagger.Mp3Id3tagTagsFactory;
import developer.alrinia.mp3tagger.Mp3Id3tagTagsReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Acts as controller for one folder listing: it keeps the shown folder, the row layout choice and
 * the entry list, and its inner adapter reads itemResoursceId and mPlaybackService directly.
 */
public class FileManagerActivity extends BaseActivity {

    /**
     * Points at this activity; inner listeners use it as the Context for dialogs, toasts and
     * intents and cast it back to Activity or BaseActivity.
     */
    private Context mContext;

    /**
     * Folder whose entries are shown; browseTo and upOneLevel keep it in step with the path
     * header, and a parent-row tap passes it to fill so the list can scroll back to it.
     */
    private File currentDirectory = new File("/");
    /**
     * Fallback folder; onCreate replaces this placeholder with the external storage path before
     * any listing is built.
     */
    private String DEFAULT_DIRECTORY = "/storage/";
    /**
     * Entries in display order: the "..." parent row first when the folder has a parent, then
     * subfolders, then playable files. Row click and popup handlers index into it with adapter
     * positions, so it must stay the same length and order as the adapter's mItems.
     */
    private ArrayList<FileManagerItem> directoryEntriesArrayList = new ArrayList<>();
    private RecyclerView filemanagerRecyclerView;
    private FilemanagerAdapterRecyclerView filemanagerAdapter;
    /**
     * Row layout for the list or tile view; it is both the inflated layout and the adapter's view
     * type.
     */
    private int itemResoursceId = R.layout.item_filemanager;
    private PlaybackService mPlaybackService;
    /**
     * Created on the main thread in onCreate, so work posted to it from a background thread runs
     * on the UI thread.
     */
    public Handler mUiHandler;
    private SharedPreferences mSharedPreferencesObject;
    private SharedPreferences.Editor editor;
    private LinearLayoutManager layoutManager;
    private FileManagerProvider provider;
    private BroadcastReceiver mBroadcastreceiver;
    private MenuHandlers menuHandler;

    /**
     * Only wires the static buttons and colors; the adapter and listing need the playback service
     * and are set up later in serviceBinded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filemanager);
        mContext = this;
        provider = new FileManagerProvider();
        mUiHandler = new Handler();
        mSharedPreferencesObject = PreferenceManager.getDefaultSharedPreferences(this);


        if (getActionBar() != null) {
            getActionBar().hide();
        }
        filemanagerRecyclerView = findViewById(R.id.filemanagerRecyclerView);
        findViewById(R.id.filemanager_goto_parentfolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upOneLevel();
            }
        });
        // Saves the choice before refilling, because fillFragmentFilemanager rereads
        // FILEMANAGER_VIEWTYPE and sets itemResoursceId from it.
        findViewById(R.id.filemanager_setview_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemResoursceId = R.layout.item_filemanager;
                SharedPreferences.Editor editor = mSharedPreferencesObject.edit();
                editor.putString("FILEMANAGER_VIEWTYPE", "FILEMANAGER_VIEWTYPE_LIST");
                editor.apply();
                fillFragmentFilemanager();
            }
        });

        findViewById(R.id.filemanager_setview_tiles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemResoursceId = R.layout.item_filemanager_grid;
                SharedPreferences.Editor editor = mSharedPreferencesObject.edit();
                editor.putString("FILEMANAGER_VIEWTYPE", "FILEMANAGER_VIEWTYPE_TILES");
                editor.apply();
                fillFragmentFilemanager();
            }
        });
        findViewById(R.id.button_back_from_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // Closing this screen returns to whatever activity opened it, which is how the player
        // window is shown again.
        findViewById(R.id.button_showplayer_window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setBackgroundColor();
        // Replaces the "/storage/" placeholder, so every later fallback in browseTo and
        // fillFragmentFilemanager uses the external storage root.
        DEFAULT_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath();
        Log.d(getClass().getName(), DEFAULT_DIRECTORY);
        String path = getFilesDir().getAbsolutePath();
        Log.d(getClass().getName(), path);
    }

    /**
     * Re-registers the receiver, since onStop unregisters it, and refreshes rows so the highlight
     * of the playing file catches up with changes made while stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReciever();
        refreshAdapterAndWidget();
    }

    /**
     * Receives the PlaybackService. The order matters: mPlaybackService must be set before rows
     * are bound, since onBindViewHolder reads the playing path from it, and setUpView must create
     * filemanagerAdapter before fillFragmentFilemanager, whose fill calls replaceItems on it.
     */
    @Override
    public void serviceBinded(PlaybackService service) {
        menuHandler = new MenuHandlers(this, service);
        mPlaybackService = service;
        setUpView();
        fillFragmentFilemanager();
        setUpMenuButton();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReciever();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back always closes this screen instead of moving up a folder; upOneLevel is reached only
     * through its button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reuses the app's general menu with the about entry hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu_general, menu);
        MenuItem item = menu.findItem(R.id.about);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // This activity's own receiver listens for the same action and finishes the activity,
            // as other screens listening for it may do.
            case R.id.exit:
                sendBroadcast(new Intent("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT"));
                break;
            case R.id.prefs:
                // Attaches the preferences intent to the item instead of starting it here; the
                // activity is then launched from that intent, not from this method.
                item.setIntent(new Intent(this, PreferencesActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Popup version of the options menu for the in-layout menu button; unlike
     * onOptionsItemSelected it starts PreferencesActivity directly.
     */
    private void createPopUpMenu(View viewToAttach) {
        PopupMenu.OnMenuItemClickListener menuItemQlickListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.exit:
                        sendBroadcast(new Intent("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT"));
                        break;
                    case R.id.prefs:
                        startActivity(new Intent(mContext, PreferencesActivity.class));
                        break;
                }
                return true;
            }
        };
        PopupMenu popupMenu = new PopupMenu(mContext, viewToAttach);
        popupMenu.setOnMenuItemClickListener(menuItemQlickListener);
        popupMenu.inflate(R.menu.main_menu_general);
        MenuItem item = popupMenu.getMenu().findItem(R.id.about);
        item.setVisible(false);
        popupMenu.show();
    }

    /**
     * Loads the saved folder into the list: LAST_OPENED_DIRECTORY when it is still on disk, else
     * DEFAULT_DIRECTORY. It also rereads the list or tile choice and rebinds the "go to playing
     * folder" button, and is called again after a view switch or a folder rename.
     */
    private void fillFragmentFilemanager() {
        itemResoursceId = mSharedPreferencesObject.getString("FILEMANAGER_VIEWTYPE", "FILEMANAGER_VIEWTYPE_LIST")
                .equals("FILEMANAGER_VIEWTYPE_TILES") ? R.layout.item_filemanager_grid : R.layout.item_filemanager;
        findViewById(R.id.filemanager_gotonowplayedfolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Skips an empty path, meaning nothing is loaded, and any path containing
                    // "http", which is a stream with no folder. For
                    // "/storage/emulated/0/Music/a.mp3" it browses to "/storage/emulated/0/Music".
                    if (!mPlaybackService.mServiceEngine.getCurrentPlayedFilePath().equals("")
                            && !mPlaybackService.mServiceEngine.getCurrentPlayedFilePath().contains("http")) {
                        browseTo(new File(mPlaybackService.mServiceEngine.getCurrentPlayedFilePath()).getParentFile(), null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Exceptions are only logged, so a failed restore leaves the previous listing on screen.
        try {
            if (mSharedPreferencesObject.contains("LAST_OPENED_DIRECTORY")) {
                File mLastOpenedDir = new File(mSharedPreferencesObject.getString("LAST_OPENED_DIRECTORY", DEFAULT_DIRECTORY));
                if (mLastOpenedDir.exists()) {
                    browseTo(new File(mSharedPreferencesObject.getString("LAST_OPENED_DIRECTORY", DEFAULT_DIRECTORY)), null);
                } else {
                    browseTo(new File(DEFAULT_DIRECTORY), null);
                }

            } else {
                browseTo(new File(DEFAULT_DIRECTORY), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the single adapter for the activity's lifetime and hands it and the service to the
     * provider, which later builds the queue for a tapped file.
     */
    private void setUpView() {
        layoutManager = new LinearLayoutManager(this);
        filemanagerRecyclerView.setLayoutManager(layoutManager);
        filemanagerAdapter = new FilemanagerAdapterRecyclerView();
        filemanagerRecyclerView.setAdapter(filemanagerAdapter);
        provider.setFilemanagerAdapterReference(filemanagerAdapter);
        provider.setPlaybackServiceReference(mPlaybackService);
    }

    /**
     * Opens a folder or plays a file. A folder is saved as LAST_OPENED_DIRECTORY, shown in the
     * header and listed; selectedItem, when given, is the child folder the list should scroll to.
     * A file saves its parent folder, has the provider build the dynamic queue from that folder,
     * and only starts playback in the ready callback, so the queue exists before the engine plays
     * the path.
     */
    public void browseTo(final File file, final File selectedItem) {
        if (file.isDirectory()) {
            editor = mSharedPreferencesObject.edit();
            editor.putString("LAST_OPENED_DIRECTORY", file.getPath());
            editor.apply();
            ((TextView) findViewById(R.id.filemanager_current_path)).setText(file.getAbsolutePath());
            currentDirectory = file;
            // File.listFiles returns null for a folder that cannot be read, and fill then throws
            // on its loop, which sends the listing to the default folder below.
            try {
                fill(file.getAbsolutePath(), file.listFiles(), selectedItem);
            } catch (Exception e) {
                File mdefaultDir = new File(DEFAULT_DIRECTORY);
                // the folder shown is the default one, and so are the header and the saved folder
                ((TextView) findViewById(R.id.filemanager_current_path)).setText(mdefaultDir.getAbsolutePath());
                currentDirectory = mdefaultDir;
                mSharedPreferencesObject.edit().putString("LAST_OPENED_DIRECTORY", mdefaultDir.getPath()).apply();
                fill(mdefaultDir.getAbsolutePath(), mdefaultDir.listFiles(), selectedItem);
                e.printStackTrace();
            }
        } else if (!file.isDirectory()) {
            // Captured as a final local so the callback can start this exact file after the queue
            // is built.
            final String filePath = file.getPath();
            editor = mSharedPreferencesObject.edit();
            editor.putString("LAST_OPENED_DIRECTORY", file.getParent());
            editor.apply();
            provider.createDynamicQueue(file.getParent(), new FileManagerProvider.CreateDynamicQueueCallback() {
                @Override
                public void ready() {
                    mPlaybackService.mServiceEngine.playerStartPlayback(filePath);
                }
            });


        }

    }

    /**
     * Rebuilds the entries from files: subfolders get folder rows and files with a supported
     * extension get media rows, each group sorted by name, then a "..." row for the parent of
     * filePath goes in front when it exists. The click listeners are set again on every fill.
     * files must not be null, since the loop reads it directly.
     */
    public void fill(String filePath, File[] files, File selectedItem) {

        directoryEntriesArrayList.clear();
        ArrayList<FileManagerItem> directoryFolderLists = new ArrayList<FileManagerItem>();
        ArrayList<FileManagerItem> directoryFileLists = new ArrayList<FileManagerItem>();
        int directoryIndex = 0;
        //converting File to FileManagerItem

        FileManagerItem directoryIndexFileManagerItem = null;
        // A name is tested for a playable extension whatever its kind, and any other file is left
        // out of the list.
        for (File item : files) {

            if (item.isDirectory()) {
                FileManagerItem fileManagerItem = new FileManagerItem(R.drawable.button_filemanager_levelupbutton, item.getName(), item.getAbsolutePath(), true);
                directoryFolderLists.add(fileManagerItem);
                // Remembers the row object for selectedItem, so its index in the folder list can
                // be found after sorting.
                if (selectedItem != null && selectedItem.getAbsolutePath().equals
                        (item.getAbsolutePath())) {
                    directoryIndexFileManagerItem = fileManagerItem;
                }

            }
            if (checkFileExtension(getFileExtention(item.getAbsolutePath()))) {
                directoryFileLists.add(new FileManagerItem(R.mipmap.ic_mediafile, item.getName(), item.getAbsolutePath(), false));
            }
        }

        // Folders and files are sorted apart, so every folder comes before every file whatever the
        // names.
        sortArrayListByname(directoryFolderLists);
        sortArrayListByname(directoryFileLists);

        //getting DirectoryIndex Index
        if (selectedItem != null && directoryIndexFileManagerItem != null)
            directoryIndex = directoryFolderLists.indexOf(directoryIndexFileManagerItem);


        directoryEntriesArrayList.clear();
        directoryEntriesArrayList.addAll(directoryFolderLists);
        directoryEntriesArrayList.addAll(directoryFileLists);
        // At the file system root getParentFile returns null and no "..." row is added.
        File parentFolder = new File(filePath).getParentFile();
        if (parentFolder != null) {
            FileManagerItem parentFolderItem = new FileManagerItem(R.mipmap.ic_filemanager_folder, "...", parentFolder.getAbsolutePath(), true);
            // The type marks the row as the way up, so onBindViewHolder shows "..." and hides the
            // play button, and a click passes the current folder as selectedItem.
            parentFolderItem.itemType = FileManagerItem.FileManagerItemTypePARENTDirectory;
            directoryEntriesArrayList.add(0, parentFolderItem);
        }
        filemanagerAdapter.replaceItems(directoryEntriesArrayList);
        // Folder rows have a play button; its position is an adapter position that
        // createDynamicQueueFromFolder looks up in the adapter's mItems.
        filemanagerAdapter.setPlayThisFolderListener(new OnItemViewClickListener() {
            @Override
            public void onItemClick(int position) {
                createDynamicQueueFromFolder(position);
            }
        });
        filemanagerAdapter.setOnItemViewClickListener(new OnItemViewClickListener() {
            @Override
            public void onItemClick(int position) {
                final FileManagerItem holder = directoryEntriesArrayList.get(position);
                final String path = holder.sdPath;
                File itemFilepath = new File(path);

                if (itemFilepath != null) {
                    try {

                        // Going up through "..." passes the folder being left, so the next fill
                        // scrolls to that folder's row in its parent.
                        if (holder.itemType == FileManagerItem.FileManagerItemTypePARENTDirectory) {
                            browseTo(itemFilepath, currentDirectory);

                        } else {
                            browseTo(itemFilepath, null);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // scroll to the folder we came from; position 0 is the "..." entry
        Log.d(getClass().getName(), "filemanagerRecyclerView.scrollToPosition(directoryIndex); ===> " + String.valueOf(directoryIndex));
        // Adds 1 to skip the "..." row. Coming up from /storage/emulated/0/Music into a folder
        // whose sorted subfolders are Alarms, Download and Music gives directoryIndex 2 and
        // scrolls to row 3; with no selectedItem the index stays 0 and row 1 is shown.
        filemanagerRecyclerView.scrollToPosition(directoryIndex + 1);

    }

    /**
     * Sorts in place with String.compareTo, which is case-sensitive, so "Zoo" sorts before "apple"
     * because upper-case letters have lower char codes.
     */
    private void sortArrayListByname(ArrayList<FileManagerItem> listArray) {
        Collections.sort(listArray, new Comparator<FileManagerItem>() {
            @Override
            public int compare(FileManagerItem o1, FileManagerItem o2) {
                return o1.itemFileName.compareTo(o2.itemFileName);
            }
        });
    }

    /**
     * Replaces the play queue with every playable file under the chosen folder and its subfolders,
     * then opens the playlist screen. The scan into scannedFilesList runs on the calling thread;
     * the queue rebuild runs on a new thread and reads that list after the scan is done.
     */
    private void createDynamicQueueFromFolder(int position) {

        String filePath = filemanagerAdapter.mItems.get(position).sdPath;

        // Reset before scanning, because searchFilesInFolder only appends to this shared list.
        scannedFilesList = new ArrayList<>();
        searchFilesInFolder(filePath);
        Log.d(getClass().getName(), "createDynamicQueueFromFolder");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // All three queue structures are cleared, so none keeps entries from the previous
                // queue.
                mPlaybackService.mServiceEngine.mDynamicQueu.clear();
                mPlaybackService.mServiceEngine.mDynamicQueuMap.clear();
                mPlaybackService.mServiceEngine.clearDynamicQueuMapInGroups();

                // Each file goes into the path map and into the group keyed by its parent folder,
                // so files from one subfolder stay together.
                for (File file : scannedFilesList) {
                    String groupKey = file.getParent();
                    DynamicQueuHolder dynamicQueuItem = new DynamicQueuHolder();
                    dynamicQueuItem.mFilePath = file.getAbsolutePath();
                    dynamicQueuItem.mFileName = file.getName();
                    dynamicQueuItem.mDynamicQueuItemType = DynamicQueuHolder.DynamicQueuItemHolder_TYPE_LOCALFILE;

                    mPlaybackService.mServiceEngine.mDynamicQueuMap.put(file.getAbsolutePath(), dynamicQueuItem);
                    mPlaybackService.mServiceEngine.addDynamicQueuItemInGroup(groupKey, dynamicQueuItem);
                }
                // Each group is sorted by the provider and written back, then appended to the flat
                // queue, so the queue is grouped by folder and ordered within each folder.
                for (String groupKey : mPlaybackService.mServiceEngine.mDynamicQueuMapInGroups.keySet()) {
                    ArrayList<DynamicQueuHolder> mResultArrayList = mPlaybackService.mServiceEngine.mDynamicQueuMapInGroups.get(groupKey);
                    provider.sortDynamicQueu(mResultArrayList);
                    mPlaybackService.mServiceEngine.mDynamicQueuMapInGroups.put(groupKey, mResultArrayList);
                    mPlaybackService.mServiceEngine.mDynamicQueu.addAll(mResultArrayList);
                }

                // Screen changes are posted to the main thread, since this runnable runs on the
                // worker thread; this screen closes after the playlist activity is started.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Tools.getInstance().resetPlaylistScrollPosition();
                        Toast.makeText(mContext, "Новый плейлист сформирован", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, PlaylistActivity.class);
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    }
                });


            }
        }).start();

    }

    /**
     * Long-press style menu for a folder row, offering rename and recursive delete; position is
     * the row's index in directoryEntriesArrayList.
     */
    private void showFilemanagerDirectoryPopupMenu(View viewToAttach, int position) {
        PopupMenu directoryMenu = new PopupMenu(this, viewToAttach);
        directoryMenu.inflate(R.menu.popupmenu_filemanager_directory);
        directoryMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.rename_folder:
                        File currentFolder = new File(directoryEntriesArrayList.get(position).sdPath);
                        //rename the folder
                        final AlertDialog.Builder renameFilebuilder = new AlertDialog.Builder(mContext);
                        final EditText edittext = new EditText(mContext);
                        edittext.setText(currentFolder.getName());
                        edittext.setSelection(currentFolder.getName().length());
                        edittext.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        renameFilebuilder.setTitle("Переименовать папку").setMessage("введите новое имя").setView(edittext).setCancelable(false);
                        renameFilebuilder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        renameFilebuilder.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty name leaves the folder as it is. The renameTo result is
                                // not checked, and the listing is reloaded from
                                // LAST_OPENED_DIRECTORY so the new name appears.
                                if (!edittext.getText().toString().equals("")) {
                                    currentFolder.renameTo(new File(currentFolder.getParentFile().getAbsolutePath() + "/" + edittext.getText().toString()));
                                    dialog.dismiss();
                                    fillFragmentFilemanager();
                                }
                            }
                        });
                        renameFilebuilder.create().show();


                        return true;
                    case R.id.delete_folder:

                        final AlertDialog.Builder deleteFolderDialog = new AlertDialog.Builder(mContext);

                        deleteFolderDialog
                                .setTitle(getResources().getString(R.string.delete_this_folder_question))
                                .setMessage(getResources().getString(R.string.delete_this_folder_cant_be_undone));


                        deleteFolderDialog.setCancelable(false);
                        deleteFolderDialog.setCancelable(false);
                        deleteFolderDialog.setPositiveButton(getResources().getString(R.string.delete_this_folder_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Deletes the folder tree, then drops the row from both lists at
                                // the same position so directoryEntriesArrayList and mItems stay
                                // aligned for later clicks.
                                File file = new File(directoryEntriesArrayList.get(position).sdPath);
                                DeleteRecursive(file);
                                directoryEntriesArrayList.remove(position);
                                filemanagerAdapter.mItems.remove(position);
                                filemanagerAdapter.notifyDataSetChanged();
                                dialog.cancel();
                            }
                        });
                        deleteFolderDialog.setNegativeButton(getResources().getString(R.string.delete_this_folder_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog mAlertDialog = deleteFolderDialog.create();
                        // The dialog appears only when the folder does not hold the current track.
                        // Otherwise choosing Delete shows nothing.
                        if (!mPlaybackService.mServiceEngine.getCurrentPlayedFilePath().startsWith(directoryEntriesArrayList.get(position).sdPath + File.separator)) {
                            mAlertDialog.show();
                        }


                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        directoryMenu.show();
    }

    /**
     * Menu for a file row: append it to the current play queue, or delete it after a confirm
     * dialog; selectedItem is the row's index in directoryEntriesArrayList.
     */
    private void showFilemanagerFilePopupMenu(View anchorView, final int selectedItem) {

        PopupMenu deleteItemPopUpMenu = new PopupMenu(mContext, anchorView);
        deleteItemPopUpMenu.inflate(R.menu.popupmenu_filemanager_file);
        deleteItemPopUpMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.add_to_dq_list:
                        //add this file to the dynamic queue

                        FileManagerItem clickedItem = directoryEntriesArrayList.get(selectedItem);
                        // Appends to the end of the engine's queue without touching the path map
                        // or folder groups that createDynamicQueueFromFolder fills.
                        mPlaybackService.mServiceEngine.mDynamicQueu.add(new DynamicQueuHolder(clickedItem.itemFileName, clickedItem.sdPath));

                        Toast.makeText(mContext,
                                clickedItem.itemFileName +
                                        ((Activity) mContext).getResources().getString(R.string.mediaLibrary_item_was_added_to_playlist),
                                Toast.LENGTH_LONG).show();

                        break;
                    case R.id.delete_file:
                        final AlertDialog.Builder deleteDrawableAlertDialogBuilder = new AlertDialog.Builder(mContext);
                        deleteDrawableAlertDialogBuilder
                                .setTitle(((Activity) mContext).getResources().getString(R.string.delete_this_file_question))
                                .setMessage(((Activity) mContext).getResources().getString(R.string.delete_this_file_cant_be_undone))
                                .setIcon(R.drawable.ic_launcher)
                                .setCancelable(false)
                                .setPositiveButton(((Activity) mContext).getResources().getString(R.string.delete_this_file_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        FileManagerItem clickedItem = directoryEntriesArrayList.get(selectedItem);
                                        File file = new File(clickedItem.sdPath);
                                        file.delete();
                                        // The row is removed from both lists at the same index,
                                        // keeping their positions matched; File.delete's result is
                                        // not checked.
                                        directoryEntriesArrayList.remove(selectedItem);
                                        filemanagerAdapter.mItems.remove(selectedItem);
                                        filemanagerAdapter.notifyDataSetChanged();

                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton(((Activity) mContext).getResources().getString(R.string.delete_this_file_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog mAlertDialog = deleteDrawableAlertDialogBuilder.create();

                        // The confirm dialog is shown only when the row is not the exact path now
                        // playing; otherwise choosing delete does nothing.
                        if (!directoryEntriesArrayList.get(selectedItem).sdPath.equals(mPlaybackService.mServiceEngine.getCurrentPlayedFilePath())) {
                            mAlertDialog.show();
                        }
                        break;
                    default:
                        return false;
                }

                return true;
            }
        });
        deleteItemPopUpMenu.show();

    }

    /**
     * Depth-first removal: children are deleted before their folder, because File.delete fails on
     * a folder that still has entries. A folder whose listing is null is only attempted with a
     * direct delete.
     */
    private void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null) {
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);
        }

        fileOrDirectory.delete();
    }

    /**
     * Adapter over mItems, its own copy of the entries filled by replaceItems. Tag and cover
     * caches are keyed by file path and last as long as the adapter, so scrolling back to an mp3
     * reuses its first read.
     */
    public class FilemanagerAdapterRecyclerView extends RecyclerView.Adapter<FileManagerViewHolder> {

        public ArrayList<FileManagerItem> mItems = new ArrayList<>();
        OnItemViewClickListener onPlayFolderClickListener;
        OnItemViewClickListener onItemViewClickListener;
        HashMap<String, Mp3Id3tagTagsFactory> cachedTagsMap = new HashMap<>();
        HashMap<String, Bitmap> cachedCoversMap = new HashMap<>();

        public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
            this.onItemViewClickListener = onItemViewClickListener;
        }

        public void setPlayThisFolderListener(OnItemViewClickListener onPlayFolderClickListener) {
            this.onPlayFolderClickListener = onPlayFolderClickListener;
        }

        /**
         * Copies the entries instead of keeping the caller's list, so later changes to either list
         * must be mirrored by hand, as the delete handlers do.
         */
        public void replaceItems(ArrayList<FileManagerItem> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }


        /**
         * The row layout is the view type, so rows made for the other layout are not reused.
         */
        @Override
        public int getItemViewType(int position) {
            return itemResoursceId;
        }

        @NonNull
        @Override
        public FileManagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, which drops the layout's root parameters, so full-width,
            // wrap-content parameters are set by hand.
            View mView = LayoutInflater.from(parent.getContext()).inflate(itemResoursceId, null, false);
            mView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            FileManagerViewHolder mHolder = new FileManagerViewHolder(mView);
            return mHolder;
        }

        /**
         * Rows are recycled, so text, icon, visibility and selection are all reset on each bind;
         * otherwise a reused row would keep the last item's values.
         */
        @Override
        public void onBindViewHolder(@NonNull final FileManagerViewHolder holder, final int position) {
            Tools.getInstance().setBackgroundColorByName(holder.itemView, R.id.item_filemanager_rootview, "COLOR_SECOND");
            FileManagerItem mFilemanagerItem = mItems.get(position);
            holder.setItem(mFilemanagerItem);
            holder.textViewTitle.setText("");
            holder.imageViewIcon.setImageResource(R.mipmap.ic_filemanager_folder);

            // The listeners capture the position at bind time, which onItemClick then looks up in
            // the activity's lists.
            holder.buttonPlayThisFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPlayFolderClickListener != null) {
                        onPlayFolderClickListener.onItemClick(position);
                    }
                }
            });
            holder.textViewTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemViewClickListener != null) {
                        onItemViewClickListener.onItemClick(position);
                    }
                }
            });

            // Folder and file rows use different icon sizes, set on the icon wrapper on every bind
            // because a recycled row may have held the other kind.
            if (mFilemanagerItem.isFolder) {

                holder.buttonPlayThisFolder.setVisibility(View.VISIBLE);
                holder.textViewFilenameTitle.setVisibility(View.GONE);
                holder.textViewTitle.setText(mFilemanagerItem.itemFileName);
                holder.imageViewIcon.setImageResource(R.mipmap.ic_filemanager_folder);
                int size = (int) getResources().getDimension(R.dimen.filemanager_folder_iconsize);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(size, size);
                holder.itemView.findViewById(R.id.music_library_item_icon_wrapper).setLayoutParams(lparams);

            } else {

                holder.buttonPlayThisFolder.setVisibility(View.GONE);
                // Files start with the launcher icon; onViewAttachedToWindow may later swap in the
                // mp3 cover.
                holder.imageViewIcon.setImageResource(R.drawable.ic_launcher);
                holder.textViewFilenameTitle.setVisibility(View.VISIBLE);
                holder.textViewFilenameTitle.setText(mFilemanagerItem.itemFileName);
                holder.textViewTitle.setText(mFilemanagerItem.itemFileName);

                int size = (int) getResources().getDimension(R.dimen.filemanager_file_iconsize);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(size, size);
                holder.itemView.findViewById(R.id.music_library_item_icon_wrapper).setLayoutParams(lparams);

            }
            if (mFilemanagerItem.itemType == FileManagerItem.FileManagerItemTypePARENTDirectory) {
                holder.textViewTitle.setText("...");
                holder.textViewFilenameTitle.setText("...");
                holder.buttonPlayThisFolder.setVisibility(View.GONE);
            }

            // Marks the row selected when it is the playing file or when its path is contained in
            // the playing path. Playing "/s/Music/a.mp3" selects that file's row and also the rows
            // for "/s/Music" and "/s", including a "..." row pointing at either.
            if (mPlaybackService.mServiceEngine.getCurrentPlayedFilePath().equals(mFilemanagerItem.sdPath)
                    | mPlaybackService.mServiceEngine.getCurrentPlayedFilePath().contains(mFilemanagerItem.sdPath)) {
                holder.itemView.findViewById(R.id.item_filemanager_container).setSelected(true);
            } else {
                holder.itemView.findViewById(R.id.item_filemanager_container).setSelected(false);
            }
        }


        /**
         * Shows title, album and artist on three lines with the file name under them, and the
         * cached cover when one was decoded; a null cached cover keeps the current icon.
         */
        private void setTagsString(FileManagerViewHolder holder, Mp3Id3tagTagsFactory mResultFactory) {
            String metaString = String.format("%s \n%s \n%s", mResultFactory.title, mResultFactory.album, mResultFactory.artist);
            holder.textViewTitle.setText(metaString);
            holder.textViewFilenameTitle.setVisibility(View.VISIBLE);
            holder.textViewFilenameTitle.setText(holder.item.itemFileName);

            Bitmap mFilemanagerCover = cachedCoversMap.get(holder.item.sdPath);
            if (mFilemanagerCover != null) {
                holder.imageViewIcon.setImageBitmap(mFilemanagerCover);

            }
        }

        /**
         * Tags are read when a row attaches, not when it binds, and only for names ending in
         * ".mp3" in any letter case. A cached result is applied at once; otherwise the reader's
         * callback fills both caches and posts the UI update through mUiHandler.
         */
        @Override
        public void onViewAttachedToWindow(final FileManagerViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            Log.d(getClass().getName(), "onViewAttachedToWindow " + holder.getItem().itemFileName);
            if (!holder.getItem().isFolder) {
                String fileExtention = getFileExtention(holder.getItem().itemFileName.toLowerCase());
                if (fileExtention.equals("mp3")) {

                    Mp3Id3tagTagsFactory mResultFactory = cachedTagsMap.get(holder.getItem().sdPath);
                    if (mResultFactory != null) {
                        setTagsString(holder, mResultFactory);
                    } else {

                        // the row's file; the holder may show another one by the time the tags are read
                        final String sdPath = holder.getItem().sdPath;
                        Mp3Id3tagTagsReader.newInstance().readTags(sdPath, true, new Mp3Id3tagTagsReader.ReadTagsCallback() {
                            @Override
                            public void ready(final Mp3Id3tagTagsFactory mResultFactory) {

                                cachedTagsMap.put(sdPath, mResultFactory);
                                byte[] mAlbumArt = mResultFactory.attached_picture;
                                BitmapFactory.Options bm_options = new BitmapFactory.Options();
                                // A sample size of 4 decodes at a quarter of the width and height,
                                // a sixteenth of the pixels, which is enough for a row icon.
                                bm_options.inSampleSize = 4;
                                // a file without a picture has no cover to decode
                                Bitmap mResBitmap = mAlbumArt == null ? null
                                        : BitmapFactory.decodeByteArray(mAlbumArt, 0, mAlbumArt.length, bm_options);
                                cachedCoversMap.put(sdPath, mResBitmap);
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (holder.getItem().sdPath.equals(sdPath))
                                            setTagsString(holder, mResultFactory);
                                    }
                                });
                            }
                        });

                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Returns the text after the last dot, or the whole string when there is no dot, since
         * lastIndexOf gives -1: "song.MP3" gives "MP3" and "README" gives "README".
         */
        public String getFileExtention(String filePath) {
            return filePath.substring(filePath.lastIndexOf(".") + 1);
        }
    }


    /**
     * Listens for the refresh action to redraw rows and the widget, and for the exit action to
     * close this activity.
     */
    private void registerBroadcastReciever() {
        // A resume without a stop in between still has the earlier receiver registered.
        unregisterReciever();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("refresh_player_window");
        mIntentFilter.addAction("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT");
        mBroadcastreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Actions are matched with contains, so any action whose name includes one of
                // these strings triggers the same branch.
                if (intent.getAction().contains("refresh_player_window")) {
                    refreshAdapterAndWidget();
                }
                if (intent.getAction().contains("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT")) {
                    ((BaseActivity) mContext).finish();
                }
            }
        };
        registerReceiver(mBroadcastreceiver, mIntentFilter);
    }

    /**
     * The adapter is null until serviceBinded runs, and onResume can come first.
     */
    private void refreshAdapterAndWidget() {
        if (filemanagerAdapter != null)
            filemanagerAdapter.notifyDataSetChanged();
        ((BaseActivity) mContext).refreshWidgetData();
    }

    /**
     * Clearing the field makes a second call a no-op; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterReciever() {
        if (mBroadcastreceiver != null) {
            unregisterReceiver(mBroadcastreceiver);
            mBroadcastreceiver = null;
        }
    }

    public interface OnItemViewClickListener {
        void onItemClick(int position);
    }

    /**
     * Holds one row's views, found once when the holder is created, and the entry it shows, which
     * onBindViewHolder sets and the tag callback compares to tell whether the row still shows the
     * same file.
     */
    private class FileManagerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewIcon;
        View iconContainer;
        TextView textViewTitle;
        TextView textViewFilenameTitle;
        View buttonPlayThisFolder;
        FileManagerItem item;


        public FileManagerItem getItem() {
            return item;
        }

        public void setItem(FileManagerItem item) {
            this.item = item;
        }

        public FileManagerViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);

            imageViewIcon = itemView.findViewById(R.id.music_library_item_icon);
            iconContainer = itemView.findViewById(R.id.music_library_item_icon_wrapper);
            textViewTitle = itemView.findViewById(R.id.music_library_item_title);
            textViewFilenameTitle = itemView.findViewById(R.id.music_library_item_filename);
            buttonPlayThisFolder = itemView.findViewById(R.id.button_playthisfolder);

        }


    }

    private void setUpMenuButton() {
        ImageButton buttonMenu = findViewById(R.id.button_menu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPopUpMenu(v);
            }
        });
    }

    /**
     * Sorts the engine's whole queue by file name with case-sensitive String order, then posts a
     * row refresh to the main thread.
     */
    private void sortDynamicQueu() {
        Comparator<DynamicQueuHolder> aplhabeticalComparator = new Comparator<DynamicQueuHolder>() {
            @Override
            public int compare(DynamicQueuHolder o1, DynamicQueuHolder o2) {
                int result = o1.mFileName.compareTo(o2.mFileName);
                return result;


            }
        };
        Collections.sort(mPlaybackService.mServiceEngine.mDynamicQueu, aplhabeticalComparator);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                filemanagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Case-insensitive match against the five playable extensions: "FLAC" and "mp3" pass, "m4a"
     * and a name with no dot fail.
     */
    private boolean checkFileExtension(String fileExtention) {
        String lowerExtention = fileExtention.toLowerCase();
        if (lowerExtention.equals("flac")) {
            return true;
        }

        if (lowerExtention.equals("mp3")) {
            return true;
        }

        if (lowerExtention.equals("ogg")) {
            return true;
        }

        if (lowerExtention.equals("mpc")) {
            return true;
        }

        if (lowerExtention.equals("wav")) {
            return true;
        }

        return false;
    }

    /**
     * Applies the named theme colors to the background, both toolbar areas and the player button.
     */
    private void setBackgroundColor() {

        Tools.getInstance().setBackgroundColorByName(
                getWindow().getDecorView(),
                R.id.filemanager_background,
                "COLOR_MAIN");
        Tools.getInstance().setBackgroundColorByName(
                getWindow().getDecorView(),
                R.id.filemanager_toolbar_container,
                "COLOR_THIRD");
        Tools.getInstance().setBackgroundColorByName(
                getWindow().getDecorView(),
                R.id.filemanager_toolbar_bottombar,
                "COLOR_THIRD");

        Tools.getInstance().setBackgroundColorByName(
                getWindow().getDecorView(),
                R.id.button_showplayer_window,
                "COLOR_SECOND");


    }

    public String getFileExtention(String filePath) {
        return filePath.substring(filePath.lastIndexOf(".") + 1);
    }

    /**
     * Accumulator for searchFilesInFolder; each recursive call appends to this one list, so a
     * caller must replace it before a new scan.
     */
    ArrayList<File> scannedFilesList = new ArrayList<>();

    /**
     * Depth-first scan that adds every playable file under directoryPath and its subfolders to
     * scannedFilesList and returns that shared list, not a new one.
     */
    private ArrayList<File> searchFilesInFolder(String directoryPath) {

        File dir = new File(directoryPath);
        // an unreadable folder lists nothing
        if (dir.listFiles() == null) return scannedFilesList;
        for (File item : dir.listFiles()) {
            if (!item.isDirectory()) {
                if (checkFileExtension(getFileExtention(item.getName()))) {
                    scannedFilesList.add(item);
                }
            } else {
                searchFilesInFolder(item.getAbsolutePath());
            }
        }
        return scannedFilesList;
    }

    /**
     * At the root getParent() is null and nothing happens. Like browseTo, this writes the folder
     * it lists as LAST_OPENED_DIRECTORY.
     */
    public void upOneLevel() {

        // Sets the header before reading the parent's listing, so if that listing is null the
        // header shows the parent while currentDirectory and the list keep the old folder.
        if (this.currentDirectory.getParent() != null) {
            ((TextView) findViewById(R.id.filemanager_current_path)).setText(this.currentDirectory.getParentFile().getAbsolutePath());

            File[] files = this.currentDirectory.getParentFile().listFiles();
            Log.d(getClass().getName(), this.currentDirectory.getParentFile().getAbsolutePath());
            if (files == null) {
                return;
            }
            mSharedPreferencesObject.edit().putString("LAST_OPENED_DIRECTORY", this.currentDirectory.getParent()).apply();
            ArrayList<File> mFilesList = new ArrayList<>(Arrays.asList(files));
            Collections.sort(mFilesList, new Comparator<File>() {
                @Override
                public int compare(File firstFile, File secondFile) {

                    int result = firstFile.getName().compareTo(secondFile.getName());

                    return result;


                }
            });

            File parentDirectory = this.currentDirectory.getParentFile();
            // Passes the folder being left as selectedItem so the list scrolls to its row, and
            // only then moves currentDirectory up, since that call still reads the old value.
            fill(parentDirectory.getAbsolutePath(), parentDirectory.listFiles(), this.currentDirectory);
            this.currentDirectory = this.currentDirectory.getParentFile();
        }

    }
}

/*
 * Builds and redraws the playlist screen. setUpView must run first; it wires the back button, the
 * menu button, a scroll listener and a RecyclerView whose rows are the folder groups of the
 * playback queue. updatePlaylist then stores the bound service, reloads the sorted group keys from
 * the engine and restores the saved scroll position. Each row shows its folder name plus one child
 * view per track, taken from the engine's grouped map, and marks the file currently playing.
 * Tapping a track starts playback of its path. Menu choices go to the PlaylistController passed
 * in, so queue edits happen on the host's side.
 */
package com.alrinia.musicplayerproject.playlist_screen.playlist;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.misc.Tools;
import com.alrinia.musicplayerproject.services.DynamicQueuHolder;
import com.alrinia.musicplayerproject.services.PlaybackService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlaylistActivityViewController {

    /**
     * Created in setUpView and null before then, which updatePlaylistAdapter checks for.
     */
    private PlaylistRecyclerViewAdapter mPlayListAdapter;
    PlaylistController activityController;
    /**
     * Set by updatePlaylist. The adapter and the click handlers reach the engine through it, so
     * rows must not be bound before the first updatePlaylist.
     */
    PlaybackService mPlaybackService;
    /**
     * Receives every choice made in the main popup menu.
     */
    private PlaylistController mController;
    private Context mContext;
    private View mRootView;
    ExecutorService mThreadPoolExecutor;
    private LinearLayoutManager layoutManager;

    private RecyclerView playListListViewRecyclerView;

    public PlaylistActivityViewController(Context context, PlaylistController controller, View rootView) {
        mContext = context;
        mController = controller;
        mRootView = rootView;
        mThreadPoolExecutor = Executors.newFixedThreadPool(3);
    }

    /**
     * Lets the adapter report a tapped track's file path without knowing anything about playback.
     */
    interface PlaylistRecyclerViewAdapterOnItemClickListener {
        void onItemClickListener(String filePath);
    }

    private void setBackgroundColor() {
        // Colors are looked up by theme name through Tools. The background gets COLOR_MAIN; the
        // player button and the toolbar get COLOR_SECOND.
        mRootView.findViewById(R.id.playlist_background).setBackgroundColor(Tools.getInstance().getColor("COLOR_MAIN"));
        Tools.getInstance().setBackgroundColorByName(mRootView, R.id.button_showplayer_window, "COLOR_SECOND");
        Tools.getInstance().setBackgroundColorByName(mRootView, R.id.toolbar_content_container, "COLOR_SECOND");
    }

    /**
     * Returns the folder group key at an adapter position. The index must lie within the current
     * mItems range.
     */
    public String getItemForPosition(int index) {
        return mPlayListAdapter.mItems.get(index);
    }

    public void setUpView() {

        setBackgroundColor();

        mRootView.findViewById(R.id.button_back_from_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) mContext).finish();
            }
        });

        layoutManager = new LinearLayoutManager(mContext);
        mPlayListAdapter = new PlaylistRecyclerViewAdapter();
        playListListViewRecyclerView = (RecyclerView) mRootView.findViewById(R.id.playlistListView);
        playListListViewRecyclerView.setLayoutManager(layoutManager);
        playListListViewRecyclerView.setAdapter(mPlayListAdapter);

        // A track tap starts playback of that path, then redraws every row so the selection moves
        // to the new current track.
        mPlayListAdapter.setListener(new PlaylistRecyclerViewAdapterOnItemClickListener() {
            @Override
            public void onItemClickListener(String filePath) {
                mPlaybackService.mServiceEngine.playerStartPlayback(filePath);
                mPlayListAdapter.notifyDataSetChanged();
            }
        });

        setUpMenuButton();

        playListListViewRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Saves the first visible row on every scroll callback. updatePlaylist scrolls
                // back to this position, so the list reopens where it was left.
                int currentScrollPosition = layoutManager.findFirstVisibleItemPosition();
                saveScrollPosition(currentScrollPosition);
            }
        });

    }

    private void saveScrollPosition(int currentScrollPosition) {

        Tools.getInstance().savePlaylistScrollPosition(currentScrollPosition);

    }


    public void updatePlaylist(PlaybackService playbackService) {
        this.mPlaybackService = playbackService;
        mPlayListAdapter.mItems.clear();

        // Rows come from the keys of the engine's folder-group map. The keys are copied and
        // sorted, so row order does not depend on the map's iteration order.
        Set<String> groups = mPlaybackService.mServiceEngine.getDynamicQueuMapInGroups().keySet();
        ArrayList<String> sortedGroups = sortStringsArrayList(new ArrayList<String>(groups));

        // sortedGroups is declared as an ArrayList, so this call resolves to the overload that
        // replaces mItems. Nothing is notified here; callers call updatePlaylistAdapter to redraw.
        mPlayListAdapter.addGroups(sortedGroups);

        // Restores the position that the scroll listener last saved.
        layoutManager.scrollToPosition(Tools.getInstance().getPlaylistScrollPosition());

    }

    private ArrayList<String> sortStringsArrayList(ArrayList<String> arrayList) {
        Collections.sort(arrayList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // String.compareTo orders by UTF-16 code units, so the order is case-sensitive.
                // For example, /Music sorts before /music, and /music/B sorts before /music/a.
                return s1.compareTo(s2);
            }
        });
        return  arrayList;
    }

    public void showDynamicQueuPopupMenu(View view, final int selected_item) {

        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.inflate(R.menu.popupmenu_dynamic_queu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                // Only the delete entry is handled. Returning false leaves every other item
                // unhandled.
                if (id != R.id.delete) {
                    return false;
                }
                // Acts on the engine's ordered queue, using selected_item exactly as the
                // long-click handler passed it in.
                mPlaybackService.mServiceEngine.mDynamicQueu.remove(selected_item);
                return true;
            }
        });

        popupMenu.show();
    }


    private void setUpMenuButton() {
        ImageButton menuButton = (ImageButton) mRootView.findViewById(R.id.button_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPopUpMenu(view);
            }
        });
    }

    private void createPopUpMenu(View view) {
        PopupMenu.OnMenuItemClickListener popupMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each menu id maps to one PlaylistController call. An id not listed does nothing,
                // but the click is still reported as handled.
                switch (menuItem.getItemId()) {
                    case R.id.prefs:
                        mController.showPreferencesScreen();
                        break;
                    case R.id.save_playlist:
                        mController.savePlaylist();
                        break;
                    case R.id.load_playlist:
                        mController.loadPlaylist();
                        break;
                    case R.id.clear_playlist:
                        mController.clearPlaylist();
                        break;
                    case R.id.delete_playlist:
                        mController.deletePlaylist();
                        break;
                    case R.id.exit:
                        mController.exitApp();
                        break;
                }
                return true;
            }
        };

        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.setOnMenuItemClickListener(popupMenuItemClickListener);
        // Inflates the same menu resource that the activity uses for its options menu, so both
        // menus offer the same items.
        popupMenu.inflate(R.menu.main_menu_playlist);
        popupMenu.show();
    }

    public void updatePlaylistAdapter() {

        // The adapter is null before setUpView, so calls made before then do nothing.
        if (mPlayListAdapter != null) {
            mPlayListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows one row per folder group key in mItems. Each row expands its tracks from the engine at
     * bind time, so its track list reflects the engine as it is when the row is bound.
     */
    class PlaylistRecyclerViewAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {

        public ArrayList<String> mItems = new ArrayList<>();
        private PlaylistRecyclerViewAdapterOnItemClickListener mListener;

        Handler mUiHandler = new Handler();

        @Override
        public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The view is inflated without a parent, so no layout params come from the XML. They
            // are set explicitly to full width and content height.
            View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_playlist_container, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

            return new PlaylistViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PlaylistViewHolder viewHolder, int position) {
            Tools.getInstance().setBackgroundColorByName(viewHolder.itemView, R.id.playlistitem_rootview, "COLOR_SECOND");

            String dynamicQueuItem = mItems.get(position);
            viewHolder.titleView.setText(dynamicQueuItem);

            // A recycled holder still contains the previous group's track views, so they are
            // removed before this group's tracks are added.
            viewHolder.tracksContainer.removeAllViews();

            // The key must exist in the engine's group map, which updatePlaylist ensures by
            // reading mItems from that map. An absent key makes get return null before the loop.
            ArrayList<DynamicQueuHolder> tracksFromGroup = mPlaybackService.mServiceEngine.getDynamicQueuMapInGroups().get(dynamicQueuItem);
            for (DynamicQueuHolder entry : tracksFromGroup) {
                View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_playlist, null);
                TextView titleView = (TextView) view.findViewById(R.id.music_library_item_title);
                titleView.setText(entry.mFileName);
                // The path is stored in the view's tag, so the click handler can read which track
                // was tapped.
                titleView.setTag(entry.mFilePath);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String filePath = (String) view.getTag();
                        mListener.onItemClickListener(filePath);
                    }
                });

                // Only the track whose path equals the engine's currently played path is marked
                // selected; every other track is explicitly unselected.
                if (entry.mFilePath.equals(mPlaybackService.mServiceEngine.getCurrentPlayedFilePath())) {
                    titleView.setSelected(true);
                } else {
                    titleView.setSelected(false);
                }

                viewHolder.tracksContainer.addView(view);
            }

        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Appends the given keys without clearing the existing ones.
         */
        public void addGroups(Set<String> groups) {

            for (String s: groups) {
                mItems.add(s);
            }

        }

        /**
         * Replaces the whole row list with the given keys, in the given order.
         */
        public void addGroups(ArrayList<String> sortedGroups) {
            mItems.clear();
            mItems.addAll(sortedGroups);
        }

        public void setListener(PlaylistRecyclerViewAdapterOnItemClickListener listener) {
            mListener = listener;
        }
    }

    /**
     * Caches the folder title view and the container into which onBindViewHolder adds the track
     * views.
     */
    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public LinearLayout tracksContainer;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.music_library_item_title);
            tracksContainer = (LinearLayout) itemView.findViewById(R.id.tracks_container);
        }
    }
}

/*
 * Shows the top level of the music library as three fixed entries (all tracks, all artists and all
 * albums) and opens the matching list fragment when one is tapped. setUpView builds the three
 * DataHolders from string and drawable resources and copies them into a new adapter. It also
 * installs a listener that switches on each entry's type. Each show method stacks its fragment
 * over this one in fragment_frame with an unnamed back stack entry, so Back returns here. Nothing
 * is read from the database at this level.
 */
package com.alrinia.musicplayerproject.musiclibrary_screen.musiclibrary_fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.misc.Tools;

import java.util.ArrayList;
import java.util.List;

public class MusicLibraryRootFragment extends Fragment {

    View rootView;

    /**
     * Type tags stored in each DataHolder; the click listener switches on these, so a row's target
     * is chosen by its type rather than its position.
     */
    private final int ITEM_TYPE_ALL_TRACKS = 0;
    private final int ITEM_TYPE_ALL_ARTISTS = 10;
    private final int ITEM_TYPE_ALL_ALBUMS = 20;

    RecyclerView rView;
    /**
     * The fragment's own list of the three entries; the adapter holds the same references in the
     * same order, and the click listener indexes this list.
     */
    List<DataHolder> mItems;
    GridLayoutManager layoutManager;

    public MusicLibraryRootFragment() {

    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_musiclibrary_layout, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpView();
        setBackgroundColor();

    }

    private void setUpView(){

        DataHolder allTracks = new DataHolder();
        allTracks.type = ITEM_TYPE_ALL_TRACKS;
        allTracks.title = getString(R.string.mediaLibrary_alltracks);
        allTracks.resId = R.drawable.ic_alltracks;

        DataHolder allArtists = new DataHolder();
        allArtists.type = ITEM_TYPE_ALL_ARTISTS;
        allArtists.title = getString(R.string.mediaLibrary_allartists);
        allArtists.resId = R.drawable.ic_allartists;

        DataHolder allAlbums = new DataHolder();
        allAlbums.type = ITEM_TYPE_ALL_ALBUMS;
        allAlbums.title = getString(R.string.mediaLibrary_allalbums);
        allAlbums.resId = R.drawable.ic_allbums;

        rView = (RecyclerView) rootView.findViewById(R.id.rv_itemslist);

        // The insertion order sets the display order: position 0 is all tracks, 1 is all artists,
        // 2 is all albums.
        mItems = new ArrayList<>();
        mItems.add(allTracks);
        mItems.add(allArtists);
        mItems.add(allAlbums);

        ItemsAdapter adapter = new ItemsAdapter();
        adapter.mItems.addAll(mItems);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {

                // A position maps to its type through mItems; for example, a tap at position 2
                // finds ITEM_TYPE_ALL_ALBUMS (20) and opens the album list. A type matching no
                // case does nothing.
                int type = mItems.get(position).type;

                switch (type) {
                    case ITEM_TYPE_ALL_TRACKS:
                        showAllTracksFragment();
                        break;
                    case ITEM_TYPE_ALL_ARTISTS:
                        showAllArtistsFragment();
                        break;
                    case ITEM_TYPE_ALL_ALBUMS:
                        showAllAlbumsFragment();
                        break;
                }

            }
        });

        // One span, so the grid shows a single column.
        layoutManager = new GridLayoutManager(getActivity(), 1);

        rView.setLayoutManager(layoutManager);
        rView.setAdapter(adapter);
        rView.requestFocus();

    }

    /**
     * Opens every track; only the mode is passed, with no ids.
     */
    private void showAllTracksFragment() {

        MusicLibraryTracksFragment tracksFragment = new MusicLibraryTracksFragment();
        Bundle bundle = new Bundle();
        // This key string is a literal that must match what MusicLibraryTracksFragment reads.
        bundle.putInt("MusicLibraryTracksFragment_MODE", MusicLibraryTracksFragment.MusicLibraryTracksFragment_MODE_TRACKS_ALL);
        tracksFragment.setArguments(bundle);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.fragment_frame, tracksFragment);
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * Opens MusicLibraryAlbumsFragment in all-albums mode, which loads every ScannerAlbumObject.
     * This transaction goes through the activity's fragment manager rather than this fragment's.
     */
    private void showAllAlbumsFragment() {

        MusicLibraryAlbumsFragment albumsFragment = new MusicLibraryAlbumsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MusicLibraryAlbumsFragment.MusicLibraryAlbumsFragment_MODE, MusicLibraryAlbumsFragment.MusicLibraryAlbumsFragment_MODE_ALLALBUMS);
        albumsFragment.setArguments(bundle);

        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.add(R.id.fragment_frame, albumsFragment);
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * Opens the artist list with no arguments; that fragment loads every artist itself.
     */
    private void showAllArtistsFragment() {

        MusicLibraryArtistsFragment artistsFragment = new MusicLibraryArtistsFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.fragment_frame, artistsFragment);
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * Paints the root container with "COLOR_MAIN" from Tools, as the other library fragments do.
     */
    private void setBackgroundColor() {

        rootView.findViewById(R.id.rootview_container).setBackgroundColor(Tools.getInstance().getColor("COLOR_MAIN"));

    }

    private void checkScanFolders(){

    }

    interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * One entry: a type tag for dispatch, an icon resource and a display title.
     */
    static class DataHolder {
        public int type;
        public int resId;
        public String title;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
        }
    }

    static class ItemsAdapter extends RecyclerView.Adapter<ViewHolder> {

        public List<DataHolder> mItems = new ArrayList<>();

        OnItemClickListener onClickListener;

        public void setOnItemClickListener(OnItemClickListener listener){
            onClickListener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflated without a parent, so width MATCH_PARENT and height WRAP_CONTENT are set
            // explicitly.
            View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.musiclibrary_root_listitem, null, false);
            rowItem.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return new ViewHolder(rowItem);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            DataHolder item = mItems.get(position);

            ImageView imageView = holder.itemView.findViewById(R.id.imageview_icon);
            imageView.setImageResource(item.resId);

            ((TextView)holder.itemView.findViewById(R.id.title)).setText(item.title);

            // Clicks register on the icon only; the position captured at bind time is what reaches
            // the fragment's switch on type.
            holder.itemView.findViewById(R.id.imageview_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(position);
                }
            });

        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

}

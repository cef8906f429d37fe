/*
 * Shows a list of albums from the default Realm: either every ScannerAlbumObject or only those
 * whose artistId matches an id passed in the arguments. An int mode in the arguments decides
 * which. onViewCreated reads the artist id, then setUpView builds the RecyclerView and adapter and
 * calls one loader. That loader copies each Realm row into a plain DataHolder, installs a click
 * listener and notifies the adapter. A tapped row leads to showTracksFromAlbum, which stacks a
 * tracks fragment on top in fragment_frame.
 */
package com.alrinia.musicplayerproject.musiclibrary_screen.musiclibrary_fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.misc.Tools;
import com.alrinia.musicplayerproject.musiclibrary_screen.ScannerAlbumObject;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class MusicLibraryAlbumsFragment extends Fragment {

    /**
     * Mode values read by getMode and switched on in setUpView. DEFAULT matches no case, so a
     * fragment created without a mode shows an empty list.
     */
    public static final int MusicLibraryAlbumsFragment_MODE_DEFAULT = -2222;
    public static final int MusicLibraryAlbumsFragment_MODE_ALLALBUMS = 200;
    public static final int MusicLibraryAlbumsFragment_MODE_ALLALBUMS_BYARTIST = 333;

    /**
     * Argument keys. Callers put the mode as an int and the artist id as a decimal string, which
     * getAllAlbumsByArtist parses to a long.
     */
    public static final String MusicLibraryAlbumsFragment_MODE = "MusicLibraryAlbumsFragment_MODE";
    public static final String MusicLibraryAlbumsFragment_ARTISTID = "MusicLibraryAlbumsFragment_ARTISTID";

    View rootView;

    String artistId;

    RecyclerView rView;
    LinearLayoutManager layoutManager;

    ItemsAdapter adapter;

    /**
     * Returns the mode int from the arguments, or MODE_DEFAULT when there are no arguments or the
     * key is absent.
     */
    private int getMode() {
        if (getArguments() != null) {
            return getArguments().getInt(MusicLibraryAlbumsFragment_MODE, MusicLibraryAlbumsFragment_MODE_DEFAULT);

        } else {
            return MusicLibraryAlbumsFragment_MODE_DEFAULT;
        }
    }

    /**
     * Plain per-row copy of the values a click needs; the loaders fill artistId, albumId and title
     * from each ScannerAlbumObject.
     */
    private static class DataHolder {
        public long artistId;
        public long albumId;
        public String title;
        public String albumArt;
    }

    /**
     * Holder with no cached child views; onBindViewHolder looks them up with findViewById on every
     * bind.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
        }
    }

    private static class ItemsAdapter extends RecyclerView.Adapter<ViewHolder> {

        public Context mContext;
        public List<DataHolder> mItems = new ArrayList<>();

        OnItemClickListener onClickListener;

        public void setOnItemClickListener(OnItemClickListener listener){
            onClickListener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflated without a parent, so the RecyclerView layout params are set by hand: full
            // width, height from content.
            View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.musiclibrary_root_listitem, null, false);
            rowItem.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return new ViewHolder(rowItem);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            DataHolder item = mItems.get(position);

            ((TextView)holder.itemView.findViewById(R.id.title)).setText(item.title);

            // The tap reports the position captured at bind time to whatever listener the adapter
            // holds when clicked; the fragment then indexes mItems with it.
            holder.itemView.findViewById(R.id.rootcontainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(position);
                }
            });

            ImageView imageView = holder.itemView.findViewById(R.id.imageview_icon);
            // Every album row shows the same fixed icon.
            imageView.setImageResource(R.drawable.ic_alltracks);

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

    private interface OnItemClickListener {
        void onClick(int position);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_musiclibrary_albums, null);

        return rootView;

    }

    /**
     * The artist id is read before setUpView because setUpView may call getAllAlbumsByArtist,
     * which reads this field.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        artistId = getArguments().getString(MusicLibraryAlbumsFragment_ARTISTID, null);

        setUpView();
        setBackgroundColor();

    }

    /**
     * The adapter must exist and be attached before a loader runs, because loaders append to
     * adapter.mItems and notify it. Example: mode 333 loads one artist's albums, mode 200 loads
     * all of them, and any other value leaves the list empty.
     */
    private void setUpView(){

        rView = (RecyclerView) rootView.findViewById(R.id.rv_itemslist);
        adapter = new ItemsAdapter();
        adapter.mContext = getActivity();
        layoutManager = new LinearLayoutManager(getActivity());

        rView.setLayoutManager(layoutManager);
        rView.setAdapter(adapter);
        rView.requestFocus();

        int mode = getMode();

        switch (mode) {
            case MusicLibraryAlbumsFragment_MODE_ALLALBUMS:
                getAllAlbums();
                break;
            case MusicLibraryAlbumsFragment_MODE_ALLALBUMS_BYARTIST:
                getAllAlbumsByArtist();
                break;
        }

    }

    /**
     * Queries ScannerAlbumObject rows whose artistId field equals the parsed id; for example, the
     * argument "42" becomes 42L for the equalTo match. With no id, nothing is loaded and no
     * listener is set. A non-numeric id makes Long.parseLong throw NumberFormatException.
     */
    private void getAllAlbumsByArtist(){

        if (artistId != null) {

            Realm managedRealm = Realm.getDefaultInstance();
            RealmResults<ScannerAlbumObject> realmresult = managedRealm.where(ScannerAlbumObject.class).equalTo("artistId", Long.parseLong(artistId)).findAll();

            for (ScannerAlbumObject item : realmresult) {
                DataHolder dataContainer = new DataHolder();
                dataContainer.albumId = item.getId();
                dataContainer.artistId = item.getArtistId();
                dataContainer.title = item.getTitle();

                adapter.mItems.add(dataContainer);
            }

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    DataHolder item = adapter.mItems.get(position);
                    showTracksFromAlbum(item.artistId, item.albumId, item.albumArt);
                }
            });

            // The adapter starts empty, so the inserted range covers every item; for example, 5
            // albums notify positions 0 through 4.
            adapter.notifyItemRangeInserted(0, adapter.mItems.size());


        }

    }

    /**
     * Same flow as getAllAlbumsByArtist without the artist filter: every ScannerAlbumObject
     * becomes one row, in the order findAll returns them.
     */
    private void getAllAlbums() {

        Realm managedRealm = Realm.getDefaultInstance();
        RealmResults<ScannerAlbumObject> realmresult = managedRealm.where(ScannerAlbumObject.class).findAll();

        for (ScannerAlbumObject item : realmresult) {
            DataHolder dataContainer = new DataHolder();
            dataContainer.albumId = item.getId();
            dataContainer.artistId = item.getArtistId();
            dataContainer.title = item.getTitle();

            adapter.mItems.add(dataContainer);
        }

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                DataHolder item = adapter.mItems.get(position);
                showTracksFromAlbum(item.artistId, item.albumId, item.albumArt);
            }
        });

        adapter.notifyItemRangeInserted(0, adapter.mItems.size());



    }

    /**
     * Opens the tracks fragment over this one in fragment_frame. The key strings are literals
     * that must match what MusicLibraryTracksFragment reads. Ids are sent as strings.
     */
    private void showTracksFromAlbum(long artistId, long albumId, String albumArt) {

        MusicLibraryTracksFragment tracksFragment = new MusicLibraryTracksFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("MusicLibraryTracksFragment_MODE", MusicLibraryTracksFragment.MusicLibraryTracksFragment_MODE_TRACKS_BY_ARTISTANDALBUM);
        bundle.putString("MusicLibraryTracksFragment_ARTISTID", String.valueOf(artistId));
        bundle.putString("MusicLibraryTracksFragment_ALBUMID", String.valueOf(albumId));
        bundle.putString("MusicLibraryTracksFragment_ALBUMART", albumArt);

        tracksFragment.setArguments(bundle);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.fragment_frame, tracksFragment);
        // The back stack entry is named after the tracks fragment class, so it can be popped by
        // that name; add leaves this list underneath in the same container.
        ft.addToBackStack(MusicLibraryTracksFragment.class.getName());
        ft.commit();

    }

    /**
     * Fills the root container with the colour Tools returns for "COLOR_MAIN", the same key the
     * other library fragments use.
     */
    private void setBackgroundColor() {

        rootView.findViewById(R.id.rootview_container).setBackgroundColor(Tools.getInstance().getColor("COLOR_MAIN"));

    }


}

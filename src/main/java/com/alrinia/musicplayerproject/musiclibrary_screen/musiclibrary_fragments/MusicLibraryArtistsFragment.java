/*
 * Lists every artist stored in the default Realm as ScannerAutorObject rows and opens an artist
 * page for the one tapped. onViewCreated first calls setUpView, which builds a single-column grid
 * and an adapter with its click listener. It then calls getAllArtists, which copies each Realm row
 * into a DataHolder and appends them to the adapter. A tap on a row's icon looks up the DataHolder
 * at that position and passes its id and title to MusicLibraryArtistPage, stacked on top in
 * fragment_frame.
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
import com.alrinia.musicplayerproject.musiclibrary_screen.ScannerAutorObject;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class MusicLibraryArtistsFragment extends Fragment {

    View rootView;

    RecyclerView rView;
    ItemsAdapter adapter;
    GridLayoutManager layoutManager;

    public MusicLibraryArtistsFragment() {

    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_musiclibrary_artists, null);

        return rootView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setUpView must run before getAllArtists, which appends to the adapter that setUpView
        // creates.
        setUpView();
        setBackgroundColor();

        getAllArtists();

    }

    /**
     * Copies every ScannerAutorObject into a DataHolder, turning the numeric id into a decimal
     * string (id 7 becomes "7") and giving every row the same icon. Rows are gathered in a local
     * list and then added to the adapter in one step.
     */
    public void getAllArtists(){

        Realm managedRealm = Realm.getDefaultInstance();
        RealmResults<ScannerAutorObject> realmresult = managedRealm.where(ScannerAutorObject.class).findAll();

        List<DataHolder> result = new ArrayList<>();

        for (ScannerAutorObject item : realmresult) {

            DataHolder holder = new DataHolder();
            holder.title = item.getTitle();
            holder.artistId = String.valueOf(item.getId());
            holder.resId = R.drawable.ic_allartists;

            result.add(holder);

        }

        adapter.mItems.addAll(result);
        // A start of 0 matches the adapter being empty on the call from onViewCreated; with 12
        // artists, positions 0 through 11 are announced.
        adapter.notifyItemRangeInserted(0, result.size());

    }

    private void setUpView(){

        rView = (RecyclerView) rootView.findViewById(R.id.rv_itemslist);

        adapter = new ItemsAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                DataHolder holder = adapter.mItems.get(position);
                showArtistPageFragment(holder);
            }
        });

        // A span count of 1 lays the grid out as a single column.
        layoutManager = new GridLayoutManager(getActivity(), 1);

        rView.setLayoutManager(layoutManager);
        rView.setAdapter(adapter);
        rView.requestFocus();

    }

    /**
     * Passes the id string and title as arguments, under the key constants the artist page reads.
     * Back pops the unnamed entry and returns to this list.
     */
    private void showArtistPageFragment(DataHolder holder){

        MusicLibraryArtistPage artistPageFragment = new MusicLibraryArtistPage();

        Bundle bundle = new Bundle();
        bundle.putString(MusicLibraryArtistPage.MusicLibraryArtistPage_ARTISTID, holder.artistId);
        bundle.putString(MusicLibraryArtistPage.MusicLibraryArtistPage_ARTIST_TITLE, holder.title);
        artistPageFragment.setArguments(bundle);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.fragment_frame, artistPageFragment);
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * Paints the root container with the shared "COLOR_MAIN" colour from Tools.
     */
    private void setBackgroundColor() {

        rootView.findViewById(R.id.rootview_container).setBackgroundColor(Tools.getInstance().getColor("COLOR_MAIN"));

    }

    private interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Row data: icon resource, display title, and artist id as a string.
     */
    private static class DataHolder {
        public int resId;
        public String title;
        public String artistId;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
        }
    }

    private static class ItemsAdapter extends RecyclerView.Adapter<ViewHolder> {

        public List<DataHolder> mItems = new ArrayList<>();

        OnItemClickListener onClickListener;

        public void setOnItemClickListener(OnItemClickListener listener){
            onClickListener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflated without a parent, so the layout params are set by hand: full width, height
            // from content.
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

            // Only the icon view takes the click, not the whole row; the position captured at bind
            // time is handed to the fragment's listener.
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

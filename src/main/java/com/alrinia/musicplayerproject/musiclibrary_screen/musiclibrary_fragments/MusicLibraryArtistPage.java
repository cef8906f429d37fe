/*
 * Shows one artist's name and two buttons that open either that artist's tracks or that artist's
 * albums. onViewCreated copies the id and title strings from the arguments, then setUpView sets
 * the title and wires both buttons. Each button stacks a new fragment on top of this one in
 * fragment_frame and pushes an unnamed back stack entry. Both pass the artist id on as the same
 * string it arrived as.
 */
package com.alrinia.musicplayerproject.musiclibrary_screen.musiclibrary_fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.misc.Tools;

public class MusicLibraryArtistPage extends Fragment {

    View rootView;

    /**
     * Argument keys written by MusicLibraryArtistsFragment; the id arrives as the artist's numeric
     * id in decimal string form.
     */
    public final static String MusicLibraryArtistPage_ARTISTID = "MusicLibraryArtistPage_ARTISTID";
    public static final String MusicLibraryArtistPage_ARTIST_TITLE = "MusicLibraryArtistPage_ARTIST_TITLE";

    String artistId;
    String artistTitle;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_musiclibrary_artistpage, null);

        return rootView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both values are null when their key is missing from the arguments.
        artistId = getArtistId();
        artistTitle = getArtistTitle();

        setUpView();
        setBackgroundColor();

    }

    private String getArtistId() {

        return getArguments().getString(MusicLibraryArtistPage_ARTISTID, null);

    }

    private String getArtistTitle(){
        return getArguments().getString(MusicLibraryArtistPage_ARTIST_TITLE, null);
    }

    private void showTracksFragment(){

        MusicLibraryTracksFragment tracksFragment = new MusicLibraryTracksFragment();
        Bundle bundle = new Bundle();
        // These key strings must match what MusicLibraryTracksFragment reads. The
        // artist id is passed on unchanged as a String.
        bundle.putInt("MusicLibraryTracksFragment_MODE", MusicLibraryTracksFragment.MusicLibraryTracksFragment_MODE_TRACKS_BYARTIST);
        bundle.putString("MusicLibraryTracksFragment_ARTISTID", artistId);

        tracksFragment.setArguments(bundle);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.fragment_frame, tracksFragment);
        // Unnamed entry: Back pops this transaction and shows the artist page again.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Opens the album list in by-artist mode for this artist. MusicLibraryAlbumsFragment parses
     * the id string to a long for its query, so the string must be numeric.
     */
    private void showAlbumsFragment(){

        MusicLibraryAlbumsFragment albumsFragment = new MusicLibraryAlbumsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MusicLibraryAlbumsFragment.MusicLibraryAlbumsFragment_MODE,
                MusicLibraryAlbumsFragment.MusicLibraryAlbumsFragment_MODE_ALLALBUMS_BYARTIST);
        bundle.putString(MusicLibraryAlbumsFragment.MusicLibraryAlbumsFragment_ARTISTID, artistId);

        albumsFragment.setArguments(bundle);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.fragment_frame, albumsFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The shown title comes straight from the arguments; both buttons only open new fragments and
     * change nothing on this page.
     */
    private void setUpView(){

        ((TextView)rootView.findViewById(R.id.title)).setText(getArtistTitle());

        rootView.findViewById(R.id.show_tracks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTracksFragment();
            }
        });

        rootView.findViewById(R.id.show_albums).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlbumsFragment();
            }
        });

    }

    /**
     * Paints the root container with the shared "COLOR_MAIN" colour from Tools.
     */
    private void setBackgroundColor() {

        rootView.findViewById(R.id.rootview_container).setBackgroundColor(Tools.getInstance().getColor("COLOR_MAIN"));

    }

}

/*
 * Lists tracks from the Realm database in a RecyclerView and plays a tapped track through the host
 * activity's playback service. onCreateView inflates the layout, then onViewCreated calls
 * setUpView, which builds the adapter, wires the row click and picks a query from the mode in the
 * arguments Bundle. Each query copies every matching ScannerTrackObject into a DataHolder row in
 * adapter.mItems and then notifies the adapter. A tap passes the row position back to the
 * fragment, and playFile queues that row's file path and then starts it.
 */
package com.alrinia.musicplayerproject.musiclibrary_screen.musiclibrary_fragments;

import android.app.Fragment;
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
import com.alrinia.musicplayerproject.musiclibrary_screen.MusicLibraryActivity;
import com.alrinia.musicplayerproject.musiclibrary_screen.ScannerTrackObject;
import com.alrinia.musicplayerproject.services.PlaybackService;
import com.alrinia.musicplayerproject.services.PlaybackServiceEngine;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class MusicLibraryTracksFragment extends Fragment
{
	/**
	 * Mode values are stored under the MusicLibraryTracksFragment_MODE key; DEFAULT is what
	 * getMode returns when there are no arguments or no mode key.
	 */
	public static final int MusicLibraryTracksFragment_MODE_TRACKS_DEFAULT = -2100;
	public static final int MusicLibraryTracksFragment_MODE_TRACKS_BYARTIST = 111;
	public static final int MusicLibraryTracksFragment_MODE_TRACKS_BY_ARTISTANDALBUM = 222;
	public static final int MusicLibraryTracksFragment_MODE_TRACKS_ALL = 333;
	public static final int MusicLibraryTracksFragment_MODE_TRACKS_BYALBUM = 444;
	/**
	 * Bundle keys for the arguments; artist and album ids are stored as strings and parsed to long
	 * before querying.
	 */
	public static final String MusicLibraryTracksFragment_MODE = "MusicLibraryTracksFragment_MODE";
	public static final String MusicLibraryTracksFragment_ALBUMID = "MusicLibraryTracksFragment_ALBUMID";
	public static final String MusicLibraryTracksFragment_ARTISTID = "MusicLibraryTracksFragment_ARTISTID";
	public static final String MusicLibraryTracksFragment_ALBUMART = "MusicLibraryTracksFragment_ALBUMART";
	
	/**
	 * The adapter owns the row list, and setUpView creates a new one on each call.
	 */
	ItemsAdapter adapter;	
	LinearLayoutManager layoutManager;
	RecyclerView rView;
	View rootView;

	@Nullable
	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
        // With a null parent, the inflater ignores the layout_ attributes of the layout's root
        // element.
        rootView = inflater.inflate(R.layout.fragment_musiclibrary_tracks, null);
        return rootView;
    }

    /**
     * Runs after onCreateView, so rootView is already set when setUpView and setBackgroundColor
     * look up views in it.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setUpView();
        setBackgroundColor();
    }
    
    /**
     * getInt also falls back to DEFAULT when arguments exist but lack the mode key.
     */
    private int getMode()
    {
    	if (getArguments() == null) return MusicLibraryTracksFragment_MODE_TRACKS_DEFAULT;
    	else return getArguments().getInt(MusicLibraryTracksFragment_MODE, MusicLibraryTracksFragment_MODE_TRACKS_DEFAULT);
    }
    
    /**
     * Returns null when there are no arguments or no artist id key; the query methods then pass
     * this value to Long.parseLong.
     */
    private String getArtistId()
    {
    	if (getArguments() == null) return null;
    	else return getArguments().getString(MusicLibraryTracksFragment_ARTISTID, null);
    }
    
    private String getAlbumId()
    {
    	if (getArguments() == null) return null;
    	else return getArguments().getString(MusicLibraryTracksFragment_ALBUMID, null);
    }
    
    private String getAlbumArt()
    {
    	if (getArguments() == null) return null;
    	else return getArguments().getString(MusicLibraryTracksFragment_ALBUMART, null);
    }

    /**
     * The adapter must be attached before a query runs, because each query calls
     * notifyItemRangeInserted on it.
     */
    private void setUpView()
    {
        rView = (RecyclerView)rootView.findViewById(R.id.rv_itemslist);
        adapter = new ItemsAdapter();
        adapter.mContext = getActivity();

        adapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onClick(int position)
            {
                // position is the index captured when the row was bound, so it indexes mItems
                // directly.
                DataHolder clickedItem = adapter.mItems.get(position);
                playFile(clickedItem);
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        rView.setLayoutManager(layoutManager);
        rView.setAdapter(adapter);

        rView.requestFocus();
        
        // For example, mode 333 loads all tracks, 111 loads tracks by artist and 222 loads tracks
        // by artist and album. Any other value, including DEFAULT (-2100) and BYALBUM (444),
        // leaves the list empty.
        int mode = getMode();
        
        switch (mode)
        {
	    	case MusicLibraryTracksFragment_MODE_TRACKS_ALL:
	    	    getAllTracks();
	    		break;
	
	    	case MusicLibraryTracksFragment_MODE_TRACKS_BYARTIST:
	    		getTracksByArtistId();
	    		break;
	    	
	    	case MusicLibraryTracksFragment_MODE_TRACKS_BY_ARTISTANDALBUM:
	    		getTracksByArtistNAlbum();
	    	
	    	default:
        }
    }

    private void getTracksByArtistId()
    {
    	// The artist id must parse as a long; Long.parseLong throws NumberFormatException when it
    	// is null or not numeric.
    	RealmResults<ScannerTrackObject> res = Realm.getDefaultInstance().where(ScannerTrackObject.class).equalTo("artistId", Long.parseLong(getArtistId())).findAll();
    	for (ScannerTrackObject mTrackObject : res)
    	{
    		DataHolder tmp = new DataHolder();

			tmp.title = mTrackObject.getTitle();
    		tmp.albumTitle = mTrackObject.getAlbumTitle();
    		tmp.artistTitle = mTrackObject.getAuthor();
    		tmp.filePath = mTrackObject.getSdPath();
    		tmp.albumId = mTrackObject.getAlbumTitle();

    		adapter.mItems.add(tmp);
    	}
    	// The range starts at 0 because mItems is empty before this fill; for example, 12 results
    	// notify positions 0 to 11.
    	adapter.notifyItemRangeInserted(0, adapter.mItems.size());
    }

    private void getAllTracks()
    {
    	RealmResults<ScannerTrackObject> res = Realm.getDefaultInstance().where(ScannerTrackObject.class).findAll();
    	for (ScannerTrackObject mTrackObject : res)
    	{
    		DataHolder tmp = new DataHolder();
    		tmp.title = mTrackObject.getTitle();
    		tmp.albumTitle = mTrackObject.getAlbumTitle();
    		tmp.artistTitle = mTrackObject.getAuthor();
    		tmp.filePath = mTrackObject.getSdPath();
    		tmp.albumId = mTrackObject.getAlbumTitle();

    		adapter.mItems.add(tmp);
    	}
    	adapter.notifyItemRangeInserted(0, adapter.mItems.size());
    }
    
    private void getTracksByArtistNAlbum()
    {
    	// Both ids must be present; otherwise nothing is queried and the list stays empty.
    	if ((getArtistId() != null & getAlbumId() != null))
    	{
    		// The two equalTo conditions are combined, so only tracks matching both the album and
    		// the artist are returned.
    		RealmResults<ScannerTrackObject> res = Realm.getDefaultInstance().where(ScannerTrackObject.class).equalTo("albumId", Long.parseLong(getAlbumId())).
    		equalTo("artistId", Long.parseLong(getArtistId())).findAll();
    		for (ScannerTrackObject mTrackObject : res)
    		{
    			DataHolder tmp = new DataHolder();
    			tmp.title = mTrackObject.getTitle();
    			tmp.albumTitle = mTrackObject.getAlbumTitle();
    			tmp.artistTitle = mTrackObject.getAuthor();
    			tmp.filePath = mTrackObject.getSdPath();
    			tmp.albumId = mTrackObject.getAlbumTitle();
    			adapter.mItems.add(tmp);
    		}
    		adapter.notifyItemRangeInserted(0, adapter.mItems.size());
    	}
    }

    private void setBackgroundColor()
    {
    	// Uses the colour stored in Tools under the key "COLOR_MAIN".
    	rootView.findViewById(R.id.rootview_container).setBackgroundColor(Tools.getInstance().getColor("COLOR_MAIN"));
    }
    
    /////////////////////////////////////////////////////
    // Queues the file in the service and plays it     //
    /////////////////////////////////////////////////////
    private void playFile(final DataHolder targetItem)
    {
    	// The cast requires the host activity to be a MusicLibraryActivity; any other host throws
    	// ClassCastException.
    	MusicLibraryActivity activity = (MusicLibraryActivity)getActivity();
    	final PlaybackService service = activity.getPlaybackService();
    	// Playback is started in ready() rather than right after this call, so it begins only once
    	// the engine reports the path has been added to the dynamic queue.
    	service.mServiceEngine.addToDynamicQueue(targetItem.filePath, new PlaybackServiceEngine.CreateDynamicQueueCallback() {
			@Override
			public void ready()
			{
				service.mServiceEngine.playerStartPlayback(targetItem.filePath);
			}
		});
    }

    /**
     * Being a static nested class, the adapter keeps no reference to the fragment; the context and
     * click listener are assigned from outside.
     */
    private static class ItemsAdapter extends RecyclerView.Adapter<ViewHolder>
    {
    	Context mContext;
    	/**
    	 * Filled by the fragment's query methods and read by position in onBindViewHolder and the
    	 * click handler.
    	 */
    	public List<DataHolder> mItems = new ArrayList<DataHolder>();
        OnItemClickListener onClickListener;

        public void setOnItemClickListener(OnItemClickListener clickListener)
        {
            onClickListener = clickListener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
        	// Inflated without a parent, so the next line sets explicit layout params to make each
        	// row fill the list's width.
        	View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.musiclibrary_track_listitem, null, false);
        	rootView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

            return new ViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(final @NonNull ViewHolder holder, final int position)
        {
            DataHolder item = mItems.get(position);

            ((TextView)holder.itemView.findViewById(R.id.artist_title)).setText(item.artistTitle);
            ((TextView)holder.itemView.findViewById(R.id.album_title)).setText(item.albumTitle);
            ((TextView)holder.itemView.findViewById(R.id.title)).setText(item.title);

            // Only the labels container reacts to taps, not the whole row; the listener captures
            // the position this view was bound to.
            holder.itemView.findViewById(R.id.musiclibrary_track_listitem_labelscontainer).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // setOnItemClickListener must have been called before any tap, or
                    // onClickListener is null here.
                    onClickListener.onClick(position);
                }
            });

            
            ((ImageView)holder.itemView.findViewById(R.id.imageview_icon)).setImageResource(R.drawable.ic_alltracks);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder)
        {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public int getItemCount()
        {
            return mItems.size();
        }
    }

    /**
     * Holds one row's strings copied out of a ScannerTrackObject, so the adapter keeps plain
     * values rather than Realm objects.
     */
    private static class DataHolder
    {
        public String  title;
        public String  trackId;
        public String  albumId;
        public String  albumTitle;
        public String  artistTitle;
        public String  filePath;
    }

    /**
     * Passes a tapped row's adapter position back to the fragment.
     */
    private interface OnItemClickListener
    {
        void onClick(int position);
    }

    /**
     * Marks each row view clickable when the holder is created.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder
    {

        public ViewHolder(View itemView)
        {
            super(itemView);
            itemView.setClickable(true);
        }
    }
}

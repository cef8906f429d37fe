/*
 * Shows the playback engine's dynamic queue as list rows, with up and down buttons to reorder
 * entries and a tap to play one. Rows are drawn from mData, but play and move act on
 * service.mServiceEngine.mDynamicQueu at the same position, so the two lists must line up index
 * for index. Moves change only the service queue and then send the "refresh_player_window"
 * broadcast. A tap starts playback and calls notifyDataSetChanged, which redraws the highlight on
 * the playing track. Long clicks go to the listener passed to the constructor.
 */
package com.alrinia.musicplayerproject.playlist_screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.misc.Tools;
import com.alrinia.musicplayerproject.services.DynamicQueuHolder;
import com.alrinia.musicplayerproject.services.PlaybackService;

import java.util.ArrayList;

public class PlaylistAdapter extends ArrayAdapter<DynamicQueuHolder>
{
    private Context mContext;
    private int mLayoutResourceId;
    /**
     * The same list is given to the ArrayAdapter constructor, so the superclass and these
     * overrides index the same data.
     */
    private ArrayList<DynamicQueuHolder> mData = new ArrayList<>();
    private OnItemLongClickListener mLongClickListener;

    public PlaylistAdapter(Context context, int layoutResourceId, ArrayList<DynamicQueuHolder> data, OnItemLongClickListener longClickListener)
    {
        super(context, layoutResourceId, data);

        mContext = context;
        mLayoutResourceId = layoutResourceId;
        mLongClickListener = longClickListener;
        mData = data;
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public DynamicQueuHolder getItem(int i)
    {
        return mData.get(i);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        final DynamicQueuHolder holder = mData.get(position);
        ItemsHolder iHolder;

        // A new row is inflated only when there is no recycled view, and its ItemsHolder is kept
        // in the view tag to avoid repeated findViewById calls. The cast requires mContext to be
        // an Activity.
        if (view == null)
        {
            LayoutInflater linflater = ((Activity) mContext).getLayoutInflater();
            view = linflater.inflate(mLayoutResourceId, parent, false);

            iHolder = new ItemsHolder();
            iHolder.itemName = (TextView) view.findViewById(R.id.music_library_item_title);
            iHolder.upButton = (ImageButton) view.findViewById(R.id.playlist_item_up);
            iHolder.downButton = (ImageButton) view.findViewById(R.id.playlist_item_down);

            view.setTag(iHolder);
        }
        else iHolder = (ItemsHolder) view.getTag();

        // Listeners are reassigned on every bind so that a recycled view captures the position it
        // now shows.
        iHolder.itemName.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View l)
            {
                mLongClickListener.longClick(l, position);
                return true;
            }
        });

        // The first item can't move up, the last one can't move down
        if (position == 0) iHolder.upButton.setVisibility(View.GONE);
        else iHolder.upButton.setVisibility(View.VISIBLE);
        // With a single item, position 0 is both first and last, so both buttons are hidden.
        if (position == mData.size() - 1) iHolder.downButton.setVisibility(View.GONE);
        else iHolder.downButton.setVisibility(View.VISIBLE);

        String libRecordName = holder.mFileName;
        iHolder.itemName.setText(libRecordName);

        iHolder.itemName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View l)
            {
                PlaybackService service = BaseActivity.getPlaybackService();
                // Reads the entry from the service queue rather than from mData at this position.
                DynamicQueuHolder holder = service.mServiceEngine.mDynamicQueu.get(position);
                service.mServiceEngine.playerStartPlayback(holder.mFilePath);

                // Redraws the rows so the highlight colour moves to the track that now plays.
                notifyDataSetChanged();
            }
        });

        iHolder.upButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PlaybackService service = BaseActivity.getPlaybackService();

                // Moving up removes the entry and reinserts it one index lower. For example, the
                // entry at 3 goes to 2, and the old entry at 2 shifts to 3. This only runs for
                // positions above 0, because the button is hidden on the first row.
                DynamicQueuHolder holder = service.mServiceEngine.mDynamicQueu.get(position);
                service.mServiceEngine.mDynamicQueu.remove(position);
                service.mServiceEngine.mDynamicQueu.add(position - 1, holder);

                // This handler does not change mData itself; the broadcast is the signal for a
                // receiver to refresh.
                mContext.sendBroadcast(new Intent("refresh_player_window"));
            }
        });

        iHolder.downButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PlaybackService service = BaseActivity.getPlaybackService();

                DynamicQueuHolder holder = service.mServiceEngine.mDynamicQueu.get(position);
                service.mServiceEngine.mDynamicQueu.remove(position);
                // For example, with 5 entries and position 1, removing leaves 4 and the entry is
                // reinserted at 2. Because the button is hidden on the last row, position + 1
                // never exceeds the size after removal.
                service.mServiceEngine.mDynamicQueu.add(position + 1, holder);

                mContext.sendBroadcast(new Intent("refresh_player_window"));
            }
        });

        // Highlight the track that is currently playing
        PlaybackService service = BaseActivity.getPlaybackService();
        // equals is called on the engine's current path, so that path must be non-null whenever a
        // row is drawn.
        if (service.mServiceEngine.getCurrentPlayedFilePath().equals(holder.mFilePath)) iHolder.itemName.setTextColor(Color.parseColor("#007AFF"));
        else iHolder.itemName.setTextColor(Color.parseColor("#ffffff"));

        return view;
    }

    /**
     * Uses the colour stored in Tools under the key "COLOR_SECOND".
     */
    private void setBackgroundColor(View view)
    {
        view.setBackgroundColor(Tools.
                getInstance().getColor("COLOR_SECOND"));
    }

    /**
     * Caches a row's title and button views for reuse through the view tag.
     */
    static class ItemsHolder
    {
        TextView itemName;
        ImageButton upButton;
        ImageButton downButton;
    }

    /**
     * Receives the long-pressed title view and its row position; the adapter returns true, so the
     * long click is consumed.
     */
    public interface OnItemLongClickListener
    {
        void longClick(View v, int position);
    }
}

/*
 * Adapts a list of FileManagerItem rows for a folder-selection screen. getView reuses rows through
 * an ItemsHolder kept in the row's tag, hides the icon wrapper for folders, sends taps on the name
 * to the click listener and checkbox changes to the check listener, and ticks items marked checked
 * by default. Positions passed to both listeners index the list given to the constructor.
 */
package com.alrinia.musicplayerproject.filemanager_screen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrinia.musicplayerproject.R;

import java.util.List;

public class FilemanagerSelectFolderAdapter extends ArrayAdapter<FileManagerItem> 
{
	private Context context;
	private int mLayoutResourceId;
	/**
	 * The same list handed to the superclass; getCount and getItem read this list directly.
	 */
	private List<FileManagerItem> data = null;
	private FilemanagerAdapterItemClicked mItemClickListener;
	private FilemanagerAdapterItemChecked mItemCheckedListener;
	

	public interface FilemanagerAdapterItemClicked
	{
		void itemClicked(int position,View view);
	}
	
	public interface FilemanagerAdapterItemChecked
	{
		void itemChecked(int position, boolean state);
	}
	
	
	public FilemanagerSelectFolderAdapter(Context context,int layoutResourceId,List<FileManagerItem> data) 
	{
	    super(context, layoutResourceId, data);
	    this.context = context;
	    this.mLayoutResourceId = layoutResourceId;
	    this.data = data;
	    
	}
	
	public void setItemClickListener(FilemanagerAdapterItemClicked l)
	{
		mItemClickListener=l;
	}
	
	public void setItemCheckListener(FilemanagerAdapterItemChecked l)
	{
		mItemCheckedListener=l;
	}

	 @Override
	 public int getCount() 
	 {
	  return data.size();
	 }

	 @Override
	 public FileManagerItem getItem(int position) 
	 {
	  return data.get(position);
	 }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    View row = convertView;
	    ItemsHolder holder = null;
	    
	    final FileManagerItem item = data.get(position);
	   
	    // Inflates and looks up child views only for a fresh row; a recycled row brings its holder
	    // along in its tag.
	    if(row == null)
	    {
	        holder = new ItemsHolder();
	        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	        row = inflater.inflate(mLayoutResourceId, parent, false);
	           
	        holder.mIcon = (ImageView)row.findViewById(R.id.music_library_item_icon);
	        // Any of these lookups yields null when the layout lacks that id, which is why each
	        // view is null-checked before use.
	        holder.iconWrapper=row.findViewById(R.id.music_library_item_icon_wrapper);
	    	holder.mName = (TextView)row.findViewById(R.id.music_library_item_title);
	        holder.mCheckBox = (CheckBox)row.findViewById(R.id.music_library_item_CheckBox);
	     
	        row.setTag(holder);
	    }
	    else
	    {
	        holder = (ItemsHolder)row.getTag();
	    }

	    //for dynamic play select folder
	    if (item.isFolder && holder.iconWrapper != null)
    	{
    		// The else branch restores visibility because a recycled row may have been hidden for
    		// an earlier folder item.
    		holder.iconWrapper.setVisibility(View.GONE);
    	}
	    else if (holder.iconWrapper != null)
	    {
	    	holder.iconWrapper.setVisibility(View.VISIBLE);
	    }
	    
	    if(holder.mSelectedButton != null)
	    {
	    	if (item.sdPath.equals("..."))
	    	{
	    		holder.mSelectedButton.setVisibility(View.GONE);
	    	}
	    	
	    	if(!item.sdPath.equals("..."))
	    	{
	    		holder.mSelectedButton.setVisibility(View.VISIBLE);
	    	}
	    	
		    	holder.mSelectedButton.setOnClickListener(new View.OnClickListener()
		    	{
		    		@Override
		    		public void onClick(View v)
		    		{
		    			if (mItemClickListener!=null)
		    			mItemClickListener.itemClicked(position, v);
		    		}
		    	});

	    }
	    
	    if (holder.mName != null)
	    {
	    	holder.mName.setText(item.itemFileName);
	    	// A new listener is attached on every bind so that it captures this call's position; a
	    	// recycled row would otherwise report its old position.
	    	holder.mName.setOnClickListener(new View.OnClickListener()
	    	{
	    		@Override
	    		public void onClick(View v)
	    		{
	    			if (mItemClickListener!=null)
	    			mItemClickListener.itemClicked(position, v);
	    		}
	    	});
	    }
	    
	    if (holder.mCheckBox != null)
	    {
	    	// A recycled row may still be ticked for its earlier item; it is cleared quietly,
	    	// before this row's listener is attached.
	    	holder.mCheckBox.setOnCheckedChangeListener(null);
	    	holder.mCheckBox.setChecked(false);
	    	holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	    		{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) 
					{
						mItemCheckedListener.itemChecked(position, isChecked);
					}
	    		});
	    	
	    	// Ticking happens after the listener is attached, so a default-checked item reports
	    	// itemChecked(position, true) each time its row is bound.
	    	if (item.isCheckedByDefault())
	    	{
	    		holder.mCheckBox.setChecked(true);
	    	}
	    }
	   
	    return row;
	}
	
	/**
	 * Caches a row's child views so findViewById runs once per inflated row; fields stay null for
	 * ids the layout lacks.
	 */
	static class ItemsHolder
	{
		ImageView mIcon;
		TextView mName;
		ImageButton mSelectedButton;
		CheckBox mCheckBox;
		View iconWrapper;
	}
}

package com.alrinia.musicplayerproject.musiclibrary_screen;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.filemanager_screen.FileManagerItem;
import com.alrinia.musicplayerproject.filemanager_screen.FilemanagerSelectFolderAdapter;
import com.alrinia.musicplayerproject.misc.MenuHandlers;
import com.alrinia.musicplayerproject.misc.Tools;
import com.alrinia.musicplayerproject.musiclibrary_screen.musiclibrary_fragments.MusicLibraryRootFragment;
import com.alrinia.musicplayerproject.preferences_screen.PreferencesActivity;
import com.alrinia.musicplayerproject.services.PlaybackService;

import java.io.File;
import java.util.ArrayList;

// Activity class of 'MusicLibrary' screen
// Its content is held by the root fragment
public class MusicLibraryActivity extends BaseActivity {
	// Class fields
	private Context mContext;
	private MenuHandlers menuHandler;
	
	// Service for handling playback related actions
	private static PlaybackService mPlaybackService;
	
	// The folder dialog while it is open, so a resume does not stack another one
	private Dialog mSelectFolderDialog;
	
	// Create activity class
	protected void onCreate(Bundle savedInstanceState)
	{
        // This is stored first because the dialog, popup menu and adapters all use mContext.
        mContext = this;
        
        setContentView(R.layout.activity_music_library);
		super.onCreate(savedInstanceState);
	
		// Hide action bar because we have our own!
		if (this.getActionBar() != null)
		this.getActionBar().hide();

		// Get an instance of root fragment of MusicLibrary activity
		MusicLibraryRootFragment rootFragment = new MusicLibraryRootFragment();
		
		// Embed root fragment of MusicLibrary into the MusicLibrary activity
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(R.id.fragment_frame, rootFragment);
		ft.commit();
		
		findViewById(R.id.button_back_from_activity).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This only pops one navigation level; with an empty back stack the button does
				// nothing, whereas the system back key finishes the screen.
				if(getFragmentManager().getBackStackEntryCount() != 0)
				getFragmentManager().popBackStack();
				
			}
		});
				
	} // End of onCreate method
	

	@Override
	protected void onResume() 
	{
		// onResume runs on every return to this screen, so the folder dialog reappears whenever
		// the scan target list is still empty and it is not already open.
		super.onResume();
		
		// Set color scheme
				setBackgroundColor();
				
		// Check if we have targets to scan for music files
		// (if not - show dialog for choosing such)
		checkTargetFoldersList();
	}
	
	
	
	private void iterateMediaStore()
	{
	}
	
	/**
	 * The dialog is shown only when no scan targets exist, so a user with at least one target
	 * never sees it here.
	 */
	private void checkTargetFoldersList()
	{
		// Get scanned folders to let user change it
		if(MusicLibraryScanner.getInstance().getTargetFoldersList().size() == 0
				&& (mSelectFolderDialog == null || !mSelectFolderDialog.isShowing()))
			showDialogSelectFolderToScan();
	}
	
	// Bind callback
	public void serviceBinded(PlaybackService playbackService)
	{
		// This is kept static so getPlaybackService can reach it without an activity instance; it
		// stays null until the first bind callback.
		mPlaybackService = playbackService;
		
		// Create menu handler
		menuHandler = new MenuHandlers(this, playbackService);

		// Set up menu button, as the other screens do once the service is bound
		setUpMenuButton();
	}
	
		
	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		if (mSelectFolderDialog != null)
			mSelectFolderDialog.dismiss();
		super.onDestroy();
	}
	

	/**
	 * At the top level (back stack depth zero), back closes the screen; deeper down, it returns
	 * one fragment level.
	 */
	@Override
	public void onBackPressed() 
	{
		// If no navigation item in back stack - exit activity
		if(getFragmentManager().getBackStackEntryCount() == 0)
			this.finish();			
		else 
			getFragmentManager().popBackStack();
	}

	////////////
	// Menu handling
	
	// Default menu
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main_menu_general, menu);
		
		// Hide 'About' item because we don't have any here program info :)
		menu.findItem(R.id.about).setVisible(false);
		
		return true;
	}
	
	// Handle menu button actions
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
				case R.id.prefs: // -------------------------------------------------- Preferences
					// The intent is attached rather than started, so it launches only if the super
					// call below leaves the item unhandled and the menu system then starts the
					// item's intent.
					item.setIntent(new Intent(this, PreferencesActivity.class));
					break;
					
				case R.id.exit:	// -------------------------------------------------- Exit application
					// Exit is only signalled by a broadcast with this action; this screen does not
					// call finish here.
					sendBroadcast(new Intent("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT"));
					break;
		} // End of menu buttons switch statement
		return super.onOptionsItemSelected(item);
		
	} // End of "onOptionsItemSelected" method
	
	private void createPopUpMenu(View button)
	{
		// Create menu listener
		PopupMenu.OnMenuItemClickListener mListener = new PopupMenu.OnMenuItemClickListener() 
		{
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) 
				{
				case R.id.prefs: // -------------------------------------------------- Preferences
					mContext.startActivity(new Intent(mContext, PreferencesActivity.class));
					break;
					
				case R.id.exit:	// -------------------------------------------------- Exit application
					sendBroadcast(new Intent("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT"));
					break;
				}
				// Returning true marks every popup item as handled, so no item intent would fire;
				// that is why Preferences is started directly here rather than attached with
				// setIntent.
				return true;				
			}
		};
		
		PopupMenu mMenu = new PopupMenu(mContext, button);
		// Set menu listener
		mMenu.setOnMenuItemClickListener(mListener);
		// Inflate menu from menu resource
		mMenu.inflate(R.menu.main_menu_general);
		// Hide 'About' menu item because we have no such screen here
		mMenu.getMenu().findItem(R.id.about).setVisible(false);
		// Show menu
		mMenu.show();
	}
	
	// Set up menu button
	private void setUpMenuButton()
	{
		// Get "Menu" button
		ImageButton mButton = (ImageButton)findViewById(R.id.button_menu);
		
		mButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
					createPopUpMenu(v);
			}
		});
	}
	
	/**
	 * This returns null until serviceBinded has run.
	 */
	public static PlaybackService getPlaybackService() 
	{
		return mPlaybackService;
	}
	
	////////////////////////
	// Set color scheme
	private void setBackgroundColor()
	{
		// Set color scheme
		// Background
		Tools.getInstance().setBackgroundColorByName(
				getWindow().getDecorView(), 
				R.id.musiclibrary_background, 
				"COLOR_MAIN");
		
		// Toolbar container
		Tools.getInstance().setBackgroundColorByName(
				getWindow().getDecorView(), 
				R.id.musiclibrary_toolbar_container, 
				"COLOR_SECOND");

		// Button that shows player window when pressed
		Tools.getInstance().setBackgroundColorByName(
				getWindow().getDecorView(), 
				R.id.button_showplayer_window, 
				"COLOR_SECOND");
	}
	
	// This dialog is shown when we have no target scan folders
	// defined. So user can choose it and start scanning
	private void showDialogSelectFolderToScan()
	{
		// Get width and height of opened window
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        
        // Create new dialog
        Dialog dialog = new Dialog(mContext);
        mSelectFolderDialog = dialog;
        // The title feature has to be requested before setContentView, or the window rejects the
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.musiclibrary_selectfolderdialog);
        
        // Adjust dialog position
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Dialog position on screen
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        
        // Setting width and height
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        
        // Load items to file list  
        try
        {        	
        	// Folder browsing always starts at "/mnt/".
        	fillFilesList(dialog, "/mnt/");
        }
        
        catch (NullPointerException e){ e.printStackTrace(); }
        
        // Set handlers
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog1) 
			{
				dialog.dismiss();	
			}
		});
        
        dialog.show();
		
	}
	
	// Load folder items of the given path to the list widget inside dialog
	private void fillFilesList(Dialog dialog,  final String currentPath)
	{
		// The same ListView is reused for each folder, and every call replaces its adapter.
		ListView filesListview = (ListView)dialog.findViewById(R.id.musiclibrary_selectfolderdialog_fileslist);
		
		try
		{
				// A fresh list is built for each folder, and the listeners below capture this
				// list, so their positions always match this adapter.
				final ArrayList<FileManagerItem> filesList = new ArrayList<FileManagerItem>();
		    	
		    	// Load file items from current folder path
		    	// into items list  	    
		    	File path = new File(currentPath);
		    	FileManagerItem mItem;

		    	// The "..." row comes first and moves up, unless this is the root
		    	if(path.getParentFile() != null)
		    		filesList.add(new FileManagerItem(R.drawable.ic_launcher, "...", "...", true));

		    	// listFiles returns null for an unreadable path or a non-folder; the loop then
		    	// throws, and the catch below leaves the list showing the previous folder's
		    	// adapter.
		    	for (File f : path.listFiles())
		    	{	 		    		
		    			// Create object for each file in folder
		    			mItem = new FileManagerItem(
		    					R.drawable.ic_launcher, 
		    					f.getName(), 
		    					f.getAbsolutePath(), 
		    					true);
		    			
		    			// A folder starts ticked only when the scanner already holds a target
		    			// object for its absolute path.
		    			boolean isDefaultChecked = false;
		    			
		    			// Set checked by default state if folder is already one of target scan folder
		    			if(MusicLibraryScanner.getInstance().getTargetFolderObject(f.getAbsolutePath()) != null)
		    				isDefaultChecked = true;

		    				mItem.setCheckedByDefault(isDefaultChecked);
		    				filesList.add(mItem);
		    	}
		    				    	
		    	// Create adapter
		    	final FilemanagerSelectFolderAdapter adapter = new FilemanagerSelectFolderAdapter(mContext, R.layout.item_filemanager_musiclibrary, filesList);
		    	
		    	// Add items check listener
		    	adapter.setItemCheckListener(new FilemanagerSelectFolderAdapter.FilemanagerAdapterItemChecked() {
					
					@Override
					public void itemChecked(int position, boolean checkstate) 
					{
						// Get checked item object
						FileManagerItem checkedItem = adapter.getItem(position);
							
						// Ticking adds the folder to the scan targets at once, and unticking
						// removes it by path; there is no separate confirm step.
						if(checkstate)
							MusicLibraryScanner.getInstance().createTargetFolderObject(
									checkedItem.itemFileName,
									checkedItem.sdPath);	
						else 
							MusicLibraryScanner.getInstance().removeTargetFolderObject(checkedItem.sdPath);	
					}
				});
		    	
		    	// Add items click listener
		    	adapter.setItemClickListener(new FilemanagerSelectFolderAdapter.FilemanagerAdapterItemClicked() {
					
					@Override
					public void itemClicked(int position, View clickedView) 
					{
						// Clicking the title navigates into the folder (or up for "...")
						if(clickedView.getId() == R.id.music_library_item_title)
						{
							FileManagerItem item = filesList.get(position);
							// An item whose path is "..." moves to the parent of the folder
							// currently shown instead of descending.
							if(item.sdPath.equals("..."))
								fillFilesList(dialog, new File(currentPath).getParentFile().getAbsolutePath());
							else fillFilesList(dialog, item.sdPath);
						}
					}
				});
		    	
		    	// Add adapter to list
		    	filesListview.setAdapter(adapter);
		    					
		}
		
	 catch (Exception e) 
		{
		// Failures are only printed, and the dialog stays open with whatever list it already had.
		e.printStackTrace();
		 }
	
	}
	

} // End of class

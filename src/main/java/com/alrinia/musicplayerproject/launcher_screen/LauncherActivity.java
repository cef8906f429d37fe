/*
 * Main player screen. onCreate inflates the layout, has a LauncherActivityView build its views and
 * stores the screen size in static fields, but the player itself is set up only in serviceBinded,
 * overridden from BaseActivity, which receives the playback service. That method finishes the
 * activity if external storage is not mounted. Otherwise it hands the service to the view
 * controller, applies the shake and orientation preferences, creates the menu handler, starts the
 * library scan and plays a file passed in the intent extras. onResume refreshes the views once the
 * service is known, registers the view controller's receiver and requests storage read permission,
 * and onDestroy unregisters the receiver.
 */
package com.alrinia.musicplayerproject.launcher_screen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.misc.MenuHandlers;
import com.alrinia.musicplayerproject.preferences_screen.PreferencesActivity;
import com.alrinia.musicplayerproject.services.PlaybackService;
import com.alrinia.musicplayerproject.services.PlaybackServiceEngine;

public class LauncherActivity extends BaseActivity {

	private LauncherActivityView viewController;
	
	/**
	 * Screen borderes coordinates
	 */
	public static int mScreenHeight;
	/**
	 * Static so other classes can read the size; it is refreshed on every onCreate, so after a
	 * recreate on rotation it holds the new orientation's values.
	 */
	public static int mScreenWidth;
	public Context mContext;

	private MenuHandlers mMenuHandler;

	/**
	 * Read from preferences in serviceBinded and false until then; in this class it only serves as
	 * the return of onPrepareOptionsMenu when storage is not mounted.
	 */
	private boolean mAllowChangingTracksOnShaking;
	
	public static final String BR_APPLICATION_EXIT = "com.alrinia.musicplayerproject.BR_APPLICATION_EXIT"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_main);

		viewController = new LauncherActivityView(this);
		viewController.setUpView();

		/**
		 * Screen borders coordinates
		 */
		getDisplayMetrics();
	
	}

	//
	// -----------------------------------------------------------------
	//
	private void getDisplayMetrics() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
	
		mScreenHeight = outMetrics.heightPixels;
		mScreenWidth = outMetrics.widthPixels;
	}

	//
	// -----------------------------------------------------------------
	//
	@Override
	public void serviceBinded(final PlaybackService playbackService) {

		// With storage unmounted, a toast is shown and the activity finishes without setting up
		// the player or the menu handler.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(LauncherActivity.this, "Проверьте карту памяти и попробуйте еще раз \n Check external storage and try again", Toast.LENGTH_SHORT).show();
			finish();
		} else {
		
			viewController.setPlaybackService(playbackService);
			viewController.setUpPlayerWindow();
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(LauncherActivity.this);
			mAllowChangingTracksOnShaking = settings.getBoolean("allow_changing_tracks_onshaking", false);
			boolean doNotAllowOrientationChange = settings.getBoolean("donot_allow_orientation_change", false);
			if (doNotAllowOrientationChange) {
				// Portrait is locked only when the preference is true; nothing here unlocks it if
				// the preference is later cleared.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} 
			
			mMenuHandler = new MenuHandlers(mContext, playbackService);

			playbackService.runMusicLibraryScanner();

			// a file opened from another app through FileOpenActivity
			Bundle extraData = getIntent().getBundleExtra("extraData");
			if (extraData != null) {
				final String filePath = extraData.getString("filePath");
				// Playback starts from the ready callback, after the file has been added to the
				// dynamic queue.
				playbackService.mServiceEngine.addToDynamicQueue(filePath, new PlaybackServiceEngine.CreateDynamicQueueCallback() {
					@Override
					public void ready() {
						playbackService.mServiceEngine.playerStartPlayback(filePath);
					}
				});
			}
		
		}



	}
	
	//
	// -----------------------------------------------------------------
	//
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the task to the background instead of finishing, and returning true keeps
			// the default back handling from closing the activity.
			moveTaskToBack(true);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	//
	// -----------------------------------------------------------------
	//
	
	@Override
	protected void onNewIntent(Intent intent) {
		/*
		 * keep the latest intent as the activity intent
		 */
		if (intent != null) {
			// Replacing the intent makes later getIntent calls, such as the extras lookup in
			// serviceBinded, see this intent's data rather than the data of the intent that first
			// started the activity.
			setIntent(intent);
		}
		super.onNewIntent(intent);
	}

	//
	// -----------------------------------------------------------------
	//
	@Override
	protected void onResume() {
		super.onResume();

		System.gc();

		/*
		 * if there is all ready playbackservice initialized 
		 * update all views
		 */
		if (viewController.getPlaybackService() != null) {
			// The view controller has no playback service until serviceBinded has run, so a resume
			// before that skips the update.
			viewController.updatePlayerWindow();
		}
		
		viewController.registerBroadcastReciever();

		// 100500 IS THE REQ CODE ACTUALLY
		if (getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) != PackageManager.PERMISSION_GRANTED
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// requestPermissions exists only from API 23, hence the version guard.
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 100500);
		}
		
		//update the view colors
		viewController.updateColors();
		
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	protected void onDestroy() {
		// The receiver registered in onResume is unregistered before the superclass teardown runs.
		viewController.unregisterReciever(); // unregister bing_broadcast_reciever;
		super.onDestroy();
	}
	
	
	//
	// -----------------------------------------------------------------
	//
	
	/*
	 * Creates the options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu_general, menu);
		return true;
	}

	//
	// -----------------------------------------------------------------
	//
	
	/*
	 * The method which updates the option menu according to the external
	 * storage state
	 */

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// onCreateOptionsMenu already inflated this menu, so it is cleared before re-inflating
			// to avoid doubled items.
			menu.clear();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_menu_general, menu);
			return true;
		} else {
			
			// Returning false from onPrepareOptionsMenu keeps the menu from showing, so with
			// storage unmounted the menu appears only when the shake preference is true.
			return mAllowChangingTracksOnShaking;


		}

	}

	//
	// -----------------------------------------------------------------
	//
	
	/**
	 * To handle the selection of the menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		switch (item.getItemId()) {
		case R.id.about:
			viewController.showAboutDialog();
			break;
		case R.id.prefs:
			// The menu framework starts an item's intent when the selection is left unhandled, so
			// opening the preferences screen relies on the super call below returning false.
			item.setIntent(new Intent(this, PreferencesActivity.class));
			break;
	
		case R.id.exit:
			// mMenuHandler is created in serviceBinded, so it exists only after the service has
			// been bound.
			mMenuHandler.applicationExit();
			break;

		}
		return super.onOptionsItemSelected(item);
	}




	//
	// -----------------------------------------------------------------
	//
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

	}


	
}

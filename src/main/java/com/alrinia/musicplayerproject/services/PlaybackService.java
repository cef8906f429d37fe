/*
 * Bound Android service that owns the playback engine and hands it to clients through a binder
 * whose getService returns the service itself. onCreate sets a BASS config option, loads the
 * default shared preferences and builds the engine, then registers a screen on/off receiver if a
 * preference allows it. onDestroy undoes this: it unregisters the receiver, releases the engine's
 * wake lock, destroys the notifications helper and frees BASS. The last played path and position
 * are saved to and restored from shared preferences, and scanner, play-state and queue calls are
 * passed on to other objects.
 */
package com.alrinia.musicplayerproject.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.alrinia.musicplayerproject.misc.DeviceShaking;
import com.alrinia.musicplayerproject.misc.NotificationsHelper;
import com.alrinia.musicplayerproject.misc.ScreenStatesReceiver;
import com.alrinia.musicplayerproject.musiclibrary_screen.MusicLibraryScanner;
import com.un4seen.bass.BASS;

import java.io.File;
import java.util.ArrayList;

public class PlaybackService extends Service
{
	private SharedPreferences mSharedPreferencesObject;

	public PlaybackServiceEngine mServiceEngine;
	private Context mServiceContext;
	/**
	 * Created once per service instance, so every client that binds gets the same binder.
	 */
	private PlaybackServiceBinder mPlaybackServiceBinder= new PlaybackServiceBinder();
	public class PlaybackServiceBinder extends Binder
	{
		public PlaybackService getService(){
			return PlaybackService.this;
		}
	}

	public DeviceShaking mDeviceShakingObject;
	private ScreenStatesReceiver mScreenStatesReceiver;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Set before the engine is constructed, so the option is already in place when the engine
		// is created.
		BASS.BASS_SetConfig(9, 1);
		mServiceContext = this;
		mSharedPreferencesObject = PreferenceManager.getDefaultSharedPreferences(mServiceContext);
		mServiceEngine = new PlaybackServiceEngine(mServiceContext);
		runScreenStatesReciever();
	}



	public void runScreenStatesReciever(){
		try{
			// Any receiver registered by an earlier call is dropped first, so rerunning this after
			// the lockscreen preference changes leaves at most the new one.
			stopScreenStatesReciever();
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( mServiceContext);
			boolean use_player_lockscreen = sharedPreferences.getBoolean("use_player_lockscreen",false);
			// With the preference off (false when never set), no receiver is registered and the
			// earlier one has just been removed.
			if(!use_player_lockscreen)
				return;

			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.SCREEN_ON");
			filter.addAction("android.intent.action.SCREEN_OFF"); 
			mScreenStatesReceiver = new ScreenStatesReceiver();
			// SCREEN_ON and SCREEN_OFF are only delivered to receivers registered at runtime like
			// this, not to ones declared in the manifest.
			registerReceiver(mScreenStatesReceiver, filter);  
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	public void stopScreenStatesReciever(){
		try{
			if(mScreenStatesReceiver==null)				
				return;
			unregisterReceiver(mScreenStatesReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}





	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopScreenStatesReciever();
		  
		// Cleared after release so later code sees that no wake lock is held.
		if(mServiceEngine.mWakeLock!=null){
			mServiceEngine.mWakeLock.release();
			mServiceEngine.mWakeLock=null;
		}
		NotificationsHelper notificationsHelper = NotificationsHelper.getInstance(this);
		notificationsHelper.destroyInstance();
		BASS.BASS_Free();
	}

  
	@Override
	public IBinder onBind(Intent intent)
	{
		return mPlaybackServiceBinder;
	}

	@Override
	public void onRebind(Intent intent)
	{
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}





	public void savePlaybackDataEqualiser()
	{
		SharedPreferences.Editor editor = mSharedPreferencesObject.edit();
		// An empty path means nothing to save, and the values saved earlier are kept. apply writes
		// in the background, and the position is narrowed to int.
		if(!mServiceEngine.getCurrentPlayedFilePath().equals("")){
			editor.putString("LASTPLAYEDFILE", mServiceEngine.getCurrentPlayedFilePath());
			editor.putInt("LASTPLAYEDFILE_CURRENTPOSITION", (int) mServiceEngine.mCurrentPosition);
			editor.apply();
		}

	}

	public void restorePlaybackDataSystemOperation()
	{
		// The saved path and position (0 when absent) are put into the engine even when the file
		// is gone. Playback resumes only if the file still exists.
		if(!mSharedPreferencesObject.getString("LASTPLAYEDFILE", "").equals("")){
			mServiceEngine.setCurrentPlayedFilePath(mSharedPreferencesObject.getString("LASTPLAYEDFILE", ""));
			mServiceEngine.mCurrentPosition = mSharedPreferencesObject.getInt("LASTPLAYEDFILE_CURRENTPOSITION", 0);
			if(new File(mServiceEngine.getCurrentPlayedFilePath()).exists()){
				mServiceEngine.playerResumePlayback(mServiceEngine.getCurrentPlayedFilePath(), mServiceEngine.mCurrentPosition);
			}
		} 
	}


	/**
	 * Set only by runMusicLibraryScanner, so stopping before any run does nothing.
	 */
	private MusicLibraryScanner mScanner;
	public void runMusicLibraryScanner(){
		mScanner = MusicLibraryScanner.getInstance();
		mScanner.startScanProcess();
	}
	public void stopMusicLibraryScanner(){
		if(mScanner!=null){
			mScanner.stopScanProcess();
		}
	}
	public boolean isPLayerPlaying(){
		return mServiceEngine.isPLayerPlaying();
	}
	public ArrayList<DynamicQueuHolder> getSongsQueList(){
		// Returns the engine's own list, not a copy, so changes made by the caller change the
		// engine's queue.
		return mServiceEngine.mDynamicQueu;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system will not recreate this service on its own after killing it.
		return START_NOT_STICKY;
	}

}

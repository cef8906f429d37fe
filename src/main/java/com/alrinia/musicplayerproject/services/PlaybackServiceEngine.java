/*
 * Plays audio for an Android Service through BASS and its FLAC, MPC and FX add-ons, and keeps the
 * play queue in three views. Construction sets up BASS, takes a partial wake lock, and restores
 * the saved queue and the last file. playerStartPlayback and playerResumePlayback open a stream in
 * mCurrentChannel and hand effect setup to a single-thread executor. That runnable builds the
 * effect chain, applies the saved preset, and then either starts the channel or leaves it ready.
 * An end-of-stream sync posts a delayed runnable on the UI handler, which replays, shuffles or
 * steps to the next queue entry.
 */
package com.alrinia.musicplayerproject.services;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.alrinia.musicplayerproject.misc.NotificationsHelper;
import com.alrinia.musicplayerproject.musiclibrary_screen.MusicLibraryInputOutput;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSFLAC;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.BASS_MPC;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

///
/// Playback engine built on the BASS library
///
public class PlaybackServiceEngine {

	/**
	 * Passed to BASS_CONFIG_BUFFER during init, so it sets the playback buffer length, in
	 * milliseconds, for every stream created afterwards.
	 */
	public final int BASS_BUFFER_SIZE = 15000 ;

	/**
	 * Checked first when a track ends: when true the same file is replayed and mPlaybackIsShuffled
	 * is ignored.
	 */
	public boolean mPlaybackIsCycled = false;
	/**
	 * Used only when not cycled: a track end then picks a random queue entry instead of the next
	 * one.
	 */
	public boolean mPlaybackIsShuffled = false;

	/**
	 * BASS handle of the single active stream. playerStartPlayback sets it to 0 before opening a
	 * new stream, and it stays 0 when opening fails.
	 */
	public int mCurrentChannel = 0;
	/**
	 * Effect handles on mCurrentChannel: slots 0-9 are the parametric EQ bands from 32 Hz to 16000
	 * Hz, 10 is reverb, 11 is volume and 12 is the compressor. Slots 0-9 are refilled only while
	 * mUseEqualiser is true.
	 */
	public int[] mEqualiserFrequences = new int[13];

	/**
	 * Set true by the start runnable and false by pause, stop, focus loss and the resume setup.
	 * The seek and play/pause methods branch on it.
	 */
	public boolean mPlayerStatusIsPlaying = false;
	private String mCurrentPlayedFilePath = "";
	/**
	 * Seconds used to resume and to save on exit, where it is truncated to int. Pausing an HTTP
	 * stream stores BASS_StreamGetFilePosition here instead.
	 */
	public double mCurrentPosition = 0;
	/**
	 * Whole seconds truncated from BASS's double, e.g. 215.8 becomes 215.
	 */
	public int mTrackLength = 0;
	
	/**
	 * Play order. The next, previous and track-end logic index into this list after finding the
	 * current entry through mDynamicQueuMap.
	 */
	public ArrayList<DynamicQueuHolder> mDynamicQueu = new ArrayList<DynamicQueuHolder>();
	/**
	 * Queue entries keyed by file path. Lookups use mCurrentPlayedFilePath, so the key must match
	 * that string exactly.
	 */
	public HashMap<String, DynamicQueuHolder> mDynamicQueuMap = new HashMap<String, DynamicQueuHolder>();
	/**
	 * Queue entries grouped by name. addToDynamicQueue uses the parent directory as the group
	 * name.
	 */
	public HashMap<String, ArrayList<DynamicQueuHolder>> mDynamicQueuMapInGroups = new HashMap<String, ArrayList<DynamicQueuHolder>>();
	
	/**
	 * Host Service. The constructor casts the given Context, so passing anything else throws
	 * ClassCastException. stopSelf is called on it when storage is not mounted.
	 */
	public Service mContext;
	
	public SharedPreferences mSharedPreferencesObject;
	/**
	 * Read once in init from "equaliser_trigger_on_off", default true. It decides whether the ten
	 * EQ band effects are created.
	 */
	public boolean mUseEqualiser = true;
	public AudioManager mAudioManager;
	public AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;

	public PowerManager mPowerManager;
	/**
	 * Partial wake lock acquired in init, so the CPU keeps decoding while the screen is off.
	 */
	public PowerManager.WakeLock mWakeLock;
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds the engine. Toasts, notification updates and the delayed track-end advance run there.
	 */
	public Handler mUiHandler = new Handler();

	/**
	 * Refers to the engine from inside anonymous runnables, where this would mean the runnable.
	 */
	PlaybackServiceEngine mInstance;
	/**
	 * One worker thread runs effect setup and track-end handling in submission order, so a track's
	 * setup finishes before the next queued task starts.
	 */
	private ExecutorService mSingleThreadExecutor;
	
	public PlaybackServiceEngine(Context context)
	{
		mContext = (Service)context;
		mInstance = this;
		initMusicEngine();
	}
	
	public boolean isPLayerPlaying()
	{
		return mPlayerStatusIsPlaying;
	}
	
	private void initMusicEngine()
	{
		// The executor, preferences, audio manager and focus listener are created first because
		// restorePlaybackDataInitialisingPlayer, called last, needs all of them.
		mSingleThreadExecutor = Executors.newSingleThreadExecutor();
		mSharedPreferencesObject = PreferenceManager.getDefaultSharedPreferences(mContext);
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		createAudioFocusChangeListener();

		try
		{
			// Opens the default output device (-1) at 44100 Hz. A failure is only logged, and init
			// carries on.
			if (!BASS.BASS_Init(-1, 44100, 0))
				writelog("LOG_TAG", "Can't initialize device");

			// Calls into BASS_FX once, so the add-on is loaded here before its effect types are
			// used.
			BASS_FX.BASS_FX_GetVersion();

			BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER, BASS_BUFFER_SIZE);
		}
		catch (Exception e) { e.printStackTrace(); }

		mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);

		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "--");
		mWakeLock.acquire();
		
		// Taken once at construction. The effect runnables read the cached flag, not the
		// preference.
		if(mSharedPreferencesObject.getBoolean("equaliser_trigger_on_off", true))
		{
			mUseEqualiser = true;
		}else {
			
			mUseEqualiser = false;
			
		}
		
		restorePlaybackDataInitialisingPlayer();
	}
	
	/**
	 * Stops the channel without freeing it and resets mCurrentPosition to 0, so a later local
	 * resume seeks back to the start. Audio focus is released.
	 */
	public void playerStopPlayback()
	{
		BASS.BASS_ChannelStop(mCurrentChannel);
		mCurrentPosition = 0;
		mPlayerStatusIsPlaying = false;
		
		if (mOnAudioFocusChangeListener != null)
		{
		mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
		}
	}

	/**
	 * Seeks by byte offset. While playing, it pauses, seeks, drops the volume to 0, slides it back
	 * to 1 over 2000 ms and resumes, so the jump fades in. While paused, it only seeks and records
	 * the time for the next resume. The URL and local branches take the same steps.
	 */
	public void jumpToPosition(long bytes)
	{
		if(!mCurrentPlayedFilePath.contains("http://") && !mCurrentPlayedFilePath.contains("https://"))
		{
			if (mPlayerStatusIsPlaying) {
				BASS.BASS_ChannelPause(mCurrentChannel);

				BASS.BASS_ChannelSetPosition(mCurrentChannel, bytes, BASS.BASS_POS_BYTE);

				BASS.BASS_ChannelSetAttribute(mCurrentChannel,
						BASS.BASS_ATTRIB_VOL, 0.00f);
				BASS.BASS_ChannelSlideAttribute(mCurrentChannel,
						BASS.BASS_ATTRIB_VOL, 1.0f, 2000);
				BASS.BASS_ChannelPlay(mCurrentChannel, false);
			} else {
				BASS.BASS_ChannelPause(mCurrentChannel);
				BASS.BASS_ChannelPause(mCurrentChannel);
				BASS.BASS_ChannelSetPosition(mCurrentChannel, bytes, BASS.BASS_POS_BYTE);
			}
			// While playing, mCurrentPosition is left unchanged, because the next pause reads the
			// live position from the channel.
			if (mCurrentPlayedFilePath != null && !mPlayerStatusIsPlaying) 
			{
				// mCurrentPosition is kept in seconds, as resuming reads it
				mCurrentPosition = BASS.BASS_ChannelBytes2Seconds(mCurrentChannel, bytes);
			}
		}else {

			if (mPlayerStatusIsPlaying) {
				BASS.BASS_ChannelPause(mCurrentChannel);
				BASS.BASS_ChannelPause(mCurrentChannel);
				BASS.BASS_ChannelSetPosition(mCurrentChannel, bytes, BASS.BASS_POS_BYTE);
				BASS.BASS_ChannelSetAttribute(mCurrentChannel,
						BASS.BASS_ATTRIB_VOL, 0.00f);
				BASS.BASS_ChannelSlideAttribute(mCurrentChannel,
						BASS.BASS_ATTRIB_VOL, 1.0f, 2000);
				BASS.BASS_ChannelPlay(mCurrentChannel, false);
			} else {
				BASS.BASS_ChannelPause(mCurrentChannel);
				BASS.BASS_ChannelPause(mCurrentChannel);
				BASS.BASS_ChannelSetPosition(mCurrentChannel, bytes, BASS.BASS_POS_BYTE);
			}
			if (mCurrentPlayedFilePath != null && !mPlayerStatusIsPlaying) {
				mCurrentPosition = BASS.BASS_ChannelBytes2Seconds(mCurrentChannel, bytes);
			}
		
		
		}
	}
	
	
	/**
	 * Same as the byte overload, but converts seconds to bytes with BASS_ChannelSeconds2Bytes for
	 * this stream's format. While paused, the seconds are stored directly, e.g. 90 becomes
	 * mCurrentPosition 90.
	 */
	public void jumpToPosition(int seconds)
	{
		if(!mCurrentPlayedFilePath.contains("http://") && !mCurrentPlayedFilePath.contains("https://"))
		{
			if (mPlayerStatusIsPlaying) {
			BASS.BASS_ChannelPause(mCurrentChannel);

			long positionBytes = BASS.BASS_ChannelSeconds2Bytes(mCurrentChannel, seconds);
			
			BASS.BASS_ChannelSetPosition(mCurrentChannel, positionBytes, BASS.BASS_POS_BYTE);
			
			BASS.BASS_ChannelSetAttribute(mCurrentChannel,
					BASS.BASS_ATTRIB_VOL, 0.00f);
			BASS.BASS_ChannelSlideAttribute(mCurrentChannel,
					BASS.BASS_ATTRIB_VOL, 1.0f, 2000);
			BASS.BASS_ChannelPlay(mCurrentChannel, false);
			} else {
				BASS.BASS_ChannelPause(mCurrentChannel);
				BASS.BASS_ChannelPause(mCurrentChannel);
				long positionBytes = BASS.BASS_ChannelSeconds2Bytes(mCurrentChannel, seconds);
				BASS.BASS_ChannelSetPosition(mCurrentChannel, positionBytes, BASS.BASS_POS_BYTE);
			}
			if (mCurrentPlayedFilePath != null && !mPlayerStatusIsPlaying) 
			{
				mCurrentPosition = seconds;
			}
		}else {

			if (mPlayerStatusIsPlaying) {
				BASS.BASS_ChannelPause(mCurrentChannel);
				BASS.BASS_ChannelPause(mCurrentChannel);
				BASS.BASS_ChannelSetPosition(mCurrentChannel, BASS.BASS_ChannelSeconds2Bytes(
								mCurrentChannel, seconds), BASS.BASS_POS_BYTE);
				BASS.BASS_ChannelSetAttribute(mCurrentChannel,
						BASS.BASS_ATTRIB_VOL, 0.00f);
				BASS.BASS_ChannelSlideAttribute(mCurrentChannel,
						BASS.BASS_ATTRIB_VOL, 1.0f, 2000);
				BASS.BASS_ChannelPlay(mCurrentChannel, false);
			} else {
				BASS.BASS_ChannelPause(mCurrentChannel);
				BASS.BASS_ChannelPause(mCurrentChannel);
				BASS.BASS_ChannelSetPosition(mCurrentChannel, BASS.BASS_ChannelSeconds2Bytes(
								mCurrentChannel, seconds), BASS.BASS_POS_BYTE);
			}
			if (mCurrentPlayedFilePath != null && !mPlayerStatusIsPlaying) {
				mCurrentPosition = seconds;
			}
		
		
		}
	}
	
	/**
	 * Resumes from mCurrentPosition with a 2000 ms fade-in. The byte offset is computed before
	 * playing, and the seek is applied just after play starts. It does nothing when no file is
	 * set.
	 */
	public void equaliserResumePlayback() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
	{
		if (!mCurrentPlayedFilePath.equals("")) 
		{
			long positionBytes = BASS.BASS_ChannelSeconds2Bytes(mCurrentChannel,
					mCurrentPosition);
			BASS.BASS_ChannelSetAttribute(mCurrentChannel,
					BASS.BASS_ATTRIB_VOL, 0.00f);
			BASS.BASS_ChannelSlideAttribute(mCurrentChannel,
					BASS.BASS_ATTRIB_VOL, 1.0f, 2000);
			BASS.BASS_ChannelPlay(mCurrentChannel, false);
			BASS.BASS_ChannelSetPosition(mCurrentChannel, positionBytes, BASS.BASS_POS_BYTE);

			mPlayerStatusIsPlaying = true;
		}
	}

	/**
	 * Saves the live position in seconds and pauses. Unlike playPausePlayback, it leaves
	 * mPlayerStatusIsPlaying and the notification untouched, so equaliserResumePlayback is its
	 * counterpart.
	 */
	public void equaliserPause()
	{
		long positionBytes = BASS.BASS_ChannelGetPosition(mCurrentChannel,
				BASS.BASS_POS_BYTE);
		mCurrentPosition = BASS.BASS_ChannelBytes2Seconds(mCurrentChannel,
				positionBytes);
		BASS.BASS_ChannelPause(mCurrentChannel);
	}
	
	/**
	 * Toggles on mPlayerStatusIsPlaying and refreshes the tray notification after each change. It
	 * does nothing when paused with no file set.
	 */
	public void playPausePlayback() 
	{
	
		//Playing HTTP stream
		if(mCurrentPlayedFilePath.contains("http://") || mCurrentPlayedFilePath.contains("https://"))
			{
			
				if(mPlayerStatusIsPlaying)
					{
					
						// For a URL stream, stores the value of BASS_StreamGetFilePosition with
						// BASS_FILEPOS_CURRENT, a file position rather than seconds.
						mCurrentPosition = BASS.BASS_StreamGetFilePosition(mCurrentChannel, BASS.BASS_FILEPOS_CURRENT);
						mPlayerStatusIsPlaying = false;
						BASS.BASS_ChannelPause(mCurrentChannel);
						NotificationsHelper.getInstance(mContext).setTrayNotication(this);
					
					
					}else if (!mCurrentPlayedFilePath.equals("")) 
					{
						
						// The converted offset is not used, so an HTTP resume carries on from
						// wherever the channel was paused, without seeking.
						BASS.BASS_ChannelSeconds2Bytes(mCurrentChannel,
								mCurrentPosition);
						BASS.BASS_ChannelSetAttribute(mCurrentChannel,
								BASS.BASS_ATTRIB_VOL, 0.00f);
						BASS.BASS_ChannelSlideAttribute(mCurrentChannel,
								BASS.BASS_ATTRIB_VOL, 1.0f, 2000);
						BASS.BASS_ChannelPlay(mCurrentChannel, false);
						mPlayerStatusIsPlaying = true;
						NotificationsHelper.getInstance(mContext).setTrayNotication(this);
					
					
				}
			
			}else {
				
				
				//List and Playing local stream 
				
				if (mPlayerStatusIsPlaying) 
				{
						// A local pause turns the live byte position into seconds, so resume and
						// savePlaybackData both work in seconds.
						long positionBytes = BASS.BASS_ChannelGetPosition(mCurrentChannel,
								BASS.BASS_POS_BYTE);
						mCurrentPosition = BASS.BASS_ChannelBytes2Seconds(
								mCurrentChannel, positionBytes);
						mPlayerStatusIsPlaying = false;
						BASS.BASS_ChannelPause(mCurrentChannel);
						NotificationsHelper.getInstance(mContext).setTrayNotication(this);
				
				}else if (!mCurrentPlayedFilePath.equals("")) 
				{
						// A local resume converts the saved seconds back to bytes for this stream,
						// plays with a 2000 ms fade-in, then seeks there.
						long positionBytes = BASS.BASS_ChannelSeconds2Bytes(mCurrentChannel,
								mCurrentPosition);
						BASS.BASS_ChannelSetAttribute(mCurrentChannel,
								BASS.BASS_ATTRIB_VOL, 0.00f);
						BASS.BASS_ChannelSlideAttribute(mCurrentChannel,
								BASS.BASS_ATTRIB_VOL, 1.0f, 2000);
						BASS.BASS_ChannelPlay(mCurrentChannel, false);
						BASS.BASS_ChannelSetPosition(mCurrentChannel, positionBytes, BASS.BASS_POS_BYTE);
						BASS.BASS_ChannelGetPosition(mCurrentChannel,
								BASS.BASS_POS_BYTE);
						mPlayerStatusIsPlaying = true;
						NotificationsHelper.getInstance(mContext).setTrayNotication(this);
				}
			
		}

	}
	
	/**
	 * The callback is one-shot: setupPlaybackEffectsRunnable fires it on the executor thread after
	 * the next start, then clears it. The resume runnable never fires it.
	 */
	public void setPlaybackCallback(PlayerStartPlaybackCallback callback)
	{
		mPlaybackCallback = callback;
	}
	
	public interface PlayerStartPlaybackCallback
	{
		public void playbackStarted();
	}
	
	private PlayerStartPlaybackCallback mPlaybackCallback = null;

	
	///
	/// checks the type of the input file and starts playback with the matching BASS stream
	///
	public void playerStartPlayback(String targetFilePath) 
	{
		writelog("LOG_TAG", "targetFilePath = " + targetFilePath);
		
		// The old stream is stopped and freed first, so even a failed open leaves no earlier track
		// sounding.
		BASS.BASS_ChannelStop(mCurrentChannel);
		BASS.BASS_StreamFree(mCurrentChannel);
		// no stream, and nothing playing, until one is created and started below
		mCurrentChannel = 0;
		mPlayerStatusIsPlaying = false;
		
		// Cancels any pending track-end advance from the previous track, so it cannot skip the new
		// one a few seconds later.
		if(synchronizatorOnFileEnd != null)
		mUiHandler.removeCallbacks(synchronizatorOnFileEnd);
		
		// Focus is given up here. The start runnable requests it again once the new track plays.
		if (mOnAudioFocusChangeListener != null)
			{
			mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
			}
		//Check if the input file is belong to real file system or to web
		setCurrentPlayedFilePath(targetFilePath);
		
		if (targetFilePath.contains("http://") || targetFilePath.contains("https://")) 
		{
			Runnable task = new Runnable() 
			{
				@Override
				public void run() 
				{
					Toast.makeText(mContext, "Can't play the file",	Toast.LENGTH_SHORT).show();
				}
			};

			// BASS_STREAM_AUTOFREE frees the stream when it stops or ends. On failure (0), the
			// toast is posted to the UI handler and mCurrentChannel stays 0.
			mCurrentChannel = BASS.BASS_StreamCreateURL(targetFilePath, 0, BASS.BASS_STREAM_AUTOFREE, null, null);
			if (mCurrentChannel == 0)
			{
				mUiHandler.post(task);
				return;
			}

			// For a URL, the length comes from the stream's end file position, which is converted
			// with BASS_ChannelBytes2Seconds.
			long length = BASS.BASS_StreamGetFilePosition(mCurrentChannel, BASS.BASS_FILEPOS_END);
			double time = BASS.BASS_ChannelBytes2Seconds(mCurrentChannel, length);
			mTrackLength =  (int)time;
			
			// Effect setup and the actual start run on the executor, so this method returns before
			// playback begins.
			mSingleThreadExecutor.submit(setupPlaybackEffectsRunnable);
		}
		
		if (!targetFilePath.contains("http://") && !targetFilePath.contains("https://")) 
		{

			// The extension is lower-cased, e.g. "/music/Song.MP3" gives "mp3".
			String fileExtWAV = getFileExtention(targetFilePath).toLowerCase();
			
			// WAV, MP3 and OGG use the core BASS decoder. BASS_STREAM_PRESCAN scans the whole file
			// so that length and seeks are exact.
			if (checkFileExtensionMP3WAVOGG(fileExtWAV) == true) 
			{
				// mp3,wav,ogg
				mCurrentChannel = BASS.BASS_StreamCreateFile(targetFilePath, 0, 0,  BASS.BASS_SAMPLE_FX | BASS.BASS_STREAM_PRESCAN);
				if (mCurrentChannel == 0)
					return;
			}
			
			// mCurrentPlayedFilePath already equals targetFilePath here, because it was set above.
			if (getFileExtention(mCurrentPlayedFilePath).toLowerCase().equals("flac")) 
			{							
					mCurrentChannel = BASSFLAC.BASS_FLAC_StreamCreateFile(targetFilePath, 0, 0, BASS.BASS_SAMPLE_FX);// flac stream
					if (mCurrentChannel == 0)
						return;
			}
				
			if (getFileExtention(mCurrentPlayedFilePath).toLowerCase().equals("mpc")) 
			{					
						
					mCurrentChannel = BASS_MPC.BASS_MPC_StreamCreateFile(targetFilePath, 0, 0, BASS.BASS_SAMPLE_FX);// mpc stream
					if (mCurrentChannel == 0)
						return;
					
			}
			
			// no stream for any other extension
			if (mCurrentChannel == 0)
				return;
			
			// Length in bytes converted to seconds and truncated, e.g. 215.8 gives 215.
			long length = BASS.BASS_ChannelGetLength(mCurrentChannel,BASS.BASS_POS_BYTE);
			double time = BASS.BASS_ChannelBytes2Seconds(mCurrentChannel, length);
			mTrackLength =  (int)time;
			
			mSingleThreadExecutor.submit(setupPlaybackEffectsRunnable);
			
		}
		
	}
	
	/**
	 * Runs on the executor for each started track. It attaches up to 13 effects and sets their
	 * starting values, then applies the saved preset. Finally it fades in, registers the end sync,
	 * plays, requests focus, updates the notification and fires the one-shot callback.
	 */
	private Runnable setupPlaybackEffectsRunnable = new Runnable() 
			{
				@Override
				public void run() 
				{//effects 
					if (mUseEqualiser)
					{
						// Each BASS_ChannelSetFX call adds an effect with priority 0 and returns
						// its handle. The handle is stored so that setEqualiserToSavedPreset can
						// change it later.
						mEqualiserFrequences[0] = BASS.BASS_ChannelSetFX(mCurrentChannel, BASS.BASS_FX_DX8_PARAMEQ, 0);
						mEqualiserFrequences[1] = BASS.BASS_ChannelSetFX(mCurrentChannel, BASS.BASS_FX_DX8_PARAMEQ, 0);
						mEqualiserFrequences[2] = BASS.BASS_ChannelSetFX(mCurrentChannel, BASS.BASS_FX_DX8_PARAMEQ, 0);
						mEqualiserFrequences[3] = BASS.BASS_ChannelSetFX(mCurrentChannel, BASS.BASS_FX_DX8_PARAMEQ, 0);
						mEqualiserFrequences[4] = BASS.BASS_ChannelSetFX(mCurrentChannel, BASS.BASS_FX_DX8_PARAMEQ, 0);
						mEqualiserFrequences[5] = BASS.BASS_ChannelSetFX(mCurrentChannel, BASS.BASS_FX_DX8_PARAMEQ, 0);
						mEqualiserFrequences[6] = BASS.BASS_ChannelSetFX(mCurrentChannel, BASS.BASS_FX_DX8_PARAMEQ, 0);
						mEqualiserFrequences[7] = BASS.BASS_ChannelSetFX(mCurrentChannel, BASS.BASS_FX_DX8_PARAMEQ, 0);
						mEqualiserFrequences[8] = BASS.BASS_ChannelSetFX(mCurrentChannel, BASS.BASS_FX_DX8_PARAMEQ, 0);
						mEqualiserFrequences[9] = BASS.BASS_ChannelSetFX(mCurrentChannel, BASS.BASS_FX_DX8_PARAMEQ, 0);
					}
					
					// Reverb, volume and compressor are attached whether or not the equaliser is
					// enabled.
					mEqualiserFrequences[10] = BASS.BASS_ChannelSetFX(mCurrentChannel, BASS.BASS_FX_DX8_REVERB, 0);
					mEqualiserFrequences[11] = BASS.BASS_ChannelSetFX(mCurrentChannel, BASS_FX.BASS_FX_BFX_VOLUME, 0);
					mEqualiserFrequences[12] = BASS.BASS_ChannelSetFX(mCurrentChannel, BASS_FX.BASS_FX_BFX_COMPRESSOR2, 0);

					// All ten bands start flat (gain 0) with bandwidth 18. The centres are 32, 64,
					// 128, 256, 512, 1000, 2000, 4000, 8000 and 16000 Hz. The saved preset later
					// overrides the gains.
					BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
					p.fGain = 0f;
					p.fBandwidth = 18;

					p.fCenter = 32;
					BASS.BASS_FXSetParameters(mEqualiserFrequences[0], p);
					p.fCenter = 64;
					BASS.BASS_FXSetParameters(mEqualiserFrequences[1], p);
					p.fCenter = 128;
					BASS.BASS_FXSetParameters(mEqualiserFrequences[2], p);
					p.fCenter = 256;
					BASS.BASS_FXSetParameters(mEqualiserFrequences[3], p);
					p.fCenter = 512;
					BASS.BASS_FXSetParameters(mEqualiserFrequences[4], p);
					p.fCenter = 1000;
					BASS.BASS_FXSetParameters(mEqualiserFrequences[5], p);
					p.fCenter = 2000;
					BASS.BASS_FXSetParameters(mEqualiserFrequences[6], p);
					p.fCenter = 4000;
					BASS.BASS_FXSetParameters(mEqualiserFrequences[7], p);
					p.fCenter = 8000;
					BASS.BASS_FXSetParameters(mEqualiserFrequences[8], p);
					p.fCenter = 16000;
					BASS.BASS_FXSetParameters(mEqualiserFrequences[9], p);

					// Reverberation
					BASS.BASS_DX8_REVERB reverb = new BASS.BASS_DX8_REVERB();
					// Reads the reverb's current parameters and changes only the mix, to -96 dB,
					// so the reverb is silent until a preset raises it.
					BASS.BASS_FXGetParameters(mEqualiserFrequences[10], reverb);
					reverb.fReverbMix = -96.0f;
					BASS.BASS_FXSetParameters(mEqualiserFrequences[10], reverb);
					// Volume
					BASS_FX.BASS_FX_GetVersion();

					BASS_FX.BASS_BFX_VOLUME vol = new BASS_FX.BASS_BFX_VOLUME();
					// A volume factor of 1 leaves the level unchanged.
					vol.fVolume = 1;
					BASS.BASS_FXSetParameters(mEqualiserFrequences[11], vol);

					// Set Compressor
					BASS_FX.BASS_BFX_COMPRESSOR2 compressor = new BASS_FX.BASS_BFX_COMPRESSOR2();
					// Starting compressor values: 100 ms attack, 150 ms release, ratio 8, 2 dB
					// gain and a -25 dB threshold. The saved preset may override ratio, gain and
					// threshold.
					BASS.BASS_FXGetParameters(mEqualiserFrequences[12], compressor);
					compressor.fAttack = 100;
					compressor.fRelease = 150;
					compressor.fRatio = 8;
					compressor.fGain = 2;
					compressor.fThreshold = -25;
					BASS.BASS_FXSetParameters(mEqualiserFrequences[12], compressor);
					//equaliser
					setEqualiserToSavedPreset();

					// Fade in
					BASS.BASS_ChannelSetAttribute(mCurrentChannel,
							BASS.BASS_ATTRIB_VOL, 0.00f);
					// The volume starts at 0 and slides to 1 over 3000 ms, so a new track fades
					// in.
					BASS.BASS_ChannelSlideAttribute(mCurrentChannel,
							BASS.BASS_ATTRIB_VOL, 1.0f, 3000);

					//Start playback after all prepared
					Object userObject = new Object();
					// A BASS_SYNC_END sync with BASS_SYNC_MIXTIME calls syncCallback when the
					// channel reaches its end. Its handle is not stored on this path.
					BASS.BASS_ChannelSetSync(mCurrentChannel, BASS.BASS_SYNC_END | BASS.BASS_SYNC_MIXTIME,
							0, syncCallback, userObject);

					// The flag is set before BASS_ChannelPlay, so the state reads as playing from
					// this point.
					mPlayerStatusIsPlaying = true;
					BASS.BASS_ChannelPlay(mCurrentChannel, false);
					
					mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					
					// The notification must be built on the UI thread, so it is posted there. It
					// receives mInstance, because this would be the runnable.
					mUiHandler.post(new Runnable()
						{
							@Override
							public void run() 
							{
								NotificationsHelper.getInstance(mContext).setTrayNotication(mInstance);
							}
						});
					
					// Cleared after firing, so one registration sees only the next start.
					if(mPlaybackCallback != null)
					{
						mPlaybackCallback.playbackStarted();
						mPlaybackCallback=null;
					}
					
				}
			};
	
	
	//
	// restores a file at the given position without starting playback
	//
	public void playerResumePlayback(String targetFilePath, double lasttime)
	{
		String fileName = "";
		
		// Focus is released. The resume runnable requests it again after setup.
		if (mOnAudioFocusChangeListener != null)
		{
		mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
		}
		
		// Unlike playerStartPlayback, no earlier stream is stopped or freed and no pending track
		// end is cancelled. restorePlaybackDataInitialisingPlayer calls this before any stream
		// exists.
		mCurrentPlayedFilePath = targetFilePath;

		// The extension is taken from the name only, e.g. "/music/a.b/song" gives "song", where
		// the full path would give "b/song".
		if (!targetFilePath.contains("http://") && !targetFilePath.contains("https://")) 
			fileName = new File(targetFilePath).getName();
	
		if (targetFilePath.contains("http://") || targetFilePath.contains("https://")) 
		{
			// A URL stream that fails to open returns silently, without the toast shown by
			// playerStartPlayback.
			mCurrentChannel = BASS.BASS_StreamCreateURL(targetFilePath, 0, BASS.BASS_STREAM_AUTOFREE, null, null);
			if (mCurrentChannel == 0)
				return;
		
			long length = BASS.BASS_StreamGetFilePosition(mCurrentChannel, BASS.BASS_FILEPOS_END);
			double time = BASS.BASS_ChannelBytes2Seconds(mCurrentChannel, length);
			mTrackLength =  (int)time;
		}
		
		if (!targetFilePath.contains("http://") && !targetFilePath.contains("https://")) {

		// If none of the three formats matches, mCurrentChannel keeps its previous value, which is
		// 0 at startup.
		String fileExtension = getFileExtention(fileName).toLowerCase();
		
		if (checkFileExtensionMP3WAVOGG(fileExtension) == true) {
			// mp3,wav,ogg
			mCurrentChannel = BASS.BASS_StreamCreateFile(targetFilePath, 0, 0,
					BASS.BASS_SAMPLE_FX | BASS.BASS_STREAM_PRESCAN);
			if (mCurrentChannel == 0)
				return;
		}
		
		if (fileExtension.equals("flac")) {		
			mCurrentChannel = BASSFLAC.BASS_FLAC_StreamCreateFile(targetFilePath, 0, 0,
					BASS.BASS_SAMPLE_FX);// flac stream
			if (mCurrentChannel == 0)
				return;
		}	
		
		if (fileExtension.equals("mpc")) {
			mCurrentChannel = BASS_MPC.BASS_MPC_StreamCreateFile(targetFilePath, 0, 0,
					BASS.BASS_SAMPLE_FX);// mpc stream
			if (mCurrentChannel == 0)
				return;
		}
		
		long length = BASS.BASS_ChannelGetLength(mCurrentChannel,
				BASS.BASS_POS_BYTE);
		
		double time = BASS.BASS_ChannelBytes2Seconds(mCurrentChannel, length);
		mTrackLength =  (int)time;		
		}
		
		// Seeks the new stream to the saved seconds, e.g. a saved 93 goes to the byte offset for
		// 93 s.
		long positionBytes = BASS.BASS_ChannelSeconds2Bytes(mCurrentChannel,
				lasttime);
		BASS.BASS_ChannelSetPosition(mCurrentChannel, positionBytes, BASS.BASS_POS_BYTE);
	
		// Effects are set up on the executor, and the channel is left unplayed.
		mSingleThreadExecutor.submit(setupEffectsResumingPlaybackRunnable);
		
	}
	
	/**
	 * Builds the same effect chain and end sync as setupPlaybackEffectsRunnable, but does not call
	 * BASS_ChannelPlay. It keeps the sync handle and leaves the player marked as not playing.
	 */
	private Runnable setupEffectsResumingPlaybackRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			// effects
			if (mUseEqualiser)
			{
				mEqualiserFrequences[0] = BASS.BASS_ChannelSetFX(mCurrentChannel,
						BASS.BASS_FX_DX8_PARAMEQ, 0);
				mEqualiserFrequences[1] = BASS.BASS_ChannelSetFX(mCurrentChannel,
						BASS.BASS_FX_DX8_PARAMEQ, 0);
				mEqualiserFrequences[2] = BASS.BASS_ChannelSetFX(mCurrentChannel,
						BASS.BASS_FX_DX8_PARAMEQ, 0);
				mEqualiserFrequences[3] = BASS.BASS_ChannelSetFX(mCurrentChannel,
						BASS.BASS_FX_DX8_PARAMEQ, 0);
				mEqualiserFrequences[4] = BASS.BASS_ChannelSetFX(mCurrentChannel,
						BASS.BASS_FX_DX8_PARAMEQ, 0);
				mEqualiserFrequences[5] = BASS.BASS_ChannelSetFX(mCurrentChannel,
						BASS.BASS_FX_DX8_PARAMEQ, 0);
				mEqualiserFrequences[6] = BASS.BASS_ChannelSetFX(mCurrentChannel,
						BASS.BASS_FX_DX8_PARAMEQ, 0);
				mEqualiserFrequences[7] = BASS.BASS_ChannelSetFX(mCurrentChannel,
						BASS.BASS_FX_DX8_PARAMEQ, 0);
				mEqualiserFrequences[8] = BASS.BASS_ChannelSetFX(mCurrentChannel,
						BASS.BASS_FX_DX8_PARAMEQ, 0);
				mEqualiserFrequences[9] = BASS.BASS_ChannelSetFX(mCurrentChannel,
						BASS.BASS_FX_DX8_PARAMEQ, 0);
			}
			
			mEqualiserFrequences[10] = BASS.BASS_ChannelSetFX(mCurrentChannel,
					BASS.BASS_FX_DX8_REVERB, 0);
			
			
			mEqualiserFrequences[11] = BASS.BASS_ChannelSetFX(mCurrentChannel,
					BASS_FX.BASS_FX_BFX_VOLUME, 0);
			
			mEqualiserFrequences[12] = BASS.BASS_ChannelSetFX(mCurrentChannel,
					BASS_FX.BASS_FX_BFX_COMPRESSOR2, 0);
			
			
			BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
			p.fGain = 0f;
			p.fBandwidth = 18;

			p.fCenter = 32;
			BASS.BASS_FXSetParameters(mEqualiserFrequences[0], p);
			p.fCenter = 64;
			BASS.BASS_FXSetParameters(mEqualiserFrequences[1], p);
			p.fCenter = 128;
			BASS.BASS_FXSetParameters(mEqualiserFrequences[2], p);
			p.fCenter = 256;
			BASS.BASS_FXSetParameters(mEqualiserFrequences[3], p);
			p.fCenter = 512;
			BASS.BASS_FXSetParameters(mEqualiserFrequences[4], p);
			p.fCenter = 1000;
			BASS.BASS_FXSetParameters(mEqualiserFrequences[5], p);
			p.fCenter = 2000;
			BASS.BASS_FXSetParameters(mEqualiserFrequences[6], p);
			p.fCenter = 4000;
			BASS.BASS_FXSetParameters(mEqualiserFrequences[7], p);
			p.fCenter = 8000;
			BASS.BASS_FXSetParameters(mEqualiserFrequences[8], p);
			p.fCenter = 16000;
			BASS.BASS_FXSetParameters(mEqualiserFrequences[9], p);

			
			BASS.BASS_DX8_REVERB reverb = new BASS.BASS_DX8_REVERB();
			BASS.BASS_FXGetParameters(mEqualiserFrequences[10], reverb);
			reverb.fReverbMix = -96.0f;
			BASS.BASS_FXSetParameters(mEqualiserFrequences[10], reverb);
			
			
			BASS_FX.BASS_FX_GetVersion();
			
			
			BASS_FX.BASS_BFX_VOLUME vol = new BASS_FX.BASS_BFX_VOLUME();
			vol.fVolume=1.0f;			
			BASS.BASS_FXSetParameters(mEqualiserFrequences[11], vol);
			
			// Set Compressor
			BASS_FX.BASS_BFX_COMPRESSOR2 compressor = new BASS_FX.BASS_BFX_COMPRESSOR2();
			BASS.BASS_FXGetParameters(mEqualiserFrequences[12], compressor);
			compressor.fAttack = 100.0f;
			compressor.fRelease = 150.0f;
			compressor.fRatio = 8.0f;
			compressor.fGain = 2.0f;
			compressor.fThreshold = -25.0f;			
			BASS.BASS_FXSetParameters(mEqualiserFrequences[12], compressor);
			
			setEqualiserToSavedPreset();

			// Fade in
			BASS.BASS_ChannelSetAttribute(mCurrentChannel,
					BASS.BASS_ATTRIB_VOL, 0.00f);
			BASS.BASS_ChannelSlideAttribute(mCurrentChannel,
					BASS.BASS_ATTRIB_VOL, 1.0f, 3000);

			Object userObject = new Object();
			// The sync handle is kept so that syncCallback can remove it when the track ends.
			mTempChannelId = BASS.BASS_ChannelSetSync(mCurrentChannel, BASS.BASS_SYNC_END | BASS.BASS_SYNC_MIXTIME, 0,
					syncCallback, userObject);
			
			// Staying false makes the first play/pause press take the resume branch, which seeks
			// to mCurrentPosition and starts playing.
			mPlayerStatusIsPlaying = false;
			
			// Focus is requested even though nothing plays yet, so a focus loss before the first
			// press leaves the player not playing.
			mAudioManager.requestAudioFocus(
					mOnAudioFocusChangeListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			
			mUiHandler.post(new Runnable()
				{
					@Override
					public void run() 
					{
						NotificationsHelper.getInstance(mContext).setTrayNotication(mInstance);
					}
				});
		}
	};
	
	
	/**
	 * Sync handle assigned by setupEffectsResumingPlaybackRunnable. syncCallback passes it to
	 * BASS_ChannelRemoveSync.
	 */
	public int mTempChannelId;
	
	/**
	 * With BASS_SYNC_MIXTIME, BASS calls this on its own thread as soon as the end is reached. It
	 * only hands work to the executor, which schedules the real track change on the UI handler.
	 */
	BASS.SYNCPROC syncCallback = new BASS.SYNCPROC() {

		@Override
		public void SYNCPROC(int handle, int channel, int data, Object user) 
		{
			mSingleThreadExecutor.submit(new Runnable() 
			{
				@Override
				public void run() 
				{
					// Replaces any pending advance, so only the latest end report can change the
					// track.
					if (synchronizatorOnFileEnd != null)
						mUiHandler.removeCallbacks(synchronizatorOnFileEnd);

					synchronizatorOnFileEnd = new Runnable() 
					{
						@Override
						public void run() 
						{
							// a track started since this end was reported is left playing
							if (channel == mCurrentChannel)
								syncCallback();
						}
					};
					// Advances 5000 ms after the end report, on the UI thread. If
					// playerStartPlayback runs first, it removes this runnable. The channel check
					// also drops stale reports.
					mUiHandler.postDelayed(synchronizatorOnFileEnd, 5000);
				}
			});
		}
	};
	
	/**
	 * The single pending track-end runnable. It is null until the first track end.
	 */
	private Runnable synchronizatorOnFileEnd;
	
	/**
	 * Chooses the next file by mode: replay when cycled, a random entry when shuffled, otherwise
	 * the following entry. Each branch stops and frees the channel before playerStartPlayback
	 * opens the new file.
	 */
	private void syncCallback()
	{
		BASS.BASS_ChannelRemoveSync(mCurrentChannel, mTempChannelId);
		
		if(!mPlaybackIsCycled)
		{
			if (!mPlaybackIsShuffled)
			{
				//play next file
				DynamicQueuHolder dl = mDynamicQueuMap.get(mCurrentPlayedFilePath);
				// A path missing from the map gives indexOf(null) = -1, so the next index is 0 and
				// the queue restarts at its first entry.
				int nxtIndx = mDynamicQueu.indexOf(dl) + 1;
	
				// On the last entry, e.g. index 3 of 4, the next index 4 is past the end, so
				// nothing starts and playback ends.
				if (nxtIndx <=  mDynamicQueu.size() - 1) 
				{
					
					String filePath = mDynamicQueu.get(nxtIndx).mFilePath;
					
					BASS.BASS_ChannelStop(mCurrentChannel);
					BASS.BASS_StreamFree(mCurrentChannel);
					playerStartPlayback(filePath);
					
				}
			} else {
				//play shuffled
				
				int min = 0;
				// The index is uniform over 0 to size-1, e.g. size 5 calls nextInt(5) and gets 0
				// to 4. It can pick the file that just ended.
				int max = mDynamicQueu.size() - 1;
	
				Random rand = new Random();
				min = rand.nextInt((max - min) + 1) + min;
	
				String filePath = mDynamicQueu.get(min).mFilePath;
				
				BASS.BASS_ChannelStop(mCurrentChannel);
				BASS.BASS_StreamFree(mCurrentChannel);
				playerStartPlayback(filePath);
				
			}
		} else {
			//play same one more
			DynamicQueuHolder dl = mDynamicQueuMap.get(mCurrentPlayedFilePath);
			int indx = mDynamicQueu.indexOf(dl);

			String filePath = mDynamicQueu.get(indx).mFilePath;
			
			BASS.BASS_ChannelStop(mCurrentChannel);
			BASS.BASS_StreamFree(mCurrentChannel);
			playerStartPlayback(filePath);
		}
	}

	/**
	 * Each saved value applies only if its key exists. Otherwise the value set by the effect
	 * runnable stays. Every block reads the effect's current parameters first, so fields it does
	 * not touch are kept.
	 */
	public void setEqualiserToSavedPreset()
	{
		if (mSharedPreferencesObject.contains("PROGRESS32")) 
			{
				BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
				BASS.BASS_FXGetParameters(mEqualiserFrequences[0], p);
				// Gain = 0.3*(value-50) - 0.0001 dB, e.g. 0 gives -15.0001, 50 gives -0.0001 and
				// 100 gives 14.9999. The other nine bands use the same formula.
				p.fGain = 0.3f*(mSharedPreferencesObject.getInt("PROGRESS32",0)-50) - 0.0001f;			
				BASS.BASS_FXSetParameters(mEqualiserFrequences[0], p);
				
		}
		
		if (mSharedPreferencesObject.contains("PROGRESS64")) 
		{
				BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
				BASS.BASS_FXGetParameters(mEqualiserFrequences[1], p);
				p.fGain = 0.3f*(mSharedPreferencesObject.getInt("PROGRESS64",0)-50) - 0.0001f;			
				BASS.BASS_FXSetParameters(mEqualiserFrequences[1], p);
			
		} 
			
		if (mSharedPreferencesObject.contains("PROGRESS128")) 
		{
				BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
				BASS.BASS_FXGetParameters(mEqualiserFrequences[2], p);
				p.fGain = 0.3f*(mSharedPreferencesObject.getInt("PROGRESS128",0)-50) - 0.0001f;			
				BASS.BASS_FXSetParameters(mEqualiserFrequences[2], p);
			
		} 
			
		if (mSharedPreferencesObject.contains("PROGRESS256")) 
		{
				BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
				BASS.BASS_FXGetParameters(mEqualiserFrequences[3], p);
				p.fGain = 0.3f*(mSharedPreferencesObject.getInt("PROGRESS256",0)-50) - 0.0001f;			
				BASS.BASS_FXSetParameters(mEqualiserFrequences[3], p);
			
		} 
			
		if (mSharedPreferencesObject.contains("PROGRESS512")) 
		{
				BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
				BASS.BASS_FXGetParameters(mEqualiserFrequences[4], p);
				p.fGain = 0.3f*(mSharedPreferencesObject.getInt("PROGRESS512",0)-50) - 0.0001f;			
				BASS.BASS_FXSetParameters(mEqualiserFrequences[4], p);
		} 
			
		if (mSharedPreferencesObject.contains("PROGRESS1000")) 
		{
				BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
				BASS.BASS_FXGetParameters(mEqualiserFrequences[5], p);
				p.fGain = 0.3f*(mSharedPreferencesObject.getInt("PROGRESS1000",0)-50) - 0.0001f;			
				BASS.BASS_FXSetParameters(mEqualiserFrequences[5], p);
				
		} 
			
		if (mSharedPreferencesObject.contains("PROGRESS2000")) 
		{
				BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
				BASS.BASS_FXGetParameters(mEqualiserFrequences[6], p);
				p.fGain = 0.3f*(mSharedPreferencesObject.getInt("PROGRESS2000",0)-50) - 0.0001f;			
				BASS.BASS_FXSetParameters(mEqualiserFrequences[6], p);
		} 
			
		if (mSharedPreferencesObject.contains("PROGRESS4000")) 
		{
				BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
				BASS.BASS_FXGetParameters(mEqualiserFrequences[7], p);
				p.fGain = 0.3f*(mSharedPreferencesObject.getInt("PROGRESS4000",0)-50) - 0.0001f;			
				BASS.BASS_FXSetParameters(mEqualiserFrequences[7], p);
				
		} 
			
		if (mSharedPreferencesObject.contains("PROGRESS8000")) 
		{
				BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
				BASS.BASS_FXGetParameters(mEqualiserFrequences[8], p);
				p.fGain = 0.3f*(mSharedPreferencesObject.getInt("PROGRESS8000",0)-50) - 0.0001f;			
				BASS.BASS_FXSetParameters(mEqualiserFrequences[8], p);
			
		} 
			
		if (mSharedPreferencesObject.contains("PROGRESS16000")) 
		{
				BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
				BASS.BASS_FXGetParameters(mEqualiserFrequences[9], p);
				p.fGain = 0.3f*(mSharedPreferencesObject.getInt("PROGRESS16000",0)-50) - 0.0001f;			
				BASS.BASS_FXSetParameters(mEqualiserFrequences[9], p);
			
		} 
		
		
		if(mSharedPreferencesObject.contains("PROGRESS_REVERBATION"))
		{
			BASS.BASS_DX8_REVERB r = new BASS.BASS_DX8_REVERB();	
			BASS.BASS_FXGetParameters(mEqualiserFrequences[10], r);
			
			// A stored 0 gives -96. Any other value gives 20*ln(value/20) through the natural log,
			// e.g. 20 gives 0 and 10 gives about -13.86.
			r.fReverbMix=(float) ((mSharedPreferencesObject.getInt("PROGRESS_REVERBATION",0)!=0) ? 20.0 * Math.log(mSharedPreferencesObject.getInt("PROGRESS_REVERBATION",0) / 20.0) : -96.0);
			BASS.BASS_FXSetParameters(mEqualiserFrequences[10], r);
		}
		
		if (mSharedPreferencesObject.contains("PROGRESS_BASS_BFX_VOLUME")) 
		{			
			BASS_FX.BASS_BFX_VOLUME v = new BASS_FX.BASS_BFX_VOLUME();
			// Volume factor = value/30, e.g. 30 gives 1.0 and 15 gives 0.5. The other fields of
			// the new struct are not read from the effect first.
			v.fVolume=mSharedPreferencesObject.getInt("PROGRESS_BASS_BFX_VOLUME",0)/30f;
			
			BASS.BASS_FXSetParameters(mEqualiserFrequences[11], v);
		
		} 
		
		if(mSharedPreferencesObject.contains("PROGRESS_COMPRESSOR_THREASHOLD"))
		{
			BASS_FX.BASS_BFX_COMPRESSOR2 compressor = new BASS_FX.BASS_BFX_COMPRESSOR2();
			BASS.BASS_FXGetParameters(mEqualiserFrequences[12], compressor);
			// Threshold = value - 60, e.g. 35 gives -25 dB and 0 gives -60 dB.
			compressor.fThreshold = mSharedPreferencesObject.getInt("PROGRESS_COMPRESSOR_THREASHOLD",0)-60;		
			BASS.BASS_FXSetParameters(mEqualiserFrequences[12], compressor);
		}
		
		
		if(mSharedPreferencesObject.contains("PROGRESS_COMPRESSOR_RATIO"))
		{
			BASS_FX.BASS_BFX_COMPRESSOR2 compressor = new BASS_FX.BASS_BFX_COMPRESSOR2();
			BASS.BASS_FXGetParameters(mEqualiserFrequences[12], compressor);
			// The stored ratio is used as it is.
			compressor.fRatio = mSharedPreferencesObject.getInt("PROGRESS_COMPRESSOR_RATIO",0);		
			BASS.BASS_FXSetParameters(mEqualiserFrequences[12], compressor);
		}
		
		
		if(mSharedPreferencesObject.contains("PROGRESS_COMPRESSOR_OUTPUTGAIN"))
		{
			BASS_FX.BASS_BFX_COMPRESSOR2 compressor = new BASS_FX.BASS_BFX_COMPRESSOR2();
			BASS.BASS_FXGetParameters(mEqualiserFrequences[12], compressor);
			// The default of 2 is never used here, because the key was checked to exist.
			compressor.fGain = mSharedPreferencesObject.getInt("PROGRESS_COMPRESSOR_OUTPUTGAIN",2);		
			BASS.BASS_FXSetParameters(mEqualiserFrequences[12], compressor);
		}
		
		// Attack and release are reset to 100 ms and 150 ms on every call, after the saved values
		// are applied.
		BASS_FX.BASS_BFX_COMPRESSOR2 compressor = new BASS_FX.BASS_BFX_COMPRESSOR2();
		BASS.BASS_FXGetParameters(mEqualiserFrequences[12], compressor);
		compressor.fAttack = 100.0f;
		compressor.fRelease = 150.0f;		
		BASS.BASS_FXSetParameters(mEqualiserFrequences[12], compressor);
	}
	
	///
	/// help tools
	///
	
	public String getFileExtention(String path) 
	{
		// Returns the text after the last dot. With no dot, lastIndexOf returns -1, so the whole
		// string comes back. A trailing dot gives "".
		return path.substring(path.lastIndexOf(".") + 1);
	}
	
	//index of the given file in the queue, 0 if it isn't there
	private int getFileIndexFromServiceQueu(String name)
	{
		// Returns 0 both for a match on the first entry and for no match.
		int currentItem = 0;
		
		for (int i=0;i< mDynamicQueu.size();i++)
			{			
				if(mDynamicQueu.get(i).mFilePath.equals(name))
					{					
						currentItem=i;
						break;					
					}			
			}
		return currentItem;
	}
	
	/**
	 * Same steps as a local pause in playPausePlayback, but without refreshing the notification.
	 */
	public void pauseByAudioFocus() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException 
	{
		
			long positionBytes = BASS.BASS_ChannelGetPosition(mCurrentChannel, BASS.BASS_POS_BYTE);
			mCurrentPosition = BASS.BASS_ChannelBytes2Seconds(mCurrentChannel, positionBytes);
			mPlayerStatusIsPlaying = false;
			BASS.BASS_ChannelPause(mCurrentChannel);
		
	}
	
	///
	///restoring songs queue and etc.
	///
	public void restorePlaybackDataInitialisingPlayer()
	{

		// The queue and last file are restored only when external storage is mounted. Otherwise
		// the Service stops itself.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) 
				{
					
					MusicLibraryInputOutput mm = new MusicLibraryInputOutput();
					mm.loadDynamicQueuOnStart(new MusicLibraryInputOutput.LoadDynamicQueuOnStartCallback()
					{
						@Override
						public void ready(ArrayList<DynamicQueuHolder> list) 
						{
							// Loaded entries are added to both the list and the path map. If two
							// entries share a path, the later one wins in the map.
							for(DynamicQueuHolder d : list)
								{
									mDynamicQueuMap.put(d.mFilePath, d);
									mDynamicQueu.add(d);
								}
						}
					});
					
					mm.loadDynamicQueuGroupsOnStart(new MusicLibraryInputOutput.LoadDynamicQueuGroupesOnStartCallback()
					{
						@Override
						public void ready(HashMap<String, ArrayList<DynamicQueuHolder>> groupedList) 
						{
							mDynamicQueuMapInGroups.putAll(groupedList);
						}
					});
					
					// A saved file is restored only if a path was recorded and File.exists finds
					// it. A URL is not a file, so it is not restored.
					if (!mSharedPreferencesObject.getString("LASTPLAYEDFILE", "").equals("")) 
					{
						
						mCurrentPlayedFilePath = mSharedPreferencesObject.getString("LASTPLAYEDFILE", "");
						// The position was saved as whole seconds, so playback restores to the
						// second.
						mCurrentPosition = mSharedPreferencesObject.getInt("LASTPLAYEDFILE_CURRENTPOSITION",0);
							
						try 
						{
								File f = new File(mCurrentPlayedFilePath);
								if(f.exists())
									playerResumePlayback(mCurrentPlayedFilePath, mCurrentPosition);
								
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
			}else 
				{
					//storage isn't available
					mContext.stopSelf();
				}
	}
	
	
	private void createAudioFocusChangeListener()
	{	 	   
	                   
		// A focus gain does nothing, so playback never resumes on its own. All three loss kinds,
		// including the duckable one, pause and keep the position, but only while playing.
		mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() 
	    {
			@Override
			public void onAudioFocusChange(int focusChange)
			{
				switch (focusChange) {
					case AudioManager.AUDIOFOCUS_GAIN:
						
						break;
	
					case AudioManager.AUDIOFOCUS_LOSS:
						if(mPlayerStatusIsPlaying == true)
						{
							try 
							{
								pauseByAudioFocus();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
	
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
						if(mPlayerStatusIsPlaying == true)
						{
							try {
								pauseByAudioFocus();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
	
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						if(mPlayerStatusIsPlaying == true)
						{
					
							try {
								pauseByAudioFocus();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						
						}
						break;
				}
			}
      };
	}
	
	///
	/// listeners on-tray
	///
	public void notificationPlayPreviousFile()
	{
		
		if(!mDynamicQueu.isEmpty())
		{
			// An unknown path gives indexOf(null) = -1 and an index of -2, so nothing plays. The
			// first entry gives -1, which also does nothing.
			DynamicQueuHolder dl = mDynamicQueuMap.get(mCurrentPlayedFilePath);
			 
			int nxtIndx= mDynamicQueu.indexOf(dl)-1;
			 
			if (nxtIndx >= 0){
	
			String filePath = mDynamicQueu.get(nxtIndx).mFilePath;
			
			playerStartPlayback(filePath);
	       					
			}	
		}
		
	}
	
	
	public void notificationPlayNextFile()
	{
		
		if(!mDynamicQueu.isEmpty())
		{
		
			DynamicQueuHolder dl = mDynamicQueuMap.get(mCurrentPlayedFilePath);
			// An unknown path gives index 0, so the first entry plays. On the last entry nothing
			// happens.
			int nxtIndx= mDynamicQueu.indexOf(dl)+1;
		 	
			if (nxtIndx <=  mDynamicQueu.size()-1 )
				{
		 	
					String filePath = mDynamicQueu.get(nxtIndx).mFilePath;
					playerStartPlayback(filePath);
					
				}
		}
		
	}
	
	///
	/// some utilities
	///
	private void writelog(String tag, String text)
	{
		Log.d(tag, text);
	}

	
	public void savePlaybackDataOnExit() 
	{
		// savePlaybackData already writes the last file and position, and this method writes them
		// again.
		savePlaybackData();
		
		SharedPreferences.Editor editor = mSharedPreferencesObject.edit();
		
		if(!mCurrentPlayedFilePath.equals("")){
			editor.putString("LASTPLAYEDFILE", mCurrentPlayedFilePath);
			// The position is truncated to whole seconds, e.g. 93.7 is stored as 93.
			editor.putInt("LASTPLAYEDFILE_CURRENTPOSITION", (int) mCurrentPosition);
			editor.apply();
		}
		
	}
	
	private boolean checkFileExtensionMP3WAVOGG(String fileExtension) {

		boolean flag = false;

		String lowerExtension = fileExtension.toLowerCase();

		// The extension is lower-cased first, so "MP3" and "Wav" are accepted too.
		if (lowerExtension.equals("wav"))
			flag = true;
		else if(lowerExtension.equals("mp3"))
			flag = true;
		else if(lowerExtension.equals("ogg"))
			flag = true;
		else			
			flag = false;

		return flag;
		}
	

	public void savePlaybackData() 
	{
		SharedPreferences.Editor editor = mSharedPreferencesObject.edit();
			
		// Nothing is saved while no file is set. apply writes the preferences in the background.
		if(!mCurrentPlayedFilePath.equals("")){
			editor.putString("LASTPLAYEDFILE", mCurrentPlayedFilePath);
			editor.putInt("LASTPLAYEDFILE_CURRENTPOSITION", (int) mCurrentPosition);
			editor.apply();
		}
		
		// The queue list and the groups are written out through MusicLibraryInputOutput.
		MusicLibraryInputOutput mlio = new MusicLibraryInputOutput();
		mlio.saveDynamicQueuOnPlayerStop(mDynamicQueu);
		mlio.saveDynamicQueuGroupsOnPlayerStop(mDynamicQueuMapInGroups);	
	}
	
	
	public void addToDynamicQueue(String targetFilePath, CreateDynamicQueueCallback callback)
	{
		// Replaces the whole queue with the single given file on a new thread. callback.ready()
		// runs on that worker thread, not the UI thread.
		Thread t = new Thread(new Runnable()
			{
				@Override
				public void run() 
				{	
					//single file loading
					mDynamicQueu.clear();
					mDynamicQueuMap.clear();
					mDynamicQueuMapInGroups.clear();
					
					File f = new File(targetFilePath);
				
					DynamicQueuHolder dqh = new DynamicQueuHolder(f.getName(), f.getAbsolutePath());
					mDynamicQueu.add(dqh);
					// Keyed by absolute path, so next, previous and track-end lookups find this
					// entry only when mCurrentPlayedFilePath is that same absolute path.
					mDynamicQueuMap.put(f.getAbsolutePath(), dqh);
					
					// The group is named after the parent directory path. getParent returns null
					// for a path with no parent.
					addDynamicQueuItemInGroup(f.getParent(), dqh);
					
					callback.ready();
				}
			});
		
		t.start();
	}
	
	public interface CreateDynamicQueueCallback
	{
		public void ready();
	}
	
	///
	/// songs queue
	///
	public HashMap<String, ArrayList<DynamicQueuHolder>> getDynamicQueuMapInGroups()
	{
		// Returns the live map, so changes by callers affect what savePlaybackData writes.
		return mDynamicQueuMapInGroups;
	}
	
	
	public void clearDynamicQueuMapInGroups()
	{
		mDynamicQueuMapInGroups.clear();
	}
	
	public void addDynamicQueuItemInGroup(String groupName, DynamicQueuHolder dynamicQueuHolderItem)
	{
		// Appends to the named group and creates its list the first time. The put stores that new
		// list, and for an existing list it re-stores the same one.
		ArrayList<DynamicQueuHolder> list = mDynamicQueuMapInGroups.get(groupName);
		
		if(list == null)
				list = new ArrayList<DynamicQueuHolder>();
		
		list.add(dynamicQueuHolderItem);
				
		mDynamicQueuMapInGroups.put(groupName, list);
	}
	
	public void addDynamicQueuItemInGroup(String groupName, ArrayList<DynamicQueuHolder> dynamicQueuHolderItems)
	{
		// Replaces the whole group with the caller's own list object.
		mDynamicQueuMapInGroups.put(groupName, dynamicQueuHolderItems);
	}
	
	public String getCurrentPlayedFilePath()
	{
		return mCurrentPlayedFilePath;
	}
	
	public void setCurrentPlayedFilePath(String filePath)
	{
		// Only records the path. It opens, stops and seeks nothing.
		mCurrentPlayedFilePath = filePath;
	}

}

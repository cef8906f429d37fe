/*
 * Receives the widget's play/pause, next and previous broadcasts, sends each to the running
 * playback service's engine, and then pushes the new track details (and, for play/pause, the
 * button image) to every placed widget. The service is reached through BaseActivity's static
 * getter. When that returns null, a toast is shown and the widget is left as it was. Each action
 * builds a fresh RemoteViews from the widget layout, and refreshCurrentPlayedDisplay fills in only
 * the changed fields before merging them into the widgets with a partial update.
 */
package com.alrinia.musicplayerproject.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.services.PlaybackService;

import developer.alrinia.mp3tagger.Mp3Id3tagTagsFactory;
import developer.alrinia.mp3tagger.Mp3Id3tagTagsReader;

import java.io.File;

/**
 * The Class WidgetIntentReciever. Widget intent receiver.
 * Process button states notifications from widget and queue it to
 * main application service
 */
public class WidgetIntentReciever extends BroadcastReceiver
{
	private Handler mUiHandler=new Handler();
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("tag","onReceive ()"); 
		// The three action strings match the ones WidgetProvider puts on its button intents. Each
		// check is a separate if, so an unknown action just falls through.
		if (intent.getAction().equals("com.alrinia.widget_play_pause")) { 
			playPause(context);
		}
		if (intent.getAction().equals("com.alrinia.widget_next_song")) { 
			playNextSong(context);
		}
		if (intent.getAction().equals("com.alrinia.widget_prev_song")) { 
			playPreviousSong(context);
		}
	}

	/**
	 * Play previous song.
	 *
	 * @param context the context
	 */
	private void playPreviousSong(Context context) {
		// A new RemoteViews from the widget layout. Only the fields set below change when it is
		// pushed.
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layout); 
		PlaybackService playbackService = BaseActivity.getPlaybackService();
			try
			{
				// A null service means there is no engine to step back, so only a toast is shown.
				if(playbackService!=null){
					playbackService.mServiceEngine.notificationPlayPreviousFile();
					refreshCurrentPlayedDisplay(context,views);
				}
					else Toast.makeText(context, "Player is stopped.", Toast.LENGTH_SHORT).show();
			}
			catch (IllegalArgumentException e)
			{
				// Only these three runtime exceptions are caught, and they are only logged. Any
				// other exception leaves onReceive.
				e.printStackTrace();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
	}

	/**
	 * Play next song.
	 *
	 * @param context the context
	 */
	private void playNextSong(Context context) {
		// Same flow as playPreviousSong, stepping forward instead.
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layout); 
		PlaybackService playbackService = BaseActivity.getPlaybackService();
			try
			{
				if(playbackService!=null){
					playbackService.mServiceEngine.notificationPlayNextFile();
					refreshCurrentPlayedDisplay(context,views);
				}
					else Toast.makeText(context, "Player is stopped.", Toast.LENGTH_SHORT).show();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		
	}

	/**
	 * Play pause.
	 *
	 * @param context the context
	 */
	private void playPause(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layout); 
		PlaybackService playbackService = BaseActivity.getPlaybackService();
			if(playbackService!=null){
				// The state is read after the toggle, so the icon matches what the player is doing
				// now: while playing it shows pause, otherwise play.
				playbackService.mServiceEngine.playPausePlayback();
				if( BaseActivity.getPlaybackService().isPLayerPlaying()){
					// RemoteViews calls setBackgroundResource on the button with this drawable id
					// when the views are applied.
					views.setInt(R.id.widget_button_play_pause,"setBackgroundResource", R.drawable.button_player_button_pause);
					refreshCurrentPlayedDisplay(context, views);
				}else{
					views.setInt(R.id.widget_button_play_pause,"setBackgroundResource", R.drawable.button_player_button_play);
					refreshCurrentPlayedDisplay(context,views);
				}
			}
			else Toast.makeText(context, "Player is stopped. Before run player", Toast.LENGTH_SHORT).show();
	} 
	

	/**
	 * Gets the file extention.
	 *
	 * @param pathToFile the path to file
	 * @return the file extention
	 */
	public String getFileExtention(String pathToFile){
		// Takes everything after the last dot, e.g. "/music/a.MP3" gives "MP3". With no dot,
		// lastIndexOf gives -1, so +1 gives 0 and the whole path comes back, e.g. "song" gives
		// "song".
		return pathToFile.substring(pathToFile.lastIndexOf(".")+1);
	}
	
	/**
	 * Refresh current played display.
	 *
	 * @param mContext the context
	 * @param views the remote views
	 */
	private void refreshCurrentPlayedDisplay(Context mContext, RemoteViews views) {
		PlaybackService playbackService = BaseActivity.getPlaybackService();
		final String currentPlayedFilePath = BaseActivity.getPlaybackService().mServiceEngine.getCurrentPlayedFilePath();

		// The mp3 branch needs "http" to appear nowhere in the path and the extension to equal mp3
		// in any case, e.g. "/music/a.MP3" qualifies.
		if(!currentPlayedFilePath.contains("http")&&getFileExtention(currentPlayedFilePath).toLowerCase().equals("mp3")){
			File currentFile = new File(currentPlayedFilePath);
			if(currentFile.exists()){
					Mp3Id3tagTagsReader reader = Mp3Id3tagTagsReader.getInstance();
					Mp3Id3tagTagsFactory id3tag = reader.readTags(new File(currentPlayedFilePath),true);

					// The title falls back to the file name. Album and artist fall back to empty
					// strings, so the previous track's values do not remain on screen.
					if(!id3tag.title.equals("")){
						views.setTextViewText(R.id.widget_currentplayed_songname, id3tag.title);
					}
					else  views.setTextViewText(R.id.widget_currentplayed_songname, new File(currentPlayedFilePath).getName()); 
					if(!id3tag.album.equals("")){
						views.setTextViewText(R.id.widget_currentplayed_album, id3tag.album);
					}
					else  views.setTextViewText(R.id.widget_currentplayed_album, ""); 
					if(!id3tag.artist.equals("")){
						views.setTextViewText(R.id.widget_currentplayed_artist, id3tag.artist);
					}
					else  views.setTextViewText(R.id.widget_currentplayed_artist, "");
				}else{
					// An mp3 path that no longer exists shows just its file name, with artist and
					// album blanked.
					views.setTextViewText(R.id.widget_currentplayed_songname, new File(currentPlayedFilePath).getName()); 
					views.setTextViewText(R.id.widget_currentplayed_artist, "");
					views.setTextViewText(R.id.widget_currentplayed_album, "");
				}
		}else{
				// non-mp3 local file
				if(!currentPlayedFilePath.contains("http://")&&!currentPlayedFilePath.contains("https://")){
					File currentFile = new File(currentPlayedFilePath);
					if(currentFile.exists()){
						// An existing non-mp3 file shows its name in the artist slot, with song
						// name and album blanked.
						views.setTextViewText(R.id.widget_currentplayed_artist, new File(currentPlayedFilePath).getName()); 
						views.setTextViewText(R.id.widget_currentplayed_album,"");
						views.setTextViewText(R.id.widget_currentplayed_songname, "");
					}else{
						// A missing local file is flagged in the song name slot, and the other two
						// fields are cleared.
						views.setTextViewText(R.id.widget_currentplayed_songname, "File not exists"); 
						views.setTextViewText(R.id.widget_currentplayed_album, ""); 
						views.setTextViewText(R.id.widget_currentplayed_artist, "");
					}
				}
		}

		// Pushed in every branch, including streams where no field was set. The views hold only
		// these fields, so they are merged into the placed widgets, which keep their button
		// intents and cover.
		AppWidgetManager manager = AppWidgetManager.getInstance(mContext.getApplicationContext());
		// getAppWidgetIds lists every placed instance of WidgetProvider, so all of them get the
		// same fields.
		manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(new ComponentName(mContext, WidgetProvider.class)), views);
	}									
	
}

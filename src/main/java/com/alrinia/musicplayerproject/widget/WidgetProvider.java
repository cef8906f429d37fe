/*
 * Sets up the home-screen widget. onUpdate makes the whole widget area open LauncherActivity and
 * makes the three buttons send broadcasts that WidgetIntentReciever handles, then pushes this
 * layout to the given widget ids. When the playback service exists, it also fills in the current
 * track's text and album cover and pushes a full update to every instance of the provider. The
 * cover arrives through a callback that pushes the same RemoteViews again once a bitmap or the
 * fallback icon has been set.
 */
package com.alrinia.musicplayerproject.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.launcher_screen.AlbumCoverViewUtils;
import com.alrinia.musicplayerproject.launcher_screen.LauncherActivity;
import com.alrinia.musicplayerproject.services.PlaybackService;

import developer.alrinia.mp3tagger.Mp3Id3tagTagsFactory;
import developer.alrinia.mp3tagger.Mp3Id3tagTagsReader;

import java.io.File;

/**
 * The Class WidgetProvider.
 */
public class WidgetProvider extends AppWidgetProvider
{


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds)
	{	 
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layout);
		
		  // Matches a normal app launch. NEW_TASK is needed because the activity is started from
		  // outside any activity.
		  Intent showPlayerActivityIntent = new Intent(context, LauncherActivity.class);
		  showPlayerActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		  showPlayerActivityIntent.setAction(Intent.ACTION_MAIN); 
		  showPlayerActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  PendingIntent pInt = PendingIntent.getActivity(context, 0,showPlayerActivityIntent,
	        PendingIntent.FLAG_UPDATE_CURRENT); 
	        views.setOnClickPendingIntent(R.id.clicklayout_to_show_player,pInt);

		// The three broadcasts share request code 0 but carry different actions. PendingIntent
		// matching compares actions, so FLAG_UPDATE_CURRENT does not make one button's intent
		// replace another's.
		final Intent playPauseIntent = new Intent();
		playPauseIntent.setAction("com.alrinia.widget_play_pause");
		final PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context,0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_button_play_pause, playPausePendingIntent);

		final Intent nextSongIntent = new Intent();
		nextSongIntent.setAction("com.alrinia.widget_next_song");
		final PendingIntent nextSongPendingIntent = PendingIntent.getBroadcast(context,0, nextSongIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_button_next, nextSongPendingIntent);

		final Intent prevSongIntent = new Intent();
		prevSongIntent.setAction("com.alrinia.widget_prev_song");
		final PendingIntent prevSongPendingIntent = PendingIntent.getBroadcast(context,0, prevSongIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_button_previous, prevSongPendingIntent);

		  // Pushed before the track details, so the buttons are wired even when the service is
		  // null or the refresh throws.
		  appWidgetManager.updateAppWidget(appWidgetIds, views); 
		
		try{
			// Any exception from the refresh is logged and swallowed so that onUpdate still
			// completes.
			if( BaseActivity.getPlaybackService()!=null)
				refreshCurrentPlayedDisplay(context, views);
		}catch(Exception ee){ee.printStackTrace();}
		 
	}
	
	
	/**
	 * Push widget update.
	 *
	 * @param context the context
	 * @param views the remote views
	 */
	public static void pushWidgetUpdate(Context context, RemoteViews views) {
		ComponentName myWidget = new ComponentName(context, WidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// A full replace, not a merge, for every instance of this provider. The views passed in
		// must therefore carry the click intents too, as the ones built in onUpdate do.
		manager.updateAppWidget(myWidget, views);
	}
	
	//------------------------------------ UPDATE CURRENT PLAYED FILE DATA ---------------------------
	/**
	 * Gets the file extention.
	 *
	 * @param pathToFile the path to file
	 * @return the file extention
	 */
	public String getFileExtention(String pathToFile){
		// Same rule as the receiver's copy: the text after the last dot, or the whole path when
		// there is no dot.
		return pathToFile.substring(pathToFile.lastIndexOf(".")+1);
	}
	
	
	/**
	 * Refresh current played display.
	 *
	 * @param mContext the context
	 * @param remoteViews the remote views
	 */
	private void refreshCurrentPlayedDisplay(Context mContext, RemoteViews remoteViews) {
		PlaybackService playbackService = BaseActivity.getPlaybackService();
		// Returns before anything is set or pushed, so the widgets keep what onUpdate just gave
		// them.
		if(playbackService==null)
			return;
		final String currentPlayedFilePath = BaseActivity.getPlaybackService().mServiceEngine.getCurrentPlayedFilePath();

		// Same test as the receiver: no "http" anywhere in the path, and an extension equal to mp3
		// in any case.
		if(!currentPlayedFilePath.contains("http")&&getFileExtention(currentPlayedFilePath).toLowerCase().equals("mp3")){
			File currentFile = new File(currentPlayedFilePath);
			if(currentFile.exists()){
					AlbumCoverViewUtils albumCoverViewUtils = new AlbumCoverViewUtils(mContext,playbackService.mServiceEngine.getCurrentPlayedFilePath());
					
						albumCoverViewUtils.setUpViews(null);
						
						// Registered before setPlayerAlbumCover is called, so the callback is in
						// place when that call hands back a cover.
						albumCoverViewUtils.setCallback(new AlbumCoverViewUtils.AlbumCoverViewUtilsCallback(){

							@Override
							public void ready(Bitmap bitmap)
							{
								// A null bitmap falls back to the app's bundled image, so the
								// previous track's cover is not left in place.
								if(bitmap!=null){
									remoteViews.setImageViewBitmap(R.id.widget_currentplayed_albumcover, bitmap);
								}else 
									remoteViews.setImageViewResource(R.id.widget_currentplayed_albumcover, R.drawable.originalicon500);
								// Pushes the shared remoteViews, so it sends whatever text has
								// been set by the time it runs, along with the cover.
								WidgetProvider.pushWidgetUpdate(mContext.getApplicationContext(),remoteViews);
							}
							
							
						});
					albumCoverViewUtils.setPlayerAlbumCover();
					
					// set text data
					Mp3Id3tagTagsReader reader = Mp3Id3tagTagsReader.getInstance();
					Mp3Id3tagTagsFactory id3tag = reader.readTags(new File(currentPlayedFilePath),true);
					// Same fallbacks as the receiver: the title falls back to the file name, and
					// album and artist fall back to blanks.
					if(!id3tag.title.equals("")){
						remoteViews.setTextViewText(R.id.widget_currentplayed_songname, id3tag.title);
					}
					else  remoteViews.setTextViewText(R.id.widget_currentplayed_songname, new File(currentPlayedFilePath).getName()); 
					if(!id3tag.album.equals("")){
						remoteViews.setTextViewText(R.id.widget_currentplayed_album, id3tag.album);
					}
					else  remoteViews.setTextViewText(R.id.widget_currentplayed_album, ""); 
					if(!id3tag.artist.equals("")){
						remoteViews.setTextViewText(R.id.widget_currentplayed_artist, id3tag.artist);
					}
					else  remoteViews.setTextViewText(R.id.widget_currentplayed_artist, "");
				}else{
					// For a missing mp3 file only the text is set, and the cover image stays as it
					// was.
					remoteViews.setTextViewText(R.id.widget_currentplayed_songname, new File(currentPlayedFilePath).getName()); 
					remoteViews.setTextViewText(R.id.widget_currentplayed_artist, "");
					remoteViews.setTextViewText(R.id.widget_currentplayed_album, "");
				}
		}else{
				// non-mp3 local file
				if(!currentPlayedFilePath.contains("http://")&&!currentPlayedFilePath.contains("https://")){
					File currentFile = new File(currentPlayedFilePath);
					if(currentFile.exists()){
						remoteViews.setTextViewText(R.id.widget_currentplayed_artist, new File(currentPlayedFilePath).getName()); 
						remoteViews.setTextViewText(R.id.widget_currentplayed_album,"");
						remoteViews.setTextViewText(R.id.widget_currentplayed_songname, "");
					}else{
						remoteViews.setTextViewText(R.id.widget_currentplayed_songname, "File not exists"); 
						remoteViews.setTextViewText(R.id.widget_currentplayed_album, ""); 
						remoteViews.setTextViewText(R.id.widget_currentplayed_artist, "");
					}
				}
			
		}

		// A full update of every instance. For a stream path no text was set, so the widgets show
		// the layout's default text with the buttons still wired.
		WidgetProvider.pushWidgetUpdate(mContext,remoteViews);
}									
}

/*
 * Binds a player screen's views to a PlaybackService: transport buttons, a seek bar with position
 * and length labels, album covers, tag-based song info, launcher tiles and theme colours. The
 * context passed in must be the hosting activity, since almost every method casts it to Activity,
 * BaseActivity or AppCompatActivity to find views. Once a service is set, setUpView or
 * setUpPlayerWindow wires the controls, and setCallback starts a handler loop that reads the BASS
 * channel every 500 ms to move the seek bar and time labels. A broadcast receiver calls
 * updatePlayerWindow and setUpPlayerControls on a refresh action and exits the application on the
 * exit action, which this screen's own exit tile sends.
 */
package com.alrinia.musicplayerproject.launcher_screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.activities.EqualiserActivity;
import com.alrinia.musicplayerproject.activities.ViewAlbumCoverActivity;
import com.alrinia.musicplayerproject.filemanager_screen.FileManagerActivity;
import com.alrinia.musicplayerproject.misc.MenuHandlers;
import com.alrinia.musicplayerproject.misc.Tools;
import com.alrinia.musicplayerproject.playlist_screen.playlist.PlaylistActivity;
import com.alrinia.musicplayerproject.preferences_screen.PreferencesActivity;
import com.alrinia.musicplayerproject.services.PlaybackService;
import com.un4seen.bass.BASS;

import developer.alrinia.mp3tagger.Mp3Id3tagTagsFactory;
import developer.alrinia.mp3tagger.Mp3Id3tagTagsReader;

import java.io.File;
import java.util.Random;

public class LauncherActivityView {
	/**
	 * Host activity, set through the constructor and used by every view lookup and cast in this
	 * class.
	 */
	public Context mContext;
	/**
	 * Null until setPlaybackService is called; the polling runnable and setUpAlbumCover check for
	 * null, but the button handlers and updatePlayerWindow dereference it directly.
	 */
	public PlaybackService mPlaybackService;

	/**
	 * Kept so unregisterReciever can remove the receiver registered last; null when none is
	 * registered.
	 */
	private BroadcastReceiver mBroadcastreceiver;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that created
	 * this object; tag-reader results come back through it before any view is touched.
	 */
	private Handler		mUiHandler			= new Handler();
	
	public LauncherActivityView(Context context) {
		super();
		this.setContext(context);
	}
	/**
	 * Wires the popup menu button, the transport controls (which also start the time-bar loop) and
	 * the launcher tiles; covers and song info are filled only by updatePlayerWindow.
	 */
	public void setUpView(){
		getView().findViewById(R.id.button_show_menu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createPopUpMenu(v);
			}
		});
		setUpPlayerControls();
		setUpLauncherActivityView();
	}
	
	/**
	 * Starts the controls and the time loop first, then fills in covers, song info and the seek
	 * listener, so the service must already be set.
	 */
	public void setUpPlayerWindow(){
		setUpPlayerControls();
		updatePlayerWindow();
	}
	
	/**
	 * Binds another menu button id to the same popup that setUpView's button opens.
	 */
	private void setUpMenuButton(){
		
		final ImageButton menuButton=(ImageButton)((Activity)mContext).
				findViewById(R.id.mainlayout_button_menu);
		
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createPopUpMenu(v);
			}
		});
	}
	
	/**
	 * State of the time-bar loop: setCallback replaces the runnable and looks up the three views
	 * again on each call, and the handler reposts the runnable to itself.
	 */
	Handler playerFrameUiTimeBarHandler=new Handler();
	TextView currentPositionTextView;
	TextView trackLengthTextView;
	SeekBar navigationBarSeekBar;
	Runnable playerFrameUiTimeBarRunnable;

	private void createPopUpMenu(View v){
		// A new MenuHandlers is built each time the menu opens, so it holds the service current at
		// that moment.
		final MenuHandlers menuHandler=new MenuHandlers(mContext, getPlaybackService());
		
		PopupMenu.OnMenuItemClickListener menuListener=new PopupMenu.OnMenuItemClickListener() {

    		@Override
    		public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.prefs:

                        // Only attaches the intent; because the listener returns false the item is
                        // not consumed, and the menu framework then starts the intent attached to
                        // the item.
                        item.setIntent(new Intent(mContext, PreferencesActivity.class));
                        break;
                    case R.id.about:

                        showAboutDialog();
                        break;
                    case R.id.exit:

                        menuHandler.applicationExit();
                        break;
                }
                // Returning false for every item is what lets the prefs intent run; about and exit
                // have already acted above.
                return false;
    		}
    	};

        PopupMenu menu= new PopupMenu(mContext, v);
        menu.setOnMenuItemClickListener(menuListener);
        menu.inflate(R.menu.main_menu_general);
        menu.show();
	}
	
	/**
	 * Each call restarts the time-bar loop through setCallback and replaces the click listeners,
	 * so calling it again on a refresh doesn't stack listeners or loops.
	 */
	private void setUpPlayerControls(){
		setCallback();
		
		final ImageButton buttonPlay=(ImageButton)((Activity)(mContext)).
				findViewById(R.id.controlbuttons_button_play);
		
		final ImageButton buttonPlayNext=(ImageButton)((Activity)(mContext)).
				findViewById(R.id.controlbuttons_button_play_next);
	
		final ImageButton buttonPlayPrevious=(ImageButton)((Activity)(mContext)).
				findViewById(R.id.controlbuttons_button_play_previous);
		
		// Initial icon: pause while the service reports playing, play when paused or when no
		// service is set yet.
		if(getPlaybackService()!=null)
			if(getPlaybackService().isPLayerPlaying())
				buttonPlay.setBackgroundResource(R.drawable.button_player_button_pause);
			else
				buttonPlay.setBackgroundResource(R.drawable.button_player_button_play);
		else
			buttonPlay.setBackgroundResource(R.drawable.button_player_button_play);
			
		
		// One listener serves all three buttons and dispatches on the clicked view's id.
		View.OnClickListener listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.controlbuttons_button_play:
					getPlaybackService().mServiceEngine.playPausePlayback();

					// The state is read back after the toggle, so the icon and the cover/indicator
					// swap show the new state: indicator while playing, cover while paused.
					if(getPlaybackService().isPLayerPlaying()){
						buttonPlay.setBackgroundResource(R.drawable.button_player_button_pause);
						hideAlbumCoverShowIndicator();
					}else{
						buttonPlay.setBackgroundResource(R.drawable.button_player_button_play);
						showAlbumCoverHideIndicator();
					}
				break;
				// Next and previous leave the play icon and the cover visibility unchanged here.
				case R.id.controlbuttons_button_play_next:
					getPlaybackService().mServiceEngine.notificationPlayNextFile();
				break;
				case R.id.controlbuttons_button_play_previous:
					getPlaybackService().mServiceEngine.notificationPlayPreviousFile();
				break;
				}
			}
		};
		
		buttonPlay.setOnClickListener(listener);
		buttonPlayNext.setOnClickListener(listener);
		buttonPlayPrevious.setOnClickListener(listener);
		
	}
	
	/**
	 * Refreshes the widget data first, then the covers, the tag-based labels and the seek
	 * listener, and finally matches cover/indicator visibility to the play state.
	 */
	public void updatePlayerWindow(){
		((BaseActivity) mContext).refreshWidgetData();
		
		setUpAlbumCover();
		setUpSongInfo(getPlaybackService().mServiceEngine.getCurrentPlayedFilePath());
		 
    	final TextView currentPosition=(TextView)((Activity)(mContext)).findViewById(R.id.playbackdisplay_currentposition);

    	final SeekBar navigationSeekBar=(SeekBar)((Activity)(mContext)).findViewById(R.id.playbackdisplay_navigationseekbar);
    	
    	// The bar's units are seconds, because the time loop sets its max to the track length in
    	// seconds.
    	navigationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// Seeking happens only when the finger lifts, so dragging changes just the label;
				// the engine's stored position is set to the same second as the jump.
				getPlaybackService().mServiceEngine.mCurrentPosition=seekBar.getProgress();
				getPlaybackService().mServiceEngine.jumpToPosition(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Integer division already floors, so Math.round changes nothing: 125 s gives
				// minutes 2 and seconds 125 - 120 = 5, shown as 2:05, while 45 s takes the first
				// branch and shows 0:45.
				int minutes=Math.round(progress/60);
				int seconds=0;
				if(progress<59)
					seconds=Math.round(progress);
				else
					seconds=progress-minutes*60;

				// Seconds below 10 get a leading zero so 65 s reads 1:05 rather than 1:5.
				if(seconds<10)
					currentPosition.setText(String.valueOf(minutes)+":0"+String.valueOf(seconds));
				else
					currentPosition.setText(String.valueOf(minutes)+":"+String.valueOf(seconds));
			}
		});
    	
    	// Visibility follows the state at call time; the play button listener keeps it in step
    	// afterwards.
    	if(getPlaybackService().isPLayerPlaying()){

    		hideAlbumCoverShowIndicator();
    	}else{

    		showAlbumCoverHideIndicator();
    	}
    	
    	
        
	}
	
	/**
	 * Does nothing without a service; two AlbumCoverViewUtils are built for the same file, one for
	 * the small cover in the track info and one for the large cover view.
	 */
	private void setUpAlbumCover() {
		if (getPlaybackService() == null){
			return;}
		
		final AlbumCoverViewUtils albumCoverUtils=new AlbumCoverViewUtils((BaseActivity)mContext, 
				getPlaybackService().mServiceEngine.getCurrentPlayedFilePath());
		
		albumCoverUtils.setUpViews((ImageView)((BaseActivity)(mContext)).findViewById(R.id.trackinfo_albumcover));
		albumCoverUtils.setPlayerAlbumCover();
		
		final AlbumCoverViewUtils bigAlbumCoverUtils=new AlbumCoverViewUtils((BaseActivity)mContext, 
				getPlaybackService().mServiceEngine.getCurrentPlayedFilePath());
		
		bigAlbumCoverUtils.setUpViews((ImageView)((BaseActivity)(mContext)).findViewById(R.id.big_albumcover_imageview));
		
		bigAlbumCoverUtils.setPlayerAlbumCover();

        final View rootViewAlbumcover=((BaseActivity)mContext).findViewById(R.id.items_container);
		
		final View rootViewBigAlbumCover=((BaseActivity)mContext).findViewById(R.id.rootview_big_albumcover_imageview);

		// Tapping the track info area opens the file info dialog for the current track.
		rootViewAlbumcover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFileinfoDialog();
			}
		});

		// Tapping the large cover opens a separate activity; no path is put in the intent.
		rootViewBigAlbumCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(mContext, ViewAlbumCoverActivity.class);
				mContext.startActivity(intent);
			}
		});
		
	}

    /**
     * Fills artist, album and title from ID3 tags for local mp3 files; for any other extension the
     * labels keep their previous text.
     */
    private void setUpSongInfo(String currentPlayedFilePath){

        final TextView artist=(TextView)((Activity)(mContext)).findViewById(R.id.trackinfo_artist);
        final TextView album=(TextView)((Activity)(mContext)).findViewById(R.id.trackinfo_album);
        final TextView songName=(TextView)((Activity)(mContext)).findViewById(R.id.trackinfo_songname);
        final String filePath = currentPlayedFilePath;
        // Any path containing http is treated as a stream, and the labels are left untouched.
        if(filePath.contains("http")){
            return;
        }
        // For /music/Song.MP3 this gives MP3, lowered to mp3; a path with no dot yields the whole
        // path and fails the check.
        String fileExtension = getFileExtention(filePath);
        fileExtension=fileExtension.toLowerCase();
        if(fileExtension.equals("mp3")){
                File tempFile = new File(filePath);
                if(tempFile.exists()) {
                    // The tags arrive through a callback, so the labels are written inside a
                    // Runnable posted to mUiHandler rather than set directly.
                    Mp3Id3tagTagsReader
                            .getInstance()
                            .readTags(tempFile, false,
                                    new Mp3Id3tagTagsReader.ReadTagsCallback() {
                                        @Override
                                        public void ready(final Mp3Id3tagTagsFactory resultFactory) {
                                            mUiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // An empty title falls back to the file name; an
                                                    // empty album or artist blanks its label so the
                                                    // previous track's text is cleared.
                                                    if(!resultFactory.title.equals("")){
                                                        songName.setText(resultFactory.title);
                                                    }else{
                                                        songName.setText(new File(filePath).getName());
                                                    }
                                                    if(!resultFactory.album.equals("")){
                                                        album.setText(resultFactory.album);
                                                    }else{
                                                        album.setText("");
                                                    }
                                                    if(!resultFactory.artist.equals("")){
                                                        artist.setText(resultFactory.artist);
                                                    }else{
                                                        artist.setText("");
                                                    }
                                                }
                                            });
                                        }
                                    });
                }
                else{
                    // A missing mp3 file clears artist and album and shows only the file name.
                    artist.setText("");
                    album.setText("");
                    songName.setText(new File(filePath).getName());
                }
            }
    }
    
	/**
	 * Removes any pending run of the previous runnable before building a new one, so repeated
	 * calls keep a single loop; the three views are fetched again from the current activity.
	 */
	public void setCallback(){
    	
    	playerFrameUiTimeBarHandler.removeCallbacks(playerFrameUiTimeBarRunnable);
    	
       	currentPositionTextView=(TextView)((Activity)(mContext)).findViewById(R.id.playbackdisplay_currentposition);
    	
    	trackLengthTextView=(TextView)((Activity)(mContext)).findViewById(R.id.playbackdisplay_fulllength);
    	
    	navigationBarSeekBar=(SeekBar)((Activity)(mContext)).findViewById(R.id.playbackdisplay_navigationseekbar);
    	
    	playerFrameUiTimeBarRunnable = new Runnable() {
			
			@Override
			public void run() {
				// Returns without reposting, so the loop stops when no service is set and needs
				// another setCallback call to restart.
				if(getPlaybackService()==null){
					return;
				}

				// The position is read in bytes from the engine's current channel and converted to
				// seconds; the cast drops fractions, so 83.9 s shows as 1:23.
				long curPosBytes = BASS.BASS_ChannelGetPosition(getPlaybackService().mServiceEngine.mCurrentChannel, BASS.BASS_POS_BYTES);
				int curPosSeconds = (int) BASS.BASS_ChannelBytes2Seconds(getPlaybackService().mServiceEngine.mCurrentChannel, curPosBytes);
				int minutes=Math.round(curPosSeconds/60);
				int seconds=0;
				if(curPosSeconds<59)
					seconds=Math.round(curPosSeconds);
				else
					seconds=curPosSeconds-minutes*60;

				if(seconds<10)
					currentPositionTextView.setText(String.valueOf(minutes)+":0"+String.valueOf(seconds));
				else
					currentPositionTextView.setText(String.valueOf(minutes)+":"+String.valueOf(seconds));
				
				// The length is converted the same way and becomes the seek bar's max, so progress
				// and max share seconds as units.
				long LengthBytes=BASS.BASS_ChannelGetLength(getPlaybackService().mServiceEngine.mCurrentChannel, BASS.BASS_POS_BYTES);
				int length=(int)BASS.BASS_ChannelBytes2Seconds(getPlaybackService().mServiceEngine.mCurrentChannel, LengthBytes);

				navigationBarSeekBar.setMax(length);
				navigationBarSeekBar.setProgress(curPosSeconds);

                // for streams, show the downloaded part as secondary progress
                if (getPlaybackService().mServiceEngine.getCurrentPlayedFilePath().contains("http")) {
                    // Downloaded seconds over total seconds is scaled to the bar. For example, 150
                    // of 300 s on a 240 s bar gives 120.
                    long progressBytes = BASS.BASS_StreamGetFilePosition(getPlaybackService().mServiceEngine.mCurrentChannel, BASS.BASS_FILEPOS_DOWNLOAD);
                    int progressSeconds = (int) BASS.BASS_ChannelBytes2Seconds(getPlaybackService().mServiceEngine.mCurrentChannel, progressBytes);
                    long progressBytesFile = BASS.BASS_StreamGetFilePosition(getPlaybackService().mServiceEngine.mCurrentChannel, BASS.BASS_FILEPOS_END);
                    int progressSecondsFile = (int) BASS.BASS_ChannelBytes2Seconds(getPlaybackService().mServiceEngine.mCurrentChannel, progressBytesFile);
                    float ratio = ((float) progressSeconds / progressSecondsFile) * length;
                    navigationBarSeekBar.setSecondaryProgress((int) ratio);
                } else {
                    navigationBarSeekBar.setSecondaryProgress(0);
                }
                // Same minutes:seconds format as the position label, so 245 s gives 4:05.
                int LengthMinutes = Math.round(length / 60);
                int LengthSeconds = 0;
                if (length < 59)
                    LengthSeconds = Math.round(length);
                else
                    LengthSeconds = length - LengthMinutes * 60;

                if (LengthSeconds < 10)
                    trackLengthTextView.setText(String.valueOf(LengthMinutes) + ":0" + String.valueOf(LengthSeconds));
                else
                    trackLengthTextView.setText(String.valueOf(LengthMinutes) + ":" + String.valueOf(LengthSeconds));

				// Reschedules itself, so the bar and labels refresh twice a second while a service
				// is set.
				playerFrameUiTimeBarHandler.postDelayed(this, 500);
			}
		};
		
		// The first run is posted rather than called, so it happens on the handler's looper after
		// this method returns.
		playerFrameUiTimeBarHandler.post(playerFrameUiTimeBarRunnable);
    }

    /**
     * Returns the text after the last dot, or the whole string when there is no dot, since
     * lastIndexOf then gives -1 and the substring starts at 0.
     */
    public String getFileExtention(String path){
        return path.substring(path.lastIndexOf(".") + 1);
    }
	
	public void registerBroadcastReciever(){
		// Any earlier receiver is removed first so a second call does not leave two registered.
		unregisterReciever();
		
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("refresh_player_window");
		intentFilter.addAction("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT");
		
		mBroadcastreceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Matching uses contains on the action string; a refresh rebuilds the whole window
				// and rebinds the controls, which also restarts the time loop.
				if(intent.getAction().contains("refresh_player_window")){
					updatePlayerWindow();
					setUpPlayerControls();
				}
				// This action is also sent by the screen's own exit tile, so the exit tile works
				// only while this receiver is registered.
				if(intent.getAction().contains("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT")){
					MenuHandlers menuHandler=new MenuHandlers(mContext, mPlaybackService);
					menuHandler.applicationExit();
				}
			}
		};
		((BaseActivity)mContext).registerReceiver(mBroadcastreceiver, intentFilter);
	}
	
	/**
	 * Works when nothing is registered: it unregisters only a non-null receiver and clears the
	 * field afterwards.
	 */
	public void unregisterReciever(){
		if(mBroadcastreceiver!=null)
		mContext.unregisterReceiver(mBroadcastreceiver);
		mBroadcastreceiver=null;
	}

	public void showAboutDialog(){
		DialogAbout dialogAbout=new DialogAbout(mContext);
		dialogAbout.show();
	}
	
	public void showSocialsDialog(){
		DialogSocialPlaces dialog=new DialogSocialPlaces(mContext);
		dialog.showFromMenu();
	}
	
	/**
	 * Binds the file info button to the same dialog that tapping the track info area opens.
	 */
	private void setUpFileInfoDialogButton(){
		((ImageButton)((Activity)(mContext)).findViewById(R.id.fileinfo_button)).
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFileinfoDialog();
			}
		});
	}
	
	/**
	 * A new dialog is built on each call with the current service.
	 */
	private void showFileinfoDialog(){
		DialogFileInfo dialogFileInfo= new DialogFileInfo(mContext, getPlaybackService());
		dialogFileInfo.show();
	}
	
	public void showSetPlayMarketMarkDialog(){
		DialogSetApplicationMark dlg=new DialogSetApplicationMark(mContext);
		dlg.show();
	}
	
	private long getRandomLong(){
		long random=new Random().nextLong();
		if(random<0){
			return -random;
		}
		return random;
	}
	
	/**
	 * Paused look: the playback indicator fades out and the small cover fades in.
	 */
	private void showAlbumCoverHideIndicator(){
		Tools.getInstance().fadeOutView(((BaseActivity)(mContext)).findViewById(R.id.playback_indicator_wrapper));
		Tools.getInstance().fadeInView(((BaseActivity)(mContext)).findViewById(R.id.trackinfo_albumcover));
	}
	
	/**
	 * Playing look, the inverse of showAlbumCoverHideIndicator.
	 */
	private void hideAlbumCoverShowIndicator(){
		Tools.getInstance().fadeOutView(((BaseActivity)(mContext)).findViewById(R.id.trackinfo_albumcover));
		Tools.getInstance().fadeInView(((BaseActivity)(mContext)).findViewById(R.id.playback_indicator_wrapper));

	}
	
	/**
	 * One listener routes the four tiles by view id: three start activities, and the exit tile
	 * sends the exit broadcast so the exit runs through the receiver from
	 * registerBroadcastReciever.
	 */
	private void setUpLauncherActivityView() {

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.rootview_tap_toopenequaliser:
						Intent intent_open_equaliser = new Intent(mContext, EqualiserActivity.class);
						((Activity) mContext).startActivity(intent_open_equaliser);
						break;
					case R.id.rootview_tap_toopenfilemanager:
						Intent intent_open_filemanager = new Intent(mContext, FileManagerActivity.class);
						((Activity) mContext).startActivity(intent_open_filemanager);
						break;
					case R.id.rootview_tap_toopenplaylist:
						Intent intent_open_playlist = new Intent(mContext, PlaylistActivity.class);
						((Activity) mContext).startActivity(intent_open_playlist);
						break;
					case R.id.main_screen_exitbutton:
						Intent intent_exit_app=new Intent("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT");
						getContext().sendBroadcast(intent_exit_app);
						break;
				}

			}
		};

		getView().findViewById(R.id.main_screen_exitbutton)
				.setOnClickListener(listener);
		getView().findViewById(R.id.rootview_tap_toopenequaliser)
			.setOnClickListener(listener);
		getView().findViewById(R.id.rootview_tap_toopenfilemanager)
				.setOnClickListener(listener);
		getView().findViewById(R.id.rootview_tap_toopenplaylist)
				.setOnClickListener(listener);
	}
	/**
	 * Reads four theme colours from Tools by key and spreads them over seven areas, so the main,
	 * second and third colours each appear twice and the fourth only behind the large cover.
	 */
	public void updateColors() {
		View trackInfoRoot = getView().findViewById(
				R.id.rootview_trackinfo);
		View controlButtonsRoot = getView().findViewById(
				R.id.rootview_controlbuttons);
		
		View bigAlbumCoverRoot = getView().findViewById(
				R.id.rootview_big_albumcover_imageview);

		View fileManagerRoot = getView().findViewById(
				R.id.rootview_tap_toopenfilemanager);
		View equaliserRoot = getView().findViewById(
				R.id.rootview_tap_toopenequaliser);
		View playlistRoot = getView().findViewById(
				R.id.rootview_tap_toopenplaylist);
		View exitRoot = getView().findViewById(
				R.id.rootview_tap_toexit);

		int colorMain = Tools.getInstance().getColor("COLOR_MAIN");
		int colorSecond = Tools.getInstance().getColor("COLOR_SECOND");
		int colorThird = Tools.getInstance().getColor("COLOR_THIRD");
		int colorFourth = Tools.getInstance().getColor("COLOR_FOURTH");
		
		trackInfoRoot.setBackgroundColor(colorMain);
		controlButtonsRoot.setBackgroundColor(colorSecond);
		playlistRoot.setBackgroundColor(colorThird);
		bigAlbumCoverRoot.setBackgroundColor(colorFourth);
		
		fileManagerRoot.setBackgroundColor(colorMain);
		equaliserRoot.setBackgroundColor(colorSecond);
		exitRoot.setBackgroundColor(colorThird);
	}
	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * The activity's content root; every lookup through it searches the whole inflated layout.
	 */
	private View getView() {
		return ((AppCompatActivity) getContext()).findViewById(android.R.id.content);
	}
	public PlaybackService getPlaybackService() {
		return mPlaybackService;
	}
	/**
	 * Has to run before updatePlayerWindow or any button press, since those read the service
	 * without a null check.
	 */
	public void setPlaybackService(PlaybackService mPlaybackService) {
		this.mPlaybackService = mPlaybackService;
	}
}

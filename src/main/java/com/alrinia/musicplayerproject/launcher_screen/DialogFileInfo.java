/*
 * Builds a near-full-screen dialog anchored to the bottom that shows the tags and album cover of
 * the file the playback service is playing. The constructor saves the context and service, creates
 * a UI handler and builds the whole dialog at once, so the content reflects the track playing at
 * construction time, and show only displays it. Web paths get no tag reading and other non-mp3
 * files show their file name. Existing local mp3 files are read asynchronously, and the results
 * are posted back through the handler, which fills the fields and hides those left empty. The
 * context must be a BaseActivity, because both the display lookup and the cover helper cast it.
 */
package com.alrinia.musicplayerproject.launcher_screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.services.PlaybackService;

import developer.alrinia.mp3tagger.Mp3Id3tagTagsFactory;
import developer.alrinia.mp3tagger.Mp3Id3tagTagsReader;

import java.io.File;

public class DialogFileInfo {
	private PlaybackService mPlaybackService;
	private Context mContext;

	private Dialog mDialog;
	/**
	 * Bound to the looper of the thread that runs the constructor; the tag callback posts through
	 * it, so view updates run on that thread whatever thread the reader calls back on.
	 */
	private Handler mUiHandler;

	/**
	 * 
	 * @param context
	 *            send the activity Context which reference the dialog windows
	 * @param playbackService
	 *            the dialog mean to show the particular audio file this file
	 *            will be given by the media sevice- reference to the currently
	 *            playing audio file
	 */
	public DialogFileInfo(Context context, PlaybackService playbackService) {
		mContext = context;
		mPlaybackService = playbackService;
		mUiHandler = new Handler(); // the dialog mean to be called in the
									// UI-thread

		setUpDialog();
	}

	/**
	 * shows the dialog
	 */
	public void show() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

	// -----------------------------------------------------------------------------------------------------
	private void setUpDialog() {

		// The context is cast to Activity to reach its window manager, so passing any other
		// Context throws a ClassCastException here.
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		display.getMetrics(outMetrics);

		int windowFullWidth = outMetrics.widthPixels;
		// getOnScreenButtonsHeight returns 0, so the window takes the whole display; on a 1080 by
		// 1920 screen it is set to 1080 by 1920.
		int windowFullHeight = outMetrics.heightPixels - getOnScreenButtonsHeight();

		mDialog = new Dialog(mContext);

		mDialog.setCancelable(true);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_fileinfo);

		// A transparent window background leaves only the layout's own drawing visible instead of
		// the default dialog frame.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Window window = mDialog.getWindow();
		final WindowManager.LayoutParams params = window.getAttributes();

		params.gravity = Gravity.BOTTOM;
		// Clearing the dim flag keeps the screen behind the dialog at full brightness.
		params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		window.setAttributes(params);
		window.setLayout(windowFullWidth, windowFullHeight);

		// The path is read once here, so a dialog shown after the track changes still lists the
		// earlier file.
		setUpDialogSongInfo(mDialog, mPlaybackService.mServiceEngine.getCurrentPlayedFilePath());
		setDialogAlbumCover(mDialog);

		mDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				mDialog.dismiss();
			}
		});

	}

	// -----------------------------------------------------------------------------------------------------
	private void setDialogAlbumCover(Dialog dialog) {
		// Cast to BaseActivity for the cover helper, which gets the same path from the service
		// engine as the tag fields.
		AlbumCoverViewUtils albumCoverViewUtils = new AlbumCoverViewUtils((BaseActivity) mContext,
				mPlaybackService.mServiceEngine.getCurrentPlayedFilePath());
		albumCoverViewUtils.setUpViews((ImageView) dialog.findViewById(R.id.fileinfo_dialog_albumcover));
		albumCoverViewUtils.setPlayerAlbumCover();
	}

	// -----------------------------------------------------------------------------------------------------
	private void setUpDialogSongInfo(Dialog dialog, final String filePath) {

		final TextView InfoAuthor = (TextView) dialog.findViewById(R.id.fileinfo_dialog_artist);
		final TextView InfoAlbum = (TextView) dialog.findViewById(R.id.fileinfo_dialog_album);
		final TextView InfoName = (TextView) dialog.findViewById(R.id.fileinfo_dialog_songname);
		final TextView InfoYear = (TextView) dialog.findViewById(R.id.fileinfo_dialog_year);
		final TextView InfoSongComment = (TextView) dialog.findViewById(R.id.fileinfo_dialog_comment);
		final TextView InfoTrackNumber = (TextView) dialog.findViewById(R.id.fileinfo_dialog_tracknumber);
		final TextView InfoTrackURL = (TextView) dialog.findViewById(R.id.fileinfo_dialog_url);

		// if the file is a network one or not an mp3 file
		if (filePath.contains("http://") || filePath.contains("https://")
				|| !getFileExtention(filePath).toLowerCase().equals("mp3")) {

			// The outer branch takes web addresses and paths whose extension is not mp3 in any
			// letter case, so "/music/http_mix.mp3" and "song.MP3" are read as local mp3 files.
			if (filePath.contains("http://") || filePath.contains("https://")) {
				// tags of network files are not read
			} else {
				// An existing non-mp3 file shows its file name in the artist field and clears
				// three other fields; the comment, track and URL fields keep their layout text.
				if (new File(filePath).exists()) {

					InfoAuthor.setText(new File(filePath).getName());
					InfoAlbum.setText("");
					InfoName.setText("");
					InfoYear.setText("");

				} else {
					InfoAuthor.setText("");
					InfoAlbum.setText("");
					InfoName.setText("");
					InfoYear.setText("");
				}
			}

		} else {// if the file is a local mp3 file

			if (new File(filePath).exists()) {
				Mp3Id3tagTagsFactory.getInstance();

				final Mp3Id3tagTagsReader.ReadTagsCallback callback_readTagsInfo = new Mp3Id3tagTagsReader.ReadTagsCallback() {
					@Override
					public void ready(final Mp3Id3tagTagsFactory resultFactory) {
						// The values from ready are applied inside a posted Runnable, so the
						// TextViews are only touched on the handler's thread.
						mUiHandler.post(new Runnable() {
							@Override
							public void run() {

								// An empty title falls back to the file name, so the name field
								// stays filled; every other empty tag clears its field and is
								// hidden below.
								if (!resultFactory.title.equals("")) {
									InfoName.setText(resultFactory.title);
								} else {
									InfoName.setText(new File(filePath).getName());
								}

								if (!resultFactory.album.equals("")) {
									InfoAlbum.setText(resultFactory.album);
								} else {
									InfoAlbum.setText("");
								}

								if (!resultFactory.artist.equals("")) {
									InfoAuthor.setText(resultFactory.artist);
								} else {
									InfoAuthor.setText("");
								}

								if (!resultFactory.year.equals("")) {
									InfoYear.setText(resultFactory.year);
								} else {
									InfoYear.setText("");
								}

								if (!resultFactory.attached_url.equals("")) {
									InfoTrackURL.setText(resultFactory.attached_url);
								} else {
									InfoTrackURL.setText("");
								}

								if (!resultFactory.comment.equals("")) {
									InfoSongComment.setText(resultFactory.comment);
								} else {
									InfoSongComment.setText("");
								}

								if (!resultFactory.track.equals("")) {
									InfoTrackNumber.setText(resultFactory.track);
								} else {
									InfoTrackNumber.setText("");
								}


								// hide the fields left empty
								if(InfoAuthor.getText().toString().equals("")){
									// GONE removes an empty field from the layout so the filled
									// ones close up; nothing makes them visible again, which holds
									// because each instance fills its fields only once.
									InfoAuthor.setVisibility(View.GONE);
								}
								if(InfoAlbum.getText().toString().equals("")){
									InfoAlbum.setVisibility(View.GONE);
								}
								if(InfoName.getText().toString().equals("")){
									InfoName.setVisibility(View.GONE);
								}
								if(InfoYear.getText().toString().equals("")){
									InfoYear.setVisibility(View.GONE);
								}
								if(InfoSongComment.getText().toString().equals("")){
									InfoSongComment.setVisibility(View.GONE);
								}
								if(InfoTrackNumber.getText().toString().equals("")){
									InfoTrackNumber.setVisibility(View.GONE);
								}
								if(InfoTrackURL.getText().toString().equals("")){
									InfoTrackURL.setVisibility(View.GONE);
								}
							}
						});
					}
				};

				// Starts the tag read for the local mp3; the fields are filled later, when the
				// callback's Runnable runs.
				Mp3Id3tagTagsReader.getInstance().readTags(new File(filePath), false, callback_readTagsInfo);

			} else {
				// A missing mp3 still shows the name taken from its path, so "/music/a.mp3" gives
				// "a.mp3", with artist, album and year cleared.
				InfoAuthor.setText("");
				InfoAlbum.setText("");
				InfoName.setText(new File(filePath).getName());
				InfoYear.setText("");
			}
		}

	}

	/**
	 * Returns the text after the last dot, so "b.song.mp3" gives "mp3". With no dot, lastIndexOf
	 * gives -1 and "track" is returned whole, and a dot only in a folder name gives "v2/track" for
	 * "/dir.v2/track".
	 */
	public String getFileExtention(String Fname) {
		return Fname.substring(Fname.lastIndexOf(".") + 1);
	}

	/*
	 * Height of the on screen buttons, subtracted from the dialog window
	 * height; currently none is reserved
	 */
	private int getOnScreenButtonsHeight() {
		return 0;
	}

}

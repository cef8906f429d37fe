/*
 * Shows playback controls and track details above the lock screen. onCreate sets the layout and
 * the show-when-locked flag. Once BaseActivity's connection delivers the service, serviceBinded
 * fills the album cover, background color and song info. onResume redraws and registers a second
 * receiver, which refreshes on BROADCAST_REFRESH_PLAYERWINDOW and finishes on the exit broadcast;
 * onDestroy removes that receiver. The transport buttons only send broadcasts, and the back key is
 * ignored, so the close button is how the screen ends.
 */
package com.alrinia.musicplayerproject.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.launcher_screen.AlbumCoverViewUtils;
import com.alrinia.musicplayerproject.preferences_screen.PreferencesFragment;
import com.alrinia.musicplayerproject.services.PlaybackService;

import developer.alrinia.mp3tagger.Mp3Id3tagTagsFactory;
import developer.alrinia.mp3tagger.Mp3Id3tagTagsReader;

import java.io.File;

/**
 * Its private mPlaybackService, mContext and mBroadcastreceiver are separate from BaseActivity's
 * fields of the same names, and mPlaybackService here stays null until serviceBinded even if the
 * static service already exists.
 */
public class LockScreenActivity extends BaseActivity {
    private BroadcastReceiver mBroadcastreceiver;
    private Context mContext;
    private PlaybackService mPlaybackService;
    /**
     * Built during activity construction on the main thread; tag-reading results are posted
     * through it before views are touched.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the last file name found, and keeps the previous track's name when the current path
     * does not exist.
     */
    private String fileName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        mContext = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public void serviceBinded(PlaybackService mPlaybackService) {
        this.mPlaybackService = mPlaybackService;
        // The cover is drawn before the view because both read the service field set just above.
        setUpAlbumCover();
        setUpView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after BaseActivity.onResume, which applies the orientation preference.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On the first resume the service may not be bound yet; in that case serviceBinded draws
        // the cover later.
        if (mPlaybackService != null) {
            setUpAlbumCover();
        }
        // This receiver is removed only in onDestroy, so unlike BaseActivity's it keeps listening
        // while paused.
        registerBroadcastReciever();
        // Runs even without the service so the buttons get listeners; song info and the play/pause
        // icon wait for the service.
        setUpView();
    }

    @Override
    protected void onDestroy() {
        unregisterReciever();
        super.onDestroy();
    }

    /**
     * Called on resume, on bind and on each refresh broadcast; every call replaces the button
     * listeners.
     */
    private void setUpView() {
        findViewById(R.id.player_button_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transport buttons only send these broadcast actions; nothing in this class
                // receives them.
                sendBroadcast(new Intent("com.alrinia.switch_song_to_previous"));
            }
        });
        findViewById(R.id.player_button_play_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.alrinia.pause_playing"));
            }
        });
        findViewById(R.id.player_button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.alrinia.switch_song_to_next"));
            }
        });
        findViewById(R.id.close_window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) mContext).finish();

            }
        });
            setUpSongInfo();
        if (mPlaybackService == null) {
            return;
        }
        ImageButton playPauseButton = (ImageButton) findViewById(R.id.player_button_play_pause);

        // The icon matches the state at call time and is redrawn only when a resume or refresh
        // broadcast calls this again.
        if (mPlaybackService.isPLayerPlaying()) {
            playPauseButton.setBackgroundResource(R.drawable.button_player_button_pause);
        } else {
            playPauseButton.setBackgroundResource(R.drawable.button_player_button_play);
        }

    }

    private void setUpSongInfo() {
        if (mPlaybackService == null)
            return;
        // The tag read starts for this path whether or not the file exists; only the name update
        // depends on it.
        String filePath = mPlaybackService.mServiceEngine.getCurrentPlayedFilePath();
        File file = new File(filePath);
        if (file.exists()) {
            fileName = new File(filePath).getName();
        }
        final TextView artistView = (TextView) findViewById(R.id.player_textview_artist);
        final TextView albumView = (TextView) findViewById(R.id.player_textview_album);
        final TextView titleView = (TextView) findViewById(R.id.player_textview_songtitle);
        final TextView fileNameView = (TextView) findViewById(R.id.player_textview_filename);

        Mp3Id3tagTagsReader.getInstance().readTags(new File(filePath), false, new Mp3Id3tagTagsReader.ReadTagsCallback() {
            @Override
            public void ready(final Mp3Id3tagTagsFactory resultFactory) {
                // Posting to the main-thread handler keeps view updates on that thread, whichever
                // thread calls ready; fileName is read when the runnable runs.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        albumView.setText(resultFactory.album);
                        artistView.setText(resultFactory.artist);
                        titleView.setText(resultFactory.title);
                        fileNameView.setText(LockScreenActivity.this.fileName);
                    }
                });
            }
        });

    }

    /**
     * Empty, so the back key does nothing and only the close button or an exit broadcast ends this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Requires a non-null mPlaybackService, which each caller checks or has just set.
     */
    private void setUpAlbumCover() {

        View backgroundLayout = ((BaseActivity) mContext).findViewById(R.id.player_background);
        AlbumCoverViewUtils mAlbumCoverViewUtils = new AlbumCoverViewUtils
                ((BaseActivity) mContext, mPlaybackService.mServiceEngine.getCurrentPlayedFilePath());

        ImageView playerAlbumCover = (ImageView) findViewById(R.id.player_background_albumcover);

        mAlbumCoverViewUtils.setUpViews(playerAlbumCover);
        mAlbumCoverViewUtils.setPlayerAlbumCover();
        // Set after the cover is applied so the whole image fits inside the view.
        playerAlbumCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        String colorCode = mSharedPreferencesObject.getString(PreferencesFragment.BACKGROUND_COLOR, "");
        // When no color is stored, the default matches and the default color resource is used; any
        // other value goes to Color.parseColor, which throws on a string it cannot parse.
        if (colorCode.equals("")) {

            backgroundLayout.
                    setBackgroundColor(((AppCompatActivity) mContext).getResources().
                            getColor(R.color.default_background_color));
        } else {

            backgroundLayout.setBackgroundColor(Color.parseColor(colorCode));
        }
    }

    /**
     * Any earlier receiver is unregistered first, so repeated resumes keep one registration.
     */
    private void registerBroadcastReciever() {
        unregisterReciever();
        IntentFilter mIntentFilterReciever = new IntentFilter();
        mIntentFilterReciever.addAction(BaseActivity.BROADCAST_REFRESH_PLAYERWINDOW);
        mIntentFilterReciever.addAction("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT");
        mIntentFilterReciever.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mBroadcastreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                    // Actions are matched by contains rather than by equality.
                    if (intent.getAction().contains(BROADCAST_REFRESH_PLAYERWINDOW)) {
                        setUpView();
                        // A refresh can arrive before the service is bound.
                        if (mPlaybackService != null) {
                            setUpAlbumCover();
                        }
                    }

                    // While resumed, both this receiver and BaseActivity's get the exit broadcast;
                    // this one only finishes the activity.
                    if (intent.getAction().contains("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT")) {
                        ((BaseActivity) mContext).finish();
                    }

            }
        };
        registerReceiver(mBroadcastreceiver, mIntentFilterReciever);
    }

    /**
     * Method to unregister Receiver mBroadcastreceiver (on {@link this}).
     */
    public void unregisterReciever() {
        try {
            if (mBroadcastreceiver != null) {
                // The field is never cleared, so a second unregister of the same object throws
                // IllegalArgumentException, which the catch absorbs.
                unregisterReceiver(mBroadcastreceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

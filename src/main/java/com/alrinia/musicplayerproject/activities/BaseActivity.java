/*
 * Base class for the player's activities: it keeps a PlaybackService connection and shared
 * settings in step with the activity lifecycle. onCreate prepares preferences, the volume stream,
 * the service intent and the connection. onStart starts and binds the service when external
 * storage is mounted, and the connection then stores the service statically, applies the shake
 * preference and passes the service to the subclass through serviceBinded. onResume registers an
 * exit receiver and applies orientation and shake settings, onPause drops the receiver, and
 * onDestroy unbinds. The static service, preferences and resources are shared by every subclass,
 * with the latest writer winning.
 */
package com.alrinia.musicplayerproject.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.launcher_screen.LauncherActivity;
import com.alrinia.musicplayerproject.misc.DeviceShaking;
import com.alrinia.musicplayerproject.misc.MenuHandlers;
import com.alrinia.musicplayerproject.services.PlaybackService;
import com.alrinia.musicplayerproject.widget.WidgetProvider;

/**
 * Subclasses set their layout after super.onCreate and get the service through serviceBinded,
 * which can arrive after their first onResume, so code needing the service must wait for it or
 * check for null.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The filter here lists this action, but only the exit action does anything in this class's
     * receiver; LockScreenActivity redraws on it.
     */
    public static final String BROADCAST_REFRESH_PLAYERWINDOW = "refresh_player_window";

    /**
     * {@link this}
     */
    private Context mContext;

    /**
     * Bunder variable to check if {@link PlaybackService} is bounded.
     */
    public boolean playbackServiceIsBounded = false;

    /**
     * Set once onStart has asked to bind, so onDestroy unbinds only a registered connection.
     */
    private boolean playbackServiceBindRequested = false;

    /**
     * {@link PlaybackService} intent.
     */
    public Intent playbackServiceIntent;

    /**
     * {@link PlaybackService} service connection.
     */
    public ServiceConnection playbackServiceServiceConnection;

    /**
     * Static {@link PlaybackService} object for {@link this}
     */
    public static  PlaybackService mPlaybackService;

    /** BroadcastReceiver object. */
    BroadcastReceiver mBroadcastreceiver;

    /**{@link SharedPreferences} object for {@link this}. */
    public SharedPreferences mSharedPreferencesObject;

    /**
     * Static {@link SharedPreferences} object for {@link this}.
     */
    public static SharedPreferences mStaticSharedPreferencesObject;

    /**
     * Static {@link Resources} object for {@link this}.]
     */
    public static Resources mResources;
    public static boolean playerFrameIsReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later calls cast mContext to Activity or BaseActivity, which holds because it is this
        // activity.
        mContext = this;
        mSharedPreferencesObject = PreferenceManager.getDefaultSharedPreferences(this);
        // Each activity's onCreate overwrites this static copy, so getSharedPreferencesObject
        // returns the instance set by the most recently created activity.
        mStaticSharedPreferencesObject = PreferenceManager.getDefaultSharedPreferences(this);
        // While this activity is in front, the hardware volume keys change the music stream rather
        // than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mResources = getResources();

        /**
         * Initializing {@link PlaybackService} {@link Intent} Object.
         */
        playbackServiceIntent = new Intent(this, PlaybackService.class);
        /**
         * Initializing {@link PlaybackService} {@link ServiceConnection} Object.
         */
        playbackServiceServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The service and flag are stored before setUpDeviceShaking and the subclass hook
                // because both read the service.
                mPlaybackService = ((PlaybackService.PlaybackServiceBinder) service).getService();
                playbackServiceIsBounded = true;
                setUpDeviceShaking();
                // This runs on every connect, so if the connection is re-established a subclass
                // can receive the service more than once.
                serviceBinded(mPlaybackService);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playbackServiceIsBounded = false;
            }
        };
        // For every subclass, the support action bar is hidden when the theme provides one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (findViewById(R.id.button_showplayer_window) != null) {
            findViewById(R.id.button_showplayer_window).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPlayerWindow();
                }
            });
        }

    }

    /**
     * The launcher is opened and this activity finished, so going back from the launcher does not
     * return here.
     */
    private void showPlayerWindow() {
        Intent mIntent = new Intent(BaseActivity.this, LauncherActivity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * Return the {@link PlaybackService} object.
     */
    public static PlaybackService getPlaybackService() {
        // Until a connection's onServiceConnected has stored the service, this returns null.
        return mPlaybackService;
    }

    /**
     * When external storage is not mounted, the service is neither started nor bound, and
     * serviceBinded never fires for this activity.
     */
    @Override
    protected void onStart() {
        /**
         * Check if external storage is mounted properly.
         */
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            /**
             * Start the Playback Service.
             */
            startService(playbackServiceIntent);
            /**
             * Bind the Playback Service.
             */
            bindService(playbackServiceIntent, playbackServiceServiceConnection, 0);
            // Flag 0 omits BIND_AUTO_CREATE, so the bind attaches only to a running service, which
            // is why startService comes first; the flag tells onDestroy that a connection was
            // registered.
            playbackServiceBindRequested = true;
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so this receiver listens only while the activity
        // is resumed.
        registerBroadcastRecieverBaseActivity();
        // Preferences are read on every resume, so a changed setting applies the next time any
        // subclass comes forward.
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (mSharedPreferences.getBoolean("donot_allow_orientation_change", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        setUpDeviceShaking();
    }

    /**
     * The shake detector lives on the service so it outlasts the activity. A change is applied on
     * resume and again once the service is bound, which can happen after the first resume.
     */
    private void setUpDeviceShaking() {
        // The preference is read on each call, so toggling it takes effect on the next resume or
        // bind.
        boolean isAllowedChangingTracksOnShaking = mSharedPreferencesObject.
                getBoolean("allow_changing_tracks_onshaking", false);

        if (mPlaybackService != null) {
            if (isAllowedChangingTracksOnShaking) {
                // A detector is created only when none exists, so repeated resumes and reconnects
                // keep one detector on the service.
                if (mPlaybackService.mDeviceShakingObject == null) {
                    mPlaybackService.mDeviceShakingObject = new DeviceShaking(mContext, mPlaybackService);
                }
            } else {
                if (mPlaybackService.mDeviceShakingObject != null) {
                    // The listener is released before the reference is dropped, so switching the
                    // option off stops shake handling.
                    mPlaybackService.mDeviceShakingObject.releaseShakerListener();
                    mPlaybackService.mDeviceShakingObject = null;
                }
            }
        }
    }

    /**
     * Receives the same object just stored in the static field, once per connect.
     */
    public abstract void serviceBinded(PlaybackService mPlaybackService);

    @Override
    protected void onPause() {
        super.onPause();
        unregisterRecieverBaseActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Skipped when onStart never bound, because unbinding a connection that was never
        // registered throws IllegalArgumentException.
        if (playbackServiceBindRequested) {
            unbindService(playbackServiceServiceConnection);
        }
        playbackServiceIsBounded = false;
        super.onDestroy();
    }

    /**{@link SharedPreferences} object static obtainer. */
    public static SharedPreferences getSharedPreferencesObject() {
        return mStaticSharedPreferencesObject;
    }

    /**
     * Broadcast the data to widget provider to update the widget.
     */
    public void refreshWidgetData() {
        // ACTION_APPWIDGET_UPDATE goes straight to WidgetProvider, carrying the IDs of all its
        // placed widgets; with none placed, the array is empty.
        Intent intent = new Intent(mContext, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(((Activity) mContext).getApplication())
                        .getAppWidgetIds(new ComponentName(((Activity) mContext)
                                .getApplication(), WidgetProvider.class)));
        ((Activity) mContext).sendBroadcast(intent);
    }

    /**
     * Retrieves the {@link Resources} object for {@link this}.
     */
    public static Resources getApplicationResources() {
        return mResources;
    }

    /**
     * Method to register {@link BroadcastReceiver} on {@link this}.
     */
    public void registerBroadcastRecieverBaseActivity() {
        // Any earlier receiver is removed first, so a second call leaves only one registration.
        unregisterRecieverBaseActivity();
        IntentFilter mRecieverIntentFilter = new IntentFilter();
        mRecieverIntentFilter.addAction(BROADCAST_REFRESH_PLAYERWINDOW);
        mRecieverIntentFilter.addAction("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT");
        mBroadcastreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is matched with contains; the service handed to MenuHandlers is null
                // if no activity has bound yet.
                if (intent.getAction().contains("com.alrinia.musicplayerproject.BR_APPLICATION_EXIT")) {
                    (new MenuHandlers(mContext, mPlaybackService)).applicationExit();
                }
            }
        };
        registerReceiver(mBroadcastreceiver, mRecieverIntentFilter);
    }

    /**
     * Method to unregister the {@link this} {@link BroadcastReceiver}.
     */
    public void unregisterRecieverBaseActivity() {
        try {
            if (mBroadcastreceiver != null) {
                // The field is not cleared after unregistering, so onResume's re-register after
                // onPause unregisters an object already removed; the IllegalArgumentException this
                // throws is absorbed by the catch.
                unregisterReceiver(mBroadcastreceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

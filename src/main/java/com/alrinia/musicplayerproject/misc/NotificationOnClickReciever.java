package com.alrinia.musicplayerproject.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alrinia.musicplayerproject.musiclibrary_screen.MusicLibraryScanner;
import com.alrinia.musicplayerproject.services.PlaybackService;

/**
 * Handles the notification buttons and the scan stop action. Actions are compared to the exact
 * strings NotificationsHelper and the scan notification put on their intents, so both sides must
 * change together.
 */
public class NotificationOnClickReciever extends BroadcastReceiver {

final String LOG_TAG = "LOG_TAG";


@Override
public void onReceive(Context context, Intent intent)
{
    // peekService does not start the service. It returns null when the service is not running, and
    // then the player buttons do nothing.
    IBinder binder = peekService(context, new Intent(context, PlaybackService.class));
    PlaybackService playbackService = binder == null ? null : ((PlaybackService.PlaybackServiceBinder) binder).getService();

    Log.d(LOG_TAG, "NotificationOnClickReciever event");

    // событие при нажатии на правую кнопку нотификатора
    if (playbackService != null && intent.getAction().equals("com.alrinia.switch_song_to_next"))
    {
        playbackService.mServiceEngine.notificationPlayNextFile();
    }

    // событие при нажатии на левую кнопку нотификатора
    if (playbackService != null && intent.getAction().equals("com.alrinia.switch_song_to_previous"))
    {
        playbackService.mServiceEngine.notificationPlayPreviousFile();
    }

    // событие при нажатии на центральную кнопку нотификатора
    if (playbackService != null && intent.getAction().equals("com.alrinia.pause_playing"))
    {
        playbackService.mServiceEngine.playPausePlayback();
    }

    // процесс сканирования прерывается
    if (intent.getAction().equals("com.alrinia.stop_action"))
    {
        MusicLibraryScanner.getInstance().stopScanProcess();
    }
}
}

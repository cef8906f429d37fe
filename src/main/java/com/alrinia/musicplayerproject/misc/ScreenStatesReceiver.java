package com.alrinia.musicplayerproject.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrinia.musicplayerproject.activities.LockScreenActivity;

/**
 * Registered by PlaybackService while "use_player_lockscreen" is on. When the screen goes off it
 * opens LockScreenActivity in a new task, so the player is over the lock screen when the screen
 * comes back; SCREEN_ON needs nothing.
 */
public class ScreenStatesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Intent lockScreenIntent = new Intent(context, LockScreenActivity.class);
            lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockScreenIntent);
        }
    }
}

/*
 * Receives broadcasts and ignores them, since onReceive does nothing with its context or intent.
 */
package com.alrinia.musicplayerproject.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneStatesReciever extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}

package com.alrinia.musicplayerproject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * The host's part that Robolectric leaves out: Android answers peekService with the binder of the
 * service that is running and bound, here the one Host.startService made.
 */
@Implements(BroadcastReceiver.class)
public class PeekServiceShadow extends ShadowBroadcastReceiver {

    @Implementation
    protected IBinder peekService(Context myContext, Intent service) {
        return Host.binder;
    }
}

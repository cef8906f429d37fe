/*
 * Sets up Realm, then calls Tools.getInstance and hands Tools the application context when the
 * application process starts.
 */
package com.alrinia.musicplayerproject.applications;

import android.app.Application;

import com.alrinia.musicplayerproject.misc.Tools;

import io.realm.Realm;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Realm.init(this);

        Tools.getInstance();
        Tools.setContext(this);
    }
}

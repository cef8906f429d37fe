/*
 * Hosts the settings fragment and, on every pause, has the bound service re-run its screen-state
 * receiver set-up.
 */
package com.alrinia.musicplayerproject.preferences_screen;

import android.os.Bundle;

import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.services.PlaybackService;

/**
 * Shows PreferencesFragment. Leaving the screen lets the service re-read "use_player_lockscreen".
 */
public class PreferencesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferencesFragment())
                    .commit();
        }
    }

    @Override
    public void serviceBinded(PlaybackService mPlaybackService) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped until the service is bound.
        if (mPlaybackService != null) {
            mPlaybackService.runScreenStatesReciever();
        }
    }
}

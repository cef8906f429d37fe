/*
 * Provides a process-wide helper that reads and writes the default SharedPreferences through a
 * static Context, runs one-second fade animations on views, and derives a four-colour background
 * palette. setContext must run before any method that touches preferences or resources, because
 * they all go through the static mContext. setMainBackgroundColor reads the chosen background
 * colour string, builds three shades by shifting only the green channel, and stores all four under
 * the COLOR_ keys. getColor reads those back with resource colours as fallbacks, and
 * setBackgroundColorByName applies one to a child view. The first-launch flag and the playlist
 * scroll position are each kept as a single preference entry.
 */
package com.alrinia.musicplayerproject.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.preferences_screen.PreferencesFragment;

public class Tools {

    /**
     * Static, so every caller shares whichever Context was passed to setContext last.
     */
    private static Context mContext;

    public Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    private static Tools mInstance;

    /**
     * Lazily creates the shared instance on the first call; the instance holds no state of its
     * own, since the Context is static.
     */
    public static Tools getInstance() {
        if (mInstance == null) {
            mInstance = new Tools();
        }
        return mInstance;
    }

    public SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    //Активность запущена в первый раз?
    public static final String APPLICATION_ISFIRSTLAUNCH = "APPLICATION_ISFIRSTLAUNCH";

    /**
     * Returns true until setFirstLaunchEndSession has stored false, because a missing entry
     * defaults to true.
     */
    public boolean checkIsFirstLaunch() {
        return getDefaultSharedPreferences().getBoolean(APPLICATION_ISFIRSTLAUNCH, true);
    }

    public void setFirstLaunchEndSession() {
        // Writes only while the flag is still true, so later calls skip the write; commit saves
        // synchronously on the calling thread.
        if (getDefaultSharedPreferences().getBoolean(APPLICATION_ISFIRSTLAUNCH, true)) {
            SharedPreferences.Editor editor = getDefaultSharedPreferences().edit();
            editor.putBoolean(APPLICATION_ISFIRSTLAUNCH, false);
            editor.commit();
        }
    }

    /**
     * Does nothing for a null view; otherwise runs a one-second accelerating alpha fade from 0 to
     * 1.
     */
    public static void fadeInAndShowImage(final View view) {
        if (view == null) {
            return;
        }
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(1000);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is set GONE when the fade starts and VISIBLE only when it ends.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(fadeIn);
    }

    public static final String COLOR_MAIN = "COLOR_MAIN";
    public static final String COLOR_SECOND = "COLOR_SECOND";
    public static final String COLOR_THIRD = "COLOR_THIRD";
    public static final String COLOR_FOURTH = "COLOR_FOURTH";

    public void setMainBackgroundColor() {
        int baseHexColor = Color.parseColor(getDefaultSharedPreferences()
                .getString(PreferencesFragment.BACKGROUND_COLOR, ""));
        //search colors
        float red = (float) ((baseHexColor >> 16) & 0xff) / 255;
        // Green is kept in 0–255 units, so the offsets of 20 and 30 below are channel steps
        // applied before dividing by 255.
        float green = (float) ((baseHexColor >> 8) & 0xff);
        float blue = (float) (baseHexColor & 0xff) / 255;

        // For #336699, red is 0.2, green is 102 and blue is 0.6, so the shades get green 82
        // (0x52), 122 (0x7A) and 132 (0x84), while red 0x33 and blue 0x99 stay unchanged.
        int colorSecond = getIntFromColor(red, (green - 20) / 255, blue);
        int colorThird = getIntFromColor(red, (green + 20) / 255, blue);
        int colorFourth = getIntFromColor(red, (green + 30) / 255, blue);

        // The main colour is stored as parsed, alpha included, while the three shades always get
        // full alpha from getIntFromColor.
        saveColor(baseHexColor, COLOR_MAIN);
        saveColor(colorSecond, COLOR_SECOND);
        saveColor(colorThird, COLOR_THIRD);
        saveColor(colorFourth, COLOR_FOURTH);
    }

    /**
     * Does nothing for a null view; otherwise finds the child by viewResourceId and paints it with
     * the colour getColor returns for name.
     */
    public void setBackgroundColorByName(View view, int viewResourceId, String name) {
        if (view == null) {
            return;
        }
        view.findViewById(viewResourceId)
                .setBackgroundColor(Tools.getInstance().getColor(name));
    }

    private void saveColor(int color, String colorName) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences().edit();
        editor.putInt(colorName, color);
        editor.commit();
    }

    public int getColor(String colorName) {
        // Zero counts as unset, so a missing entry or a stored 0 falls back to the matching
        // background_color resource; any name other than the four COLOR_ keys returns 0.
        int color = getDefaultSharedPreferences().getInt(colorName, 0);
        if (color == 0) {
            if (colorName.equals(COLOR_MAIN)) {
                color = ResourcesCompat.getColor(getContext().getResources(), R.color.background_color_1, null);
            }
            if (colorName.equals(COLOR_SECOND)) {
                color = ResourcesCompat.getColor(getContext().getResources(), R.color.background_color_2, null);
            }
            if (colorName.equals(COLOR_THIRD)) {
                color = ResourcesCompat.getColor(getContext().getResources(), R.color.background_color_3, null);
            }
            if (colorName.equals(COLOR_FOURTH)) {
                color = ResourcesCompat.getColor(getContext().getResources(), R.color.background_color_4, null);
            }
        }
        return color;
    }

    /**
     * Clamps each component to between 0.1 and 0.99, scales it to 0–255 and packs an ARGB int. For
     * example, green 270/255 clamps to 0.99 and gives 252 (0xFC), any input at or below zero gives
     * 26, and an input of exactly 1 stays 255.
     */
    public int getIntFromColor(float Red, float Green, float Blue){

        Red = (Red <= 0) ? 0.1f : Red;
        Green = (Green <= 0) ? 0.1f : Green;
        Blue = (Blue <= 0) ? 0.1f : Blue;

        Red = (Red > 1) ? 0.99f : Red;
        Green = (Green > 1) ? 0.99f : Green;
        Blue = (Blue > 1) ? 0.99f : Blue;

        int R = Math.round(255 * Red);
        int G = Math.round(255 * Green);
        int B = Math.round(255 * Blue);

        R = (R << 16) & 0x00FF0000;
        G = (G << 8) & 0x0000FF00;
        B = B & 0x000000FF;

        // Alpha is forced to 0xFF, so every result is opaque.
        return 0xFF000000 | R | G | B;
    }

    /**
     * Instance counterpart of fadeInAndShowImage, with the same null check, duration, interpolator
     * and visibility switching.
     */
    public void fadeInView(final View view) {
        if (view == null) {
            return;
        }
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(1000);
        fadeIn .setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(fadeIn);
    }

    public void fadeOutView(final View view) {
        if (view == null) {
            return;
        }
        // Runs the fade in reverse: the view is made VISIBLE while alpha falls from 1 to 0 over
        // one second, then set GONE when the animation ends.
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(fadeOut);
    }

    public static final String PLAYLIST_SCROLLPOSITION = "PLAYLIST_SCROLLPOSITION";
    /**
     * Not final, so reassigning it changes both the value written by resetPlaylistScrollPosition
     * and the default returned when nothing is stored.
     */
    public static int PLAYLIST_DEFAULT_SCROLLPOSITION = 0;

    /**
     * Overwrites any earlier position, and commit saves it synchronously.
     */
    public void savePlaylistScrollPosition(int position) {
        getDefaultSharedPreferences().edit().putInt(PLAYLIST_SCROLLPOSITION, position).commit();
    }

    public void resetPlaylistScrollPosition() {
        getDefaultSharedPreferences()
                .edit().putInt(PLAYLIST_SCROLLPOSITION, PLAYLIST_DEFAULT_SCROLLPOSITION)
                .commit();
    }

    public int getPlaylistScrollPosition() {
        return getDefaultSharedPreferences()
                .getInt(PLAYLIST_SCROLLPOSITION,
                        PLAYLIST_DEFAULT_SCROLLPOSITION);
    }

    public static final String LAST_BACKGROUND_COLOR = "LAST_BACKGROUND_COLOR";

}

/*
 * Keeps one VK session status code in a static field, with constants for unknown, logged out,
 * pending and logged in, plus -100 as the default meaning no status is set. resetVKStatus restores
 * that default.
 */
package com.alrinia.musicplayerproject.misc;

import android.content.Context;

public class VkStatusClass {
    private Context mContext;
    public final static int VKStatusUnknown = 0;
    public final static int VKStatusLoggedOut = 1;
    public final static int VKStatusPending = 2;
    public final static int VKStatusLoggedIn = 3;
    public final static int VKStatusDefault = -100;

    private static VkStatusClass mInstance;

    /**
     * Only the first Context passed is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static VkStatusClass getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VkStatusClass(context);
        }
        return mInstance;
    }

    private VkStatusClass(Context context) {
        mContext = context;
    }

    public int getVKStatus() {
        return VKStatus;
    }

    public void resetVKStatus() {
        VKStatus = VKStatusDefault;
    }

    private static int VKStatus = VKStatusDefault;

    public void checkVKSessionStatus(final CheckVKSessionStatusCallback callback) {

    }

    public interface CheckVKSessionStatusCallback {
        void ready(int status);
    }
}

/*
 * Builds the playback service's foreground notification, with previous, play/pause and next
 * buttons and a tap that opens LauncherActivity. One instance is shared through getInstance, and
 * its context must be a Service, since each build casts it to call startForeground. On Lollipop
 * and later, the album cover is loaded first and the media-style notification is built in the
 * loader's callback. Older versions build a NotificationCompat notification at once. Each build
 * posts under the same ID, replacing the last one, then broadcasts "refresh_player_window" so an
 * open player screen can update.
 */
package com.alrinia.musicplayerproject.misc;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.launcher_screen.AlbumCoverViewUtils;
import com.alrinia.musicplayerproject.launcher_screen.LauncherActivity;
import com.alrinia.musicplayerproject.services.DynamicQueuHolder;
import com.alrinia.musicplayerproject.services.PlaybackServiceEngine;

public class NotificationsHelper {

    Handler mUiHandler;

    /** The one media session every notification refresh names; released with the instance. */
    MediaSession mMediaSession;

    /**
     * Shared instance. It is cleared by destroyInstance so the next getInstance starts a new one.
     */
    private static NotificationsHelper mInstance = null;

    private NotificationsHelper(Context context)
    {
        mUiHandler = new Handler();
        this.mContext = context;
    }
    /**
     * A fixed ID, so each startForeground call replaces the existing notification rather than
     * adding another.
     */
    final public int NOTIFICATION_ID = 1122;
    Context mContext;

    /**
     * The context only matters on the first call. Later calls ignore it and return the instance
     * holding the first context.
     */
    public static NotificationsHelper getInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new NotificationsHelper(context);
        return mInstance;
    }

    /**
     * Releases the media session and drops the shared instance. The next getInstance builds a new
     * one with a fresh context and session.
     */
    public void destroyInstance()
    {
        if (mMediaSession != null)
            mMediaSession.release();
        mInstance = null;
    }

    /**
     * Refreshes the notification for the engine's current file and playing state. On Lollipop and
     * later, an exception while loading the cover is printed, and no notification is posted for
     * that refresh.
     */
    public void setTrayNotication(final PlaybackServiceEngine serviceEngine)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                AlbumCoverViewUtils albumCoverViewUtils = new AlbumCoverViewUtils(mContext, serviceEngine.getCurrentPlayedFilePath());
                albumCoverViewUtils.setCallback(new AlbumCoverViewUtils.AlbumCoverViewUtilsCallback() {
                    @Override
                    public void ready(Bitmap bitmap) {
                        // Runs once the cover bitmap is ready, so the large icon shows the current
                        // file's cover.
                        createNewNotification(serviceEngine, bitmap);
                    }
                });
                albumCoverViewUtils.setPlayerAlbumCover();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else createOldNotification(serviceEngine);
    }

    private void createOldNotification(PlaybackServiceEngine serviceEngine)
    {

        Notification notification;
        boolean mPlayerStatusIsPlaying = serviceEngine.mPlayerStatusIsPlaying;
        // The current file path must be a key in mDynamicQueuMap. Otherwise dq is null and reading
        // mFileName below throws.
        DynamicQueuHolder dq = serviceEngine.mDynamicQueuMap.get(serviceEngine.getCurrentPlayedFilePath());

        Intent notificationIntent = new Intent(mContext, LauncherActivity.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT reuses the pending intent for request code 0 and replaces its extras
        // with this intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent buttonPlayIntent = new Intent("com.alrinia.pause_playing");
        // Each button's intent carries its own action, and that action tells the receiver which
        // button was pressed. The request codes are 0, 1 and 2.
        PendingIntent pButtonPlayIntent = PendingIntent.getBroadcast(mContext, 0, buttonPlayIntent, 0);

        Intent buttonSkipForwardIntent = new Intent("com.alrinia.switch_song_to_next");
        PendingIntent pButtonSkipForwardIntent = PendingIntent.getBroadcast(mContext, 1, buttonSkipForwardIntent, 0);

        Intent buttonSkipBackwardIntent = new Intent("com.alrinia.switch_song_to_previous");
        PendingIntent pButtonSkipBackwardIntent = PendingIntent.getBroadcast(mContext, 2, buttonSkipBackwardIntent, 0);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        // The two branches differ only in the middle button's icon: pause while playing, play
        // while paused.
        if (mPlayerStatusIsPlaying) {
            String songName = dq.mFileName;

            notification = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher) // Иконка уведомления
                    .setAutoCancel(true) // можно удалить нотифаер если нажать на него
                    .setContentIntent(contentIntent) // что будет происходить когда нажимаем на уведомлении
                    .addAction(R.mipmap.ic_playpreviousfile, "", pButtonSkipBackwardIntent)
                    .addAction(R.mipmap.ic_pausefile, "", pButtonPlayIntent)
                    .addAction(R.mipmap.ic_playnextfile, "", pButtonSkipForwardIntent)
                    .setContentTitle("MusicPlayerProject").setContentText("") // Заголовок уведомления
                    .setPriority(NotificationCompat.PRIORITY_MAX) // приоритет уведомления. от наивысшего = 2 до самого низка = -2
                    .setSubText(songName)
                    .setStyle(bigTextStyle)
                    .build();// создаем уведомление
        }
        else
        {
            String songName = dq.mFileName;

            notification = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher) // Иконка уведомления
                    .setAutoCancel(true) // можно удалить нотифаер если нажать на него
                    .setContentIntent(contentIntent) // что будет происходить когда нажимаем на уведомлении
                    .addAction(R.mipmap.ic_playpreviousfile, "", pButtonSkipBackwardIntent)
                    .addAction(R.mipmap.ic_playfile, "", pButtonPlayIntent)
                    .addAction(R.mipmap.ic_playnextfile, "", pButtonSkipForwardIntent)
                    .setContentTitle("MusicPlayerProject").setContentText("") // Заголовок уведомления
                    .setPriority(NotificationCompat.PRIORITY_MAX) // приоритет уведомления. от наивысшего = 2 до самого низка = -2
                    .setSubText(songName)
                    .setStyle(bigTextStyle)
                    .build();// создаем уведомление
        }

        ((Service)mContext).startForeground(NOTIFICATION_ID, notification);

        ((Service)mContext).sendBroadcast(new Intent("refresh_player_window")); // обновляем данные в плейере, если он открыт
    }

    /**
     * Builds the media-style notification with the cover as its large icon. The current path must
     * be a key in mDynamicQueuMap, as in the older builder.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createNewNotification(PlaybackServiceEngine serviceEngine, Bitmap coverBitmap)
    {
        DynamicQueuHolder dq = serviceEngine.mDynamicQueuMap.get(serviceEngine.getCurrentPlayedFilePath());
        // The MediaSession is created on the first refresh and reused. Only its title and token
        // feed the notification.
        if (mMediaSession == null)
            mMediaSession = new MediaSession(mContext, NotificationsHelper.class.getName());
        // Sets the current file name as the session title.
        mMediaSession.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, dq.mFileName).build());
        mMediaSession.setActive(true);
        mMediaSession.setCallback(new MediaSession.Callback() {
        });
        mMediaSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // прибиваем события к кнопкам нотификатора
        Intent buttonPlayIntent = new Intent(getmContext(), NotificationOnClickReciever.class);
        buttonPlayIntent.setAction("com.alrinia.pause_playing");
        PendingIntent pButtonPlayIntent = PendingIntent.getBroadcast(mContext, 0, buttonPlayIntent, 0);

        Intent buttonSkipForwardIntent = new Intent(getmContext(), NotificationOnClickReciever.class);
        buttonSkipForwardIntent.setAction("com.alrinia.switch_song_to_next");
        PendingIntent pButtonSkipForwardIntent = PendingIntent.getBroadcast(mContext, 1, buttonSkipForwardIntent, 0);

        Intent buttonSkipBackwardIntent = new Intent(getmContext(), NotificationOnClickReciever.class);
        buttonSkipBackwardIntent.setAction("com.alrinia.switch_song_to_previous");
        PendingIntent pButtonSkipBackwardIntent = PendingIntent.getBroadcast(mContext, 2, buttonSkipBackwardIntent, 0);

        // Indices refer to actions in the order they are added. Previous is added at build time,
        // then play/pause and then next, so 0, 1 and 2 show all three in the collapsed view.
        Notification.MediaStyle mediaStyle = new Notification.MediaStyle()
                .setMediaSession(mMediaSession.getSessionToken())
                .setShowActionsInCompactView(0,1,2);

        Intent notificationIntent = new Intent(mContext, LauncherActivity.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // создаем канал для нотификатора. для androidO
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = "CHANNEL_ID";
            String name = "My channel";
            String description = "My channel description";

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.enableVibration(true);

            NotificationManager mNotificationManager = (NotificationManager) getmContext().getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(mChannel);
        }
        Notification notification;
        Notification.Builder notificationBuilder = new Notification.Builder(mContext)
                .setShowWhen(false)
                .setStyle(mediaStyle)
                .setColor(0xFFDB4437)
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(R.mipmap.ic_player_play)
                .setLargeIcon(coverBitmap)
                .setContentText(dq.mFileName)
                .setContentTitle(dq.mFileName).setContentIntent(contentIntent)
                .addAction(R.mipmap.ic_player_previuos, "prev", pButtonSkipBackwardIntent);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            // Must match the ID of the channel created above, or the notification has no channel
            // to post to.
            notificationBuilder.setChannelId("CHANNEL_ID");
        }

        // Both branches add next last, so play/pause and next stay at indices 1 and 2 for the
        // compact view.
        if (serviceEngine.isPLayerPlaying())
        {
            notificationBuilder.addAction(R.mipmap.ic_player_pause,"pause", pButtonPlayIntent);
            notificationBuilder.addAction(R.mipmap.ic_player_next, "next", pButtonSkipForwardIntent);
        } else {
            notificationBuilder.addAction(R.mipmap.ic_player_play,"play", pButtonPlayIntent);
            notificationBuilder.addAction(R.mipmap.ic_player_next, "next", pButtonSkipForwardIntent);
        }

        notification =  notificationBuilder.build();

        ((Service)mContext).startForeground(NOTIFICATION_ID, notification);

        ((Service)mContext).sendBroadcast(new Intent("refresh_player_window")); // обновляем данные в плейере, если он открыт
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Replaces the context used by later builds. It must still be a Service for the
     * startForeground casts.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
}

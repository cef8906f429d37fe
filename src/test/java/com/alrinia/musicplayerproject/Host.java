package com.alrinia.musicplayerproject;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alrinia.musicplayerproject.activities.BaseActivity;
import com.alrinia.musicplayerproject.misc.NotificationsHelper;
import com.alrinia.musicplayerproject.musiclibrary_screen.MusicLibraryInputOutput;
import com.alrinia.musicplayerproject.musiclibrary_screen.MusicLibraryScanner;
import com.alrinia.musicplayerproject.services.DynamicQueuHolder;
import com.alrinia.musicplayerproject.services.PlaybackService;
import com.alrinia.musicplayerproject.services.PlaybackServiceEngine;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v24Tag;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the phone's part that Robolectric leaves out (mounted storage, the real PlaybackService
 * handed to bindService) and makes the mp3 files the jobs run on.
 */
public final class Host {

    /** One second of the BASS stand-in's 44100 Hz 16-bit stereo. */
    public static final int BYTES_PER_SECOND = 44100 * 4;

    /** The binder of the service that startService made, for PeekServiceShadow; null once it stops. */
    public static IBinder binder;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static File storage(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    /** Mounts the storage, then creates the real service and hands its binder to bindService. */
    public static PlaybackService startService() throws Exception {
        // Under @GraphicsMode(NATIVE) the first graphics call loads Robolectric's native graphics;
        // made first on an app worker (decoding a cover) that load aborts the JVM, so it is made here.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // singletons of an earlier test hold that test's context
        BaseActivity.mPlaybackService = null;
        // an activity starts the service on a phone, and its onCreate has kept the resources
        BaseActivity.mResources = app().getResources();
        NotificationsHelper.getInstance(null).destroyInstance();
        Field scanner = MusicLibraryScanner.class.getDeclaredField("mInstance");
        scanner.setAccessible(true);
        scanner.set(null, null);

        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        binder = service.onBind(new Intent());
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PlaybackService.class), binder);
        return service;
    }

    /** Runs the main looper until the condition holds; the engine and tag reader work on threads. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Until no app worker runs and the main looper is idle, three times in a row. Each test ends
     * with it: work left in flight (a cover read for the notification) would post to the main
     * looper between tests and run in the next test's set-up, before its application exists.
     */
    public static void settle() throws Exception {
        final int[] quiet = {0};
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean busy = false;
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    busy |= thread.getName().matches("pool-.*|Thread-.*")
                            && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED);
                }
                quiet[0] = busy ? 0 : quiet[0] + 1;
                return quiet[0] == 3;
            }
        });
    }

    /**
     * Until the engine plays the file and the notification names it, with no start left in the
     * engine's worker: an earlier start that is still being set up would play after this one.
     */
    public static void waitForPlaying(PlaybackServiceEngine engine, final File file) throws Exception {
        final PlaybackService service = (PlaybackService) engine.mContext;
        Field worker = PlaybackServiceEngine.class.getDeclaredField("mSingleThreadExecutor");
        worker.setAccessible(true);
        final ExecutorService engineWorker = (ExecutorService) worker.get(engine);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                engineWorker.submit(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).get();
                shadowOf(Looper.getMainLooper()).idle();
                Notification shown = shadowOf(service).getLastForegroundNotification();
                return service.mServiceEngine.getCurrentPlayedFilePath().equals(file.getAbsolutePath())
                        && service.isPLayerPlaying()
                        && shown != null && file.getName().equals(shown.extras.getString(Notification.EXTRA_TITLE));
            }
        });
    }

    /** A solid-colour PNG, for an embedded picture or a folder cover. */
    public static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(solid(rgb), "png", out);
        return out.toByteArray();
    }

    private static BufferedImage solid(int rgb) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, rgb);
        return image;
    }

    public static ID3v24Tag v2(String title, String artist, String album) {
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        return tag;
    }

    public static ID3v1Tag v1(String title, String artist, String album) {
        ID3v1Tag tag = new ID3v1Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        return tag;
    }

    /** An mp3 file of the given length in seconds: an ID3v2 tag, silence, an ID3v1 tag. */
    public static File mp3(File file, ID3v24Tag v2, ID3v1Tag v1, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength((long) seconds * BYTES_PER_SECOND);
            if (v2 != null) out.write(v2.toBytes());
            if (v1 != null) {
                out.seek(out.length() - 128);
                out.write(v1.toBytes());
            }
        }
        return file;
    }

    public static File mp3(String path, String title, String artist, String album) throws Exception {
        return mp3(storage(path), v2(title, artist, album), null, 10);
    }

    /** A solid-colour JPEG, the cover a folder may hold. */
    public static File jpg(String path, int rgb) throws IOException {
        File file = storage(path);
        ImageIO.write(solid(rgb), "jpg", file);
        return file;
    }

    /**
     * Saves the queue (grouped by folder) and the last played file the way the player saves them
     * on exit, for the next start to restore.
     */
    public static void savedQueue(File lastPlayed, File... files) throws Exception {
        ArrayList<DynamicQueuHolder> queue = new ArrayList<>();
        HashMap<String, ArrayList<DynamicQueuHolder>> groups = new HashMap<>();
        for (File file : files) {
            DynamicQueuHolder holder = new DynamicQueuHolder(file.getName(), file.getAbsolutePath());
            queue.add(holder);
            if (!groups.containsKey(file.getParent())) groups.put(file.getParent(), new ArrayList<DynamicQueuHolder>());
            groups.get(file.getParent()).add(holder);
        }
        MusicLibraryInputOutput io = new MusicLibraryInputOutput();
        io.saveDynamicQueuOnPlayerStop(queue);
        io.saveDynamicQueuGroupsOnPlayerStop(groups);
        final File saved = new File(app().getCacheDir(), "MusicPlayerProject/dynamic_queu_grouppedmap.mpp");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.length() > 0;
            }
        });
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("LASTPLAYEDFILE", lastPlayed.getAbsolutePath()).commit();
    }
}

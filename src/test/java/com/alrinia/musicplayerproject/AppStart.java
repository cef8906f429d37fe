/*
 * A single Robolectric test that drives the app start-up path end to end. It calls
 * Host.startService first, because activities bind to that service. It then advances fake and real
 * time together and reports the visible text and a bitmap of the window.
 */
package com.alrinia.musicplayerproject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrinia.musicplayerproject.activities.FileOpenActivity;
import com.alrinia.musicplayerproject.launcher_screen.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a phone would: mounted storage, the real
 * PlaybackService bound, then the screen named by -Dscreen (a class name, LauncherActivity by
 * default), or FileOpenActivity with -Dfile=PATH. It runs the main looper for a few seconds and
 * prints the texts the screen shows, and writes target/screen.png.
 *   mvn -B test-compile surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dscreen=...] [-Dfile=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Host.startService();
        // An empty value means no file was given, so the screen property is used instead.
        String file = System.getProperty("file", "");
        Activity activity;
        if (!file.isEmpty()) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file)));
            // FileOpenActivity passes the view on. The intent it started is read back and used to
            // build LauncherActivity, which becomes the screen that is reported.
            Robolectric.buildActivity(FileOpenActivity.class, view).setup();
            Intent next = shadowOf(Host.app()).getNextStartedActivity();
            activity = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        } else {
            String screen = System.getProperty("screen", LauncherActivity.class.getName());
            // The named class must be an Activity; the unchecked cast is the reason for the
            // SuppressWarnings.
            activity = Robolectric.buildActivity((Class<Activity>) Class.forName(screen)).setup().get();
        }
        // Thirty rounds of 100 ms fake looper time plus 100 ms real sleep, about three seconds
        // each. idleFor runs delayed posts, and the sleep lets worker threads make progress.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        try {
            // A window of width or height 0 makes createBitmap throw IllegalArgumentException,
            // which the catch below reports.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must already
            // exist there.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== wrote target/screen.png");
        } catch (RuntimeException e) {
            System.out.println("== no picture of the window: " + e);
        }
    }

    private static void print(View view) {
        // Only VISIBLE views are printed; INVISIBLE or GONE views are skipped together with their
        // whole subtrees.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are printed depth first, in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

/*
 * Robolectric tests of the main launcher screen, run with native graphics so that pixel colours
 * can be read. Setup writes three tracks in separate folders: one with an embedded red picture,
 * one with a blue cover.jpg beside it, and one with neither. It restores a saved queue resuming at
 * Bravo and waits for that title to be shown. The tests check the restored track and theme
 * colours, the control and seek buttons, the order in which the cover is chosen, the file-info
 * dialog, the full cover screen, and the menu and exit paths that save the last played file and
 * stop the service.
 */
package com.alrinia.musicplayerproject.launcher_screen;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrinia.musicplayerproject.Host;
import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.activities.ViewAlbumCoverActivity;
import com.alrinia.musicplayerproject.misc.Tools;
import com.alrinia.musicplayerproject.preferences_screen.PreferencesActivity;
import com.alrinia.musicplayerproject.services.PlaybackService;
import com.alrinia.musicplayerproject.services.PlaybackServiceEngine;
import com.mpatric.mp3agic.ID3v24Tag;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherActivityTest {

    /**
     * Plain RGB values with no alpha, to match what centre() returns.
     */
    private static final int RED = 0xFF0000, BLUE = 0x0000FF;

    private File alpha, bravo, charlie;
    private PlaybackService service;
    private PlaybackServiceEngine engine;
    private LauncherActivity activity;

    @Before
    public void startWithSavedQueue() throws Exception {
        // Alpha carries its cover as a red PNG inside the tag itself.
        ID3v24Tag withPicture = Host.v2("Alpha", "Ann", "First");
        withPicture.setAlbumImage(Host.png(RED), "image/png");
        alpha = Host.mp3(Host.storage("Music/A/a.mp3"), withPicture, null, 10);
        bravo = Host.mp3("Music/B/b.mp3", "Bravo", "Bob", "Second");
        // Bravo has no embedded picture, only a blue image in its folder; Charlie has neither and
        // falls back to the grey placeholder 0x787878.
        Host.jpg("Music/B/cover.jpg", BLUE);
        charlie = Host.mp3("Music/C/c.mp3", "Charlie", "Cid", "Third");
        // Bravo is the track to resume at, and alpha, bravo and charlie form a queue of three.
        Host.savedQueue(bravo, alpha, bravo, charlie);

        service = Host.startService();
        engine = service.mServiceEngine;
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitForTitle("Bravo");
    }

    @After
    public void settle() throws Exception {
        Host.settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitForTitle(final String title) throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.trackinfo_songname).equals(title);
            }
        });
    }

    private static int centre(Drawable drawable) {
        android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Samples the centre pixel and masks off alpha, so it can be compared with the RGB
        // constants.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    /** The small cover once the track's cover has been loaded into it. */
    private void waitForCover(final int rgb) throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable cover = ((ImageView) activity.findViewById(R.id.trackinfo_albumcover)).getDrawable();
                // Only the red and blue channels are compared, each within 16, so small shifts
                // from decoding or scaling still pass.
                return cover instanceof BitmapDrawable && Math.abs(Color.blue(centre(cover)) - Color.blue(rgb)) < 16
                        && Math.abs(Color.red(centre(cover)) - Color.red(rgb)) < 16;
            }
        });
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        // Runs the work posted by the click before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheRestoredTrackInTheThemeColours() throws Exception {
        assertEquals("Bob", text(R.id.trackinfo_artist));
        assertEquals("Second", text(R.id.trackinfo_album));
        assertEquals(3, service.getSongsQueList().size());
        assertEquals(bravo.getAbsolutePath(), engine.getCurrentPlayedFilePath());
        // Each track sits in its own folder, so the queue forms three groups.
        assertEquals(3, engine.getDynamicQueuMapInGroups().size());
        assertFalse(service.isPLayerPlaying());
        int[] tiles = {R.id.rootview_trackinfo, R.id.rootview_controlbuttons, R.id.rootview_tap_toopenplaylist,
                R.id.rootview_big_albumcover_imageview};
        String[] colours = {Tools.COLOR_MAIN, Tools.COLOR_SECOND, Tools.COLOR_THIRD, Tools.COLOR_FOURTH};
        // Each of the four tiles must have the matching theme colour, in order from main to
        // fourth, and the main colour must equal background_color_1.
        for (int i = 0; i < tiles.length; i++) {
            int colour = ((android.graphics.drawable.ColorDrawable) activity.findViewById(tiles[i]).getBackground()).getColor();
            assertEquals(Tools.getInstance().getColor(colours[i]), colour);
        }
        assertEquals(activity.getResources().getColor(R.color.background_color_1), Tools.getInstance().getColor(Tools.COLOR_MAIN));
    }

    @Test
    public void playPauseNextPreviousAndSeekDriveTheEngine() throws Exception {
        final View play = activity.findViewById(R.id.controlbuttons_button_play);
        // The centre pixel of the button background is compared before and after each click to
        // show that the play and pause icons swap.
        int playIcon = centre(play.getBackground());

        click(R.id.controlbuttons_button_play);
        assertTrue(engine.isPLayerPlaying());
        int pauseIcon = centre(play.getBackground());
        assertTrue("play and pause look alike", playIcon != pauseIcon);

        click(R.id.controlbuttons_button_play);
        assertFalse(engine.isPLayerPlaying());
        assertEquals(playIcon, centre(play.getBackground()));

        // Next from Bravo gives Charlie, and previous returns to Bravo with playback still
        // running.
        click(R.id.controlbuttons_button_play_next);
        waitForTitle("Charlie");
        assertEquals(charlie.getAbsolutePath(), engine.getCurrentPlayedFilePath());
        click(R.id.controlbuttons_button_play_previous);
        waitForTitle("Bravo");
        assertEquals(bravo.getAbsolutePath(), engine.getCurrentPlayedFilePath());

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.playbackdisplay_navigationseekbar);
        assertTrue(engine.isPLayerPlaying());
        seekBar.setProgress(6);
        // setProgress alone is not enough: the seek happens when tracking stops, so the listener
        // is called directly, and six seconds must land within a quarter second of 6 *
        // BYTES_PER_SECOND bytes.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(6 * Host.BYTES_PER_SECOND, BASS.BASS_ChannelGetPosition(engine.mCurrentChannel, BASS.BASS_POS_BYTE), Host.BYTES_PER_SECOND / 4);
        // Six seconds plus 2.6 seconds is 8.6, which the position display shows as 0:08 against a
        // length of 0:10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals("0:08", text(R.id.playbackdisplay_currentposition));
        assertEquals("0:10", text(R.id.playbackdisplay_fulllength));
    }

    @Test
    public void coverComesFromThePictureElseTheFolderElseThePlaceholder() throws Exception {
        // Bravo shows its folder's blue image; next gives Charlie with the placeholder; two
        // previous steps go Charlie, Bravo, Alpha, which shows its embedded red picture.
        waitForCover(BLUE);
        click(R.id.controlbuttons_button_play_next);
        waitForTitle("Charlie");
        waitForCover(0x787878);
        engine.notificationPlayPreviousFile();
        engine.notificationPlayPreviousFile();
        waitForTitle("Alpha");
        waitForCover(RED);
    }

    @Test
    public void fileInfoListsTheTagsAndTheBigCoverOpensItsScreen() throws Exception {
        // Opens the file-info dialog for Bravo, whose year row is hidden.
        click(R.id.items_container);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) dialog.findViewById(R.id.fileinfo_dialog_songname)).getText().toString().equals("Bravo");
            }
        });
        assertEquals("Bob", ((TextView) dialog.findViewById(R.id.fileinfo_dialog_artist)).getText().toString());
        assertEquals("Second", ((TextView) dialog.findViewById(R.id.fileinfo_dialog_album)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.fileinfo_dialog_year).getVisibility());

        // The big cover opens ViewAlbumCoverActivity.
        click(R.id.rootview_big_albumcover_imageview);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewAlbumCoverActivity.class.getName(), started.getComponent().getClassName());
        // the folder's cover, sharp in front and blurred behind; the blur takes the size of the
        // laid out view, so the cover worker waits until the screen is shown, as on a phone
        Field worker = AlbumCoverViewUtils.class.getDeclaredField("singleThreadExecutor");
        worker.setAccessible(true);
        final CountDownLatch shown = new CountDownLatch(1);
        ((ExecutorService) worker.get(null)).submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shown.await(10, TimeUnit.SECONDS);
            }
        });
        final ViewAlbumCoverActivity cover = Robolectric.buildActivity(ViewAlbumCoverActivity.class, started).setup().get();
        // Released only after setup, so the queued cover work runs after the screen has been laid
        // out.
        shown.countDown();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the blurred background holds a real bitmap.
                Drawable blurred = ((ImageView) cover.findViewById(R.id.background_imageview)).getDrawable();
                return blurred instanceof BitmapDrawable && ((BitmapDrawable) blurred).getBitmap() != null;
            }
        });
    }

    @Test
    public void menuOpensAboutAndPreferencesAndExitSavesAndStops() throws Exception {
        click(R.id.button_show_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The about dialog's first content child must show the about_text string.
        menu.getMenu().performIdentifierAction(R.id.about, 0);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(activity.getString(R.string.about_text),
                ((TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

        menu.getMenu().performIdentifierAction(R.id.prefs, 0);
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After next, the current track is Charlie, so exit must store Charlie's path under
        // "LASTPLAYEDFILE", stop the service itself and finish the activity.
        click(R.id.controlbuttons_button_play_next);
        shadowOf(activity).clickMenuItem(R.id.exit);
        assertEquals(charlie.getAbsolutePath(), android.preference.PreferenceManager
                .getDefaultSharedPreferences(activity).getString("LASTPLAYEDFILE", ""));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitTileSavesAndStops() throws Exception {
        // Nothing was changed here, so the exit tile stores the restored track, Bravo.
        click(R.id.main_screen_exitbutton);
        assertEquals(bravo.getAbsolutePath(), android.preference.PreferenceManager
                .getDefaultSharedPreferences(activity).getString("LASTPLAYEDFILE", ""));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(activity.isFinishing());
    }
}

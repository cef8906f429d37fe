package com.alrinia.musicplayerproject.musiclibrary_screen;

import android.os.Environment;

import com.alrinia.musicplayerproject.Host;
import com.alrinia.musicplayerproject.services.DynamicQueuHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryInputOutputTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own io.
     */
    private final MusicLibraryInputOutput io = new MusicLibraryInputOutput();
    /**
     * The same folder io writes to, so tests can plant files in it directly.
     */
    private final File folder = new File(Host.app().getCacheDir(), "MusicPlayerProject");

    private static ArrayList<DynamicQueuHolder> queue(String... names) {
        ArrayList<DynamicQueuHolder> queue = new ArrayList<>();
        // Each entry has the title name and the path /music/name; the files need not exist.
        for (String name : names) queue.add(new DynamicQueuHolder(name, "/music/" + name));
        return queue;
    }

    private static void write(File file, String text) throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    @Test
    public void playlistsKeepTheirOrderAndABrokenOneGivesWhatCouldBeRead() throws Exception {
        // Marks external storage mounted before saving the playlist.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        io.savePlaylist("Mix", queue("c", "a", "b"));
        // The playlist is listed by its file name, with the .mpp suffix.
        assertEquals(Arrays.asList("Mix.mpp"), io.getAllPlaylists());
        ArrayList<DynamicQueuHolder> loaded = io.loadPlaylist("Mix.mpp");
        // Order is kept as saved (c, a, b), not sorted.
        assertEquals(Arrays.asList("/music/c", "/music/a", "/music/b"),
                Arrays.asList(loaded.get(0).mFilePath, loaded.get(1).mFilePath, loaded.get(2).mFilePath));

        // Keys 0 and 2 with no 1 give one track: the entry after the gap is not read.
        write(new File(folder, "playlists/Gap.mpp"), "{\"0\":{\"title\":\"a\",\"path\":\"/music/a\"},\"2\":{\"title\":\"c\",\"path\":\"/music/c\"}}");
        assertEquals(1, io.loadPlaylist("Gap.mpp").size());
        write(new File(folder, "playlists/Broken.mpp"), "{not json");
        // Text that is not JSON gives an empty list rather than an exception.
        assertTrue(io.loadPlaylist("Broken.mpp").isEmpty());
        assertTrue(io.loadPlaylist("Missing.mpp").isEmpty());
    }

    @Test
    public void presetsAreListedByNameAndLoadedByBand() {
        Map<Integer, Integer> bands = new HashMap<>();
        // Ten bands, each with the gain band % 100; for example 32 → 32, 128 → 28, 1000 → 0.
        for (int band : new int[]{32, 64, 128, 256, 512, 1000, 2000, 4000, 8000, 16000}) bands.put(band, band % 100);
        io.saveCustomEqualiserPreset("Rock", bands);

        ArrayList<MusicLibraryInputOutput.PresetHolder> presets = io.getCreatedPresets();
        assertEquals("Rock", presets.get(0).mPresetName);
        // The preset is read back by its file name, and the map comes back equal band for band.
        assertEquals(bands, io.loadCustomPreset(presets.get(0).mPresetFileName));
    }

    /**
     * The callback may come on another thread, so the latch waits up to 5 s and the test fails if
     * it never comes.
     */
    private ArrayList<DynamicQueuHolder> loadQueue() throws Exception {
        final ArrayList<DynamicQueuHolder> result = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        io.loadDynamicQueuOnStart(new MusicLibraryInputOutput.LoadDynamicQueuOnStartCallback() {
            @Override
            public void ready(ArrayList<DynamicQueuHolder> list) {
                result.addAll(list);
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void dynamicQueueIsRestoredAndMissingOrBrokenFilesGiveWhatCouldBeRead() throws Exception {
        // With no saved file, the callback still comes, with an empty list.
        assertTrue(loadQueue().isEmpty());

        // Saving runs in the background, so the file is awaited until it has content.
        io.saveDynamicQueuOnPlayerStop(queue("x", "y"));
        final File saved = new File(folder, "dynamic_queu.mpp");
        Host.waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.length() > 0;
            }
        });
        ArrayList<DynamicQueuHolder> restored = loadQueue();
        assertEquals(2, restored.size());
        // Order is restored: y comes back second.
        assertEquals("/music/y", restored.get(1).mFilePath);

        // The second entry has no path, so only the first is read.
        write(saved, "{\"0\":{\"title\":\"x\",\"path\":\"/music/x\"},\"1\":{\"title\":\"y\"}}");
        assertEquals(1, loadQueue().size());
        write(saved, "[broken");
        assertTrue(loadQueue().isEmpty());
    }
}

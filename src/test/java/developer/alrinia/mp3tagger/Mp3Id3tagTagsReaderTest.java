/*
 * Tests for Mp3Id3tagTagsReader that read tags from MP3 files Host writes into a JUnit temporary
 * folder, with an ID3v2 tag, an ID3v1 tag, both or neither. They check that the basic fields come
 * from whichever tag is present. A non-empty ID3v2 value wins over ID3v1, while an empty or null
 * one falls back to it. The picture is read with true and left null with false. Untagged and
 * missing files give empty strings, and the callback form delivers the same result from another
 * thread.
 */
package developer.alrinia.mp3tagger;

import com.alrinia.musicplayerproject.Host;
import com.mpatric.mp3agic.ID3v24Tag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class Mp3Id3tagTagsReaderTest {

    /**
     * TemporaryFolder makes a fresh folder before each test and deletes it afterwards, so the
     * files of one test never meet another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Mp3Id3tagTagsReader reader = Mp3Id3tagTagsReader.getInstance();

    @Test
    public void id3v1OnlyFillsTheBasicFields() throws Exception {
        File file = Host.mp3(folder.newFile("v1.mp3"), null, Host.v1("Old Title", "Old Artist", "Old Album"), 1);

        // true asks for the picture as well, but an ID3v1-only file has none, so the picture stays
        // null.
        Mp3Id3tagTagsFactory tags = reader.readTags(file, true);

        assertEquals("Old Title", tags.title);
        assertEquals("Old Artist", tags.artist);
        assertEquals("Old Album", tags.album);
        assertNull(tags.attached_picture);
    }

    @Test
    public void id3v2WithPictureFillsEveryField() throws Exception {
        ID3v24Tag v2 = Host.v2("Title", "Artist", "Album");
        v2.setYear("2001");
        v2.setComment("A comment");
        v2.setTrack("7");
        v2.setComposer("Composer");
        v2.setUrl("http://example.org/");
        byte[] picture = Host.png(0xFF0000);
        v2.setAlbumImage(picture, "image/png");
        File file = Host.mp3(folder.newFile("v2.mp3"), v2, null, 1);

        Mp3Id3tagTagsFactory tags = reader.readTags(file, true);

        assertEquals(Arrays.asList("Title", "Artist", "Album", "2001", "A comment", "7", "Composer", "http://example.org/"),
                Arrays.asList(tags.title, tags.artist, tags.album, tags.year, tags.comment, tags.track, tags.composer, tags.attached_url));
        // The picture comes back byte for byte as it was written.
        assertArrayEquals(picture, tags.attached_picture);
        // The same file read with false leaves the picture null.
        assertNull(reader.readTags(file, false).attached_picture);
    }

    @Test
    public void aNonEmptyId3v2ValueWinsAndAnEmptyOneKeepsId3v1() throws Exception {
        // The ID3v2 tag has a title, an empty artist and a null album, while the ID3v1 tag has all
        // three.
        File file = Host.mp3(folder.newFile("both.mp3"), Host.v2("New Title", "", null),
                Host.v1("Old Title", "Old Artist", "Old Album"), 1);

        Mp3Id3tagTagsFactory tags = reader.readTags(file, false);

        assertEquals("New Title", tags.title);
        // An empty ID3v2 artist does not overwrite the ID3v1 artist.
        assertEquals("Old Artist", tags.artist);
        assertEquals("Old Album", tags.album);
        // The path-string overload reads the same tags.
        assertEquals("New Title", reader.readTags(file.getAbsolutePath(), false).title);
    }

    @Test
    public void noTagsAndMissingFilesGiveEmptyStrings() throws Exception {
        File untagged = Host.mp3(folder.newFile("plain.mp3"), null, null, 1);

        // An untagged file and a file that does not exist are held to the same result.
        for (File file : new File[]{untagged, new File(folder.getRoot(), "missing.mp3")}) {
            Mp3Id3tagTagsFactory tags = reader.readTags(file, true);
            // Composer and URL are not checked for these files.
            assertEquals(Arrays.asList("", "", "", "", "", ""),
                    Arrays.asList(tags.title, tags.artist, tags.album, tags.year, tags.comment, tags.track));
            assertNull(tags.attached_picture);
        }
    }

    @Test
    public void callbackGetsTheTagsFromTheWorkerThread() throws Exception {
        File file = Host.mp3(folder.newFile("cb.mp3"), Host.v2("Called Back", "A", "B"), null, 1);
        // A one-element array lets the anonymous callback pass its result out, because it may only
        // capture effectively final locals; the latch marks that the result has arrived.
        final Mp3Id3tagTagsFactory[] result = new Mp3Id3tagTagsFactory[1];
        final CountDownLatch done = new CountDownLatch(1);

        reader.readTags(file, false, new Mp3Id3tagTagsReader.ReadTagsCallback() {
            @Override
            public void ready(Mp3Id3tagTagsFactory factory) {
                result[0] = factory;
                done.countDown();
            }
        });

        // await returns false after five seconds without a countdown, which fails the test instead
        // of letting it hang.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("Called Back", result[0].title);
    }
}

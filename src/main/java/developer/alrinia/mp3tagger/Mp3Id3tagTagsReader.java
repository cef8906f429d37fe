/*
 * Reads the ID3v1 and ID3v2 tags of an MP3 file and merges them into one Mp3Id3tagTagsFactory
 * result. The synchronous readTags runs Mp3Id3tagParser for both tag versions, fills in the ID3v1
 * values first, and then lets each non-empty ID3v2 value replace them. The callback overloads hand
 * that same work to a single-thread executor, so requests run one at a time in submission order.
 * Callers obtain the shared object through getInstance, or replace it through newInstance.
 */
package developer.alrinia.mp3tagger;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Mp3Id3tagTagsReader {

    /**
     * Class to read all of the ID3v1 and ID3v2 tags
     */

    //This class uses a private constructor
    //And methods, newInstance() or getInstance(),
    //Return a current working copy, mInstance

    private static Mp3Id3tagTagsReader mInstance = null;

    /**
     * Each instance owns its own worker thread, so tasks queued on one instance never run at the
     * same time as each other.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    private Mp3Id3tagTagsReader() {
    }

    /**
     * Create a singleton instance
     * @return Mp3Id3tagTagsReader
     */
    public static Mp3Id3tagTagsReader getInstance() {
        // Created lazily on the first call; later calls return that same object until newInstance
        // swaps it.
        if ( mInstance == null ) {
            mInstance = new Mp3Id3tagTagsReader();
        }

        return mInstance;
    }

    /**
     * Re-create a singleton instance
     * @return Mp3Id3tagTagsReader
     */

    public static Mp3Id3tagTagsReader newInstance() {
        // Holders of the earlier instance keep it and its executor; only later getInstance calls
        // see the new one.
        mInstance = new Mp3Id3tagTagsReader();
        return mInstance;
    }


    public Mp3Id3tagTagsFactory readTags( String target, boolean return_attached_picture ) {
        File target_file = new File( target );
        return readTags( target_file, return_attached_picture );
    }

    public Mp3Id3tagTagsFactory readTags( File target_file, boolean return_attached_picture ) {

        Mp3Id3tagTagsFactory id3tagTagsFactory = Mp3Id3tagTagsFactory.newInstance();

        Mp3Id3tagObjectId3v1 idtags_v1 = null;
        Mp3Id3tagObjectId3v2 idtags_v2 = null;

        Mp3Id3tagParser parserInstance = new Mp3Id3tagParser( target_file, false );

        try {
            // If the ID3v1 read throws, the ID3v2 read is skipped, so every field keeps the
            // default newInstance gave it.
            idtags_v1 = parserInstance.readTagId3v1();
            idtags_v2 = parserInstance.readTagId3v2( return_attached_picture );
        } catch ( IOException e ) {
            e.printStackTrace();
        }

        // ID3v1 values are written first so that they act as fallbacks for the ID3v2 checks below.
        if ( idtags_v1 != null ) {
            id3tagTagsFactory.title = idtags_v1.get_title_id3v1();
            id3tagTagsFactory.artist = idtags_v1.get_author_id3v1();
            id3tagTagsFactory.album = idtags_v1.get_album_id3v1();
            id3tagTagsFactory.year = idtags_v1.get_year_id3v1();
            id3tagTagsFactory.comment = idtags_v1.get_comment_id3v1();

        }

        if ( idtags_v2 != null ) {
            // An empty ID3v2 string counts as absent. For example, if ID3v1 holds the title "A"
            // and ID3v2 holds "", the title stays "A".
            if ( !idtags_v2.get_title_id3v2().equals( "" ) ) {
                id3tagTagsFactory.title = idtags_v2.get_title_id3v2();
            }

            if ( !idtags_v2.get_author_id3v2().equals( "" ) ) {
                id3tagTagsFactory.artist = idtags_v2.get_author_id3v2();
            }

            if ( !idtags_v2.get_album_id3v2().equals( "" ) ) {
                id3tagTagsFactory.album = idtags_v2.get_album_id3v2();
            }

            if ( !idtags_v2.get_composer_id3v2().equals( "" ) ) {
                id3tagTagsFactory.composer = idtags_v2.get_composer_id3v2();
            }

            if ( !idtags_v2.get_year_id3v2().equals( "" ) ) {
                id3tagTagsFactory.year = idtags_v2.get_year_id3v2();
            }

            if ( !idtags_v2.get_comment_id3v2().equals( "" ) ) {
                id3tagTagsFactory.comment = idtags_v2.get_comment_id3v2();
            }

            if ( !idtags_v2.get_tracknumber_id3v2().equals( "" ) ) {
                id3tagTagsFactory.track = idtags_v2.get_tracknumber_id3v2();
            }

            if ( !idtags_v2.get_publisher_id3v2().equals( "" ) ) {
                id3tagTagsFactory.publisher = idtags_v2.get_publisher_id3v2();
            }

            if ( !idtags_v2.get_original_artist_id3v2().equals( "" ) ) {
                id3tagTagsFactory.original_artist = idtags_v2.get_original_artist_id3v2();
            }

            if ( !idtags_v2.get_copyright_id3v2().equals( "" ) ) {
                id3tagTagsFactory.copyright = idtags_v2.get_copyright_id3v2();
            }

            if ( !idtags_v2.get_attached_url_id3v2().equals( "" ) ) {
                id3tagTagsFactory.attached_url = idtags_v2.get_attached_url_id3v2();
            }

            if ( !idtags_v2.get_encoder_id3v2().equals( "" ) ) {
                id3tagTagsFactory.encoder = idtags_v2.get_encoder_id3v2();
            }

            // Copied without an emptiness check, so the result holds whatever the ID3v2 object
            // returns.
            id3tagTagsFactory.attached_picture = idtags_v2.get_attachedpicture_id3v2();

        }

        return id3tagTagsFactory;

    }

    /**
     * Read ID3 Tags on a background thread
     * @param callback -- callback method to be invoked on data return
     */

    public void readTags( String target, boolean return_attached_picture, ReadTagsCallback callback ) {
        File target_file = new File( target );
        readTags( target_file, return_attached_picture, callback );
    }

    public void readTags( final File target_file, final boolean return_attached_picture, final ReadTagsCallback callback ) {

        // The task reuses the synchronous readTags, so both paths produce identical results.
        singleThreadExecutor.submit( new Runnable() {
            @Override
            public void run() {
                Mp3Id3tagTagsFactory id3tagTagsFactory = readTags( target_file, return_attached_picture );
                // The callback runs on the executor's worker thread, not the caller's thread, so
                // on Android any UI work must be posted back to the main thread.
                callback.ready( id3tagTagsFactory );
            }
        } );

    }

    private void writetolog( String msg ) {
        // Logs at debug level, using the runtime class name as the tag.
        Log.d( this.getClass().getName(), msg );
    }

    /**
     * Implemented by callers of the asynchronous readTags, and receives the merged result once
     * parsing finishes.
     */
    public interface ReadTagsCallback {
        public void ready( Mp3Id3tagTagsFactory factory );
    }

}

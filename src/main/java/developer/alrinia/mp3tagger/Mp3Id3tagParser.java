package developer.alrinia.mp3tagger;

import android.util.Log;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v2TagFactory;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.NoSuchTagException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Mp3Id3tagParser {

    /**
     * Reads the tag blocks of one mp3 file and hands their bytes to the mp3agic decoders:
     * ID3v1 is the 128-byte "TAG" block at the end of the file, ID3v2 the "ID3" block at its start.
     */

    private static final int ID3V1_LENGTH = 128;
    private static final int ID3V2_HEADER_LENGTH = 10;

    private File target_file;
    private boolean write_log;

    public Mp3Id3tagParser( File target_file, boolean write_log ) {
        this.target_file = target_file;
        this.write_log = write_log;
    }

    /**
     * @return the ID3v1 tag, or null when the file has none
     */
    public Mp3Id3tagObjectId3v1 readTagId3v1() throws IOException {
        try ( RandomAccessFile file = new RandomAccessFile( target_file, "r" ) ) {
            if ( file.length() < ID3V1_LENGTH ) {
                return null;
            }
            byte[] block = new byte[ ID3V1_LENGTH ];
            file.seek( file.length() - ID3V1_LENGTH );
            file.readFully( block );
            return new Mp3Id3tagObjectId3v1( new ID3v1Tag( block ) );
        } catch ( NoSuchTagException e ) {
            writetolog( "no ID3v1 tag in " + target_file );
            return null;
        }
    }

    /**
     * @return the ID3v2 tag, or null when the file has none or it cannot be decoded
     */
    public Mp3Id3tagObjectId3v2 readTagId3v2( boolean return_attached_picture ) throws IOException {
        try ( RandomAccessFile file = new RandomAccessFile( target_file, "r" ) ) {
            byte[] header = new byte[ ID3V2_HEADER_LENGTH ];
            if ( file.length() < ID3V2_HEADER_LENGTH ) {
                return null;
            }
            file.readFully( header );
            if ( header[ 0 ] != 'I' || header[ 1 ] != 'D' || header[ 2 ] != '3' ) {
                return null;
            }
            // the size is synchsafe: 7 bits a byte; a footer adds another 10 bytes
            int size = ( header[ 6 ] & 0x7f ) << 21 | ( header[ 7 ] & 0x7f ) << 14 | ( header[ 8 ] & 0x7f ) << 7 | ( header[ 9 ] & 0x7f );
            size += ID3V2_HEADER_LENGTH + ( ( header[ 5 ] & 0x10 ) != 0 ? ID3V2_HEADER_LENGTH : 0 );
            byte[] block = new byte[ (int) Math.min( size, file.length() ) ];
            file.seek( 0 );
            file.readFully( block );
            return new Mp3Id3tagObjectId3v2( ID3v2TagFactory.createTag( block ), return_attached_picture );
        } catch ( NoSuchTagException | UnsupportedTagException | InvalidDataException e ) {
            writetolog( "unreadable ID3v2 tag in " + target_file + ": " + e.getMessage() );
            return null;
        }
    }

    static String text( String value ) {
        return value == null ? "" : value.trim();
    }

    private void writetolog( String msg ) {
        if ( write_log ) {
            Log.d( this.getClass().getName(), msg );
        }
    }

}

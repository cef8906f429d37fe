package developer.alrinia.mp3tagger;

import com.mpatric.mp3agic.ID3v1;

public class Mp3Id3tagObjectId3v1 {

    /**
     * The ID3v1 fields of a file; each getter returns "" for a field the tag leaves empty.
     */

    private final ID3v1 tag;

    Mp3Id3tagObjectId3v1( ID3v1 tag ) {
        this.tag = tag;
    }

    public String get_title_id3v1() {
        return Mp3Id3tagParser.text( tag.getTitle() );
    }

    public String get_author_id3v1() {
        return Mp3Id3tagParser.text( tag.getArtist() );
    }

    public String get_album_id3v1() {
        return Mp3Id3tagParser.text( tag.getAlbum() );
    }

    public String get_year_id3v1() {
        return Mp3Id3tagParser.text( tag.getYear() );
    }

    public String get_comment_id3v1() {
        return Mp3Id3tagParser.text( tag.getComment() );
    }

}

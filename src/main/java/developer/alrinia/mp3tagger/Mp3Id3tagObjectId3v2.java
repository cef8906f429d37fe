package developer.alrinia.mp3tagger;

import com.mpatric.mp3agic.ID3v2;

public class Mp3Id3tagObjectId3v2 {

    /**
     * The ID3v2 frames of a file; each text getter returns "" for a frame the tag does not have.
     */

    private final ID3v2 tag;
    private final boolean return_attached_picture;

    Mp3Id3tagObjectId3v2( ID3v2 tag, boolean return_attached_picture ) {
        this.tag = tag;
        this.return_attached_picture = return_attached_picture;
    }

    public String get_title_id3v2() {
        return Mp3Id3tagParser.text( tag.getTitle() );
    }

    public String get_author_id3v2() {
        return Mp3Id3tagParser.text( tag.getArtist() );
    }

    public String get_album_id3v2() {
        return Mp3Id3tagParser.text( tag.getAlbum() );
    }

    public String get_composer_id3v2() {
        return Mp3Id3tagParser.text( tag.getComposer() );
    }

    public String get_year_id3v2() {
        return Mp3Id3tagParser.text( tag.getYear() );
    }

    public String get_comment_id3v2() {
        return Mp3Id3tagParser.text( tag.getComment() );
    }

    public String get_tracknumber_id3v2() {
        return Mp3Id3tagParser.text( tag.getTrack() );
    }

    public String get_publisher_id3v2() {
        return Mp3Id3tagParser.text( tag.getPublisher() );
    }

    public String get_original_artist_id3v2() {
        return Mp3Id3tagParser.text( tag.getOriginalArtist() );
    }

    public String get_copyright_id3v2() {
        return Mp3Id3tagParser.text( tag.getCopyright() );
    }

    public String get_attached_url_id3v2() {
        return Mp3Id3tagParser.text( tag.getUrl() );
    }

    public String get_encoder_id3v2() {
        return Mp3Id3tagParser.text( tag.getEncoder() );
    }

    /**
     * The APIC picture bytes, or null when the tag has none or the picture was not asked for.
     */
    public byte[] get_attachedpicture_id3v2() {
        return return_attached_picture ? tag.getAlbumImage() : null;
    }

}

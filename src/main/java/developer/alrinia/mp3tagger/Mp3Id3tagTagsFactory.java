package developer.alrinia.mp3tagger;

public class Mp3Id3tagTagsFactory {

    /**
     * The tags of one file. Text fields are never null: a tag that is missing leaves "".
     */

    //This class uses a private constructor
    //And methods, newInstance() or getInstance(),
    //Return a current working copy, mInstance

    private static Mp3Id3tagTagsFactory mInstance = null;

    public String title = "";
    public String artist = "";
    public String album = "";
    public String year = "";
    public String comment = "";
    public String composer = "";
    public String track = "";
    public String publisher = "";
    public String original_artist = "";
    public String copyright = "";
    public String attached_url = "";
    public String encoder = "";
    public byte[] attached_picture = null;

    private Mp3Id3tagTagsFactory() {
    }

    public static Mp3Id3tagTagsFactory getInstance() {
        if ( mInstance == null ) {
            mInstance = new Mp3Id3tagTagsFactory();
        }

        return mInstance;
    }

    public static Mp3Id3tagTagsFactory newInstance() {
        mInstance = new Mp3Id3tagTagsFactory();
        return mInstance;
    }

}

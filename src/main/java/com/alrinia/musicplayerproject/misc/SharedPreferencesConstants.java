/*
 * Holds the string keys under which screens save and restore state: the last played file and its
 * position, file manager, music library, playlist and search scroll positions, view type choices,
 * the last search request and user id, and effect control values. Each constant is a compile-time
 * string shared by every caller, so all of them use one spelling of each key. Every string here
 * differs from the others; two constants with the same string would read and write the same stored
 * entry.
 */
package com.alrinia.musicplayerproject.misc;

/**
 * Only static constants live here, so nothing in it needs an instance.
 */
public class SharedPreferencesConstants {
    //MediaPlayerControllerClass
    public final static String LASTPLAYEDFILE_PATH = "LASTPLAYEDFILE";
    /**
     * Its string differs from LASTPLAYEDFILE_PATH's value, so the playback position is stored
     * apart from the path.
     */
    public final static String LASTPLAYEDFILE_CURRENTPOSITION = "LASTPLAYEDFILE_CURRENTPOSITION";
    /**
     * The string contains the text of LASTPLAYEDFILE_CURRENTPOSITION but is longer, so the two
     * keys stay distinct; go by the string, not the constant name.
     */
    public final static String LASTPLAYEDFILE_FILENAME = "LASTPLAYEDFILE_CURRENTPOSITION_FILENAME";

    //Last opened directory of file manager
    public final static String LAST_OPENED_DIRECTORY = "LAST_OPENED_DIRECTORY";

    //FileManagerTilesFragment
    public static final String FILEMANAGER_SCROLLSTATE = "FILEMANAGER_SCROLLSTATE";
    public static final String FILEMANAGER_LISTVIEW_LASTSCROLLPOSITION = "FILEMANAGER_LISTVIEW_LASTSCROLLPOSITION";
    //FileManagerTilesFragment

    //FileManagerFragment
    public static final String FILEMANAGER_VIEWTYPE = "FILEMANAGER_VIEWTYPE";

    /**
     * The list and tiles strings differ from each other and from FILEMANAGER_VIEWTYPE, so none of
     * the three can clash with another.
     */
    public static final String FILEMANAGER_VIEWTYPE_LIST = "FILEMANAGER_VIEWTYPE_LIST";
    public static final String FILEMANAGER_VIEWTYPE_TILES = "FILEMANAGER_VIEWTYPE_TILES";
    //FileManagerFragment

    //MusicLibraryFragment
    public final static String MUSICLIBRARY_LASTARTIST = "MUSICLIBRARY_LASTARTIST";
    public final static String MUSICLIBRARY_LASTALBUM = "MUSICLIBRARY_LASTALBUM";
    public static final String MUSICLIBRARY_SCROLLPOSITION = "MUSICLIBRARY_SCROLLPOSITION";
    //MusicLibraryFragment

    //PlaylistFragment
    public final static String PLAYLIST_LASTOPENEDWINDOW = "PLAYLIST_LASTOPENEDWINDOW";
    public final static String PLAYLIST_LASTSCROLLPOSITION = "PLAYLIST_LASTSCROLLPOSITION";
    //PlaylistFragment

    //Viewpager current fragment
    public static final String LASTOPENEDVIEWPAGERPAGE = "LASTOPENEDVIEWPAGERPAGE";
    //Viewpager current fragment

    //Vkontakte music requests
    public final static String VKONTAKTE_LASTMUSICSEARCHREQUEST = "VKONTAKTE_LASTMUSICSEARCHREQUEST";

    public static final String VKONTAKTE_MUSICSEARCH_SCROLLPOSITION = "VKONTAKTE_MUSICSEARCH_SCROLLPOSITION";
    public static final String VKONTAKTE_MYMUSIC_SCROLLPOSITION = "VKONTAKTE_MYMUSIC_SCROLLPOSITION";

    /**
     * Like the other keys in this group, this one is independent of the file manager and library
     * keys above.
     */
    public static final String VKONTAKTE_CURRENTUSERID = "VKONTAKTE_CURRENTUSERID";
    //Vkontakte music requests

    public static final String VKONTAKTE_VIEWTYPE = "VKONTAKTE_VIEWTYPE";

    /**
     * The VK view type pair uses its own strings, separate from the file manager pair, so each
     * screen's choice is stored on its own.
     */
    public static final String VKONTAKTE_VIEWTYPE_LIST = "VKONTAKTE_VIEWTYPE_LIST";
    public static final String VKONTAKTE_VIEWTYPE_TILES = "VKONTAKTE_VIEWTYPE_TILES";

    //Playback effects SPINNERS

    public final static String PROGRESS16000 = "PROGRESS16000";
    /**
     * Ten effect keys follow, each string identical to its constant name; the number is part of
     * the key text only.
     */
    public final static String PROGRESS8000 = "PROGRESS8000";
    public final static String PROGRESS4000 = "PROGRESS4000";
    public final static String PROGRESS2000 = "PROGRESS2000";
    public final static String PROGRESS1000 = "PROGRESS1000";
    public final static String PROGRESS512 = "PROGRESS512";
    public final static String PROGRESS256 = "PROGRESS256";
    public final static String PROGRESS128 = "PROGRESS128";
    public final static String PROGRESS64 = "PROGRESS64";
    public final static String PROGRESS32 = "PROGRESS32";

    //Playback effects SPINNERS

    //BASSBoostFxEffectsFragmentInstance

    public final static String PROGRESS_REVERBATION = "PROGRESS_REVERBATION";
    /**
     * Sits beside PROGRESS_REVERBATION, with both keys kept apart from the compressor keys below.
     */
    public final static String PROGRESS_BASS_BFX_VOLUME = "PROGRESS_BASS_BFX_VOLUME";

    //BASSBoostFxEffectsFragmentInstance

    //BASSCOMPRESSEFFECTSFRAGMENTINSTANCE

    public final static String PROGRESS_COMPRESSOR_OUTPUTGAIN = "PROGRESS_COMPRESSOR_OUTPUTGAIN";
    public final static String PROGRESS_COMPRESSOR_THREASHOLD = "PROGRESS_COMPRESSOR_THREASHOLD";
    public final static String PROGRESS_COMPRESSOR_RATIO = "PROGRESS_COMPRESSOR_RATIO";

    //BASSCOMPRESSEFFECTSFRAGMENTINSTANCE

}

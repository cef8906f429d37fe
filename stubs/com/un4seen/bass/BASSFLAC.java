/*
 * Stand-in for the BASSFLAC add-on of the BASS audio engine: a FLAC file becomes a stand-in channel
 * like any other file (see BASS.java).
 */
package com.un4seen.bass;

public class BASSFLAC {

    public static int BASS_FLAC_StreamCreateFile(String file, long offset, long length, int flags) {
        return BASS.BASS_StreamCreateFile(file, offset, length, flags);
    }
}

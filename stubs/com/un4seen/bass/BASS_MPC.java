/*
 * Stand-in for the BASS_MPC add-on of the BASS audio engine: a Musepack file becomes a stand-in
 * channel like any other file (see BASS.java).
 */
package com.un4seen.bass;

public class BASS_MPC {

    public static int BASS_MPC_StreamCreateFile(String file, long offset, long length, int flags) {
        return BASS.BASS_StreamCreateFile(file, offset, length, flags);
    }
}

/*
 * Stand-in for the BASS_FX add-on of the BASS audio engine: the effect types and parameter classes
 * that the player sets on its channels through BASS (see BASS.java).
 */
package com.un4seen.bass;

public class BASS_FX {

    public static final int BASS_FX_BFX_VOLUME = 0x10003;
    public static final int BASS_FX_BFX_COMPRESSOR2 = 0x10011;

    public static int BASS_FX_GetVersion() {
        return 0x02040000;
    }

    public static class BASS_BFX_VOLUME {
        public float fVolume;
    }

    public static class BASS_BFX_COMPRESSOR2 {
        public float fGain;
        public float fThreshold;
        public float fRatio;
        public float fAttack;
        public float fRelease;
    }
}

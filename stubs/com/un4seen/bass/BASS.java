/*
 * Stand-in for the BASS audio engine (a native library and an output device that cannot run here).
 * It decodes and plays nothing: a stream made from a file is a channel whose length is the file's
 * size in bytes at a fixed rate of 44100 Hz, 16-bit stereo. The position moves by set-position and,
 * while the channel plays, with the elapsed (host) time; a playing channel that reaches its length
 * stops and calls its END syncs once, from the stand-in's device thread. Effects keep the parameters
 * set on them, so they can be read back.
 */
package com.un4seen.bass;

import android.os.SystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BASS {

    public static final int BASS_CONFIG_BUFFER = 0;
    public static final int BASS_ATTRIB_VOL = 2;
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_POS_BYTES = 0;
    public static final int BASS_FILEPOS_CURRENT = 0;
    public static final int BASS_FILEPOS_DOWNLOAD = 1;
    public static final int BASS_FILEPOS_END = 2;
    public static final int BASS_SAMPLE_FX = 0x80;
    public static final int BASS_STREAM_PRESCAN = 0x20000;
    public static final int BASS_STREAM_AUTOFREE = 0x40000;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_MIXTIME = 0x40000000;
    public static final int BASS_FX_DX8_PARAMEQ = 7;
    public static final int BASS_FX_DX8_REVERB = 8;

    /** 44100 Hz, 2 channels, 2 bytes a sample. */
    static final int BYTES_PER_SECOND = 44100 * 4;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public static class BASS_DX8_PARAMEQ {
        public float fCenter;
        public float fBandwidth;
        public float fGain;
    }

    public static class BASS_DX8_REVERB {
        public float fReverbMix;
    }

    private static class Sync {
        int handle;
        int type;
        SYNCPROC proc;
        Object user;
    }

    private static class Channel {
        long length;
        long position;
        long playStartedAt;
        boolean playing;
        boolean ended;
        Map<Integer, Float> attributes = new HashMap<>();
        List<Sync> syncs = new ArrayList<>();

        long position() {
            if (!playing) return position;
            return Math.min(length, position + (SystemClock.uptimeMillis() - playStartedAt) * BYTES_PER_SECOND / 1000);
        }
    }

    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static final Map<Integer, Object> effects = new HashMap<>();
    private static final Map<Integer, Integer> config = new HashMap<>();
    private static int lastHandle = 0;
    private static Thread device;

    private static Channel channel(int handle) {
        return channels.get(handle);
    }

    /** Starts with an empty device: streams, effects and syncs of an earlier start are gone. */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        channels.clear();
        effects.clear();
        startDevice();
        return true;
    }

    public static synchronized boolean BASS_Free() {
        channels.clear();
        effects.clear();
        return true;
    }

    public static synchronized boolean BASS_SetConfig(int option, int value) {
        config.put(option, value);
        return true;
    }

    public static synchronized int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        File source = new File(file);
        if (!source.isFile()) return 0;
        Channel channel = new Channel();
        // Flags are ignored and any existing file becomes a stream, audio or not. The library
        // rejects files it cannot decode. With BASS_STREAM_AUTOFREE the library also frees a
        // stream when it ends or is stopped, which never happens here.
        channel.length = (length > 0 ? length : source.length() - offset) / 4 * 4;
        channels.put(++lastHandle, channel);
        return lastHandle;
    }

    /** There is no network behind the stand-in, so no URL can be opened. */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, Object proc, Object user) {
        return 0;
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        return channels.remove(handle) != null;
    }

    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = channel(handle);
        if (channel == null) return false;
        if (restart) channel.position = 0;
        if (!channel.playing) {
            channel.playing = true;
            channel.ended = false;
            channel.playStartedAt = SystemClock.uptimeMillis();
        }
        return true;
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        Channel channel = channel(handle);
        if (channel == null || !channel.playing) return false;
        channel.position = channel.position();
        channel.playing = false;
        return true;
    }

    public static synchronized boolean BASS_ChannelStop(int handle) {
        BASS_ChannelPause(handle);
        return channel(handle) != null;
    }

    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        Channel channel = channel(handle);
        return channel == null ? -1 : channel.position();
    }

    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel channel = channel(handle);
        if (channel == null || pos < 0 || pos > channel.length) return false;
        channel.position = pos / 4 * 4;
        channel.playStartedAt = SystemClock.uptimeMillis();
        channel.ended = false;
        return true;
    }

    public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
        Channel channel = channel(handle);
        return channel == null ? -1 : channel.length;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        // The handle is not checked and the rate is fixed, while the library uses the channel's
        // own format and gives a negative value for an invalid handle.
        return pos / (double) BYTES_PER_SECOND;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        return (long) (pos * BYTES_PER_SECOND) / 4 * 4;
    }

    /** A file stream is read whole: the download position and the end are both its length. */
    public static synchronized long BASS_StreamGetFilePosition(int handle, int mode) {
        Channel channel = channel(handle);
        if (channel == null) return -1;
        return mode == BASS_FILEPOS_CURRENT ? channel.position() : channel.length;
    }

    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Channel channel = channel(handle);
        if (channel == null) return false;
        channel.attributes.put(attrib, value);
        return true;
    }

    /** The slide ends at once on the stand-in: the attribute takes its final value. */
    public static boolean BASS_ChannelSlideAttribute(int handle, int attrib, float value, int time) {
        return BASS_ChannelSetAttribute(handle, attrib, value);
    }

    public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
        if (channel(handle) == null) return 0;
        effects.put(++lastHandle, null);
        return lastHandle;
    }

    public static synchronized boolean BASS_FXSetParameters(int handle, Object params) {
        if (!effects.containsKey(handle)) return false;
        try {
            Object stored = params.getClass().newInstance();
            copyFields(params, stored);
            effects.put(handle, stored);
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    public static synchronized boolean BASS_FXGetParameters(int handle, Object params) {
        Object stored = effects.get(handle);
        // An effect whose parameters were never set reads back as a failure here, while the
        // library returns the effect's current defaults.
        if (stored == null || stored.getClass() != params.getClass()) return false;
        copyFields(stored, params);
        return true;
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : from.getClass().getFields()) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel channel = channel(handle);
        if (channel == null) return 0;
        Sync sync = new Sync();
        sync.handle = ++lastHandle;
        sync.type = type;
        sync.proc = proc;
        sync.user = user;
        channel.syncs.add(sync);
        return sync.handle;
    }

    public static synchronized boolean BASS_ChannelRemoveSync(int handle, int sync) {
        Channel channel = channel(handle);
        if (channel == null) return false;
        for (Sync s : channel.syncs) {
            if (s.handle == sync) return channel.syncs.remove(s);
        }
        return false;
    }

    /** The device thread: it stops channels that played to their end and calls their END syncs. */
    private static void startDevice() {
        if (device != null) return;
        device = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    List<Object[]> calls = new ArrayList<>();
                    synchronized (BASS.class) {
                        for (Map.Entry<Integer, Channel> entry : channels.entrySet()) {
                            Channel channel = entry.getValue();
                            if (channel.playing && !channel.ended && channel.position() >= channel.length) {
                                channel.position = channel.length;
                                channel.playing = false;
                                channel.ended = true;
                                for (Sync sync : channel.syncs) {
                                    if ((sync.type & BASS_SYNC_END) != 0) calls.add(new Object[]{sync, entry.getKey()});
                                }
                            }
                        }
                    }
                    for (Object[] call : calls) {
                        Sync sync = (Sync) call[0];
                        sync.proc.SYNCPROC(sync.handle, (Integer) call[1], 0, sync.user);
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "BASS stand-in device");
        device.setDaemon(true);
        device.start();
    }
}

/*
 * Keeps one ToneGenerator on the music stream at volume 80 in a lazily created singleton, and maps
 * each sound id to a tone and a length in milliseconds.
 */
package com.Util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short feedback sounds: 1 video start, 2 shutter, 3 button click. Nothing plays while enable is
 * false (the "sound" setting).
 */
public class SoundPoolUtil {
    /**
     * Static and checked on every play call, so switching it off silences all callers at once.
     */
    public static boolean enable = true;

    private static SoundPoolUtil instance;
    private final ToneGenerator toneGenerator;

    private SoundPoolUtil() {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
    }

    /**
     * Synchronized so two first calls cannot create two generators.
     */
    public static synchronized SoundPoolUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPoolUtil();
        }
        return instance;
    }

    public void play(int id) {
        if (!enable) {
            return;
        }
        switch (id) {
            case 1:
                toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 150);
                break;
            case 2:
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 120);
                break;
            default:
                // Any id other than 1 or 2, including 3, plays the short 40 ms click.
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 40);
                break;
        }
    }
}

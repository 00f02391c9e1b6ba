package com.prirara.finger.gp.audio;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the sound track of a recording: the first samples of the raw 16-bit PCM recording, as
 * long as the kept frames last. The AAC encoder (sample rate, channels and bit rate) is the
 * device's codec, which this build does not rebuild: this stand-in writes the trimmed PCM as it
 * is.
 */
public class AudioEncoder {

    private AudioEncoder() {
    }

    /** Returns false when the recording cannot be read or the track not written. */
    public static boolean encodeAudio(int sampleRate, int channels, int bitRate, int samples, String pcmPath,
                                      String outPath) {
        long bytes = (long) samples * channels * 2;
        byte[] buffer = new byte[8192];
        try {
            FileInputStream in = new FileInputStream(pcmPath);
            FileOutputStream out;
            try {
                out = new FileOutputStream(outPath);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                int n;
                while (bytes > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, bytes))) > 0) {
                    out.write(buffer, 0, n);
                    bytes -= n;
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}

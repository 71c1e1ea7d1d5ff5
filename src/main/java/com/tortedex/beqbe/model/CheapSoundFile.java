/*
 * createNoExt checks the 12-byte RIFF/WAVE header, then walks the chunks in file order. The fmt
 * chunk sets channels, sampleRate and the sample width, other chunks are skipped, and the data
 * chunk goes to readFrames, which fills frameGains and ends the parse. A data chunk before fmt, an
 * unsupported encoding or a file that ends early all raise InvalidInputException. The getters
 * report the state left by that parse, and an instance built with the plain constructor has zero
 * frames.
 */
package com.tortedex.beqbe.model;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A decoded sound file reduced to what a waveform needs: the peak level (0-255) of each frame of
 * SAMPLES_PER_FRAME samples. Reads PCM WAV (8 or 16 bit, any channel count), the format the
 * app's recorder writes.
 */
public class CheapSoundFile {

    public static final int SAMPLES_PER_FRAME = 1024;

    public interface ProgressListener {
        /**
         * fractionComplete runs from 0 to 1; returning false stops the decoding.
         */
        boolean reportProgress(double fractionComplete);
    }

    public static class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }
    }

    private int sampleRate;
    private int channels;
    /**
     * Starts empty, so getNumFrames gives 0 rather than failing before any data is read.
     */
    private int[] frameGains = new int[0];

    /**
     * Opens a file whatever its name (downloaded files have no extension): the format is told by
     * its header. Content that is no RIFF/WAVE file throws SoundFile.InvalidInputException; a
     * WAVE file in an encoding other than 8/16-bit PCM throws InvalidInputException.
     */
    public static CheapSoundFile createNoExt(String path, ProgressListener listener)
            throws IOException, InvalidInputException, SoundFile.InvalidInputException {
        File file = new File(path);
        long length = file.length();
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            byte[] header = new byte[12];
            byte[] tag = new byte[4];
            int got = in.read(header);
            // A short read leaves head empty, which then fails the signature check below.
            String head = got == 12 ? new String(header, "US-ASCII") : "";
            if (!head.startsWith("RIFF") || !head.endsWith("WAVE")) {
                throw new SoundFile.InvalidInputException("Not a WAVE file: " + path);
            }
            CheapSoundFile sound = new CheapSoundFile();
            int bits = 0;
            while (true) {
                in.readFully(tag);
                String chunk = new String(tag, "US-ASCII");
                // Masked to unsigned, so a size written as 0xFFFFFFFF becomes 4294967295 instead
                // of -1. For a data chunk, that value then falls back to the length-based size
                // below.
                long size = readIntLE(in) & 0xFFFFFFFFL;
                if ("fmt ".equals(chunk)) {
                    int format = readShortLE(in);
                    sound.channels = readShortLE(in);
                    sound.sampleRate = readIntLE(in);
                    in.skipBytes(6); // byte rate, block align
                    bits = readShortLE(in);
                    if (format != 1 || (bits != 8 && bits != 16) || sound.channels < 1) {
                        throw new InvalidInputException("Unsupported WAVE encoding " + format + "/" + bits + " bits");
                    }
                    // 16 bytes of fmt have been read, so the rest is skipped, plus a pad byte when
                    // the size is odd, because RIFF chunks are word-aligned. Example: an 18-byte
                    // fmt skips 2 bytes.
                    skipFully(in, size - 16 + (size & 1));
                } else if ("data".equals(chunk)) {
                    if (bits == 0) {
                        throw new InvalidInputException("WAVE data before its format");
                    }
                    // Example: a 1,000,044-byte file whose data size field is 0 gets size
                    // 1,000,000, which assumes the usual 44-byte header.
                    if (size == 0 || size > length) {
                        size = length - 44; // recorders that could not write the size
                    }
                    // bits is 8 or 16 here, so bytesPerSample is 1 or 2.
                    sound.readFrames(in, size, bits / 8, listener);
                    return sound;
                } else {
                    // Any other chunk is skipped together with its pad byte, so a chunk of size 5
                    // skips 6 bytes.
                    skipFully(in, size + (size & 1));
                }
            }
        } catch (EOFException e) {
            // readFully, readInt and skipFully signal a short file with EOFException, which is
            // reported as this class's InvalidInputException.
            throw new InvalidInputException("Truncated WAVE file: " + path);
        } finally {
            in.close();
        }
    }

    private void readFrames(DataInputStream in, long size, int bytesPerSample, ProgressListener listener)
            throws IOException {
        // Example: stereo 16-bit gives 1024 * 2 * 2 = 4096 bytes per frame, so a 10,000-byte data
        // chunk gives ceil(10000 / 4096) = 3 frames, the last one holding 1808 bytes.
        int frameBytes = SAMPLES_PER_FRAME * channels * bytesPerSample;
        int numFrames = (int) ((size + frameBytes - 1) / frameBytes);
        frameGains = new int[numFrames];
        byte[] buffer = new byte[frameBytes];
        long read = 0;
        for (int f = 0; f < numFrames; f++) {
            int n = (int) Math.min(frameBytes, size - read);
            // Rounded down to whole samples. A single read may return fewer bytes, and the frame
            // then covers only those.
            n = in.read(buffer, 0, n - n % bytesPerSample);
            if (n <= 0) {
                // The file ended before size bytes were read, so the frames never filled are
                // trimmed below.
                numFrames = f;
                break;
            }
            read += n;
            int peak = 0;
            for (int i = 0; i + bytesPerSample <= n; i += bytesPerSample) {
                // 8-bit samples are unsigned around 128 and are shifted into the 16-bit range, so
                // 255 becomes 32512; 16-bit samples are little-endian and signed.
                int v = bytesPerSample == 1 ? ((buffer[i] & 0xFF) - 128) << 8
                        : (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8));
                peak = Math.max(peak, Math.abs(v));
            }
            // peak >> 7 maps 0..32768 to 0..256 and is clamped to 255. Example: a peak of 16384
            // gives 128.
            frameGains[f] = Math.min(255, peak >> 7);
            // When the listener returns false, the frame just computed is kept and reading stops.
            if (listener != null && !listener.reportProgress((double) read / size)) {
                numFrames = f + 1;
                break;
            }
        }
        // Trims frameGains so its length, and thus getNumFrames, counts only the frames actually
        // filled.
        if (numFrames < frameGains.length) {
            int[] gains = new int[numFrames];
            System.arraycopy(frameGains, 0, gains, 0, numFrames);
            frameGains = gains;
        }
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        // WAV integers are little-endian while DataInputStream reads big-endian, hence the byte
        // reversal.
        return Integer.reverseBytes(in.readInt());
    }

    private static int readShortLE(DataInputStream in) throws IOException {
        // Masked to 0..65535, so fields such as the channel count and the sample width are read as
        // unsigned.
        return Short.reverseBytes(in.readShort()) & 0xFFFF;
    }

    private static void skipFully(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            // A skip that returns 0 is taken as end of file, so a truncated chunk ends in
            // EOFException.
            if (s <= 0) {
                throw new EOFException();
            }
            n -= s;
        }
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSamplesPerFrame() {
        // Fixed at 1024 for every file, and each gain covers 1024 samples of every channel.
        return SAMPLES_PER_FRAME;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }
}

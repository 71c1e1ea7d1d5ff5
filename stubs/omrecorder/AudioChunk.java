/*
 * Stand-in for OmRecorder's omrecorder.AudioChunk: one block of 16-bit PCM samples just pulled.
 */
package omrecorder;

public class AudioChunk {
    private final short[] samples;
    private final int count;

    AudioChunk(short[] samples, int count) {
        this.samples = samples;
        this.count = count;
    }

    /** Largest absolute sample value in the chunk (0..32768). */
    public double maxAmplitude() {
        int max = 0;
        for (int i = 0; i < count; i++) {
            max = Math.max(max, Math.abs((int) samples[i]));
        }
        return max;
    }

    short[] samples() {
        return samples;
    }

    int count() {
        return count;
    }
}

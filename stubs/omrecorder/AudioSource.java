/*
 * Stand-in for OmRecorder's omrecorder.AudioSource. The microphone is a device: Smart keeps the
 * format the app asks for and "hears" a quiet 440 Hz tone whose loudness swells once a second, so
 * the recording and the app's level meter have real, varying samples. Only 16-bit PCM is produced.
 */
package omrecorder;

import android.media.AudioFormat;

public interface AudioSource {

    int sampleRate();

    int channels();

    /** Fills buffer with the next samples (interleaved when stereo); returns how many. */
    int read(short[] buffer);

    class Smart implements AudioSource {
        private final int rate;
        private final int channels;
        private long frame;

        public Smart(int audioSource, int encoding, int channelConfig, int sampleRate) {
            if (encoding != AudioFormat.ENCODING_PCM_16BIT) {
                throw new IllegalArgumentException("Only ENCODING_PCM_16BIT is supported");
            }
            this.rate = sampleRate;
            this.channels = channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        }

        @Override
        public int sampleRate() {
            return rate;
        }

        @Override
        public int channels() {
            return channels;
        }

        @Override
        public int read(short[] buffer) {
            int n = buffer.length - buffer.length % channels;
            for (int i = 0; i < n; i += channels) {
                double t = (double) frame++ / rate;
                double level = 2000 + 6000 * (0.5 - 0.5 * Math.cos(2 * Math.PI * t));
                short s = (short) (level * Math.sin(2 * Math.PI * 440 * t));
                for (int c = 0; c < channels; c++) buffer[i + c] = s;
            }
            return n;
        }
    }
}

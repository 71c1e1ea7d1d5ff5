/*
 * Stand-in for OmRecorder's omrecorder.PullTransport: pulls chunks from an AudioSource, writes them
 * out as little-endian 16-bit PCM and tells the listener about each chunk.
 */
package omrecorder;

import java.io.IOException;
import java.io.OutputStream;

public interface PullTransport {

    AudioSource source();

    /** Pulls one chunk of about chunkMillis and writes it to out. */
    void pull(OutputStream out, int chunkMillis) throws IOException;

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        private final AudioSource source;
        private final OnAudioChunkPulledListener listener;

        public Default(AudioSource source, OnAudioChunkPulledListener listener) {
            this.source = source;
            this.listener = listener;
        }

        @Override
        public AudioSource source() {
            return source;
        }

        @Override
        public void pull(OutputStream out, int chunkMillis) throws IOException {
            short[] buffer = new short[source.sampleRate() * source.channels() * chunkMillis / 1000];
            int n = source.read(buffer);
            byte[] bytes = new byte[n * 2];
            for (int i = 0; i < n; i++) {
                bytes[2 * i] = (byte) buffer[i];
                bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
            }
            out.write(bytes);
            if (listener != null) listener.onAudioChunkPulled(new AudioChunk(buffer, n));
        }
    }
}

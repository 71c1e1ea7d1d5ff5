/*
 * Stand-in for OmRecorder's omrecorder.OmRecorder. wav() gives a recorder that, on a background
 * thread, pulls a chunk every 20 ms of wall time while recording (none while paused) and writes a
 * PCM WAV file; stopRecording() joins the thread and writes the final RIFF sizes into the header.
 */
package omrecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class OmRecorder {

    private OmRecorder() {
    }

    public static Recorder wav(PullTransport transport, File file) {
        return new Wav(transport, file);
    }

    private static final class Wav implements Recorder, Runnable {
        private static final int CHUNK_MILLIS = 20;
        private final PullTransport transport;
        private final File file;
        private RandomAccessFile out;
        private Thread thread;
        private volatile boolean paused;
        private volatile boolean stopped;
        private IOException failure;

        Wav(PullTransport transport, File file) {
            this.transport = transport;
            this.file = file;
        }

        @Override
        public void startRecording() {
            try {
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                out.write(header(0));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
            thread = new Thread(this, "OmRecorder");
            thread.start();
        }

        @Override
        public void run() {
            java.io.OutputStream sink = new java.io.OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }
            };
            try {
                while (!stopped) {
                    Thread.sleep(CHUNK_MILLIS);
                    // Each wake-up pulls exactly CHUNK_MILLIS of samples however long the sleep
                    // really took. The file's length therefore follows the count of wake-ups, not
                    // the elapsed time. A real microphone delivers samples for all the time that
                    // passed.
                    if (!paused && !stopped) transport.pull(sink, CHUNK_MILLIS);
                }
            } catch (IOException e) {
                failure = e;
            } catch (InterruptedException ignored) {
                // stopRecording interrupts a sleeping thread
            }
        }

        @Override
        public void pauseRecording() {
            paused = true;
        }

        @Override
        public void resumeRecording() {
            paused = false;
        }

        @Override
        public void stopRecording() throws IOException {
            stopped = true;
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (out == null) return;
            try {
                long dataSize = out.length() - 44;
                out.seek(0);
                out.write(header(dataSize));
            } finally {
                out.close();
                out = null;
            }
            if (failure != null) throw failure;
        }

        private byte[] header(long dataSize) {
            AudioSource src = transport.source();
            int channels = src.channels(), rate = src.sampleRate(), bits = 16;
            ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVE".getBytes());
            b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                    .putInt(rate).putInt(rate * channels * bits / 8)
                    .putShort((short) (channels * bits / 8)).putShort((short) bits);
            b.put("data".getBytes()).putInt((int) dataSize);
            return b.array();
        }
    }
}

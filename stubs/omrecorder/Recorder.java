/*
 * Stand-in for OmRecorder's omrecorder.Recorder.
 */
package omrecorder;

import java.io.IOException;

public interface Recorder {

    void startRecording();

    void pauseRecording();

    void resumeRecording();

    void stopRecording() throws IOException;
}

/*
 * Trims an audio ingredient. onCreateView binds the views and starts decoding the file on a
 * background thread, and the result is posted back to the main thread, where the selection is set
 * to the whole file. updateDisplay syncs both waveforms, the marker positions and the time label
 * from startFrame and endFrame. Marker drags change those frames, while marker taps and the play
 * button go through playFrom, which starts a fresh MediaPlayer and a 50 ms ticker that moves the
 * cursors and stops at endFrame. Completion, pause, destroy and save all tear playback down
 * through stopPlaying. Positions are CheapSoundFile frames, converted to milliseconds via the
 * sample rate and samples per frame.
 */
package com.tortedex.beqbe.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.MarkerView;
import com.tortedex.beqbe.customviews.WaveformView;
import com.tortedex.beqbe.listener.EditIngredientInterface;
import com.tortedex.beqbe.model.CheapSoundFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Audio trimmer for an audio ingredient (a PCM WAV file): the whole waveform with two draggable
 * markers for the start and end of the part to keep, a second waveform showing only that part
 * with the playback cursor, play/stop of the selection, and save, which writes the selection to a
 * new WAV file in the app's files directory.
 */
public class EditIngredientAudioFragment extends Fragment implements MarkerView.MarkerListener,
        MediaPlayer.OnCompletionListener {

    private static final String PARAM_FILE_PATH = "file_path";
    private static final String PARAM_TITLE = "ing_title";
    /** Seconds played before the end marker when it is tapped. */
    private static final int END_PREVIEW_SECONDS = 2;

    @BindView(R.id.waveform)
    WaveformView mWaveformView;
    @BindView(R.id.waveform_play)
    WaveformView mWaveformViewPlay;
    @BindView(R.id.startmarker)
    MarkerView mStartMarker;
    @BindView(R.id.endmarker)
    MarkerView mEndMarker;
    @BindView(R.id.textTime)
    TextView mInfo;
    @BindView(R.id.textTimeSelection)
    TextView textTimeSelection;
    @BindView(R.id.icon_video_play)
    AppCompatImageView mPlayButton;
    @BindView(R.id.ingTitleEdit)
    EditText ingTitleEdit;

    private Unbinder unbinder;
    private String filePath;
    private String title;
    private OnIngredientAudioEdited mListener;

    /**
     * Null until decoding succeeds; marker, play and save handlers return early or pass the
     * original file through while it is null.
     */
    private CheapSoundFile soundFile;
    /**
     * Selection as the half-open frame range [startFrame, endFrame); markerMoved keeps startFrame
     * < endFrame <= getNumFrames().
     */
    private int startFrame;
    private int endFrame;
    /** Frame dragging has reached, kept as a float so slow drags add up. */
    private float dragFrame = -1;
    private MediaPlayer player;
    /**
     * Bound to the main looper, so the ticker and the load callback both run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                int frame = msToFrame(player.getCurrentPosition());
                // MediaPlayer would play on to the end of the file, so the ticker stops playback
                // at the end of the selection.
                if (frame >= endFrame) {
                    stopPlaying();
                    return;
                }
                // The views are null once unbound, so the cursors are skipped but the ticker keeps
                // checking.
                if (mWaveformViewPlay != null) {
                    mWaveformViewPlay.setPlaybackFrame(frame);
                    mWaveformView.setPlaybackFrame(frame);
                }
                // Re-posts itself only while playing; stopPlaying's removeCallbacks ends the loop.
                handler.postDelayed(this, 50);
            }
        }
    };

    public EditIngredientAudioFragment() {
        // Required empty public constructor
    }

    public static EditIngredientAudioFragment newInstance(String filePath, String title) {
        EditIngredientAudioFragment fragment = new EditIngredientAudioFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_FILE_PATH, filePath);
        args.putString(PARAM_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filePath = getArguments().getString(PARAM_FILE_PATH);
            title = getArguments().getString(PARAM_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_ingredient_audio, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (!TextUtils.isEmpty(title)) {
            ingTitleEdit.setText(title);
        }
        // The fragment itself receives the markers' drag callbacks (markerMoved and
        // markerTouchEnd).
        mStartMarker.setListener(this);
        mEndMarker.setListener(this);
        // Markers are placed once the waveform has its width.
        mWaveformView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Marker pixel positions depend on the waveform's size and place, so every layout
                // change repositions them; before loading, updateDisplay returns at once.
                updateDisplay();
            }
        });
        loadSoundFile();
        return view;
    }

    /** Decodes the file off the main thread; the waveform appears when it is done. */
    private void loadSoundFile() {
        // Without a path nothing loads, soundFile stays null and the controls stay inert.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        final String path = filePath;
        new Thread() {
            @Override
            public void run() {
                CheapSoundFile sound = null;
                try {
                    // Any exception, not only I/O, leaves sound null, and the main thread then
                    // reports it as an error.
                    sound = CheapSoundFile.createNoExt(path, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final CheapSoundFile loaded = sound;
                // Views may only be touched on the main thread, so the result is handed over
                // through handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSoundFileLoaded(loaded);
                    }
                });
            }
        }.start();
    }

    private void onSoundFileLoaded(CheapSoundFile sound) {
        if (mWaveformView == null) {
            return; // the view went away meanwhile
        }
        // A file with no frames counts as a failed load, so soundFile stays null.
        if (sound == null || sound.getNumFrames() == 0) {
            Toast.makeText(getContext(), R.string.error_audio_file, Toast.LENGTH_SHORT).show();
            return;
        }
        soundFile = sound;
        // The selection starts as the whole file, and mInfo shows its total length.
        startFrame = 0;
        endFrame = sound.getNumFrames();
        mWaveformView.setSoundFile(sound);
        mWaveformViewPlay.setSoundFile(sound);
        mInfo.setText(formatTime(frameToMs(endFrame)));
        updateDisplay();
    }

    private void updateDisplay() {
        if (soundFile == null || mWaveformView == null) {
            return;
        }
        mWaveformView.setSelection(startFrame, endFrame);
        mWaveformViewPlay.setSelection(startFrame, endFrame);
        // The second waveform shows only the selected range.
        mWaveformViewPlay.setFrameRange(startFrame, endFrame);
        // The marker's centre is aligned to the frame's pixel: waveform left 16, frameToPixel 100,
        // marker left 0 and width 20 give a translation of 106, so the centre sits at 116 = 16 +
        // 100.
        mStartMarker.setTranslationX(mWaveformView.getLeft() + mWaveformView.frameToPixel(startFrame) - mStartMarker.getLeft() - mStartMarker.getWidth() / 2f);
        mEndMarker.setTranslationX(mWaveformView.getLeft() + mWaveformView.frameToPixel(endFrame) - mEndMarker.getLeft() - mEndMarker.getWidth() / 2f);
        // Shows start, end and length; see formatTime for the format of each.
        textTimeSelection.setText(String.format(Locale.getDefault(), "%s - %s (%s)",
                formatTime(frameToMs(startFrame)), formatTime(frameToMs(endFrame)),
                formatTime(frameToMs(endFrame - startFrame))));
    }

    @Override
    public void markerMoved(MarkerView marker, float dx) {
        if (soundFile == null) {
            return;
        }
        if (dragFrame < 0) {
            // A new drag starts from the marker's current frame.
            dragFrame = marker == mStartMarker ? startFrame : endFrame;
        }
        // Converts the pixel delta into frames and adds it to the float running total.
        dragFrame += dx * mWaveformView.framesPerPixel();
        // The selection keeps at least one frame.
        if (marker == mStartMarker) {
            // Example: endFrame 500 and dragFrame 620.4 round to 620, which is capped at 499.
            startFrame = Math.max(0, Math.min(Math.round(dragFrame), endFrame - 1));
        } else {
            endFrame = Math.min(soundFile.getNumFrames(), Math.max(Math.round(dragFrame), startFrame + 1));
        }
        updateDisplay();
    }

    @Override
    public void markerTouchEnd(MarkerView marker) {
        dragFrame = -1;
    }

    @OnClick(R.id.startmarker)
    void startMarkerClicked() {
        playFrom(startFrame);
    }

    @OnClick(R.id.endmarker)
    void endMarkerClicked() {
        if (soundFile == null) {
            return;
        }
        // Example: at 44100 Hz with 1024 samples per frame, 2000 ms is 88200 samples, or 86 whole
        // frames.
        int preview = msToFrame(END_PREVIEW_SECONDS * 1000);
        // Never before startFrame, so a selection shorter than the preview plays from its start.
        playFrom(Math.max(startFrame, endFrame - preview));
    }

    @OnClick(R.id.icon_video_play)
    void onPlayClicked() {
        if (player != null && player.isPlaying()) {
            stopPlaying();
        } else {
            playFrom(startFrame);
        }
    }

    /** The space key of the host toggles playback like the play button. */
    public void onKeyDown() {
        onPlayClicked();
    }

    private void playFrom(int frame) {
        if (soundFile == null) {
            return;
        }
        // Any previous player is released first; each call builds a new MediaPlayer on the
        // original file, not a trimmed copy.
        stopPlaying();
        try {
            player = new MediaPlayer();
            player.setDataSource(filePath);
            player.setOnCompletionListener(this);
            // prepare is synchronous, so the main thread waits while the file is opened.
            player.prepare();
            // Seeks to the selection point in milliseconds, derived via frameToMs.
            player.seekTo(frameToMs(frame));
            player.start();
            mPlayButton.setImageResource(R.drawable.aar_ic_stop);
            handler.post(progressTicker);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            stopPlaying();
            Toast.makeText(getContext(), R.string.error_audio_file, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlaying() {
        // Stops the ticker first so it cannot read a player that is being released.
        handler.removeCallbacks(progressTicker);
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException ignored) {
                // already stopped
            }
            // Released even if stop threw, and set to null so the isPlaying checks elsewhere read
            // it as stopped.
            player.release();
            player = null;
        }
        // Views are touched only while bound; both cursors are reset with -1.
        if (mPlayButton != null) {
            mPlayButton.setImageResource(R.drawable.play);
            mWaveformView.setPlaybackFrame(-1);
            mWaveformViewPlay.setPlaybackFrame(-1);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback reaching the end of the file ends it the same way as a stop.
        stopPlaying();
    }

    @OnClick(R.id.goBack)
    void goBack() {
        if (mListener != null) {
            mListener.onBackClicked();
        }
    }

    @OnClick(R.id.delIngredient)
    void delIngredient() {
        if (mListener != null) {
            mListener.onIngredientDeleted();
        }
    }

    @OnClick(R.id.cancelBtn)
    void cancelEdit() {
        if (mListener != null) {
            mListener.onEditionCanceled();
        }
    }

    /**
     * The whole file (or a file that could not be read) is handed back as it is; a shorter
     * selection is written to a new file first.
     */
    @OnClick(R.id.saveBtn)
    void saveTrimmedAudio() {
        if (mListener == null) {
            return;
        }
        stopPlaying();
        String newTitle = ingTitleEdit.getText().toString();
        // Example: a file of 300 frames with selection [0, 300) passes the original path back and
        // writes nothing.
        if (soundFile == null || (startFrame == 0 && endFrame >= soundFile.getNumFrames())) {
            mListener.onIngredientAudioEdited(newTitle, filePath);
            return;
        }
        // A millisecond timestamp names the file in the app's private files directory.
        File out = new File(getActivity().getFilesDir(), System.currentTimeMillis() + "_audio_ing.wav");
        try {
            // The copy runs synchronously on the main thread.
            writeWavRange(new File(filePath), out, startFrame, endFrame);
            mListener.onIngredientAudioEdited(newTitle, out.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.error_audio_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the PCM frames from..to (frames of CheapSoundFile.SAMPLES_PER_FRAME samples) of a WAV
     * file into a new WAV file with the same format.
     */
    private static void writeWavRange(File in, File out, int from, int to) throws IOException {
        // If opening the output fails, src is closed before rethrowing; after that, finally closes
        // both.
        RandomAccessFile src = new RandomAccessFile(in, "r");
        FileOutputStream dst;
        try {
            dst = new FileOutputStream(out);
        } catch (IOException e) {
            src.close();
            throw e;
        }
        try {
            byte[] fmt = null;
            // Chunks begin at byte 12, after the RIFF header: "RIFF", a 4-byte size and "WAVE".
            long pos = 12;
            long dataStart = -1;
            long dataSize = 0;
            byte[] header = new byte[8];
            while (pos + 8 <= src.length()) {
                src.seek(pos);
                src.readFully(header);
                String id = new String(header, 0, 4, "US-ASCII");
                // Chunk size as an unsigned little-endian 32-bit value.
                long size = (header[4] & 0xFFL) | (header[5] & 0xFFL) << 8 | (header[6] & 0xFFL) << 16 | (header[7] & 0xFFL) << 24;
                if ("fmt ".equals(id)) {
                    // The fmt chunk is read whole and later copied unchanged into the output.
                    fmt = new byte[(int) size];
                    src.readFully(fmt);
                } else if ("data".equals(id)) {
                    dataStart = pos + 8;
                    // A data size of 0, or one running past the end of the file, is replaced by
                    // the rest of the file.
                    dataSize = size == 0 || dataStart + size > src.length() ? src.length() - dataStart : size;
                    break;
                }
                // Chunks are padded to an even length: a size of 17 puts the next chunk at pos +
                // 26.
                pos += 8 + size + (size & 1);
            }
            // The loop stops at the data chunk, so the fmt chunk must come before it to be found.
            if (fmt == null || dataStart < 0) {
                throw new IOException("Not a PCM WAVE file: " + in);
            }
            // Block align from bytes 12–13 of fmt, little-endian: bytes per sample across all
            // channels, e.g. 4 for 16-bit stereo.
            int blockAlign = (fmt[12] & 0xFF) | (fmt[13] & 0xFF) << 8;
            long frameBytes = (long) CheapSoundFile.SAMPLES_PER_FRAME * blockAlign;
            // Both ends are clamped to the data size, so a range past the data yields shorter
            // output; with 4096-byte frames, frames 10..20 map to bytes 40960..81920 of the data.
            long begin = Math.min(dataSize, from * frameBytes);
            long length = Math.min(dataSize, to * frameBytes) - begin;

            dst.write(new byte[]{'R', 'I', 'F', 'F'});
            // RIFF size counts everything after its own 8 bytes: "WAVE" (4), the fmt header (8)
            // and body, the data header (8) and the samples.
            dst.write(le32(4 + 8 + fmt.length + 8 + length));
            dst.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            dst.write(le32(fmt.length));
            dst.write(fmt);
            dst.write(new byte[]{'d', 'a', 't', 'a'});
            dst.write(le32(length));
            src.seek(dataStart + begin);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB blocks and stops early if the source ends.
            while (length > 0) {
                int n = src.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (n < 0) {
                    break;
                }
                dst.write(buffer, 0, n);
                length -= n;
            }
        } finally {
            src.close();
            dst.close();
        }
    }

    private static byte[] le32(long v) {
        // Writes the low 32 bits of v, least significant byte first.
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private int frameToMs(int frame) {
        // Long arithmetic avoids int overflow: frame 50000 × 1024 × 1000 exceeds the int range.
        // Example: frame 86 at 1024 samples and 44100 Hz gives 1996 ms (truncated).
        return (int) ((long) frame * soundFile.getSamplesPerFrame() * 1000 / Math.max(1, soundFile.getSampleRate()));
    }

    private int msToFrame(int ms) {
        // Inverse of frameToMs, also truncating: 1996 ms at 44100 Hz and 1024 samples per frame
        // gives 85 frames, not 86.
        return (int) ((long) ms * soundFile.getSampleRate() / 1000 / soundFile.getSamplesPerFrame());
    }

    private static String formatTime(int ms) {
        // Example: 83456 ms gives tenths 4 and 83 seconds, shown as "1:23.4".
        int tenths = (ms / 100) % 10;
        int seconds = ms / 1000;
        return String.format(Locale.getDefault(), "%d:%02d.%d", seconds / 60, seconds % 60, tenths);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback does not go on while the fragment is paused.
        stopPlaying();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // stopPlaying runs before unbind so the play button and waveforms are still bound when it
        // resets them.
        stopPlaying();
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnIngredientAudioEdited) {
            // Failing at attach time means mListener is set for the whole time the fragment is
            // attached; onDetach clears it again.
            mListener = (OnIngredientAudioEdited) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnIngredientAudioEdited");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Host of the audio editor: back, cancel and delete come through EditIngredientInterface.
     */
    public interface OnIngredientAudioEdited extends EditIngredientInterface {
        /**
         * title is the edit field's text untrimmed; filePath is either the original file or the
         * new trimmed WAV.
         */
        void onIngredientAudioEdited(String title, String filePath);
    }
}

/*
 * A view built in code that lets the user pick a span of a video and saves that span to a file.
 * setVideoURI feeds the VideoView and also reads the length from metadata; whichever length
 * arrives first sets the range and tells the OnK4LVideoListener. The range bar works in percent of
 * the length while startPosition and endPosition hold milliseconds, and onSeek keeps their gap
 * within maxDuration. Save runs the cut or copy on a worker thread and posts the outcome through
 * the main-thread handler, which also drives the playback ticker; destroy clears that handler and
 * both listeners.
 */
package com.tortedex.beqbe.videotrimmer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.videotrimmer.interfaces.OnK4LVideoListener;
import com.tortedex.beqbe.videotrimmer.interfaces.OnRangeSeekBarListener;
import com.tortedex.beqbe.videotrimmer.interfaces.OnTrimVideoListener;
import com.tortedex.beqbe.videotrimmer.view.RangeSeekBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Video trimmer: the video (tap to play/pause the chosen span), a range bar for its start and end,
 * an information line, and back / cancel / save buttons. Save hands the kept span to the
 * OnTrimVideoListener as a file in the destination folder: cut with MediaExtractor/MediaMuxer, or
 * copied whole when nothing needs cutting or the cut can't be done on this device.
 */
public class K4LVideoTrimmer extends FrameLayout implements OnRangeSeekBarListener {

    private final VideoView videoView;
    private final RangeSeekBarView rangeSeekBar;
    private final TextView info;
    /**
     * Main-looper handler: it runs the ticker, the deferred metadata length and the save result,
     * so listener calls made through it happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnTrimVideoListener trimListener;
    private OnK4LVideoListener videoListener;
    private Uri src;
    private String destinationPath;
    /** Longest span that may be kept, in milliseconds. */
    private int maxDuration = Integer.MAX_VALUE;
    /**
     * Video length in ms; 0 until known, which blocks seeking on the bar and makes save copy
     * instead of cut.
     */
    private int duration;
    /**
     * startPosition and endPosition bound the kept span, in ms from the video's start.
     */
    private int startPosition;
    private int endPosition;
    /** Size of the first file loaded; resetOriginSizeFile makes the next loaded file the origin. */
    private long originSizeFile;

    private final Runnable playbackTicker = new Runnable() {
        @Override
        public void run() {
            // Polls every 100 ms while playing; once the position reaches the span's end it pauses
            // and rewinds to the start, and it stops rescheduling itself whenever playback is not
            // running.
            if (videoView.isPlaying()) {
                if (videoView.getCurrentPosition() >= endPosition) {
                    videoView.pause();
                    videoView.seekTo(startPosition);
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        }
    };

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        videoView = new VideoView(context);
        FrameLayout videoFrame = new FrameLayout(context);
        videoFrame.addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Weight 1 with zero height lets the video take whatever space the bar, info line and
        // buttons leave.
        column.addView(videoFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        videoFrame.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    togglePlaying();
                }
                // Consuming every event is what lets the frame receive the ACTION_UP that toggles
                // playback.
                return true;
            }
        });

        float density = context.getResources().getDisplayMetrics().density;
        rangeSeekBar = new RangeSeekBarView(context);
        rangeSeekBar.addOnRangeSeekBarListener(this);
        // The bar is 48 dp tall, converted with the screen density.
        column.addView(rangeSeekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        info = new TextView(context);
        info.setGravity(Gravity.CENTER);
        column.addView(info, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        column.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addButton(buttons, R.string.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trimListener != null) trimListener.backAction();
            }
        });
        addButton(buttons, R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the listener is told, whatever the listener then
                // does.
                videoView.stopPlayback();
                if (trimListener != null) trimListener.cancelAction();
            }
        });
        addButton(buttons, R.string.save, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared(mp.getDuration());
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the player does not go on to call
                // a completion listener for it.
                if (trimListener != null) trimListener.onError("Something went wrong reason : " + what);
                return true;
            }
        });
    }

    private void addButton(LinearLayout parent, int text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        videoListener = listener;
    }

    /** Folder (ending with a separator) the trimmed video is written to. */
    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    /** @param seconds the longest span that may be kept */
    public void setMaxDuration(int seconds) {
        // Seconds are stored as milliseconds; a change after the length is known resets the span
        // to the video's start.
        maxDuration = seconds * 1000;
        if (duration > 0) {
            applyRange();
        }
    }

    public void setVideoInformationVisibility(boolean visible) {
        info.setVisibility(visible ? VISIBLE : GONE);
    }

    public void resetOriginSizeFile() {
        originSizeFile = 0;
    }

    public void setVideoURI(Uri uri) {
        src = uri;
        // Clearing the length lets onVideoPrepared accept the new video's length.
        duration = 0;
        // Only the first file's size is kept, until resetOriginSizeFile; only file paths give a
        // size, so content URIs leave it at 0 and the info line shows no size.
        if (originSizeFile == 0 && uri != null) {
            originSizeFile = sizeOf(uri);
        }
        if (uri != null) {
            videoView.setVideoURI(uri);
            videoView.requestFocus();
        }
        updateInfo();
        // The metadata may give the length before (or without) the player. It is handed over
        // later, once the caller has finished setting the trimmer up.
        final int known = readDuration(uri);
        if (known > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onVideoPrepared(known);
                }
            });
        }
    }

    private int readDuration(Uri uri) {
        if (uri == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata duration is a decimal string in milliseconds; a missing value or a
            // retriever failure gives 0, which the caller treats as unknown.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Wrapped so a failure while releasing cannot replace the value already being
                // returned.
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    /** The first length known (metadata or player) sets the range and tells the listener. */
    private void onVideoPrepared(int videoDuration) {
        // The first positive length wins: the posted metadata length and the player's prepare
        // callback can both arrive, and the later one, or a non-positive length, is ignored, so
        // the listener hears once per video.
        if (duration != 0 || videoDuration <= 0) {
            return;
        }
        duration = videoDuration;
        applyRange();
        if (videoListener != null) {
            videoListener.onVideoPrepared();
        }
    }

    /** Keeps the whole video, or its first maxDuration when it is longer. */
    private void applyRange() {
        startPosition = 0;
        // Example: a 90 s video with a 30 s limit gives 0 to 30000 ms and puts the end thumb at
        // 33.3 percent. Only reached with a positive duration, which the division needs.
        endPosition = Math.min(duration, maxDuration);
        rangeSeekBar.setThumbValue(1, endPosition * 100f / duration);
        rangeSeekBar.setThumbValue(0, 0f);
        updateInfo();
    }

    private void togglePlaying() {
        if (videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(playbackTicker);
        } else if (src != null) {
            // Play restarts from the span's start when the current position lies outside the span.
            if (videoView.getCurrentPosition() < startPosition || videoView.getCurrentPosition() >= endPosition) {
                videoView.seekTo(startPosition);
            }
            videoView.start();
            // The ticker is started with playback and removed on every pause made here or by a
            // drag.
            handler.post(playbackTicker);
        }
    }

    @Override
    public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
    }

    @Override
    public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
        // Dragging a thumb pauses playback and stops the ticker so it cannot rewind the video
        // mid-drag.
        handler.removeCallbacks(playbackTicker);
        videoView.pause();
    }

    @Override
    public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
        if (duration == 0) {
            return;
        }
        // Thumb values are percentages: on a 60 s video, 25 gives 15000 ms.
        int position = (int) (duration * value / 100f);
        if (index == 0) {
            startPosition = position;
            // A span longer than allowed drags the other end along.
            if (endPosition - startPosition > maxDuration) {
                endPosition = startPosition + maxDuration;
                rangeSeekBar.setThumbValue(1, endPosition * 100f / duration);
            }
        } else {
            endPosition = position;
            if (endPosition - startPosition > maxDuration) {
                // The same rule from the other side: the start follows the end thumb.
                startPosition = endPosition - maxDuration;
                rangeSeekBar.setThumbValue(0, startPosition * 100f / duration);
            }
        }
        // The frame on screen follows the thumb being dragged.
        videoView.seekTo(index == 0 ? startPosition : endPosition);
        updateInfo();
    }

    @Override
    public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
        // After either thumb is released the video shows the span's start, where the next play
        // begins.
        videoView.seekTo(startPosition);
    }

    private void updateInfo() {
        String text = String.format(Locale.getDefault(), "%s - %s", formatTime(startPosition), formatTime(endPosition));
        if (originSizeFile > 0) {
            // Bytes to MB at 1048576 bytes each: 5242880 bytes shows as "5.0 MB".
            text += String.format(Locale.getDefault(), "  ·  %.1f MB", originSizeFile / 1048576f);
        }
        info.setText(text);
    }

    private static String formatTime(int ms) {
        // Whole seconds, truncated: 75999 ms gives "1:15".
        int seconds = ms / 1000;
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    private long sizeOf(Uri uri) {
        // A URI with no scheme is taken as a plain path too; any other scheme gives 0.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new File(uri.getPath()).length();
        }
        return 0;
    }

    private void onSaveClicked() {
        if (src == null) {
            if (trimListener != null) trimListener.onError("No video");
            return;
        }
        videoView.pause();
        handler.removeCallbacks(playbackTicker);
        // A cut is needed only when the length is known and the span is not the whole video;
        // otherwise the source is copied as it is, and the listener gets onSaveAction instead of
        // onTrimStarted.
        final boolean cut = duration > 0 && (startPosition > 0 || endPosition < duration);
        if (trimListener != null) {
            if (cut) {
                trimListener.onTrimStarted();
            } else {
                trimListener.onSaveAction();
            }
        }
        // Source and positions are captured now, so thumb moves during the save do not change what
        // is written.
        final Uri source = src;
        final long startUs = startPosition * 1000L;
        final long endUs = endPosition * 1000L;
        // Without a destination the file goes into the app's files directory; the timestamped name
        // keeps repeated saves apart.
        final File out = new File(destinationPath != null ? destinationPath : getContext().getFilesDir() + "/",
                "trimmed_" + System.currentTimeMillis() + ".mp4");
        new Thread() {
            @Override
            public void run() {
                String error = null;
                try {
                    // A cut that fails or writes no samples falls back to copying the whole
                    // source; copy opens the output anew, which truncates whatever the failed cut
                    // left there.
                    if (!cut || !trim(source, out, startUs, endUs)) {
                        copy(source, out);
                    }
                } catch (Exception e) {
                    // Only a failed copy or another exception becomes an error; the message falls
                    // back to the exception's own text.
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // destroy may have cleared the listener while the thread ran, so a late
                        // result is dropped.
                        if (trimListener == null) {
                            return;
                        }
                        if (message != null) {
                            trimListener.onError(message);
                        } else {
                            trimListener.getResult(Uri.fromFile(out), out.length());
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Copies the samples of every audio and video track between the two times into a new MP4,
     * starting at the key frame before startUs. Returns false when this device can't demux/mux it.
     */
    private boolean trim(Uri source, File out, long startUs, long endUs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(getContext(), source, null);
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each extractor track to its muxer track, with -1 for tracks that are neither
            // audio nor video, whose samples are skipped below.
            int[] trackMap = new int[extractor.getTrackCount()];
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackMap.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                trackMap[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        // The buffer starts at 1 MiB and grows to the largest input size any
                        // selected track declares.
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getContext(), source);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retriever.release();
            if (rotation != null) {
                // The orientation hint has to be set before the muxer starts; it carries the
                // source's rotation into the new file.
                muxer.setOrientationHint(Integer.parseInt(rotation));
            }
            // Seeking to the previous sync sample makes the output open on a key frame, so it may
            // begin somewhat before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // Stops at the end of the data or at the first sample past endUs, whatever its
                // track.
                if (info.size < 0 || time > endUs) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = time;
                }
                // Timestamps are shifted so the first written sample sits at 0: a first sample at
                // 4200000 us and a later one at 4233000 us become 0 and 33000.
                info.presentationTimeUs = time - firstUs;
                info.flags = extractor.getSampleFlags();
                int track = trackMap[extractor.getSampleTrackIndex()];
                if (track >= 0) {
                    muxer.writeSampleData(track, buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
            // false when no sample was read, which sends the caller to copy.
            return firstUs >= 0;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // Releasing a muxer that never started can throw, which is ignored here.
                    muxer.release();
                } catch (Exception ignored) {
                    // never started
                }
            }
        }
    }

    private void copy(Uri source, File out) throws Exception {
        InputStream in = getContext().getContentResolver().openInputStream(source);
        // The resolver can return null for a URI it cannot open; that becomes an IOException
        // naming the URI.
        if (in == null) {
            throw new java.io.IOException("Can't read " + source);
        }
        OutputStream os;
        try {
            os = new FileOutputStream(out);
        } catch (Exception e) {
            // If the output cannot be created, the input is closed before the exception goes on.
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } finally {
            in.close();
            os.close();
        }
    }

    /** Stops playback and drops the pending callbacks; called when the screen goes. */
    public void destroy() {
        // Removes every pending post, including the ticker and a deferred metadata length; with
        // the listeners cleared, a save still running ends without a callback.
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        trimListener = null;
        videoListener = null;
    }
}

/*
 * Records microphone audio to a WAV file in app storage, plays it back, and hands the file path to
 * the host activity when the save button is tapped. Button clicks drive a small state machine.
 * toggleRecording starts, pauses or resumes one recorder, and togglePlaying closes that recorder
 * before a MediaPlayer reads the file. restartRecording returns everything to idle on pause,
 * destroy or save. isRecording, the recorder, the player and one Timer are the shared state: the
 * timer ticks each second and advances whichever counter matches the current mode, while the GL
 * visualizer shows microphone amplitudes when recording and the player's levels when playing.
 */
package com.tortedex.beqbe.views;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cleveroad.audiovisualization.DbmHandler;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.VisualizerHandler;
import com.tortedex.beqbe.listener.CreateCubeInterface;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import omrecorder.AudioChunk;
import omrecorder.AudioSource;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.Recorder;

/**
 * Implements OnCompletionListener so the player can report reaching the end of the file, which
 * onCompletion turns into stopPlaying.
 */
public class CubeFragmentAudio extends Fragment implements MediaPlayer.OnCompletionListener {
    @BindView(R.id.timer)
    TextView timerView;
    @BindView(R.id.content)
    RelativeLayout contentLayout;
    @BindView(R.id.record)
    AppCompatImageButton recordView;
    @BindView(R.id.play)
    AppCompatImageButton playView;
    @BindView(R.id.saveBtn)
    AppCompatImageButton saveBtn;
    @BindView(R.id.cancelBtn)
    AppCompatImageButton cancelBtn;
    @BindView(R.id.footer_parent)
    LinearLayout footerParent;

    private static final String EXTRA_COLOR = "color";
    private static final String EXTRA_FILE_PATH = "file_path";
    /**
     * Request code that onRequestPermissionsResult matches before reading the grant results.
     */
    private static final int REQUEST_PERMISSIONS = 77;
    private Unbinder unbinder;
    private String filePath;
    /**
     * Colour of the visualizer's single wave layer, taken from the arguments or the saved state.
     */
    private int color;

    private GLAudioVisualizationView visualizerView;
    private Recorder recorder;
    private VisualizerHandler visualizerHandler;
    /**
     * Seconds shown while recording; updateTimer increments it on the UI thread and
     * restartRecording and stopRecording reset it to 0.
     */
    private int recorderSecondsElapsed;
    private int playerSecondsElapsed;
    /**
     * At most one live Timer, because startTimer cancels any previous one before creating another.
     */
    private Timer timer;
    /**
     * True only between resumeRecording and the next pauseRecording or stopRecording; the
     * amplitude callback, updateTimer and isPlaying all read it.
     */
    private boolean isRecording;
    private MediaPlayer player;

    public CubeFragmentAudio() {
        // Required empty public constructor
    }

    /**
     * The colour travels in the arguments so the fragment can be recreated by the system with the
     * same value.
     */
    public static CubeFragmentAudio newInstance(int color) {
        CubeFragmentAudio fragment = new CubeFragmentAudio();
        Bundle args = new Bundle();
        args.putInt(EXTRA_COLOR, color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments; with neither, color stays 0.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString(EXTRA_FILE_PATH);
            color = savedInstanceState.getInt(EXTRA_COLOR);
        } else if (getArguments() != null) {
            color = getArguments().getInt(EXTRA_COLOR);
        }

        // Runs from onCreate, after attach, so getContext is already available for the permission
        // checks.
        checkPermissions();
    }

    /**
     * Builds a unique name from the current time in milliseconds inside the app's private files
     * directory and creates the empty file; on IOException the path is still returned.
     */
    private String audioFilePath() {
        File filePath = new File(getActivity().getFilesDir(), System.currentTimeMillis() + "_audio_ing.wav");
        if (!filePath.exists()) {
            try {
                filePath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filePath.getPath();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which is why restartRecording, which onDestroy calls
        // after this, null-checks each of them.
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cube_fragment_audo, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A new empty file is created each time the view is built, so it replaces any path
        // restored in onCreate.
        filePath = audioFilePath();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The same white is used for the GL background and for contentLayout so the two match.
        int colorAux = ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme());
        // One layer of six waves and twenty equal-size bubbles, coloured with the fragment's
        // color; it stays invisible until recording starts.
        visualizerView = new GLAudioVisualizationView.Builder(getContext())
                .setLayersCount(1)
                .setWavesCount(6)
                .setWavesHeight(R.dimen.aar_wave_height)
                .setWavesFooterHeight(R.dimen.aar_footer_height)
                .setBubblesPerLayer(20)
                .setBubblesSize(R.dimen.aar_bubble_size)
                .setBubblesRandomizeSize(false)
                .setBackgroundColor(colorAux)
                .setLayerColors(new int[]{color})
                .build();
        visualizerView.setVisibility(View.INVISIBLE);

        //ajustamos el fondo
        contentLayout.setBackgroundColor(colorAux);
        // Index 0 puts the visualizer behind the layout's other children, such as the buttons and
        // timer.
        contentLayout.addView(visualizerView, 0);
        playView.setVisibility(View.GONE);

        // Inside AddIngredientActivity the footer is collapsed by setting its height to zero on
        // the existing layout params.
        if (getActivity() instanceof AddIngredientActivity) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) footerParent.getLayoutParams();
            lp.height = 0;
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnAudioRecorded; any other host fails at attach time instead of
        // later on a click.
        if (context instanceof OnAudioRecorded) {
            mListener = (OnAudioRecorded) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visualizerView != null) {
            visualizerView.onResume();
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen stops any recording or playback and resets the controls before the GL
        // view pauses.
        restartRecording();
        if (visualizerView != null) {
            visualizerView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        restartRecording();
        // The player is released only here; stopPlaying just stops and resets it so it can be
        // reused.
        if (player != null) {
            player.release();
            player = null;
        }
        if (visualizerView != null) {
            visualizerView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("filePath", filePath);
        outState.putInt(EXTRA_COLOR, color);
        super.onSaveInstanceState(outState);
    }

    //Recorder
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlaying();
    }

    @OnClick(R.id.saveBtn)
    void selectAudio() {
        // stopRecording finalizes the WAV before its path is reported; isRecording is then false,
        // so restartRecording only resets the controls and counters.
        stopRecording();
        restartRecording();

        if (mListener != null) {
            // onCreateCanceled, used by closeActivity, comes from CreateCubeInterface, which
            // OnAudioRecorded extends.
            mListener.onAudioRecorded(filePath);
        }
    }

    @OnClick(R.id.cancelBtn)
    public void closeActivity() {
        if (mListener != null) {
            mListener.onCreateCanceled();
        }
    }

    // Listener
    private OnAudioRecorded mListener;

    @OnClick(R.id.record)
    public void toggleRecording() {
        // Playback is stopped first, which also shows the save button; resumeRecording hides it
        // again if recording starts.
        stopPlaying();
        // The toggle runs 100 ms later on this thread's looper, so isRecording is read at that
        // moment, not at click time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    pauseRecording();
                } else {
                    resumeRecording();
                }
            }
        }, 100);
    }

    @OnClick(R.id.play)
    public void togglePlaying() {
        // Pausing first keeps the recorder from capturing during playback; startPlaying then
        // closes the file through stopRecording.
        pauseRecording();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPlaying()) {
                    stopPlaying();
                } else {
                    startPlaying();
                }
            }
        }, 100);
    }

    /**
     * Recording takes priority over playback; the final branch runs only when idle and swaps in a
     * fresh VisualizerHandler, then hides and releases the visualizer. Every branch then hides
     * play and save, resets the record icon and the timer text, and zeroes both counters.
     */
    public void restartRecording() {
        if (isRecording) {
            stopRecording();
        } else if (isPlaying()) {
            stopPlaying();
        } else {
            if (visualizerHandler != null) {
                visualizerHandler.stop();
                visualizerHandler = null;
            }
            visualizerHandler = new VisualizerHandler();
            if (visualizerView != null) {
                visualizerView.linkTo(visualizerHandler);
                visualizerView.setVisibility(View.INVISIBLE);
                visualizerView.release();
            }
            if (visualizerHandler != null) {
                visualizerHandler.stop();
            }
        }

        if (playView != null) {
            playView.setVisibility(View.GONE);
        }

        if (saveBtn != null) {
            saveBtn.setVisibility(View.GONE);
        }

        if (recordView != null) {
            recordView.setImageResource(R.drawable.grabar_02);
        }

        if (timerView != null) {
            timerView.setText("00:00:00");
        }

        recorderSecondsElapsed = 0;
        playerSecondsElapsed = 0;
    }

    private void resumeRecording() {
        // Set before the recorder starts so the first amplitude chunks already count as live
        // input.
        isRecording = true;
        playView.setVisibility(View.GONE);
        saveBtn.setVisibility(View.GONE);

        recordView.setImageResource(R.drawable.grabando);
        playView.setImageResource(R.drawable.play);

        visualizerView.setVisibility(View.VISIBLE);
        // A fresh handler on every resume; the amplitude callback reads the field each time, so it
        // always feeds the current handler.
        visualizerHandler = new VisualizerHandler();
        visualizerView.linkTo(visualizerHandler);

        // The first resume creates the recorder and writes the WAV header for filePath; later
        // resumes continue the same recorder, so paused segments join into one file.
        if (recorder == null) {
            timerView.setText("00:00:00");
            PullTransport pullTransport = new PullTransport.Default(mic(), new PullTransport.OnAudioChunkPulledListener() {
                @Override
                public void onAudioChunkPulled(AudioChunk audioChunk) {
                    // Chunks that arrive while not recording report 0, so the visualizer goes flat
                    // instead of showing stale input.
                    float amplitude = isRecording ? (float) audioChunk.maxAmplitude() : 0f;
                    visualizerHandler.onDataReceived(amplitude);
                }
            });

            recorder = OmRecorder.wav(pullTransport, new File(filePath));
            recorder.startRecording();
        } else {
            recorder.resumeRecording();
        }

        startTimer();
    }

    /**
     * Default microphone source at 44100 Hz, mono, 16-bit PCM.
     */
    private AudioSource mic() {
        return new AudioSource.Smart(MediaRecorder.AudioSource.DEFAULT, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 44100);
    }

    /**
     * Keeps the recorder so the next resumeRecording can continue it, and shows the play button so
     * the partial take can be heard.
     */
    private void pauseRecording() {
        isRecording = false;
        playView.setVisibility(View.VISIBLE);
        recordView.setImageResource(R.drawable.grabar_audio);
        playView.setImageResource(R.drawable.play);

        visualizerView.release();
        if (visualizerHandler != null) {
            visualizerHandler.stop();
        }

        if (recorder != null) {
            recorder.pauseRecording();
        }

        stopTimer();
    }


    /**
     * Closes and drops the recorder, so the next resumeRecording builds a new one on the same
     * filePath.
     */
    public void stopRecording() {
        isRecording = false;
        visualizerView.release();
        if (visualizerHandler != null) {
            visualizerHandler.stop();
        }

        recorderSecondsElapsed = 0;
        if (recorder != null) {
            try {
                recorder.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recorder = null;
        }
        stopTimer();
    }

    private void startPlaying() {
        // Closes any open recording so the MediaPlayer reads a finished WAV file.
        stopRecording();

        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
            player.start();
            // The visualizer now follows the player's output instead of the microphone handler.
            visualizerView.linkTo(DbmHandler.Factory.newVisualizerHandler(getContext(), player));

            // The completion listener is attached from a Runnable posted to the visualizer view,
            // so it is set later on the UI thread.
            visualizerView.post(new Runnable() {
                @Override
                public void run() {
                    player.setOnCompletionListener(CubeFragmentAudio.this);
                }
            });

            timerView.setText("00:00:00");
            playView.setImageResource(R.drawable.aar_ic_stop);

            playerSecondsElapsed = 0;
            startTimer();
    }

    /**
     * stop then reset returns the player to an idle state that startPlaying can release; the save
     * button becomes available.
     */
    private void stopPlaying() {
        playView.setImageResource(R.drawable.play);
        saveBtn.setVisibility(View.VISIBLE);
        visualizerView.release();
        if (visualizerHandler != null) {
            visualizerHandler.stop();
        }

        if (player != null) {
            player.stop();
            player.reset();
        }

        stopTimer();
    }

    private boolean isPlaying() {
        // Reports false while recording even if a player is still running, so the recording branch
        // in updateTimer wins.
        return player != null && player.isPlaying() && !isRecording;
    }

    /**
     * Fixed rate with no delay: the first tick fires at once, so the counter shows 1 immediately
     * and 3 about two seconds later.
     */
    private void startTimer() {
        stopTimer();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateTimer();
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's own thread and posts the real work to the UI thread, so the counters and
     * the text view are changed only there.
     */
    private void updateTimer() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timerView != null) {
                    // Only the counter for the active mode advances; when neither recording nor
                    // playing, a tick changes nothing.
                    if (isRecording) {
                        recorderSecondsElapsed++;
                        timerView.setText(Util.formatSeconds(recorderSecondsElapsed));
                    } else if (isPlaying()) {
                        playerSecondsElapsed++;
                        timerView.setText(Util.formatSeconds(playerSecondsElapsed));
                    }
                }
            }
        });
    }

    /**
     * Contract the host activity must implement to receive the recorded file's path.
     */
    public interface OnAudioRecorded extends CreateCubeInterface {
        void onAudioRecorded(String filePath);
    }

    // Permissions
    private void checkPermissions() {
        int hasAudioRecordPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
        int hasStoragePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A granted check returns 0 and a denied one -1, so the sum equals PERMISSION_GRANTED only
        // when both are granted.
        if (hasAudioRecordPermission + hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // When neither permission needs an explanation, as on a first request, the request is
            // made directly; otherwise the explanation dialog comes first.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS);
            } else {
                showRationaledialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0) {
            // Indexes 0 and 1 follow the order of the permissions in the request array.
            boolean permissionRecordAudio = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean permissionWriteExternal = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            // After a denial the explanation is shown again only if the system still allows a
            // rationale for one of them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!permissionRecordAudio || !permissionWriteExternal)) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                        || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showRationaledialog();
                }
            }
        }
    }

    private void showRationaledialog() {
        showMessageOKCancel(getString(R.string.explicacion_permiso_audio),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Runtime requests exist only from Android M; on older versions
                                // the positive button does nothing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_PERMISSIONS);
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Cerrar componentes activity.
                                getActivity().finish();
                                break;
                        }
                    }
                });
    }

    /**
     * The same listener handles both buttons and tells them apart by the which value.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, okListener)
                .create()
                .show();
    }
}

/*
 * Shows a live camera preview that takes photos or videos of up to 20 seconds, or picks media from
 * the gallery, and hands each result's file paths to the host activity through
 * OnMediaTakenListener. Photos are scaled to about 1080 pixels on the short side, rotated and
 * saved in the app's files directory, and a video is saved with a thumbnail. A display-orientation
 * detector records the device orientation and, when rotation is allowed, turns the overlay
 * controls. It does this with view rotations and translations based on the screen size and on view
 * sizes measured after the first layout. onResume starts the camera only once all three
 * permissions are granted. A gallery video over 20 seconds or 20 MB goes to an editing activity
 * whose result comes back through onActivityResult, and other picks are copied off the main
 * thread.
 */
package com.tortedex.beqbe.views;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageButton;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.flurgle.camerakit.CameraListener;
import com.flurgle.camerakit.CameraView;
import com.flurgle.camerakit.DisplayOrientationDetector;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customlisteners.MyCountDownTimer;
import com.tortedex.beqbe.listener.CountDownListener;
import com.tortedex.beqbe.listener.CreateCubeInterface;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Implements CountDownListener so the recording countdown started in startTimer reports back
 * through onTick and onFinish; the host activity must implement OnMediaTakenListener or onAttach
 * throws.
 */
public class CubeFragmentCamera extends Fragment implements CountDownListener {

    //--------------------------- Invariables ---------------------------
    /**
     * Valor para solicitar permisos
     */
    private static final int REQUEST_PERMISSIONS = 77;
    /**
     * Set on the first failed permission check and never cleared in this class, so one fragment
     * instance asks at most once from checkPermissions.
     */
    private boolean permissionRequested = false;
    /**
     * Request codes that let onActivityResult tell a gallery pick apart from the return of the
     * video editing screen.
     */
    private static final int REQUEST_PICK_GALLERY = 10011;
    private static final int REQUEST_VIDEO_TOO_LONG = 10077;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_IS_VIDEO = "is_video";
    private static final String ARG_IS_THUMB = "is_thumb";

    /**
     * Compared with the value the DisplayOrientationDetector reports. Portrait-normal is handled
     * by the default branches of rotateLayoutsIfNeeded and getImageRotation, but it is named
     * explicitly in captureVideo.
     */
    private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
    private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
    private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;


    //--------------------------- Butterknife ---------------------------

    @BindView(R.id.captureVideo)
    AppCompatImageButton captureVideo;

    @BindView(R.id.toggleCamera)
    AppCompatImageButton toggleCamera;

    @BindView(R.id.stopRecording)
    AppCompatImageButton stopVideo;

    @BindView(R.id.openGallery)
    AppCompatImageButton openGallery;

    @BindView(R.id.toggleFlash)
    AppCompatImageButton flashButton;

    /**
     * Footer under the preview; its measured height offsets the gallery row, and it is collapsed
     * for AddIngredientActivity hosts.
     */
    @BindView(R.id.footer_parent)
    LinearLayout footerParent;

    @BindView(R.id.closeCamera)
    AppCompatImageButton closeCamera;

    @BindView(R.id.galleryParent)
    RelativeLayout galleryParent;

    @BindView(R.id.capturePhoto)
    AppCompatImageButton capturePhoto;

    /**
     * Capture buttons row, turned by rotateButtonsParent around its top-right corner in landscape.
     */
    @BindView(R.id.btns_parent)
    LinearLayout buttonsParent;

    /**
     * Container of the recording countdown, rotated by rotateVideoChrono.
     */
    @BindView(R.id.record_duration_text_parent)
    LinearLayout recordTextParent;

    @BindView(R.id.camera)
    CameraView camera;

    @BindView(R.id.cameraParent)
    FrameLayout cameraParent;

    /**
     * Updated on every timer tick and reset to the full or zero time when recording ends.
     */
    @BindView(R.id.record_duration_text)
    TextView recordDurationText;


    //--------------------------- Variables aux ---------------------------

    private DisplayOrientationDetector mDisplayOrientationDetector;

    /**
     * Sizes measured once in the first global layout, before any rotation is applied, so every
     * later rotation starts from the unrotated sizes rather than from values already changed by an
     * earlier turn.
     */
    private int footerParentOrigHeight;
    private int galleryParentOrigHeight;
    private int galleryParentOrigWidth;
    private int buttonsParentOrigHeight;
    private int buttonsParentOrigWidth;
    private int recordTextOrigHeight;
    private int recordTextOrigWidth;
    private Unbinder unbinder;

    /**
     * Screen size in pixels taken once in onCreate; rotated views use it for translations and as
     * their new width along the long side.
     */
    private int width, height;
    /**
     * Countdown for the current recording; replaced on each start and cancelled when recording
     * stops.
     */
    private MyCountDownTimer time;

    //--------------------------- Variables ---------------------------
    // 0 = cámara trasera, 1 = cámara frontal
    private int cameraSide = 0;
    /**
     * Set in onAttach and cleared in onDetach, so every call through it is null-checked.
     */
    private OnMediaTakenListener mListener;
    private boolean isVideo = false;
    private boolean isThumb = false;

    /**
     * Stays -1 until the detector first reports; -1 falls into the portrait default in the layout
     * and rotation switches.
     */
    private int mDisplayOrientation = -1;

    /**
     * Set by any non-default orientation and never cleared, so setLayoutPortrait leaves the views
     * untouched until they have been turned at least once.
     */
    private boolean isRotated = false;
    /**
     * Gates detector-driven rotation. It is false at first, set by allowRotating or when a video
     * finishes, and cleared when recording starts, which keeps the controls fixed while recording.
     */
    private boolean canRotate = false;

    /**
     * Fragments are recreated through this no-argument constructor, so options travel in the
     * arguments set by newInstance.
     */
    public CubeFragmentCamera() {
        // Required empty public constructor
    }

    /**
     * The timer may still tick after onDestroyView has unbound the views and set them to null,
     * hence the check.
     */
    @Override
    public void onTick(CharSequence millis) {
        if(recordDurationText != null) {
            recordDurationText.setText(millis);
        }
    }

    /**
     * When the 20-second countdown runs out, recording stops by itself as if the stop button had
     * been pressed.
     */
    @Override
    public void onFinish() {
        if(recordDurationText != null) {
            recordDurationText.setText("00:00");
        }
        if (camera != null) {
            stopRecording();
        }
    }

    /**
     * Stores both flags in the arguments bundle so they survive the fragment being recreated.
     */
    public static CubeFragmentCamera newInstance(boolean isVideo, boolean isThumb) {
        CubeFragmentCamera cubeFragmentCamera = new CubeFragmentCamera();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_VIDEO, isVideo);
        args.putBoolean(ARG_IS_THUMB, isThumb);
        cubeFragmentCamera.setArguments(args);
        return cubeFragmentCamera;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isVideo = getArguments().getBoolean(ARG_IS_VIDEO, false);
            isThumb = getArguments().getBoolean(ARG_IS_THUMB, false);
        }

        // Screen size is read once here and is not refreshed when the device turns.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // Every reported orientation is stored, even when rotating is off, so allowRotating and
        // getImageRotation can use the latest value later.
        mDisplayOrientationDetector = new DisplayOrientationDetector(getContext()) {
            @Override
            public void onDisplayOrientationChanged(int displayOrientation) {
                    mDisplayOrientation = displayOrientation;
                if(canRotate)
                    rotateLayoutsIfNeeded(displayOrientation);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cube_camera, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);

        // Video mode swaps the buttons before the preview starts.
        if(isVideo) {
            switchToVideo();
        }


        // Sets the footer height to zero on its existing layout params for AddIngredientActivity
        // hosts.
        if(getActivity() instanceof AddIngredientActivity) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) footerParent.getLayoutParams();
            lp.height = 0;
        }

        // Forwards camera events to the host and turns each capture into saved files.
        camera.setCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened() {
                super.onCameraOpened();
                if(mListener != null) {
                    mListener.onCameraOpened();
                }
            }

            @Override
            public void onCameraClosed() {
                super.onCameraClosed();

                if(mListener != null) {
                    mListener.onCameraClosed();
                }

            }

            @Override
            public void onPictureTaken(byte[] jpeg) {
                super.onPictureTaken(jpeg);

                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);

                // Besides returning the angle, this re-applies the layout for the current
                // orientation.
                int rotation = getImageRotation();

                // Zero means no extra scaling; the fallback below then keeps the sampled size.
                float compression = 0;
                // The short side sets the scale. In a portrait-shaped JPEG the camera angle is
                // also corrected: back camera minus 90, front plus 90. For example, default
                // portrait on the back camera gives 90 - 90 = 0.
                if(options.outHeight > options.outWidth) {
                    if(cameraSide == 0)
                        rotation -= 90;
                    else
                        rotation += 90;


                    // Example: a 3024x4032 photo gives 1080/3024 ≈ 0.357, so the target below
                    // becomes 1080x1440.
                    if(options.outWidth > 1080)
                        compression =  1080 / (float)options.outWidth;
                }else {
                    if(options.outHeight > 1080)
                        compression =  1080 / (float)options.outHeight;
                }

                // Subsampling first keeps the full decode small; the exact target size is reached
                // by the scale step below.
                options.inSampleSize = Util.calculateInSampleSize(options,
                        1080, 1080);

                // Read before the full decode, which overwrites outWidth and outHeight with the
                // subsampled size.
                int origWidth = options.outWidth;
                int origHeight = options.outHeight;

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);

                // Scaled from the original, not the subsampled, dimensions, so the target does not
                // depend on the sample size chosen.
                int sizeW = Math.round(origWidth * compression);
                int sizeH = Math.round(origHeight * compression);

                // When the short side was already 1080 or less, compression is 0 and the
                // subsampled size is kept.
                if(sizeW == 0 || sizeH == 0) {
                    sizeW = options.outWidth;
                    sizeH = options.outHeight;
                }

                // The bitmap is scaled first and then rotated; the rotation happens in
                // createBitmap through the matrix.
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                bitmap = Bitmap.createScaledBitmap(bitmap, sizeW, sizeH, true);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


                // A millisecond timestamp gives each capture its own file name in the app's
                // private files directory.
                String fileName = getActivity().getFilesDir().getPath() + File.separator + System.currentTimeMillis() + ".jpg";
                File file = Util.saveBitmapToFile(bitmap, fileName);

                if(mListener != null) {
                    mListener.onPhotoTaken(file.getPath());
                }


                // Re-enables the button that capturePhoto disabled, allowing the next shot.
                capturePhoto.setClickable(true);
            }

            @Override
            public void onVideoTaken(File video) {
                super.onVideoTaken(video);
                // Recording is over, so rotation is allowed again and the idle controls come back;
                // "00:20" matches the 20-second limit.
                canRotate = true;
                captureVideo.setVisibility(View.VISIBLE);
                openGallery.setVisibility(View.VISIBLE);
                stopVideo.setVisibility(View.GONE);
                toggleCamera.setVisibility(View.VISIBLE);
                closeCamera.setVisibility(View.VISIBLE);
                recordDurationText.setText("00:20");


                //Miniatura del vídeo como bitmap
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);


                // Without a thumbnail the listener is not told about the video at all; only a
                // toast is shown.
                if(thumb == null) {
                    Toast.makeText(getContext(), R.string.error_thumb_video, Toast.LENGTH_LONG).show();
                }else {
                    if(mListener != null) {
                        // The thumbnail is saved as a JPEG next to the photos; its path and the
                        // recorded file's path go to the host.
                        String fileName = getActivity().getFilesDir() + File.separator + System.currentTimeMillis() + ".jpg";
                        File file = Util.saveBitmapToFile(thumb, fileName);

                        mListener.onVideoTaken(file.getPath(), video.getPath());
                    }
                }



            }

            @Override
            public void onRecodingStarted() {
                // The countdown starts when the camera reports recording has begun, not when the
                // button is pressed.
                startTimer();
                if(mListener != null)
                    mListener.onRecordingStarted();
            }
        });

        return view;
    }

    /**
     * Counts down 20,000 ms in 1,000 ms ticks, with this fragment receiving onTick and onFinish.
     */
    private void startTimer() {
        time = null;
        time = new MyCountDownTimer(20 * 1000, 1000, this);
        time.start();
    }

    /**
     * Nothing of this fragment's own state is saved.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Returns true only when camera, microphone and storage are all granted. Otherwise it asks for
     * them once and returns false, so onResume does not start the camera; that waits for a later
     * onResume.
     */
    private boolean checkPermissions() {
        boolean ret = false;
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals 0 only when all
        // three are granted; one denial gives -1 and takes this branch.
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA)
                + ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.RECORD_AUDIO)
                + ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks on the first check only, so a denial does not bring the request back on every
            // resume.
            if (permissionRequested) {
                return false;
            }
            permissionRequested = true;
            // If Android says any of the three needs an explanation, the dialog is shown first and
            // it makes the request; otherwise the request goes out directly.
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA) ||
                    shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO)||
                    shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationaledialog();
            } else {
                // Results arrive in this same order in onRequestPermissionsResult.
                String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.CAMERA};
                requestPermissions(permissions, REQUEST_PERMISSIONS);
            }
        } else {
            ret = true;

        }

        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array means the request was interrupted, so nothing is done.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0) {
            // Results are read by index in the order of the requested array; if any is not granted
            // and Android still allows an explanation, the rationale dialog is shown again.
            boolean camera = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean audio = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean permiso = grantResults[2] == PackageManager.PERMISSION_GRANTED;

            if (!camera || !audio || !permiso) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA) ||
                            shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO) ||
                            shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showRationaledialog();
                    }
                }
            }
        }

    }

    /**
     * OK asks again for all three permissions, on Android M and later only; Cancel finishes the
     * host activity.
     */
    private void showRationaledialog() {
        showMessageOKCancel(getString(R.string.explicacion_permiso_camara),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO,
                                            android.Manifest.permission.CAMERA};
                                    requestPermissions(permissions, REQUEST_PERMISSIONS);
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                getActivity().finish();
                        }

                    }
                });
    }

    /**
     * One listener serves both buttons, and the listener tells them apart by the button id it
     * receives.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, okListener)
                .create()
                .show();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Measured sizes are only valid after layout, so they are captured in the first global
        // layout pass.
        ViewTreeObserver vto = galleryParent.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so this runs a single time and later layouts do not overwrite the
                // unrotated sizes.
                galleryParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                galleryParentOrigHeight = galleryParent.getMeasuredHeight();
                galleryParentOrigWidth = galleryParent.getMeasuredWidth();
                buttonsParentOrigWidth = buttonsParent.getMeasuredWidth();
                buttonsParentOrigHeight = buttonsParent.getMeasuredHeight();
                footerParentOrigHeight = footerParent.getMeasuredHeight();
                recordTextOrigHeight = recordTextParent.getMeasuredHeight();
                recordTextOrigWidth = recordTextParent.getMeasuredWidth();


                // The negative translation lifts the gallery row by the footer height so it sits
                // above the footer.
                galleryParent.setTranslationY(-footerParentOrigHeight);

                // Applies the current orientation once at startup, even while canRotate is still
                // false.
                rotateLayoutsIfNeeded(mDisplayOrientation);
            }
        });

    }

    /**
     * Maps orientation to layout: portrait-inverted to the portrait layout, landscape-normal to
     * flag 1, landscape-inverted to flag 2, anything else, including -1, to portrait. Each
     * non-default case also marks the views as rotated.
     */
    private void rotateLayoutsIfNeeded(int mDisplayOrientation) {
        switch (mDisplayOrientation) {
            case ORIENTATION_PORTRAIT_INVERTED:
                isRotated = true;
                setLayoutPortrait();
                break;
            case ORIENTATION_LANDSCAPE_NORMAL:
                isRotated = true;
                setLayoutLandScape(1);
                break;
            case ORIENTATION_LANDSCAPE_INVERTED:
                isRotated = true;
                setLayoutLandScape(2);
                break;
            default:
                setLayoutPortrait();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails right away if the host cannot receive the results.
        if(context instanceof OnMediaTakenListener) {
            mListener = (OnMediaTakenListener) context;
        }else {
            throw new ClassCastException(context.toString() + " must implement OnMediaTakenListener.");
        }

    }

    /**
     * Lets the host turn on rotation; it takes effect at once with the last orientation the
     * detector reported.
     */
    public void allowRotating() {
        canRotate = true;
        rotateLayoutsIfNeeded(mDisplayOrientation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views; their fields become null, which the timer callbacks check for.
        unbinder.unbind();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @OnClick(R.id.closeCamera)
    public void closeActivity() {
        // Closing is left to the host through onCreateCanceled.
        if(mListener != null) {
            mListener.onCreateCanceled();
        }
    }

    @OnClick(R.id.capturePhoto)
    void capturePhoto() {
        // Disabled until onPictureTaken saves the photo, so a second tap cannot start another
        // capture.
        capturePhoto.setClickable(false);
        camera.captureImage();
    }

    /**
     * The angle depends on orientation and camera side: default portrait gives back 90 and front
     * -90, inverted portrait swaps these, and landscape-normal gives 0 and landscape-inverted 180
     * for either side. Each case also re-applies the matching layout and notifies the host.
     */
    private int getImageRotation() {
        int ret;
        switch (mDisplayOrientation) {
            case ORIENTATION_PORTRAIT_INVERTED:
                if(cameraSide == 0) { //BACK
                    ret = -90;

                }else { //FRONT
                    ret = 90;

                }
                setLayoutPortrait();
                break;
            case ORIENTATION_LANDSCAPE_NORMAL:
                setLayoutLandScape(1);
                ret = 0;
                break;
            case ORIENTATION_LANDSCAPE_INVERTED:
                setLayoutLandScape(2);
                ret = 180;
                break;
            default:
                setLayoutPortrait();
                if(cameraSide == 0) { //BACK
                    ret = 90;

                }else { //FRONT
                    ret = -90;

                }
                break;
        }

        return ret;
    }

    private void setLayoutPortrait() {
        // The host is told about portrait every time, even when the views need no change.
        if(mListener != null )
            mListener.onLayoutChanged(0);

        // Transforms are only reset after a rotation, so the untouched first layout keeps its XML
        // positions.
        if(isRotated) {
            rotateButtonsParent(0);
            rotateGalleryParent(0);
            rotateVideoChrono(0);
        }
    }

    private void setLayoutLandScape(int from) {
        // The host gets the same flag, 1 or 2, that the rotate helpers receive.
        if(mListener != null )
            mListener.onLayoutChanged(from);
        rotateButtonsParent(from);
        rotateGalleryParent(from);
        rotateVideoChrono(from);
    }

    // flagOrientation: 0 = vertical, 1 = horizontal, 2 = horizontal invertido
    private void rotateVideoChrono(int flagOrientation) {
        // The params object is changed in place and reapplied at the end; an unknown flag just
        // reapplies it unchanged.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) recordTextParent.getLayoutParams();
        switch (flagOrientation) {
            case 0:
                recordTextParent.setRotation(0);
                // Portrait clears every transform and restores the sizes measured before rotation.
                recordTextParent.setPivotX(0);
                recordTextParent.setPivotY(0);
                recordTextParent.setTranslationX(0);
                recordTextParent.setTranslationY(0);
                lp.width = recordTextOrigWidth;
                lp.height = recordTextOrigHeight;
                break;
            case 1:
                // Turned about its bottom-left corner, then pushed to the right edge. Example:
                // screen width 1080 and text height 100 give translationX 980. The width becomes
                // the screen height so it spans the long side.
                recordTextParent.setRotation(90);
                recordTextParent.setPivotX(0);
                recordTextParent.setPivotY(recordTextOrigHeight);
                recordTextParent.setTranslationX(width - recordTextOrigHeight);
                recordTextParent.setTranslationY(-recordTextOrigHeight);
                lp.width = height;
                break;
            case 2:
                // Turned the other way about its top-left corner and moved down by the screen
                // height, so it runs up the left edge.
                recordTextParent.setRotation(-90);
                recordTextParent.setPivotX(0);
                recordTextParent.setPivotY(0);
                recordTextParent.setTranslationX(0);
                recordTextParent.setTranslationY(height);
                lp.width = height;
                break;
        }

        recordTextParent.setLayoutParams(lp);
    }

    private void rotateGalleryParent(int flagOrientation) {
        // Width and height go through the layout params, while placement uses rotation, pivot and
        // translation.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) galleryParent.getLayoutParams();
        switch (flagOrientation) {
            case 0:
                galleryParent.setRotation(0);
                galleryParent.setPivotX(0);
                galleryParent.setPivotY(0);
                // Back to full screen width, measured height, and lifted by the footer height as
                // in onViewCreated.
                lp.width = width;
                lp.height = galleryParentOrigHeight;
                galleryParent.setTranslationX(0);
                galleryParent.setTranslationY(-footerParentOrigHeight);
                break;
            case 1:
                // Turned 90 degrees about its bottom-left corner, moved up by the screen height
                // and right by the footer height so it clears the footer.
                galleryParent.setRotation(90);
                galleryParent.setPivotX(0);
                galleryParent.setPivotY(galleryParentOrigHeight);
                galleryParent.setTranslationY(-height);
                galleryParent.setTranslationX(footerParentOrigHeight);
                lp.width = height;
                break;
            case 2:
                galleryParent.setRotation(-90);
                galleryParent.setPivotX(0);
                galleryParent.setPivotY(0);
                // Example: width 1080, gallery height 200 and footer height 150 put the turned row
                // at x = 730.
                galleryParent.setTranslationX(width - galleryParentOrigHeight - footerParentOrigHeight);
                galleryParent.setTranslationY(galleryParentOrigHeight);
                lp.width = height;
                break;
        }
        galleryParent.setLayoutParams(lp);
    }

    private void rotateButtonsParent(int flagOrientation) {
        // Only transforms are changed here; the row keeps its layout size in every orientation.
        switch (flagOrientation) {
            case 0:
                buttonsParent.setRotation(0);
                buttonsParent.setPivotX(0);
                buttonsParent.setPivotY(0);
                buttonsParent.setTranslationX(0);
                buttonsParent.setTranslationY(0);
                break;
            case 1:
                buttonsParent.setRotation(90);
                // Both landscape cases pivot on the top-right corner of the unrotated row.
                buttonsParent.setPivotX(buttonsParentOrigWidth);
                buttonsParent.setPivotY(0);
                if(cameraSide == 0) {
                    buttonsParent.setTranslationX(0);
                    buttonsParent.setTranslationY(height);
                }else {
                    // With the front camera the row is shifted by its own height less 16 dp,
                    // changing where it lands after the turn.
                    buttonsParent.setTranslationX(-buttonsParentOrigHeight + Util.dpToPx(16.0));
                    buttonsParent.setTranslationY(height + buttonsParentOrigHeight - Util.dpToPx(16.0));
                }
                break;
            case 2:
                buttonsParent.setRotation(-90);
                buttonsParent.setPivotX(buttonsParentOrigWidth);
                buttonsParent.setPivotY(0);
                if(cameraSide == 0) {
                    buttonsParent.setTranslationX(-width);
                    buttonsParent.setTranslationY(0);

                }else {
                    buttonsParent.setTranslationX(-width - buttonsParentOrigHeight);
                    buttonsParent.setTranslationY( - buttonsParentOrigHeight + Util.dpToPx(16.0));
                }
                break;
        }
    }

    @OnClick(R.id.captureVideo)
    void captureVideo() {
        // The overlay is locked while recording, and only the stop button stays active.
        canRotate = false;
        captureVideo.setVisibility(View.GONE);
        stopVideo.setVisibility(View.VISIBLE);
        toggleCamera.setVisibility(View.GONE);
        closeCamera.setVisibility(View.GONE);
        openGallery.setVisibility(View.INVISIBLE);
        recordDurationText.setVisibility(View.VISIBLE);

        // The camera orientation is set from the device orientation before recording starts; while
        // the orientation is still -1 no case matches and none is set.
        switch (mDisplayOrientation) {
            case ORIENTATION_PORTRAIT_NORMAL:
                if(cameraSide == 0) {//BACK
                    camera.setCameraOrientation(90);
                }else {
                    camera.setCameraOrientation(270);
                }

                break;
            case ORIENTATION_PORTRAIT_INVERTED:
                if(cameraSide == 0) { //BACK
                    camera.setCameraOrientation(270);
                }else {
                    camera.setCameraOrientation(90);
                }
                break;
            case ORIENTATION_LANDSCAPE_NORMAL:
                camera.setCameraOrientation(0);
                break;
            case ORIENTATION_LANDSCAPE_INVERTED:
                camera.setCameraOrientation(180);
                break;
        }

        camera.startRecordingVideo();
    }

    @OnClick(R.id.stopRecording)
    void stopRecording() {

        // The timer is cancelled first so it cannot fire onFinish and stop the recording a second
        // time.
        if(time != null)
            time.cancel();
        camera.stopRecordingVideo();
    }

    @OnClick(R.id.toggleCamera)
    void toggleCamera() {
        // The camera returns its new side, 0 for back and 1 for front. The rotation angle, the
        // button offsets and the video orientation read this value; rotated buttons pick it up at
        // the next layout change.
        cameraSide = camera.toggleFacing();
        switch (cameraSide) {
            case 0: //BACK
                flashButton.setVisibility(View.VISIBLE);
                break;
            case 1: //FRONT
                flashButton.setVisibility(View.GONE);
                break;
        }
    }

    @OnClick(R.id.toggleFlash)
    void toggleFlash() {
        // The icon follows the value the camera returns, 0, 1 or 2; any other value leaves the
        // icon as it is.
        int flashValue = camera.toggleFlash();

        switch (flashValue) {
            case 0: //OFF
                flashButton.setImageResource(R.drawable.flash_desactivado);
                break;
            case 1: //ON
                flashButton.setImageResource(R.drawable.flash_activo);
                break;
            case 2: //AUTO
                flashButton.setImageResource(R.drawable.flash_automatico);
                break;
        }

    }


    @OnClick(R.id.openGallery)
    void openGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);

        String[] mimetypes;
        // Thumbnail mode, which wins over video mode, allows images only. Video mode lists mp4
        // first, and the default lists images first; both also accept audio.
        if(isThumb) {
            mimetypes= new String[] {"image/*"};
            pickIntent.putExtra("CONTENT_TYPE", "image/*");
            pickIntent.setType("image/*");
        }else if(isVideo) {
            mimetypes= new String[] {"video/mp4", "image/*", "audio/*"};
            pickIntent.putExtra("CONTENT_TYPE", "video/mp4;image/*;audio/*");
            pickIntent.setType("video/mp4,image/*,audio/*");
        }else {
            mimetypes= new String[]{"image/*", "video/mp4", "audio/*"};
            pickIntent.putExtra("CONTENT_TYPE", "image/*;video/*;audio/*");
            pickIntent.setType("image/*,video/mp4,audio/*");
        }

        // EXTRA_MIME_TYPES is only honoured from KitKat on; older versions get the comma-separated
        // type set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        }

        startActivityForResult(pickIntent, REQUEST_PICK_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_PICK_GALLERY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();

                if (uri != null) {
                    ContentResolver cR = getActivity().getContentResolver();
                    if (cR != null) {
                        String mimeType = cR.getType(uri);
                        if (mimeType != null) {

                            // Videos are checked for length and size before being copied; a failed
                            // lookup leaves both values at 0.
                            if (mimeType.toLowerCase(Locale.getDefault()).contains("video")) {
                                Cursor cursor = MediaStore.Video.query(cR, uri, new String[]{MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE});
                                long duration = 0;
                                long sizeFile = 0;
                                if (cursor != null && cursor.moveToFirst()) {
                                    duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                                    sizeFile = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
                                    // When the media store gives no duration, the file's metadata
                                    // is read: first by Uri, then through a file descriptor if
                                    // that throws. -11 marks that the file could not be opened and
                                    // skips the metadata read.
                                    if (duration == 0) {
                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        try {
                                            retriever.setDataSource(getContext(), uri);
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                            ParcelFileDescriptor photoPFD = null;
                                            try {
                                                photoPFD = cR.openFileDescriptor(uri, "r");
                                                if (photoPFD != null) {
                                                    retriever.setDataSource(photoPFD.getFileDescriptor());
                                                }
                                            } catch (FileNotFoundException e1) {
                                                e1.printStackTrace();
                                                duration = -11;
                                            } finally {
                                                if (photoPFD != null) {
                                                    try {
                                                        photoPFD.close();
                                                    } catch (IOException e2) {
                                                        e2.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        if (duration != -11) {
                                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                            if (time != null) {
                                                duration = Long.parseLong(time);
                                            }
                                        }
                                        try {
                                            retriever.release();
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }

                                // Más de 20 segundos o más de 20 MB
                                if (duration > 0 && duration > 20000 || sizeFile > 20971520L) {
                                    // The editing screen gets the Uri and the too-long flag; its
                                    // result comes back under REQUEST_VIDEO_TOO_LONG, and the
                                    // return below skips copying the original.
                                    Intent cropVideoIntent = new Intent(getActivity(), EditIngredientActivity.class);
                                    cropVideoIntent.putExtra("video_uri", uri);
                                    cropVideoIntent.putExtra("video_is_too_long", true);
                                    startActivityForResult(cropVideoIntent, REQUEST_VIDEO_TOO_LONG);
                                    return;
                                }
                            }

                            // Only these two host types show a progress dialog; onPostExecute
                            // hides it the same way.
                            Activity act = getActivity();
                            if (act instanceof CubeFragmentActivity)
                                ((CubeFragmentActivity) getActivity()).showProgressDialog("");
                            else if (act instanceof ChoseCubeImageActivity)
                                ((ChoseCubeImageActivity) getActivity()).showProgressDialog();

                            SaveFileAsyncTask task = new SaveFileAsyncTask();
                            // Parameters are passed in a fixed order, MIME type first and Uri
                            // string second, which doInBackground relies on.
                            task.execute(mimeType, uri.toString());
                        }
                    }
                }
            }
        } else if(requestCode == REQUEST_VIDEO_TOO_LONG) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Both paths are needed before the host is told anything; the title is optional
                // and defaults to an empty string.
                if (data.hasExtra("videoPath") && data.hasExtra("filePath")) {
                    String videoPath = data.getStringExtra("videoPath");
                    String filePath = data.getStringExtra("filePath");
                    String title = "";
                    if(data.hasExtra("title")) {
                        title = data.getStringExtra("title");
                    }

                    if (mListener != null) {
                        mListener.onVideoTaken(filePath, videoPath, title);
                    }

                }
            }

        } else {
            // Other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Copies the picked media off the main thread, makes a thumbnail for videos, and reports to
     * the host on the main thread. type is set in doInBackground and read in onPostExecute; a MIME
     * type matching none of the three leaves it at 0, the video case.
     */
    private class SaveFileAsyncTask extends AsyncTask<String, Void, String[]> {

        private int type;
        @Override
        protected String[] doInBackground(String... mediaType) {
            //Los datos los recuperamos con una Uri
            // params: 0 -> mimeType; 1 -> uri
            String mimeType = mediaType[0];
            Uri file = Uri.parse(mediaType[1]);

            // Null when copying fails, and then no thumbnail is attempted.
            String mediaPath = getMediaName(file, mimeType);
            File thumbnailPath = null;
            if (mimeType.toLowerCase().contains("video")) {
                //Miniatura del vídeo como bitmap
                Bitmap thumb = mediaPath == null ? null : ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Video.Thumbnails.MINI_KIND);
                if(thumb != null) {
                    String fileName = getActivity().getFilesDir().getPath() + File.separator + System.currentTimeMillis() + ".jpg";
                    thumbnailPath = Util.saveBitmapToFile(thumb, fileName);
                }

                type = 0;
            } else if (mimeType.toLowerCase().contains("image")) {
                type =1;
            }else if(mimeType.toLowerCase().contains("audio")) {
                type = 2;
            }

            // Two entries, copy and thumbnail, when a thumbnail was saved; otherwise one entry,
            // which may be null.
            return thumbnailPath != null ? new String[]{mediaPath, thumbnailPath.getPath()} : new String[] {mediaPath};
        }

        @Override
        protected void onPostExecute(String[] paths) {

            Activity act = getActivity();
            if (act instanceof CubeFragmentActivity)
                ((CubeFragmentActivity) getActivity()).hideProgressDialog();
            else if (act instanceof ChoseCubeImageActivity)
                ((ChoseCubeImageActivity) getActivity()).hideProgressDialog();

            String path;
            String mediaPath;
            // With a single entry the copy serves as both paths, so a video without a thumbnail
            // reaches onVideoTaken with its own path twice.
            if(paths.length > 1) {
                path = paths[1];
                mediaPath = paths[0];
            }else {
                path = paths[0];
                mediaPath = paths[0];
            }

            // The progress dialog is already hidden, so a failed copy ends with nothing reported.
            if(mListener == null || path == null || mediaPath == null) {
                return;
            }

            switch (type) {
                case 0:
                    mListener.onVideoTaken(path, mediaPath);
                    break;
                case 1:
                    mListener.onPhotoChosed(path);
                    break;
                case 2:
                    mListener.onAudioChosed(path);
                    break;
            }

        }

    }

    /**
     * Returns the path of the local copy. If copying throws, or the copy yields no file, it returns
     * null.
     */
    private String getMediaName(Uri uri, String mimeType) {
        String ret = null;
        try {
            File file = getFileFromUri(uri, mimeType);

            // getFileFromUri either returns a File or throws, so the null check only guards
            // against a future change in that contract.
            if(file != null)
                ret = file.getPath();

        } catch (IOException e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;

    }

    private File getFileFromUri(Uri uri, String mimeType) throws IOException {
        ContentResolver cR = getActivity().getContentResolver();
        // The file name is a timestamp plus the extension Util.getMimeType gives for this Uri, in
        // the app's private files directory.
        InputStream iS = cR.openInputStream(uri);
        String ext = Util.getMimeType(getActivity(), uri);
        File file = new File(getActivity().getFilesDir(), System.currentTimeMillis() + "." + ext);

        file.createNewFile();
        Util.writeToFile(iS, file);


        // Images may be replaced by the File returned from Util.resizeImgIfNeeded, so the caller
        // must use the returned path.
        if (mimeType.toLowerCase(Locale.getDefault()).contains("image")) {
            file = Util.resizeImgIfNeeded(file, getContext());
        }

        return file;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without all permissions neither the detector nor the preview starts; the next onResume,
        // after the permission dialog closes, tries again.
        if(checkPermissions()) {
            mDisplayOrientationDetector.enable();
            camera.start();
        }

    }

    @Override
    public void onPause() {
        // Stopped on every pause, even if onResume never started it because permissions were
        // missing.
        camera.stop();
        if(mDisplayOrientationDetector != null) {
            mDisplayOrientationDetector.disable();
        }

        super.onPause();

    }

    /**
     * Called from onCreateView in video mode and also open to the host; flash is hidden because it
     * is only offered for photos.
     */
    public void switchToVideo() {
        capturePhoto.setVisibility(View.GONE);
        captureVideo.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.GONE);
    }

    /**
     * Undoes switchToVideo and also hides the countdown text.
     */
    public void switchToPhoto() {
        flashButton.setVisibility(View.VISIBLE);
        capturePhoto.setVisibility(View.VISIBLE);
        captureVideo.setVisibility(View.GONE);
        recordDurationText.setVisibility(View.GONE);
    }

    //--------------------------- Interface ---------------------------

    public interface OnMediaTakenListener extends CreateCubeInterface{

        /**
         * Receives 0 for portrait, 1 for landscape and 2 for inverted landscape, from
         * setLayoutPortrait and setLayoutLandScape.
         */
        void onLayoutChanged(int flag);
        void onPhotoTaken(String photoPath);
        /**
         * Used both for recorded videos and for gallery videos copied locally; the thumbnail path
         * may equal the video path when no thumbnail could be made.
         */
        void onVideoTaken(String thumbPath, String videoPath);
        void onPhotoChosed(String path);
        void onAudioChosed(String path);
        /**
         * Used only for videos returned from the editing screen, together with their optional
         * title.
         */
        void onVideoTaken(String thumbPath, String videoPath, String title);
        void onCameraOpened();
        void onCameraClosed();
        void onRecordingStarted();
    }
}

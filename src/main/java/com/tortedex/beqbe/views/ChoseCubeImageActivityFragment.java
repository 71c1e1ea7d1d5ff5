/*
 * Lets the user pick a filter, rotate and crop an image, then hands the saved crop to the host
 * activity. In onCreate the file at the given path is shrunk, turned upright and rewritten, and
 * that bitmap is decoded for the thumbnails. The view shows the image in a crop view above a
 * horizontal strip with the original plus five filtered previews. Tapping a preview re-decodes
 * imgPath, applies the filter, saves the result under a new timestamp name and reloads the crop
 * view, keeping the earlier crop rectangle. Saving crops asynchronously, writes the crop to
 * another timestamped file and reports its path through OnIngredientFotoEdited, which the host
 * must implement.
 */
package com.tortedex.beqbe.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.ThumbnailsAdapter;
import com.tortedex.beqbe.decorations.FilteredImagesSeparator;
import com.tortedex.beqbe.listener.FilteredImageTouchListener;
import com.tortedex.beqbe.model.ThumbnailItem;
import com.tortedex.beqbe.model.ThumbnailsManager;
import com.tortedex.beqbe.utils.Util;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.util.List;

public class ChoseCubeImageActivityFragment extends Fragment implements FilteredImageTouchListener.OnItemClickListener {

    private static final String EXTRA_FILE_PATH = "file_path";
    private static final String PROGRESS_DIALOG = "ProgressDialog";

    static {
        // Loads the native library once, when the class is first loaded, so it is in place before
        // any instance exists.
        System.loadLibrary("NativeImageProcessor");
    }

    @BindView(R.id.cropImageView)
    CropImageView mCropView;
    @BindView(R.id.imagesFiltered)
    RecyclerView recyclerView;

    private Unbinder unbinder;
    private String imgPath;
    private Bitmap bitmap;
    private OnIngredientFotoEdited mListener;
    /**
     * Crop rectangle read just before a filtered image loads; the load-complete listener applies
     * it again. Null until the first filter tap.
     */
    private Rect rect;


    /**
     * Each tap decodes imgPath afresh rather than the shown image, so filters replace one another
     * instead of stacking. inMutable lets the filter change the decoded bitmap, and the result
     * gets a millisecond-timestamp name so the source file is never overwritten.
     */
    @Override
    public void onItemClick(Filter filter){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inMutable = true;
        Bitmap bitmapAux = BitmapFactory.decodeFile(imgPath, opts);
        bitmapAux = filter.processFilter(bitmapAux);
        String fileName = getActivity().getFilesDir().getPath() + File.separator + System.currentTimeMillis() +".jpg";
        File file = Util.saveBitmapToFile(bitmapAux, fileName);
        // Read before the new image loads, so the listener set in loadImage can apply it once the
        // load completes.
        rect = mCropView.getCropRect();
        mCropView.setImageUriAsync(Uri.fromFile(file));
    }

    /**
     * Factory passing the path through the arguments bundle, which onCreate reads.
     */
    public static ChoseCubeImageActivityFragment newInstance(String filePath) {
        ChoseCubeImageActivityFragment fragment = new ChoseCubeImageActivityFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_FILE_PATH, filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            imgPath = getArguments().getString(EXTRA_FILE_PATH);
            // Must run before the decode below: it rewrites the file and resets imgPath, and the
            // decoded bitmap feeds every thumbnail.
            resizeImgIfNeeded(new File(imgPath));
            bitmap = BitmapFactory.decodeFile(imgPath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chose_cube_image, container, false);
        unbinder = ButterKnife.bind(this, view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new FilteredImagesSeparator());
        // Thumbnail taps arrive in onItemClick.
        recyclerView.addOnItemTouchListener(new FilteredImageTouchListener(getContext(), this));

        // Posts the thumbnail work, so it runs on this thread's looper after this method returns.
        bindDataToAdapter();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views; the binding throws if unbound twice.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadImage();
    }

    /**
     * Shows the file at imgPath and installs both listeners. The set-image listener also serves
     * every later reload from onItemClick; the crop listener answers cropImage.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public void loadImage(){
        mCropView.setImageUriAsync(Uri.fromFile(new File(imgPath)));
        mCropView.setOnSetImageUriCompleteListener(new CropImageView.OnSetImageUriCompleteListener() {
            @Override
            public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
                // Finds nothing to remove when no progress dialog was added, as on plain loads.
                dismissProgress();
                if (rect != null){
                    mCropView.setCropRect(rect);
                }
            }
        });

        mCropView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                // Timestamped name keeps each crop in its own file in the app's private files
                // directory.
                String fileName = getActivity().getFilesDir().getPath() + File.separator + System.currentTimeMillis() +".jpg";
                File f = Util.saveBitmapToFile(result.getBitmap(), fileName);
                dismissProgress();
                if (mListener != null) {
                    mListener.onIngredientFotoEdited(f.getPath());
                }
            }
        });
    }

    @OnClick(R.id.rotateLeft)
    void rotateLeft() {
        // Rotations stay in the crop view and are not written to imgPath, so a later filter tap
        // starts from the file without them.
        mCropView.rotateImage(-90);
    }

    @OnClick(R.id.rotateRight)
    void rotateRight() {
        mCropView.rotateImage(90);
    }

    @OnClick(R.id.cancelTextBtn)
    void cancelEdition() {
        if (mListener != null){
            mListener.onActionCanceled();
        }
    }

    @OnClick(R.id.saveTextBtn)
    void cropImage() {
        // The dialog stays up until onCropImageComplete removes it and reports the saved path.
        showProgress();
        mCropView.getCroppedImageAsync();
    }

    public void showProgress(){
        ProgressDialogFragment f = ProgressDialogFragment.getInstance();
        // commitAllowingStateLoss lets the dialog be added even after state was saved, accepting
        // that the change may be lost on restore.
        getFragmentManager().beginTransaction().add(f, PROGRESS_DIALOG).commitAllowingStateLoss();
    }

    public void dismissProgress(){
        // Callbacks can fire after the fragment leaves its activity; these checks make dismissal a
        // no-op then.
        if (isAdded()){
            FragmentManager manager = getFragmentManager();
            if (manager != null){
                ProgressDialogFragment f = (ProgressDialogFragment) manager.findFragmentByTag(PROGRESS_DIALOG);
                if (f != null){
                    getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context not implementing the callback fails at attach time rather than when a result
        // is reported.
        if (context instanceof OnIngredientFotoEdited) {
            mListener = (OnIngredientFotoEdited) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnIngredientFotoEdited");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so results arriving after detach are dropped by the null checks.
        mListener = null;
    }

    /**
     * All six thumbnails share the bitmap decoded in onCreate and differ only by filter; the first
     * has none and shows the original. ThumbnailsManager is used through static calls, so it is
     * cleared before the adds, and processThumbs then produces the list the adapter shows.
     */
    private void bindDataToAdapter() {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                ThumbnailItem t1 = new ThumbnailItem();
                ThumbnailItem t2 = new ThumbnailItem();
                ThumbnailItem t3 = new ThumbnailItem();
                ThumbnailItem t4 = new ThumbnailItem();
                ThumbnailItem t5 = new ThumbnailItem();
                ThumbnailItem t6 = new ThumbnailItem();

                t1.image = bitmap;
                t2.image = bitmap;
                t3.image = bitmap;
                t4.image = bitmap;
                t5.image = bitmap;
                t6.image = bitmap;

                ThumbnailsManager.clearThumbs();
                ThumbnailsManager.addThumb(t1); // Original Image

                t2.filter = SampleFilters.getStarLitFilter();
                ThumbnailsManager.addThumb(t2);

                t3.filter = SampleFilters.getBlueMessFilter();
                ThumbnailsManager.addThumb(t3);

                t4.filter = SampleFilters.getAweStruckVibeFilter();
                ThumbnailsManager.addThumb(t4);

                t5.filter = SampleFilters.getLimeStutterFilter();
                ThumbnailsManager.addThumb(t5);

                t6.filter = SampleFilters.getNightWhisperFilter();
                ThumbnailsManager.addThumb(t6);

                List<ThumbnailItem> thumbs = ThumbnailsManager.processThumbs(getContext());

                ThumbnailsAdapter adapter = new ThumbnailsAdapter(thumbs);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        };
        handler.post(r);
    }

    /**
     * The first decode reads only dimensions. The orientation decides whether width and height
     * swap on screen; the target box follows the shape on screen, then is swapped back for
     * inSampleSize, which acts on stored pixels. Example: a 4000x3000 file with rotation 90 shows
     * as 3000x4000, portrait, so the target is 1080x1920 and the sample call gets 1920x1080.
     */
    private void resizeImgIfNeeded(File file){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        int rotation = Util.getOrientation(file, getContext());
        boolean sideways = rotation % 180 != 0;
        int shownWidth = sideways ? options.outHeight : options.outWidth;
        int shownHeight = sideways ? options.outWidth : options.outHeight;

        int auxWidth, auxHeight;
        // Landscape images, as displayed, target 1920x1080. Portrait and square images target 1080x1920.
        if (shownHeight < shownWidth){
            auxWidth = 1920;
            auxHeight = 1080;
        }else{
            auxWidth = 1080;
            auxHeight = 1920;
        }

        options.inJustDecodeBounds = false;

        options.inSampleSize = Util.calculateInSampleSize(options, sideways ? auxHeight : auxWidth, sideways ? auxWidth : auxHeight);
        options.inDither=true;
        // RGB_565 uses two bytes per pixel and no alpha; dithering softens the banding this
        // causes.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bmp =  BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bmp != null){

            //Make rotation first
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            // Scales to the target height, up or down: a rotated 1000x2000 bitmap with auxHeight
            // 1920 gets factor 0.96 and becomes 960x1920.
            float scaleFactor = (float) auxHeight/bmp.getHeight();
            int imgWidth = Math.round(bmp.getWidth()*scaleFactor);
            int imgHeight = Math.round(bmp.getHeight()*scaleFactor);

            //make scaling on the rotated image
            bmp = Bitmap.createScaledBitmap(bmp, imgWidth, imgHeight, true);
            // Overwrites the source file and points imgPath at the saved file, so later decodes
            // get the upright, resized copy.
            imgPath = Util.saveBitmapToFile(bmp, file.getAbsolutePath()).getPath();
        }
    }

    /**
     * Implemented by the host activity: receives the saved crop's path, or a cancel.
     */
    public interface OnIngredientFotoEdited {
        void onIngredientFotoEdited(String path);
        void onActionCanceled();
    }

}

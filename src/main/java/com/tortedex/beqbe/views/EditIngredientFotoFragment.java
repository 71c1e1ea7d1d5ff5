package com.tortedex.beqbe.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.ThumbnailsAdapter;
import com.tortedex.beqbe.decorations.FilteredImagesSeparator;
import com.tortedex.beqbe.listener.EditIngredientInterface;
import com.tortedex.beqbe.listener.FilteredImageTouchListener;
import com.tortedex.beqbe.model.ThumbnailItem;
import com.tortedex.beqbe.model.ThumbnailsManager;
import com.tortedex.beqbe.utils.Util;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.util.List;

/**
 * Fragment con el que se modifica una foto ingrediente:
 * - Filtros
 * - Rotación
 * - Recorte
 */
public class EditIngredientFotoFragment extends Fragment implements FilteredImageTouchListener.OnItemClickListener{
    // Título del ingrediente
    private String ingTitle;
    // Path de la imagen
    private String imgPath;
    // Bitmap de la imagen a cortar
    private Bitmap bitmap;

    // Indica si la imagen es local (true) o si hay que descargarla antes de cargarla (false)
    private boolean loadimage=true;
    // Nos indica el número de grados que hay que rotar la imagen inicial
    private int rotatedDegrees=0;
    // Mantiene las dimensiones del cuadro sobre la imagen que indica el área de recorte
    private Rect rect;

    // Unbinder
    private Unbinder unbinder;

    // Referencia a la CropImageView donde aparecerá la imagen a recortar
    @BindView(R.id.cropImageView)
    CropImageView mCropView;
    // Referencia al RecyclerView donde se almacenarán las miniaturas de las imágenes con el filtro
    @BindView(R.id.imagesFiltered)
    RecyclerView recyclerView;
    // EditText donde se almacenará el título de la imagen
    @BindView(R.id.ingTitleEdit)
    EditText ingTitleEdit;
    // Referencia a la CardView
    @BindView(R.id.cardCropImageview)
    CardView cardCropImageview;
    // Referencia al Layout donde se encuentra el CropImageView
    @BindView(R.id.cropImageViewParent)
    RelativeLayout cropImageViewParent;

    /**
     * Set in onAttach and cleared in onDetach. The null checks skip callbacks that arrive while
     * the fragment is detached.
     */
    private OnIngredientFotoEdited mListener;

    // Nombre del ProgressDialog
    private static final String PROGRESS_DIALOG = "ProgressDialog";
    // Nombres de los argumentos
    private static final String ARG_TITLE = "titulo";
    private static final String ARG_FILE_PATH = "file_path";

    static {
        // This runs when the class is initialised, before any photofilters Filter is built or
        // applied in bindDataToAdapter or onItemClick.
        System.loadLibrary("NativeImageProcessor");
    }

    // Constructor
    public EditIngredientFotoFragment() {
        // Required empty public constructor
    }

    // Detectar la aplicación de un filtro
    @Override
    public void onItemClick(Filter filter) {
        // Creo un BitmapOptions que porterior usaré como parámetros al crear el Bitmap.
        // Una de las propiedades es "inMutable". Cuando esta propiedad esta en "true" significa
        // que el Bitmap será modificable.
        // Si "inMutable" está a "false", por defecto, la imagen no puede ser modificada
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inMutable = true;

        // Crear bitmap con las opciones
        Bitmap bitmapAux = BitmapFactory.decodeFile(imgPath, opts);

        // Aplicar el filtro a la imagen y generar el mapa binario
        bitmapAux = filter.processFilter(bitmapAux);

        // Guardar el bitmap en un archivo
        String fileName = getActivity().getFilesDir().getPath() + File.separator + System.currentTimeMillis() + ".jpg";
        // Each tap decodes the file at imgPath again and filters that fresh copy, so filters never
        // stack; imgPath is not changed here. Every tap writes a new file named by the current
        // time in milliseconds. The crop rectangle is saved next so the load listener set in
        // loadImage can put it back on the filtered image.
        File file = Util.saveBitmapToFile(bitmapAux, fileName);

        // Almacenar el rectángulo actual del CropImageView
        rect = mCropView.getCropRect();

        // Asignar al mCropView la URI con la imagen aplicando el filtro
        mCropView.setImageUriAsync(Uri.fromFile(file));
    }

    /**
     * Devuelve una nueva instancia de este fragment usando los parámetros indicados
     *
     * @param filePath Path de la imagen
     * @param title Título del ingrediente
     * @return A new instance of EditIngredientFotoFragment.
     */
    public static EditIngredientFotoFragment newInstance(String filePath, String title) {
        EditIngredientFotoFragment fragment = new EditIngredientFotoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILE_PATH, filePath);
        args.putString(ARG_TITLE, title);
        // Arguments are kept by the FragmentManager and restored with the fragment, so onCreate
        // reads them again after recreation.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ingTitle = getArguments().getString(ARG_TITLE);
            imgPath = getArguments().getString(ARG_FILE_PATH);


            // Any path starting with "http", which also matches "https", is downloaded in
            // onViewCreated instead of being decoded here.
            if (imgPath != null && imgPath.startsWith("http")) {
                loadimage = false;
            }
            // Cargar imagen en el Bitmap
            else if (imgPath != null) {
                // Redimensionamos la imagen si fuera necesario
                File file = Util.resizeImgIfNeeded(new File(imgPath),getContext());

                // If resizeImgIfNeeded returns null, imgPath keeps the original path and bitmap
                // stays null. onCreateView then binds no thumbnails, but loadImage still shows the
                // original file.
                if (file != null) {
                    imgPath = file.getPath();

                    // Crear Bitmap del archivo almacenado en el path
                    bitmap = BitmapFactory.decodeFile(imgPath);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_ingredient_foto, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Asignar al EditText el texto
        if (!TextUtils.isEmpty(ingTitle)) {
            ingTitleEdit.setText(ingTitle);
        }

        // Configurar RecyclerViewImagenes
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new FilteredImagesSeparator());
        recyclerView.addOnItemTouchListener(new FilteredImageTouchListener(getContext(), this));

        // For remote images bitmap is still null at this point. The Glide callback binds the
        // thumbnails once the download finishes.
        if (bitmap != null) {
            bindDataToAdapter();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loadimage) {
            loadImage();
        }
        else {
            // La imagen es remota: se descarga a un archivo y después se carga
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.default_picture)
                    .error(R.drawable.default_picture);

            // Downloads into Glide's cache and returns the file. imgPath is then replaced by that
            // local path, so loadImage and later filter taps read the local copy, never the URL.
            Glide.with(this).downloadOnly().load(imgPath).apply(options).into(new SimpleTarget<File>(1024, 1024) {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    imgPath = resource.getPath();
                    bitmap = BitmapFactory.decodeFile(imgPath);
                    loadImage();
                    // The order matters: loadImage needs the local imgPath set above, and
                    // bindDataToAdapter needs the bitmap decoded from it.
                    bindDataToAdapter();
                }
            });

        }
    }

    // Realiza las acciones necesarias para cargar la imagen
    public void loadImage() {
        // Asignar uri a CropImageView
        mCropView.setImageUriAsync(Uri.fromFile(new File(imgPath)));

        // This listener fires for the first load and for every filtered image set by onItemClick.
        // It is registered after the call above because the load only reports completion later.
        mCropView.setOnSetImageUriCompleteListener(new CropImageView.OnSetImageUriCompleteListener() {
            @Override
            public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
                // dismissProgress does nothing when no dialog with the tag exists, so this call on
                // every load is harmless.
                dismissProgress();

                // Si existiera un rect lo asignamos al mCropView
                if (rect!=null) {
                    mCropView.setCropRect(rect);
                }

                // Applies the saved rotatedDegrees to the newly loaded image, after its crop
                // rectangle has been restored.
                mCropView.rotateImage(rotatedDegrees);
            }
        });

        // Asignamos el OnCropImageCompleteListener que será llamado cuando se termine de crear la imagen recortada
        mCropView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {

                // Guardar la imagen recortada en un archivo
                String fileName = getActivity().getFilesDir().getPath() + File.separator + System.currentTimeMillis() + ".jpg";
                // The crop result goes to a new timestamp-named file under the app's files
                // directory. The host receives the current title text and that path.
                File f=Util.saveBitmapToFile(result.getBitmap(), fileName);

                // Eliminar ProgressDialog
                dismissProgress();

                // Enviamos el título del ingrediente y el archivo
                if (mListener!=null) {
                    mListener.onIngredientFotoEdited(ingTitleEdit.getText().toString(), f.getPath());
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views bound by ButterKnife are null after this call.
        unbinder.unbind();
    }

    // Salir de la ventana de editar el ingrediente con la imagen
    @OnClick(R.id.goBack)
    void goBack() {
        if (mListener !=null) {
            mListener.onBackClicked();
        }
    }

    // Eliminar ingrediente
    @OnClick(R.id.delIngredient)
    void delIngredient() {
        mListener.onIngredientDeleted();
    }

    // Cancelar la edición de la imagen
    @OnClick(R.id.cancelBtn)
    void cancelEdit() {
        if (mListener !=null) {
            mListener.onEditionCanceled();
        }
    }

    // Actualizar imagen
    @OnClick(R.id.saveBtn)
    void cropImage() {
        // Mostramos el ProgressDialog;
        showProgress();

        // Recortar la imagen de forma asíncrona
        mCropView.getCroppedImageAsync();

        // Se ejecutará el listener implementado en loadImage() cuando se termine de crear la imagen
    }

    // Muestra el ProgressDialog
    public void showProgress() {
        // Mostramos el ProgressDialog
        ProgressDialogFragment f = ProgressDialogFragment.getInstance();
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state. In that case the dialog may not be restored.
        getFragmentManager().beginTransaction().add(f, PROGRESS_DIALOG).commitAllowingStateLoss();
    }

    // Elimina el ProgressDialog
    public void dismissProgress() {
        // This is reached from async image callbacks that may arrive after the fragment is
        // removed. isAdded and the null check avoid touching an absent FragmentManager.
        if (isAdded()) {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                ProgressDialogFragment f =
                        (ProgressDialogFragment) manager.findFragmentByTag(PROGRESS_DIALOG);
                if (f != null) {
                    getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                }
            }
        }
    }

    // Rota la imagen a la izquierda
    @OnClick(R.id.rotateLeft)
    void rotateLeft() {
        // .. redimensionar altura de la imagen
        switchWidthHeight();

        // Rotar la imagen 90 grados a la izquierda
        mCropView.rotateImage(-90);

        // Guardar los grados rotados para aplicarlos al volver a cargar la imagen
        rotatedDegrees=mCropView.getRotatedDegrees();
    }

    // Rota la imagen a la derecha
    @OnClick(R.id.rotateRight)
    void rotateRight() {
        // .. redimensionar altura de la imagen
        switchWidthHeight();

        // Rotar la imagen 90 grados a la derecha
        mCropView.rotateImage(90);

        // Guardar los grados rotados para aplicarlos al volver a cargar la imagen
        rotatedDegrees=mCropView.getRotatedDegrees();
    }

    // Cambia el ancho al alto y el alto al ancho
    private void switchWidthHeight() {
        // ... redimensionar altura de la imagen
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mCropView.getLayoutParams();

        // Swapping the layout size keeps the view's shape in line with the image after a quarter
        // turn. For example, 300 wide by 200 high becomes 200 wide by 300 high. Values such as
        // MATCH_PARENT are swapped as they are. This runs before every 90-degree rotation.
        int auxHeight = lp.height;
        int auxWidth = lp.width;

        // Intercambiar ancho y alto para cambiar las dimensiones del CropImageView
        lp.height = auxWidth;
        lp.width = auxHeight;
        // Setting the params again makes the view request a layout with the swapped size.
        mCropView.setLayoutParams(lp);
    }

    // Si está visible el InputMethodManager hay que ocultarlo
    @Override
    public void onPause() {
        super.onPause();

        if (ingTitleEdit!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(ingTitleEdit.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnIngredientFotoEdited; any other host fails at attach
        // with a RuntimeException.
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
        mListener = null;
    }


    /**
     * Besides the methods from EditIngredientInterface, the host receives the edited title and the
     * path of the cropped file.
     */
    public interface OnIngredientFotoEdited extends EditIngredientInterface{
        void onIngredientFotoEdited(String text, String imgPath);
    }

    // Carga la miniatura de la imagen
    private void bindDataToAdapter() {
        // new Handler() uses the current thread's looper. Both callers run on the main thread, so
        // the thumbnail work is deferred to a later main-thread message after the current pass. It
        // does not move to a background thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                Bitmap filterBmp = bitmap;
                ThumbnailsAdapter adapter;

                ThumbnailItem t1 = new ThumbnailItem();
                ThumbnailItem t2 = new ThumbnailItem();
                ThumbnailItem t3 = new ThumbnailItem();
                ThumbnailItem t4 = new ThumbnailItem();
                ThumbnailItem t5 = new ThumbnailItem();
                ThumbnailItem t6 = new ThumbnailItem();

                // All six items share the same Bitmap instance.
                t1.image = filterBmp;
                t2.image = filterBmp;
                t3.image = filterBmp;
                t4.image = filterBmp;
                t5.image = filterBmp;
                t6.image = filterBmp;

                // ThumbnailsManager is used through static methods. Clearing it first keeps
                // thumbnails from an earlier call from adding to this list.
                ThumbnailsManager.clearThumbs();

                // The order of addThumb calls fixes the order in the strip. This first item gets
                // no filter and shows the original.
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

                adapter = new ThumbnailsAdapter(thumbs);

                recyclerView.setAdapter(adapter);

                adapter.notifyDataSetChanged();
            }
        };
        handler.post(r);
    }
}

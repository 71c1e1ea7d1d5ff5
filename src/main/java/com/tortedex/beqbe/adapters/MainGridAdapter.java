/*
 * Fills a grid of fixed-size cube cells whose layout and behaviour follow each item's type and
 * flags, and reports clicks, long presses and drag events to three listener interfaces.
 * getItemViewType derives a view type, onCreateViewHolder maps it to a layout and a holder class,
 * and onBindViewHolder fills only the holders that show a title. Each holder level adds one piece:
 * cell size and clicks, thumbnail size, a local or downloaded image, drag start, and a saved
 * marker.
 */
package com.tortedex.beqbe.adapters;

import android.content.ClipData;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.SavedMarkerView;
import com.tortedex.beqbe.model.CubeGrid;
import com.tortedex.beqbe.model.CubesGrid;

/* Adaptador para el Grid Principal con os qubes*/
public class MainGridAdapter extends RecyclerView.Adapter<MainGridAdapter.MyViewHolder> {
    /**
     * Never null after construction, so every get and size call below uses it directly.
     */
    private final CubesGrid qubesList;
    /**
     * Cell size in pixels applied to every item view and thumbnail; width also sets the category
     * title width and, divided by four, the saved marker size.
     */
    private final int width;
    private final int height;
    /**
     * All three listeners are called with no null check, so callers must supply each one.
     */
    private final OnItemClickListener clickListener;
    private final OnItemLongClickListener longClickListener;
    private final OnItemDraggedListener dragListener;
    /**
     * Shared by every remote thumbnail load: the decoded result is cached on disk, and the default
     * picture shows both when the URL is null and when loading fails.
     */
    private final RequestOptions options;

    public MainGridAdapter(CubesGrid qubesList, int width, int height,
                           OnItemClickListener clickListener,
                           OnItemLongClickListener longClickListener,
                           OnItemDraggedListener dragListener) {
        // A null list becomes an empty grid, so the adapter shows zero items instead of failing.
        if (qubesList == null)
            this.qubesList = new CubesGrid();
        else
            this.qubesList = qubesList;
        this.width = width;
        this.height = height;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.dragListener = dragListener;
        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .fallback(R.drawable.default_picture)
                .error(R.drawable.default_picture);
    }

    @Override
    public int getItemViewType(int position) {
        CubeGrid cube = qubesList.get(position);
        // Only type 6 is remapped, using saved_by_user and promoted; other types pass through.
        // Example: type 6 unsaved and not promoted stays 6, unsaved and promoted gives 16, saved
        // and promoted gives 17, saved and not promoted gives 15; type 3 stays 3 whatever its
        // flags.
        return cube.type == 6 ? !cube.saved_by_user ? cube.promoted ? 16 : cube.type : cube.promoted ? 17 : 15 : cube.type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder viewHolder;

        View itemView;
        // Type 0 gets a CategoryViewHolder; 6, 16 and any unlisted type get a CubeViewHolder; 15
        // and 17 get a CubeSavedViewHolder; the rest get a plain ImageViewHolder. Only the two
        // cube holders take long presses and drags.
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_category_item, parent, false);
                viewHolder = new CategoryViewHolder(itemView);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_center_item, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_ingfoto_item, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 3:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_ingvideo_item, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 4:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_ingaudio_item, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 5:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_ingtext_item, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 6:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_item_blue_txt, parent, false);
                viewHolder = new CubeViewHolder(itemView);
                break;
            case 7:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_create_item, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 8:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_perfil_item, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 9:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_notifs_item, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 10:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_seguidores_item, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 11:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_creaciones_item, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 12:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_explora_item, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 13:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_colecciones_item, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 14:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_seguidos_item, parent, false);
                viewHolder = new ImageViewHolder(itemView);
                break;
            case 15:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_item_blue_txt_saved, parent, false);
                viewHolder = new CubeSavedViewHolder(itemView);
                break;
            case 16:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_item_white_txt, parent, false);
                viewHolder = new CubeViewHolder(itemView);
                break;
            case 17:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_item_white_txt_saved, parent, false);
                viewHolder = new CubeSavedViewHolder(itemView);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_grid_item_blue_txt, parent, false);
                viewHolder = new CubeViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CubeGrid cube = qubesList.get(position);

        // CubeSavedViewHolder matches the first branch because it extends CubeViewHolder; plain
        // ImageViewHolder cells are not bound, so they show only what their layout contains.
        if (holder instanceof CubeViewHolder) {
            ((CubeViewHolder) holder).bind(cube);
        } else if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).bind(cube);
        }
    }

    @Override
    public int getItemCount() {
        return qubesList.size();
    }

    public class CategoryViewHolder extends ImageViewHolder {
        public TextView title;

        public CategoryViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.qube_title);
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            lp.width = width;
        }

        public void bind(CubeGrid cube) {
            // An empty or null name is set to an empty string explicitly so a recycled view does
            // not keep the previous item's title.
            if (!TextUtils.isEmpty(cube.name)) {
                title.setText(cube.name);
            } else {
                title.setText("");
            }

            // Clearing first cancels any Glide load still aimed at this recycled view, which could
            // otherwise overwrite the resource image when it finishes.
            Glide.with(thumb.getContext()).clear(thumb);
            thumb.setImageResource(cube.resId);
        }
    }

    public class CubeSavedViewHolder extends CubeViewHolder {
        public SavedMarkerView savedCube;

        public CubeSavedViewHolder(View view) {
            super(view);
            savedCube = view.findViewById(R.id.savedCube);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) savedCube.getLayoutParams();
            // The marker is a square a quarter of the cell width using integer division: a width
            // of 300 gives 75 by 75, and so does 302.
            lp.width = width / 4;
            lp.height = width / 4;
        }
    }

    /**
     * Cube cell that starts a drag on long press and also receives drag events, so every cube cell
     * can serve as a drop target.
     */
    public class CubeViewHolder extends ImageViewHolder implements View.OnLongClickListener, View.OnDragListener {
        public TextView title;

        public CubeViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.qube_title);
            view.setOnDragListener(this);

            view.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            int posAux = getAdapterPosition();
            CubeGrid cube = qubesList.get(posAux);

            // Create clip data holding the id of the cube being dragged
            ClipData data = ClipData.newPlainText("cube_id", "" + cube.id);
            // A second clip item marks a saved cube, so a drop handler can tell it apart by the
            // clip holding two items instead of one.
            if (cube.saved_by_user) {
                ClipData.Item item = new ClipData.Item("saved");
                data.addItem(item);
            }

            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

            // Starts the drag
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // startDragAndDrop exists from API 24; older versions use startDrag with the same
                // clip and shadow, no local state and no flags.
                v.startDragAndDrop(data, shadowBuilder, null, 0);
            } else {
                v.startDrag(data, shadowBuilder, null, 0);
            }

            // The listener is told after the drag has started and gets the holder so it can reach
            // the cell's views.
            longClickListener.onItemLongClicked(posAux, this);
            // Returning true consumes the long press, so the ordinary click handler does not also
            // fire.
            return true;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            dragListener.onAdapterItemDragged(v, event);
            // Returning true for every event, including the start event, keeps this view receiving
            // the rest of the drag, such as the drop.
            return true;
        }

        public void bind(CubeGrid cube) {
            if (!TextUtils.isEmpty(cube.name)) {
                title.setText(cube.name);
            } else {
                title.setText("");
            }

            // Loads the crop thumbnail URL with the shared options; a null URL shows the default
            // picture.
            Glide.with(thumb.getContext()).load(cube.getThumbUrlCrop()).apply(options).into(thumb);
        }
    }

    public class ImageViewHolder extends MyViewHolder {
        public AppCompatImageView thumb;

        public ImageViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.imageView2);
            // Each layout inflated for this holder or its subclasses must place the thumbnail
            // directly in a RelativeLayout, or this cast throws.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
            lp.width = width;
            lp.height = height;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MyViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            // The item view's params come from inflating against the parent and are resized here
            // to the constructor's width and height.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = width;
            lp.height = height;
        }

        @Override
        public void onClick(final View view) {
            // The position is read at click time, so it reflects any moves made since binding.
            final int posAux = getAdapterPosition();
            final CubeGrid cube = qubesList.get(posAux);
            // The listener gets the cube's own type, not the view type, so a cell remapped to 15,
            // 16 or 17 reports 6.
            clickListener.onItemClicked(posAux, cube.type);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int position, int itemType);
    }

    public interface OnItemLongClickListener {
        void onItemLongClicked(int position, CubeViewHolder holder);
    }

    public interface OnItemDraggedListener {
        /**
         * Receives each drag event of each cube cell together with the cell view the event
         * reached.
         */
        void onAdapterItemDragged(View targetView, DragEvent event);
    }
}

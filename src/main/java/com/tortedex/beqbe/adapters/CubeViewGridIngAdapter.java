/*
 * Shows a grid of cube ingredients that can be reordered and swiped to delete, with the layout and
 * holder chosen by each item's type field. getItemViewType returns that type, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder registers the swipe
 * layout with the shared helper before delegating to the holder's bind. Drag moves arrive through
 * onItemMove and reorder the shared list in place. Delete taps remove items from that same list,
 * and thumbnail taps report the item and its position to the listener given at construction.
 */
package com.tortedex.beqbe.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.SquareImageView;
import com.tortedex.beqbe.customviews.SquareImageView2;
import com.tortedex.beqbe.customviews.SwipeRevealLayout;
import com.tortedex.beqbe.customviews.ViewBinderHelper;
import com.tortedex.beqbe.listener.ItemTouchHelperAdapter;
import com.tortedex.beqbe.model.CubeViewIng;
import com.tortedex.beqbe.model.CubeViewIngs;

import java.io.File;
import java.util.Collections;

public class CubeViewGridIngAdapter extends RecyclerView.Adapter<CubeViewGridIngAdapter.CustomViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Called on a tap on an item's thumbnail, with the item and its adapter position at tap time.
     */
    public interface OnitemClickedListener {
        void onItemClicked(CubeViewIng cubeViewIng, int pos);
    }

    private final RequestOptions options;
    private final int imgWidth;
    private final CubeViewIngs cubeViewIngs;
    /**
     * Created once per adapter and shared by every bind call across all holders.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private final OnitemClickedListener mListener;

    public CubeViewGridIngAdapter(CubeViewIngs cubeViewIngs, int imgWidth, OnitemClickedListener listener) {
        mListener = listener;
        this.cubeViewIngs = cubeViewIngs;
        this.imgWidth = imgWidth;

        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture);
    }

    /**
     * Moves an item by swapping neighbours, which shifts everything in between by one step. Moving
     * from 1 to 3 swaps (1,2) then (2,3), so the item at 1 ends at 3 and the items at 2 and 3 move
     * to 1 and 2. The list changes before notifyItemMoved so the animation matches the data, and
     * every move is accepted by returning true.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(cubeViewIngs, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(cubeViewIngs, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Does nothing; items leave the list only through the delete layout's click handlers.
     */
    @Override
    public void onItemDismiss(int position) {

    }

    // Create new views (invoked by the layout manager)
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView;

        CustomViewHolder viewHolder = null;

        // view types: 1 image, 2 video, 3 audio, 4 text
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.swipe_reveal_layout, parent, false);
                viewHolder  = new ImgIngViewHolder(itemView);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.swipe_reveal_layout_video, parent, false);
                viewHolder  = new VideoIngViewHolder(itemView);
                break;
            // Audio and text items share one holder class but inflate different layouts.
            case 3:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.swipe_reveal_layout_audio, parent, false);
                viewHolder  = new TextAudioIngViewHolder(itemView);
                break;
            case 4:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.swipe_reveal_layout_text, parent, false);
                viewHolder  = new TextAudioIngViewHolder(itemView);
                break;
            // Any type outside 1 to 4 falls back to the image layout and holder, so
            // onCreateViewHolder returns a holder for every type.
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.swipe_reveal_layout, parent, false);
                viewHolder  = new ImgIngViewHolder(itemView);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is returned unchanged, so the values reaching onCreateViewHolder are the
        // item type codes themselves.
        CubeViewIng ing = cubeViewIngs.get(position);
        return ing.type;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        final CubeViewIng cubeViewIng = cubeViewIngs.get(position);
        // The key is the item's hash code as a string, so hash 42 gives key "42" and the key
        // depends on how CubeViewIng computes hashCode.
        binderHelper.bind(holder.swipeLayout, String.valueOf(cubeViewIng.hashCode()));

        holder.bind(cubeViewIng);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return cubeViewIngs.size();
    }

    /**
     * Base holder for all item layouts, each of which must contain R.id.swipe_layout; its bind
     * does nothing, and subclasses override it.
     */
    class CustomViewHolder
            extends RecyclerView.ViewHolder {

        final SwipeRevealLayout swipeLayout;

        CustomViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
        }

        public void bind(CubeViewIng cubeViewIng) {};
    }

    class ImgIngViewHolder
            extends CustomViewHolder {

        private final SquareImageView2 thumb;

        private final FrameLayout deleteLayout;

        private ImgIngViewHolder(View itemView) {
            super(itemView);

            thumb = (SquareImageView2) itemView.findViewById(R.id.cubeIngImg);
            // The cast requires cubeIngImg's parent in the image layout to be a FrameLayout,
            // unlike the video holder, which expects a RelativeLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) thumb.getLayoutParams();
            lp.width = imgWidth;
            lp.height = imgWidth;

            deleteLayout = (FrameLayout) itemView.findViewById(R.id.delete_layout);
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = ImgIngViewHolder.this.getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the holder is being removed or
                    // before layout catches up, and the guard keeps remove from getting that -1.
                    if (position == RecyclerView.NO_POSITION) return;

                    // Removing from the shared list before notifyItemRemoved keeps getItemCount
                    // and the RecyclerView's view of the data in step.
                    cubeViewIngs.remove(position);
                    notifyItemRemoved(position);
                }
            });
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = ImgIngViewHolder.this.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    mListener.onItemClicked(cubeViewIngs.get(position), position);
                }
            });
        }

        /**
         * Prefers the thumbnail, then the local file path, and only then the placeholder.
         * TextUtils.isEmpty treats null and "" alike, so an empty string counts as missing.
         */
        @Override
        public void bind(CubeViewIng cubeViewIng) {

            if (!TextUtils.isEmpty(cubeViewIng.thumbnail)) {
                Glide.with(itemView.getContext()).load(cubeViewIng.thumbnail)
                        .apply(options)
                        .into(thumb);
            } else if (!TextUtils.isEmpty(cubeViewIng.filePath)) {
                Glide.with(itemView.getContext()).load(cubeViewIng.filePath)
                        .apply(options)
                        .into(thumb);
            } else {
                // Clearing cancels any load still pending for this recycled view, so a previous
                // item's image cannot land afterwards.
                Glide.with(itemView.getContext()).clear(thumb);

                // Following the type codes noted in onCreateViewHolder, only image and video items
                // get the default picture here.
                if (cubeViewIng.type <= 2) {
                    thumb.setImageResource(R.drawable.default_picture);
                }
            }
        }
    }

    class VideoIngViewHolder
            extends CustomViewHolder {

        /**
         * Looks up the same id as the inherited swipeLayout, so both fields refer to one view.
         */
        private final SwipeRevealLayout swipeLayout;
        private final SquareImageView2 thumb;

        private final FrameLayout deleteLayout;

        private VideoIngViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
            thumb = (SquareImageView2) itemView.findViewById(R.id.cubeIngImg);
            // This cast requires the video layout to place the thumbnail in a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)thumb.getLayoutParams();
            lp.width = imgWidth;
            lp.height = imgWidth;

            deleteLayout = (FrameLayout) itemView.findViewById(R.id.delete_layout);
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = VideoIngViewHolder.this.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    cubeViewIngs.remove(position);
                    notifyItemRemoved(position);
                }
            });
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = VideoIngViewHolder.this.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    mListener.onItemClicked(cubeViewIngs.get(position), position);
                }
            });
        }

        @Override
        public void bind(CubeViewIng cubeViewIng) {

            if (!TextUtils.isEmpty(cubeViewIng.thumbnail)) {
                Glide.with(itemView.getContext()).load(cubeViewIng.thumbnail)
                        .apply(options)
                        .into(thumb);
            } else if (!TextUtils.isEmpty(cubeViewIng.filePath)) {
                // The path goes through File, which normalizes separators, and is then loaded as a
                // plain string.
                Glide.with(itemView.getContext()).load(new File(cubeViewIng.filePath).getPath())
                        .apply(options)
                        .into(thumb);
            } else {
                Glide.with(itemView.getContext()).clear(thumb);

                if (cubeViewIng.type <= 2) {
                    thumb.setImageResource(R.drawable.default_picture);
                }
            }
        }
    }

    class TextAudioIngViewHolder
            extends CustomViewHolder {

        private final SquareImageView thumb;

        private final FrameLayout deleteLayout;

        private TextAudioIngViewHolder(View itemView) {
            super(itemView);

            thumb = (SquareImageView) itemView.findViewById(R.id.cubeIngImg);
            // Both the audio and text layouts must wrap cubeIngImg in a FrameLayout for this cast
            // to succeed.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)thumb.getLayoutParams();
            lp.width = imgWidth;
            lp.height = imgWidth;

            deleteLayout = (FrameLayout) itemView.findViewById(R.id.delete_layout);
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = TextAudioIngViewHolder.this.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    cubeViewIngs.remove(position);
                    notifyItemRemoved(position);
                }
            });
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = TextAudioIngViewHolder.this.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    mListener.onItemClicked(cubeViewIngs.get(position), position);
                }
            });
        }

        /**
         * Sets nothing per item, so the view shows its inflated layout with only the click and
         * delete handlers attached.
         */
        @Override
        public void bind(CubeViewIng cubeViewIng) {
        }
    }
}

package com.tortedex.beqbe.decorations;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Decoracion para el recyclerView de las imagenes del filtro
 */
public class FilteredImagesSeparator extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // A view with no layout position (-1) matches no branch, so its left and right offsets
        // stay as passed in.
        int itemPosition = parent.getChildLayoutPosition(view);
        int itemCount = state.getItemCount() - 1;

        // Offsets are in pixels: the first item gets no left gap, the last item gets no right gap,
        // and every other item gets 2 on each side.
        if (itemPosition == 0){
            outRect.left = 0;
            outRect.right = 2;
        }
        else if(itemPosition > 0 && itemPosition != itemCount) {
            outRect.left = 2;
            outRect.right = 2;
        }
        else if (itemPosition == itemCount) {
            outRect.left = 2;
            outRect.right = 0;
        }

        outRect.top = 0;
        outRect.bottom = 0;
    }
}

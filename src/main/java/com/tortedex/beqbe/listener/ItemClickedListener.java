package com.tortedex.beqbe.listener;

/** Interfaz de clic de elemento del recyclerview
 *
 */
public interface ItemClickedListener {
    /**
     * position is the index of the clicked element in the list.
     */
    void onClick(int position);
}

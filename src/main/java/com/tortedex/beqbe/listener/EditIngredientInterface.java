package com.tortedex.beqbe.listener;

/**
 * Interface que comunica la actividad contenedora con el fragment que muestra las diferentes opciones de edición
 */

public interface EditIngredientInterface {
    /**
     * Back, cancel and delete are separate events, and each must be handled on its own.
     */
    void onBackClicked();
    void onEditionCanceled();
    void onIngredientDeleted();
}

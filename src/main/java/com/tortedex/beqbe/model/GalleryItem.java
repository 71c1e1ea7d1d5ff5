package com.tortedex.beqbe.model;

import java.io.Serializable;

/**
 * Element of Cube.galleries (key galleries_carrousel): {"gallery": {...}}.
 */
public class GalleryItem implements Serializable {
    public Gallery gallery;
}

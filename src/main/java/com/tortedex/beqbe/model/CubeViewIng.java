package com.tortedex.beqbe.model;

import java.io.Serializable;

/**
 * An ingredient being composed on the device, before it becomes an Ingredient.
 */
public class CubeViewIng implements Serializable {
    public int type;
    public String title;
    public String content;
    public String filePath;
    public String videoPath;
    public String thumbnail;
}

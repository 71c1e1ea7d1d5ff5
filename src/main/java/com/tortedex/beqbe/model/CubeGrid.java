/*
 * Serializable grid cell for a cube that holds a thumbnail key, name, flags and position, plus a
 * local resource id and an image scale type. getThumbUrlCrop turns the thumbnail into a 200-pixel
 * cropped convert URL. equals compares id, thumbnail, position, both flags and name.
 */
package com.tortedex.beqbe.model;

import android.util.Log;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.Locale;

public class CubeGrid implements Serializable {

    public String thumbnail = "";
    public int id;
    public String name = "";
    public boolean promoted;
    public boolean saved_by_user;
    public int position = 0;

    // Id de recursos para poner imagenes en local
    public int resId = 0;

    // Define como se escalaran las imagenes
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public int type = 0;

    public CubeGrid() {
    }

    public String getThumbUrlCrop() {

        String urlLink = null;
        // Si tenemos el campo thumbnail
        if (this.thumbnail != null && !this.thumbnail.equals("")) {
            String fpUrlThumbCrop = "https://cdn.example/api/file/%s/convert?w=%d&h=%d&fit=crop";
            urlLink = String.format(Locale.US, fpUrlThumbCrop, this.thumbnail, 200, 200);
        }

        return urlLink;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is equal without any further checks.
        boolean ret = true;
        if (this != obj) {

            if (!(obj instanceof CubeGrid)) {
                ret = false;
            } else {
                CubeGrid cube = (CubeGrid) obj;
                // cube.name must be non-null here, and it defaults to an empty string.
                if (cube.id != this.id || (cube.thumbnail == null ? this.thumbnail != null : !cube.thumbnail.equals(this.thumbnail))
                        || cube.position != this.position || cube.saved_by_user != this.saved_by_user
                        || cube.promoted != this.promoted || !cube.name.equals(this.name)) {
                    ret = false;
                }

                // Logs this cell's name at debug level whenever the comparison fails.
                if (!ret) {
                    Log.d("", name);
                }
            }
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Field hashes are summed rather than multiplied, and id is left out; equal cells still
        // hash alike, because each term comes from a field that equals compares.
        int result = ((thumbnail == null) ? 0 : thumbnail.hashCode()) + 31;

        result += (name == null) ? 0 : name.hashCode();


        // A false flag adds 1 and a true flag adds 0.
        result += (promoted) ? 0 : 1;
        result += (saved_by_user) ? 0 : 1;
        result += position;

        return result;
    }
}

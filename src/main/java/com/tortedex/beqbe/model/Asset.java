/*
 * Serializable asset model that builds image URLs of several sizes from whichever source it holds.
 * Every URL getter checks the same three sources in the same order: an uploaded file name,
 * formatted with the id and a size prefix; then an fp_id for the file convert API; then a plain
 * url returned unchanged. If all three are null or empty, the getter returns null. @Expose marks
 * content_type, fp_id and id for Gson setups that serialize only exposed fields.
 */
package com.tortedex.beqbe.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Locale;

public class Asset implements Serializable {

    /**
     * These are the pixel width and height passed to the fp_id convert URLs; they are static and
     * not final, so a change applies to every instance.
     */
    public static int THUMB_SIZE = 200;
    public static int PREVIEW_SIZE = 300;

    @Expose public String content_type;
    @Expose public String fp_id;
    @Expose public int id;
    public String url;
    public String src_url;
    public String file;
    public String filePath;

    private String fpUrl = "https://cdn.example/api/file/%s";
    private String fpUrlThumb = "https://cdn.example/api/file/%s/convert?w=%d&h=%d&fit=max";
    private String fpUrlThumbMax = "https://cdn.example/api/file/%s/convert?w=1024&h=1024&fit=max";
    private String fpUrlThumbCrop = "https://cdn.example/api/file/%s/convert?w=%d&h=%d&fit=crop";

    /**
     * fileUrl takes the id, a size prefix and the file name, so id 7 with filePreview and file
     * a.jpg ends in /7/preview_a.jpg.
     */
    private String fileUrl = "https://uploads.example/uploads/asset/file/%d/%s%s";
    private String fileMicro = "micro_";
    private String fileIcon = "icon_";
    private String fileGalleryThhumbnail = "gallery_thumbnail_";
    private String fileThumbnail = "thumbnail_";
    private String filePreview = "preview_";
    /**
     * The empty prefix makes original-size URLs use the bare file name.
     */
    private String fileOriginal = "";

    public boolean uploaded = false;

    /**
     * Widens the int id to long.
     */
    public long getId() {
        return id;
    }

    /**
     * A null id leaves the current one.
     */
    public void setId(Long id) {
        // intValue keeps only the low 32 bits, so a Long beyond int range wraps around.
        if (id != null) {
            this.id = id.intValue();
        }
    }

    public String getFp_id() {
        return fp_id;
    }

    public void setFp_id(String fp_id) {
        this.fp_id = fp_id;
    }

    /**
     * For a thumbnail, the file branch uses the preview_ prefix and the fp_id branch asks for a
     * THUMB_SIZE square with fit=max.
     */
    public String getThumbUrl() {
        String urlLink = null;
        // An empty string counts as missing, so the next source is tried.
        if (this.file != null && !this.file.equals("")) {
            urlLink = String.format(Locale.US, fileUrl, this.id, this.filePreview, this.file);
        } else if (this.fp_id != null && !this.fp_id.equals("")) {
            urlLink = String.format(Locale.US, fpUrlThumb, this.fp_id, THUMB_SIZE, THUMB_SIZE);
        } else if (this.url != null && !this.url.equals("")) {
            urlLink = this.url;
        }

        return urlLink;
    }

    /**
     * This matches getThumbUrl except that the fp_id branch uses fit=crop, which fills the square
     * exactly.
     */
    public String getThumbUrlCrop() {
        String urlLink = null;
        if (this.file != null && !this.file.equals("")) {
            urlLink = String.format(Locale.US, fileUrl, this.id, this.filePreview, this.file);
        } else if (this.fp_id != null && !this.fp_id.equals("")) {
            urlLink = String.format(Locale.US, fpUrlThumbCrop, this.fp_id, THUMB_SIZE, THUMB_SIZE);
        } else if (this.url != null && !this.url.equals("")) {
            urlLink = this.url;
        }

        return urlLink;
    }

    /**
     * For a preview, the file branch returns the unprefixed original file, while fp_id asks for a
     * PREVIEW_SIZE square with fit=max.
     */
    public String getPreviewUrl() {
        String urlLink = null;
        if (this.file != null && !this.file.equals("")) {
            urlLink = String.format(Locale.US, fileUrl, this.id, this.fileOriginal, this.file);
        } else if (this.fp_id != null && !this.fp_id.equals("")) {
            urlLink = String.format(Locale.US, fpUrlThumb, this.fp_id, PREVIEW_SIZE, PREVIEW_SIZE);
        } else if (this.url != null && !this.url.equals("")) {
            urlLink = this.url;
        }

        return urlLink;
    }


    /**
     * For the original, fp_id gives the plain file path with no convert step.
     */
    public String getOriginalUrl() {
        String urlLink = null;
        if (this.file != null && !this.file.equals("")) {
            urlLink = String.format(Locale.US, fileUrl, this.id, this.fileOriginal, this.file);
        } else if (this.fp_id != null && !this.fp_id.equals("")) {
            // Only a string is substituted, so the result does not depend on the default locale.
            urlLink = String.format(fpUrl, this.fp_id);
        } else if (this.url != null && !this.url.equals("")) {
            urlLink = this.url;
        }

        return urlLink;
    }

    /**
     * Esta funcion devuelve la url de la imagen maxima disponible
     */
    public String getMaxUrl() {
        String urlLink = null;
        if (this.file != null && !this.file.equals("")) {
            urlLink = String.format(Locale.US, fileUrl, this.id, this.fileOriginal, this.file);
        } else if (this.fp_id != null && !this.fp_id.equals("")) {
            // The fp_id branch caps the image at 1024 by 1024 with fit=max.
            urlLink = String.format(fpUrlThumbMax, this.fp_id);
        } else if (this.url != null && !this.url.equals("")) {
            urlLink = this.url;
        }

        return urlLink;
    }



}

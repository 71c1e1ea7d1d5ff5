/*
 * Deserialized asset record that builds display URLs from whichever source it holds. getThumbUrl,
 * getPreviewUrl and getOriginalUrl share one fallback order: a non-null file first, then a
 * non-empty fp_id filled into the filepicker templates, then a non-empty raw url, and otherwise
 * null. The URL templates and filename prefixes are per-instance fields, while the size values are
 * static.
 */
package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class AssetResponse implements Serializable {

	private static final long serialVersionUID = -7905460870406700874L;

	private Long id;
	private String fp_id;
	private AssetFile file;
	private String url;

	// thumb
	private String fpUrl = "https://www.filepicker.io/api/file/%s";
	/**
	 * Takes fp_id, then width, then height. Both sizes come from THUMB_SIZE or PREVIEW_SIZE, so
	 * the requested box is always square.
	 */
	private String fpUrlThumb = "https://www.filepicker.io/api/file/%s/convert?w=%d&h=%d&fit=max";
	/**
	 * Takes id, then a prefix from the fields below, then the file. A null id is written as the
	 * text null by String.format.
	 */
	private String fileUrl  = "https://assets.example/uploads/asset/file/%d/%s%s";
	private String fileMicro = "micro_";
	private String fileIcon = "icon_";
	private String fileGalleryThhumbnail  = "gallery_thumbnail_";
	private String fileThumbnail  = "thumbnail_";
	private String filePreview  = "preview_";
	/**
	 * This empty prefix is used by both getPreviewUrl and getOriginalUrl when a file is present.
	 */
	private String fileOriginal  = "";

	/**
	 * These are static and not final, so a change affects every instance. Example: at 300, fp_id
	 * abc gives .../file/abc/convert?w=300&h=300&fit=max.
	 */
	public static int THUMB_SIZE = 300;
	public static int PREVIEW_SIZE = 300;

	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getFp_id() {
		return fp_id;
	}
	public void setFp_id(String fp_id) {
		this.fp_id = fp_id;
	}
	public AssetFile getFile() {
		return file;
	}
	public void setFile(AssetFile file) {
		this.file = file;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getThumbUrl() {

		String thumbUrl = null;

		if (file != null && !file.equals("")){
			thumbUrl = String.format(Locale.US, fileUrl, id, filePreview, file);
		} else {
			// An empty fp_id falls through to url in the same way as a null one.
			if (fp_id != null && !fp_id.equals(""))
				thumbUrl = String.format(Locale.US, fpUrlThumb, fp_id, THUMB_SIZE, THUMB_SIZE);
			else
				if (url != null && !url.equals(""))
					thumbUrl = url;
		}
		return thumbUrl;
	}
	/**
	 * Uses the same order as getThumbUrl, but the file branch uses the empty original prefix and
	 * the fp_id branch uses PREVIEW_SIZE.
	 */
	public String getPreviewUrl() {

		String thumbUrl = null;

		if (file != null  && !file.equals("")){
			thumbUrl = String.format(Locale.US, fileUrl, id, fileOriginal, file);
		} else {
			if (fp_id != null && !fp_id.equals(""))
				thumbUrl = String.format(Locale.US, fpUrlThumb, fp_id, PREVIEW_SIZE, PREVIEW_SIZE);
			else
				if (url != null && !url.equals(""))
					thumbUrl = url;
		}
		return thumbUrl;
	}
	
	/**
	 * Matches getPreviewUrl for the file and url cases. The fp_id case links the plain file with
	 * no size parameters.
	 */
	public String getOriginalUrl() {

		String thumbUrl = null;

		if (file != null  && !file.equals("")){
			thumbUrl = String.format(Locale.US, fileUrl, id, fileOriginal, file);
		} else {
			if (fp_id != null && !fp_id.equals(""))
				thumbUrl = String.format(fpUrl, fp_id);
			else
				if (url != null && !url.equals(""))
					thumbUrl = url;
		}
		return thumbUrl;
	}

}

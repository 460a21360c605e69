package com.syromex.xweitv.model;

/**
 * One picture of a gallery feed (index, event or group gallery); detailtype says what a tap
 * opens and is null when the feed gives none.
 */
public class GalleryItem {
	private String id;
	private String title;
	private String thumbnailurl;
	private String detailurl;
	/**
	 * An Integer, so a missing or unparsable detailtype (null) can be told apart from 0. Check for
	 * null before unboxing.
	 */
	private Integer detailtype;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnailurl() {
		return thumbnailurl;
	}

	public void setThumbnailurl(String thumbnailurl) {
		this.thumbnailurl = thumbnailurl;
	}

	public String getDetailurl() {
		return detailurl;
	}

	public void setDetailurl(String detailurl) {
		this.detailurl = detailurl;
	}

	public Integer getDetailtype() {
		return detailtype;
	}

	public void setDetailtype(Integer detailtype) {
		this.detailtype = detailtype;
	}
}

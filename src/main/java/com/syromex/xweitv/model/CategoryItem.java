/*
 * Holds one category as a mutable bean, populated through its setters and read by the channel grid
 * and feed code.
 */
package com.syromex.xweitv.model;

/**
 * One channel (category) of the channel and main page feeds; detailtype tells where its
 * "more" link leads.
 */
public class CategoryItem {
	private String id;
	private String name;
	private String thumbnailurl;
	private String detailurl;
	/**
	 * A primitive int, so a category with no detail type set reads as 0.
	 */
	private int detailtype;
	private String galleryurl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getDetailtype() {
		return detailtype;
	}

	public void setDetailtype(int detailtype) {
		this.detailtype = detailtype;
	}

	public String getGalleryurl() {
		return galleryurl;
	}

	public void setGalleryurl(String galleryurl) {
		this.galleryurl = galleryurl;
	}
}

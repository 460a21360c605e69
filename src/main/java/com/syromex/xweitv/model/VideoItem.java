/*
 * A plain holder for one video's data: ten String fields, each with a getter and setter that store
 * or return the value unchanged, with no checks and no conversion.
 */
package com.syromex.xweitv.model;

/**
 * One video as the main page and video list feeds describe it.
 */
public class VideoItem {
	/**
	 * id and videoid are separate fields, and setting one never changes the other.
	 */
	private String id;
	private String title;
	private String summary;
	/**
	 * Kept as text; no date parsing or format check happens here.
	 */
	private String releasetime;
	private String thumbnailurl;
	private String videourl;
	private String detailurl;
	/**
	 * Kept as text rather than a number, so sorting or adding durations needs the caller to parse
	 * them.
	 */
	private String duration;
	private String creator;
	private String videoid;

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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getReleasetime() {
		return releasetime;
	}

	public void setReleasetime(String releasetime) {
		this.releasetime = releasetime;
	}

	public String getThumbnailurl() {
		return thumbnailurl;
	}

	public void setThumbnailurl(String thumbnailurl) {
		this.thumbnailurl = thumbnailurl;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getDetailurl() {
		return detailurl;
	}

	public void setDetailurl(String detailurl) {
		this.detailurl = detailurl;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}
}

/*
 * Holds one category's page of videos together with paging counters and the list's URL.
 */
package com.syromex.xweitv.model;

import java.util.List;

public class VideoListItem {
	private CategoryItem category;
	
	private List<VideoItem> videoList;
	
	private Integer totalpage;
	
	private Integer curpage;
	
	private String listUrl;

	public CategoryItem getCategory() {
		return category;
	}

	public void setCategory(CategoryItem category) {
		this.category = category;
	}

	public List<VideoItem> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<VideoItem> videoList) {
		this.videoList = videoList;
	}

	/**
	 * Returns 0 instead of null when the total was never set, so callers can unbox it safely.
	 */
	public Integer getTotalpage() {
		if(totalpage == null){
			return 0;
		}
		return totalpage;
	}

	public void setTotalpage(Integer totalpage) {
		this.totalpage = totalpage;
	}

	/**
	 * Follows the same null-to-0 rule as getTotalpage; for example, an unset current page reads as
	 * 0.
	 */
	public Integer getCurpage() {
		if(curpage == null){
			return 0;
		}
		return curpage;
	}

	public void setCurpage(Integer curpage) {
		this.curpage = curpage;
	}

	public String getListUrl() {
		return listUrl;
	}

	public void setListUrl(String listUrl) {
		this.listUrl = listUrl;
	}
}

/*
 * Holds one site parsed from a JSON object. The constructor requires site_id and name and defaults
 * description, logo and url to empty strings. The object also keeps the downloaded logo Bitmap in
 * memory, set by BitmapDownloaderTask, so a reused row can show it again without downloading.
 */
package com.quareto.model;

import android.graphics.Bitmap;

import com.quareto.exceptions.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已认证的站点：站点列表中的一行（id、名称、简介、logo 地址、站点地址），并缓存已下载的 logo 图片。
 */
public class ApproveSite extends SociaxItem {

	private static final long serialVersionUID = 1L;

	private int site_id;
	private String name;
	private String description;
	/** logo 图片地址 */
	private String logo;
	/** 站点地址 */
	private String url;
	/** 已下载的 logo，未下载时为 null；不随对象序列化 */
	private transient Bitmap logoBitmap;

	/**
	 * 由服务器返回的一行站点数据构造：{"site_id":1,"name":"…","description":"…","logo":"http://…","url":"http://…"}。
	 */
	public ApproveSite(JSONObject data) throws DataInvalidException {
		// A missing or wrongly typed site_id or name throws DataInvalidException, which keeps the
		// JSONException as its cause.
		try {
			this.site_id = data.getInt("site_id");
			this.name = data.getString("name");
		} catch (JSONException e) {
			throw new DataInvalidException("site without site_id/name: " + data, e);
		}
		// The optional fields fall back to "", so a row without "logo" gives getLogo() == ""
		// rather than null.
		this.description = data.optString("description", "");
		this.logo = data.optString("logo", "");
		this.url = data.optString("url", "");
	}

	public int getSite_id() {
		return site_id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** logo 图片的地址 */
	public String getLogo() {
		return logo;
	}

	public String getUrl() {
		return url;
	}

	/** 已缓存的 logo 图片，尚未下载时为 null */
	public Bitmap getLogoBitmap() {
		return logoBitmap;
	}

	/** 缓存下载好的 logo 图片 */
	public void setLogoBitmap(Bitmap logo) {
		this.logoBitmap = logo;
	}
}

/*
 * Implements the site list calls by building query URLs and fetching them synchronously. The list
 * methods add since_id, max_id or neither, plus count, and search adds the URL-encoded key. fetch
 * appends Api.getRequestString(), reads the body through ApiHttp.get and hands it to parse. An
 * empty array is reported as ListAreEmptyException rather than as an empty list, and parsing stops
 * at the first row that is not an object.
 */
package com.quareto.api;

import com.quareto.exceptions.ApiException;
import com.quareto.exceptions.DataInvalidException;
import com.quareto.exceptions.ListAreEmptyException;
import com.quareto.model.ApproveSite;
import com.quareto.model.ListData;
import com.quareto.model.SociaxItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * ApiSites 的实现：GET 服务器的 sites 接口，把回答的 JSON 数组
 * [{"site_id":1,"name":"…","description":"…","logo":"http://…","url":"http://…"}, …] 解析成 ApproveSite 列表。
 * 同步联网，须在后台线程调用。
 */
public class ApiSitesImpl implements ApiSites {

	/** 站点列表：可带 since_id（比它新）或 max_id（比它旧）和 count */
	private static final String SITE_LIST_URL = com.syromex.xweitv.net.Api.host
			+ "/index.php?app=api&mod=sites&act=get_site_list";
	/** 站点搜索：key 和 count */
	private static final String SITE_SEARCH_URL = com.syromex.xweitv.net.Api.host
			+ "/index.php?app=api&mod=sites&act=search_site";

	@Override
	public ListData<SociaxItem> getSiteListHeader(ApproveSite since, int count)
			throws ApiException, ListAreEmptyException, DataInvalidException {
		// With no reference site there is nothing to be newer than, so the latest page is returned
		// instead.
		if (since == null) {
			return newSiteList(count);
		}
		// Example: a site with id 7 and count 20 add &since_id=7&count=20 to the list URL.
		return fetch(SITE_LIST_URL + "&since_id=" + since.getSite_id() + "&count=" + count);
	}

	@Override
	public ListData<SociaxItem> getSiteListFooter(ApproveSite max, int count)
			throws ApiException, ListAreEmptyException, DataInvalidException {
		if (max == null) {
			return newSiteList(count);
		}
		return fetch(SITE_LIST_URL + "&max_id=" + max.getSite_id() + "&count=" + count);
	}

	@Override
	public ListData<SociaxItem> newSiteList(int count)
			throws ApiException, ListAreEmptyException, DataInvalidException {
		return fetch(SITE_LIST_URL + "&count=" + count);
	}

	@Override
	public ListData<SociaxItem> searchSiteList(String key, int count)
			throws ApiException, ListAreEmptyException, DataInvalidException {
		String encoded;
		try {
			// Encoding stops spaces, ampersands and non-ASCII text in key from breaking the query
			// string.
			encoded = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ApiException("UTF-8 unsupported", e);
		}
		return fetch(SITE_SEARCH_URL + "&key=" + encoded + "&count=" + count);
	}

	private ListData<SociaxItem> fetch(String url)
			throws ApiException, ListAreEmptyException, DataInvalidException {
		String body;
		try {
			// The common request string goes after the method-specific parameters on every site
			// call.
			body = ApiHttp.get(url + com.syromex.xweitv.net.Api.getRequestString());
		} catch (IOException e) {
			// Timeouts and non-200 responses from ApiHttp both become ApiException carrying the
			// cause's message.
			throw new ApiException("获取站点列表失败：" + e.getMessage(), e);
		}
		return parse(body);
	}

	/** 空数组抛 ListAreEmptyException，不是 JSON 数组或某行缺字段抛 DataInvalidException。 */
	private static ListData<SociaxItem> parse(String body) throws ListAreEmptyException, DataInvalidException {
		JSONArray rows;
		try {
			rows = new JSONArray(body.trim());
		} catch (JSONException e) {
			throw new DataInvalidException("site list is not a JSON array: " + body, e);
		}
		// Checked before the rows are read, so an empty page is reported as an exception, not
		// returned as an empty list.
		if (rows.length() == 0) {
			throw new ListAreEmptyException();
		}
		ListData<SociaxItem> sites = new ListData<SociaxItem>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row == null) {
				throw new DataInvalidException("site row " + i + " is not an object: " + body);
			}
			sites.add(new ApproveSite(row));
		}
		return sites;
	}
}

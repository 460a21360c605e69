package com.quareto.api;

import com.quareto.exceptions.ApiException;
import com.quareto.exceptions.DataInvalidException;
import com.quareto.exceptions.ListAreEmptyException;
import com.quareto.exceptions.VerifyErrorException;
import com.quareto.model.ApproveSite;
import com.quareto.model.ListData;
import com.quareto.model.SociaxItem;

/**
 * 已认证站点列表的接口（XweiApplication.getSites()）：最新一页、比某站点新的（下拉刷新）、比某站点旧的（翻页）
 * 以及按关键字搜索。每个方法都联网，须在后台线程调用；返回的条目都是 ApproveSite。
 */
public interface ApiSites {

	/** 比 since 新的站点（下拉刷新），最多 count 个；since 为 null 时同 newSiteList。 */
	ListData<SociaxItem> getSiteListHeader(ApproveSite since, int count)
			throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException;

	/** 比 max 旧的站点（下一页），最多 count 个；max 为 null 时同 newSiteList。 */
	ListData<SociaxItem> getSiteListFooter(ApproveSite max, int count)
			throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException;

	/** 最新的 count 个站点。 */
	ListData<SociaxItem> newSiteList(int count)
			throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException;

	/** 名称或简介匹配 key 的站点，最多 count 个。 */
	ListData<SociaxItem> searchSiteList(String key, int count)
			throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException;
}

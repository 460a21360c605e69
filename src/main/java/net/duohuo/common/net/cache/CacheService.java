/*
 * Stores raw response strings for network requests in a database table through an ORMLite DAO,
 * keyed by URL plus the string form of the parameter map. One instance is built when the class
 * loads. Its field initializer and constructor fetch the database helper from the application
 * object and the DAO from it, so the application must already exist by then. Lookups return the
 * newest matching row, creates always insert a new row, and deletes remove every row for a URL.
 * SQL errors are logged and swallowed.
 */
package net.duohuo.common.net.cache;

import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.duohuo.common.DhApplication;
import net.duohuo.common.util.LogUtil;

public class CacheService {
	static CacheService cacheService = new CacheService();
	OrmLiteSqliteOpenHelper daoHelper = DhApplication.getInstance()
			.getDaoHelper();
	Dao<NetCache, Integer> cacheDao = null;

	private CacheService() {
		try {
			cacheDao = daoHelper.getDao(NetCache.class);
		} catch (SQLException e) {
			LogUtil.e(CacheService.class, "cacheDao 获取失败");
		}
	}

	public static CacheService getInstance() {
		return cacheService;
	}

	/**
	 * Parameters are compared as params.toString(), the same text createNetCache stores, so a hit
	 * needs a map whose string form matches exactly. With null params the params column is not
	 * filtered at all, so any row for the URL can match.
	 */
	public String getNetCache(String url, Map<String, Object> params) {
		try {
			QueryBuilder<NetCache, Integer> builder = cacheDao.queryBuilder();
			Where<NetCache, Integer> where = builder.where().eq("url", url);
			if (params != null) {
				where.and().eq("params", params.toString());
			}
			// Sorting by id descending makes the most recently inserted row win when several share
			// a key, since createNetCache never replaces older rows.
			List<NetCache> netCaches = builder.orderBy("id", false).query();
			if (netCaches.size() > 0) {
				return netCaches.get(0).getResponse();
			}
		} catch (SQLException e) {
			LogUtil.e(CacheService.class,
					"NetCache 获取失败 url:" + url + " params:" + params);
		}

		// null covers both "no row" and "query failed"; callers cannot tell the two apart.
		return null;
	}

	public void createNetCache(String url, Map<String, Object> params,
			String response) {
		try {
			NetCache cache = new NetCache();
			cache.setUrl(url);
			if (params != null) {
				cache.setParams(params.toString());
			}
			cache.setResponse(response);
			cacheDao.create(cache);
		} catch (SQLException e) {
			LogUtil.e(CacheService.class, "NetCache 创建失败 url:" + url
					+ " params:" + params + "response" + response);
		}
	}

	/**
	 * Matches on URL only, so rows stored with any params for this URL are removed.
	 */
	public void deleteNetCache(String url) {
		try {
			QueryBuilder<NetCache, Integer> builder = cacheDao.queryBuilder();
			builder.where().eq("url", url);
			List<NetCache> netCaches = builder.query();
			cacheDao.delete(netCaches);
		} catch (SQLException e) {
			LogUtil.e(CacheService.class, "NetCache 删除失败 url:" + url);
		}

	}

	/**
	 * Only the helper reference held here is cleared; cacheDao keeps the DAO obtained in the
	 * constructor.
	 */
	public void releaseDaoHelper() {
		DhApplication.getInstance().releaseDaoHelper();
		daoHelper = null;
	}

	public void debugAllCache() {
		String tag = LogUtil.makeLogTag(CacheService.class);
		try {
			Log.d(tag, "查看全部缓存");
			List<NetCache> caches = cacheDao.queryForAll();
			Iterator<NetCache> iterator = caches.iterator();
			while (iterator.hasNext()) {
				NetCache netCache = iterator.next();
				Log.d(tag, "id: " + netCache.getId() + "  url: "
						+ netCache.getUrl() + "  params:  "
						+ netCache.getParams() + "  response:  "
						+ netCache.getResponse());
			}
		} catch (SQLException e) {
			Log.d(tag, "查看全部缓存失败");
		}
	}
}

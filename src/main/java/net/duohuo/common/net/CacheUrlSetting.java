package net.duohuo.common.net;

import java.util.Map;

/**
 * 决定哪些链接需要缓存
 */
public interface CacheUrlSetting {

	/**
	 * 决定是否缓存此url
	 * @param url
	 * @param params
	 * @return
	 */
	public boolean isToCache(String url,Map<String,Object> params);
}

/*
 * Builds a HashMap from alternating key/value arguments, e.g. ("id", 3, "page", 1) gives {id=3,
 * page=1}.
 */
package net.duohuo.common.util;

import java.util.HashMap;
import java.util.Map;

public class SimpleStringMap {
	Map<String, Object> map ;
	public SimpleStringMap(Object ...os) {
		map = new HashMap<String, Object>();
		for(int i=0;i<os.length;i+=2){
			String key = (String) os[i];
			map.put(key, os[i+1]);
		}
	}
	public Map<String, Object> getMap() {
		return map;
	}
}

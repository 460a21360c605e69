/*
 * ORMLite entity for the NetCache table: a generated id, an indexed url column for lookups, the
 * request parameters as one string, and the raw response stored as a long string so large bodies
 * fit. It holds data only, and ORMLite builds rows through the no-argument constructor.
 */
package net.duohuo.common.net.cache;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 网络请求缓存表的一行: 请求的 url、参数(Map.toString 形式)和原始返回内容。
 */
@DatabaseTable(tableName = "NetCache")
public class NetCache {

	/**
	 * Null until the row is inserted, when ORMLite fills in the generated value.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private Integer id;

	@DatabaseField(columnName = "url", index = true)
	private String url;

	@DatabaseField(columnName = "params")
	private String params;

	@DatabaseField(columnName = "response", dataType = DataType.LONG_STRING)
	private String response;

	public NetCache() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}

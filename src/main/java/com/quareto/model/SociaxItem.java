package com.quareto.model;

import java.io.Serializable;

/**
 * 列表条目的公共基类：站点、微博、用户等一切能放进 ListData 并由 SociaxListAdapter 显示的数据。
 */
public abstract class SociaxItem implements Serializable {

	private static final long serialVersionUID = 1L;
}

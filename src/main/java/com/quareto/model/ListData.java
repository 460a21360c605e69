/*
 * An ArrayList of items in display order that adds only a serial version id.
 */
package com.quareto.model;

import java.util.ArrayList;

/**
 * 列表数据：按显示顺序保存的条目，适配器与界面共用同一个实例。
 */
public class ListData<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	public ListData() {
		super();
	}
}

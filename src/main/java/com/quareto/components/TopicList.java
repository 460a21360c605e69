/*
 * A WeiboList subclass that adds only a Context constructor.
 */
package com.quareto.components;

import android.content.Context;

public class TopicList extends WeiboList{

	public TopicList(Context context) {
		super(context);
	}

}

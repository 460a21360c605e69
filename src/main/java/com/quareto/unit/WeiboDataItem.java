package com.quareto.unit;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * @Description: 实现ListView中的Item的各控件的引用
 */
public class WeiboDataItem {
	ImageView header;	//用户头像
	TextView username;	//用户名
	TextView weiboContent;	// 薄内容
	TextView weiboCtime;	//薄时间
}

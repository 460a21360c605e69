/*
 * Creates and fills weibo list rows using a view holder. newRow inflates the layout once and
 * caches its four views in a holder stored as the row tag. bind reads that holder to set the texts
 * and reset the avatar, so it must only receive rows made by newRow, since it casts the tag. It
 * returns the avatar view tagged with the weibo, so the caller can start a BitmapDownloaderTask
 * whose result is dropped if the row is reused.
 */
package com.quareto.unit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syromex.xweitv.R;
import com.quareto.exceptions.TimeIsOutFriendly;
import com.quareto.model.Weibo;

import net.duohuo.common.util.BaseUtil;

/**
 * 微博列表行（布局 weibo_homepage_item）与其控件引用 WeiboDataItem 的创建和填充。
 * 放在 WeiboDataItem 同一个包里，因为它的字段只在包内可见。
 */
public final class WeiboDataBinder {

	private WeiboDataBinder() {
	}

	/** 新建一行，WeiboDataItem 作为 tag 挂在行上。 */
	public static View newRow(LayoutInflater inflater, ViewGroup parent) {
		// attachToRoot is false because the list attaches the row itself, while parent still
		// supplies the layout parameters.
		View row = inflater.inflate(R.layout.weibo_homepage_item, parent, false);
		WeiboDataItem holder = new WeiboDataItem();
		holder.header = (ImageView) row.findViewById(R.id.user_header);
		holder.username = (TextView) row.findViewById(R.id.weibo_author_name);
		holder.weiboContent = (TextView) row.findViewById(R.id.weibo_content);
		holder.weiboCtime = (TextView) row.findViewById(R.id.weibo_create_time);
		row.setTag(holder);
		return row;
	}

	/**
	 * 把一条微博填进 newRow 建的行：用户名、正文、时间，头像先显示默认图并以这条微博为 tag。
	 *
	 * @return 头像 ImageView，调用方据此下载头像
	 */
	public static ImageView bind(View row, Weibo weibo) {
		WeiboDataItem holder = (WeiboDataItem) row.getTag();
		holder.username.setText(weibo.getUname());
		holder.weiboContent.setText(weibo.getContent());
		holder.weiboCtime.setText(formatTime(weibo.getCtime()));
		// Resetting the image stops a recycled row from showing the previous author's avatar, and
		// the new tag makes a download still running for the old weibo skip this view.
		holder.header.setImageResource(R.drawable.header);
		holder.header.setTag(weibo);
		return holder.header;
	}

	/** 6 小时内显示"刚刚 / N分钟 / N小时"，更早的显示日期 yyyy/MM/dd。 */
	private static String formatTime(int ctime) {
		try {
			return TimeHelper.friendlyTime(ctime);
		} catch (TimeIsOutFriendly e) {
			// The seconds are widened to long before multiplying, because an int product would
			// overflow; for example, 1,400,000,000 × 1000 is far above Integer.MAX_VALUE.
			return BaseUtil.formatTime(ctime * 1000L);
		}
	}
}

/*
 * Search adapter for users. send goes through SearchLogic.searchUser and each reply row becomes a
 * SearchUser. getView fills a recycled row with the user name and starts an asynchronous face
 * download into the row's image.
 */
package com.quareto.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.manager.SearchLogic;
import com.quareto.concurrent.BitmapDownloaderTask;
import com.quareto.exceptions.DataInvalidException;
import com.quareto.model.ListData;
import com.quareto.model.SearchUser;
import com.quareto.model.SociaxItem;

import org.json.JSONObject;

/**
 * 用户搜索结果：经 SearchLogic.searchUser 搜索关键字，每行显示用户头像和用户名。
 */
public class SearchUserListAdapter extends SearchListAdapter {

	public SearchUserListAdapter(QuaretoAbstractActivity context, ListData<SociaxItem> list, String key) {
		super(context, list, key);
	}

	@Override
	protected void send(Handler handler, String key) {
		SearchLogic.getInstance().searchUser(handler, key);
	}

	@Override
	protected SociaxItem parseRow(JSONObject row) throws DataInvalidException {
		return new SearchUser(row);
	}

	@Override
	public SearchUser getItem(int position) {
		// The cast relies on the shared list holding only SearchUser entries, as parseRow here
		// produces; any other item type put into the list would throw ClassCastException.
		return (SearchUser) super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getUid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated once and its child views are cached in a ViewHolder tag, so
			// recycled rows skip findViewById.
			convertView = inflater.inflate(R.layout.weibo_fans_list_item, parent, false);
			holder = new ViewHolder();
			holder.face = (ImageView) convertView.findViewById(R.id.weibo_fans_list_item_pic);
			holder.name = (TextView) convertView.findViewById(R.id.weibo_fans_list_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchUser user = getItem(position);
		holder.name.setText(user.getUname());
		// Reset to the default header first, because a recycled row would otherwise show the
		// previous user's face until the new download finishes.
		holder.face.setImageResource(R.drawable.header);
		// The tag records which user the image view currently belongs to.
		holder.face.setTag(user);
		// An empty face address skips the download and leaves the default header image.
		if (user.getFace().length() > 0) {
			new BitmapDownloaderTask(holder.face, BitmapDownloaderTask.Type.FACE).execute(user.getFace());
		}
		return convertView;
	}

	private static final class ViewHolder {
		ImageView face;
		TextView name;
	}
}

/*
 * Binds GroupItem entries to recycled group square rows and sends join-button taps to the
 * GroupSquareActivity.OnGroupClickListener given at construction. The list is set from outside
 * with setGroupList. getCount and getItem treat a null list as empty, and getView reuses
 * convertView through a ViewHolder stored as its tag.
 */
package com.syromex.xweitv.activity.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.model.GroupItem;

import java.util.ArrayList;

import net.duohuo.common.imgcache.ImageLoad;

public class GroupAdapter extends BaseAdapter
{

	private Context mContext;
	private ArrayList<GroupItem> groupList;
	private boolean showJoin = true;
	
	private GroupSquareActivity.OnGroupClickListener listener;
	
	public GroupAdapter(Context context,GroupSquareActivity.OnGroupClickListener listener) {
		mContext = context;
		this.listener = listener;
	}

	public boolean isShowJoin() {
		return showJoin;
	}

	public void setShowJoin(boolean showJoin) {
		this.showJoin = showJoin;
	}

	public ArrayList<GroupItem> getGroupList() {
		return groupList;
	}

	/**
	 * Only the reference is swapped and notifyDataSetChanged is not called here, so the caller
	 * must trigger it for the list to redraw.
	 */
	public void setGroupList(ArrayList<GroupItem> groupList) {
		this.groupList = groupList;
	}

	@Override
	public int getCount() {
		return groupList==null ? 0 : groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList==null ? null : groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final GroupItem item = (GroupItem) getItem(position);
		
		ViewHolder holder = null;
		// A row is inflated only when there is none to recycle; its child views are cached in the
		// tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_square_list_item, null);
			holder = new ViewHolder();
			holder.img 			 = (ImageView)convertView.findViewById(R.id.group_square_list_item_logo);
			holder.groupName 	 = (TextView)convertView.findViewById(R.id.group_square_list_item_name);
			holder.groupMember 	 = (TextView)convertView.findViewById(R.id.group_square_list_item_membernum);
			holder.groupVideos 	 = (TextView)convertView.findViewById(R.id.group_square_list_item_video);
			holder.groupCreater  = (TextView)convertView.findViewById(R.id.group_square_list_item_creater);
			holder.joinGroup 	 = (Button)convertView.findViewById(R.id.group_square_list_item_applyjoin);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set the image, so a recycled row never keeps the previous group's logo; a
		// null URL shows the default picture.
		if(item.imgUrl!=null) {
			ImageLoad.load(mContext, item.imgUrl, holder.img, null);
		} else {
			holder.img.setImageResource(R.drawable.video_default_pic);
		}
		holder.groupName.setText(item.groupName);
		holder.groupMember.setText(item.memberCount);
		holder.groupVideos.setText(item.videoCount);
		holder.groupCreater.setText(item.creater);
		// The join button is hidden on every row, although its label and click handler are still
		// set below.
		holder.joinGroup.setVisibility(View.GONE);
		
		//已加入的频道显示退出
		if(item.isIn) {
			holder.joinGroup.setText(R.string.exit_title);
		}else {
			holder.joinGroup.setText(R.string.public_list_item_add);
		}
		
		// A new listener is attached on each bind, so a recycled button reports the item now in
		// that row, captured as the final item.
		holder.joinGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onGroupClick(item);
			}
		});
		
		return convertView;
	}

	class ViewHolder
	{
		public ImageView img;
		public TextView groupName;
		public TextView groupMember;
		public TextView groupVideos;
		public TextView groupCreater;
		public Button joinGroup;
	}
}

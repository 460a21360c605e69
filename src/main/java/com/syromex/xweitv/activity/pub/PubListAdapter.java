/*
 * Binds a list of PubItem records to list rows, reusing row views through a ViewHolder kept in
 * each row's tag. The list is passed in by setPubList and shared by reference, so whoever changes
 * it must then call notifyDataSetChanged. Each row shows the item's image, name, formatted count,
 * time, creator, address, an official badge and a status label. The row's join/quit button hands
 * that row's item to the listener given to the constructor.
 */
package com.syromex.xweitv.activity.pub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.model.PubItem;

import java.util.ArrayList;

import net.duohuo.common.imgcache.ImageLoad;

public class PubListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Null is allowed until data arrives; getCount then reports zero rows and getView is never
	 * reached.
	 */
	private ArrayList<PubItem> pubList;
	/**
	 * Receives the item of whichever row's add button was clicked.
	 */
	private PubTimeActivity.OnPubClickListener listener;

	public ArrayList<PubItem> getPubList() {
		return pubList;
	}

	public void setPubList(ArrayList<PubItem> pubList) {
		this.pubList = pubList;
	}

	public PubListAdapter(Context context, PubTimeActivity.OnPubClickListener listener) {
		mContext = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return pubList == null ? 0 : pubList.size();
	}

	@Override
	public Object getItem(int position) {
		return pubList == null ? null : pubList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 10;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Declared final so the click listener built below captures this row's item; it is
		// non-null only because getCount returned a nonzero size.
		final PubItem pi = (PubItem) getItem(position);
		if (convertView == null) {
			// Child views are looked up once per new row and cached in the holder; a recycled row
			// gets them back through getTag.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.public_list_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.public_list_item_img);
			holder.pubName = (TextView) convertView
					.findViewById(R.id.public_list_item_name);
			holder.pubNumber = (TextView) convertView
					.findViewById(R.id.public_list_item_number_value);
			holder.pubTime = (TextView) convertView
					.findViewById(R.id.public_list_item_time_value);
			holder.pubCreater = (TextView) convertView
					.findViewById(R.id.public_list_item_creater_value);
			holder.pubAddress = (TextView) convertView
					.findViewById(R.id.public_list_item_address_value);
			holder.add = (TextView) convertView
					.findViewById(R.id.public_list_item_add);
			holder.eventStatus = (TextView)convertView.findViewById(R.id.pub_list_item_status);
			holder.isOfficalV = (ImageView)convertView.findViewById(R.id.is_offical);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set an image, so a recycled row never keeps the previous item's picture.
		if (pi.imgUrl != null) {
			ImageLoad.load(mContext, pi.imgUrl, holder.img, null);
		} else {
			holder.img.setImageResource(R.drawable.video_default_pic);
		}
		holder.pubName.setText(pi.pubName);
		holder.pubAddress.setText(pi.pubAddress);
		holder.pubCreater.setText(pi.creater);
		// pubNumber is passed as the format argument of the string resource.
		holder.pubNumber.setText(mContext
				.getResources()
				.getString(R.string.public_list_item_number_value,
						pi.pubNumber));
		holder.pubTime.setText(pi.pubTime);
		// The button is hidden on every row, though its text and click listener are still set
		// below.
		holder.add.setVisibility(View.GONE);
		if(pi.isOfficial){
			holder.isOfficalV.setVisibility(View.VISIBLE);
		}else{
			holder.isOfficalV.setVisibility(View.GONE);
		}
		// Statuses 0 to 3 each choose a label; 1 gets the bright drawable and the others the
		// translucent color. Any other value leaves the label and background from the item the
		// recycled row last showed.
		if(pi.status == 0){
			holder.eventStatus.setBackgroundColor(mContext.getResources().getColor(R.color.black_15_percent));
			holder.eventStatus.setText(R.string.pub_list_item_status_will);
		}else if(pi.status == 1){
			holder.eventStatus.setBackgroundResource(R.drawable.transparent_bg_bright);
			holder.eventStatus.setText(R.string.pub_list_item_status_ing);
		}else if(pi.status == 2){
			holder.eventStatus.setBackgroundColor(mContext.getResources().getColor(R.color.black_15_percent));
			holder.eventStatus.setText(R.string.pub_list_item_status_close);
		}else if(pi.status == 3){
			holder.eventStatus.setBackgroundColor(mContext.getResources().getColor(R.color.black_15_percent));
			holder.eventStatus.setText(R.string.pub_list_item_status_end);
		}
		
		if (pi.isJoin) {
			holder.add.setText(R.string.public_list_item_quit);
		} else {
			holder.add.setText(R.string.public_list_item_add);
		}
		// A new listener on each bind replaces the one tied to the row's previous item.
		holder.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onPubClick(pi);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView img;
		public TextView pubName;
		public TextView pubNumber;
		public TextView pubTime;
		public TextView pubCreater;
		public TextView pubAddress;
		public TextView add;
		public TextView eventStatus;
		public ImageView isOfficalV;
	}
}

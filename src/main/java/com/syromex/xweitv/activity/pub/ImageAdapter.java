/*
 * Feeds an AdapterView one ImageView per PubGalleryItem, showing the item's bitmap or a default
 * drawable when the bitmap is null. Row views are inflated once and then recycled, with the inner
 * ImageView kept in the view tag so later binds skip the lookup. The list is held by reference and
 * can be swapped with setGalleryList.
 */
package com.syromex.xweitv.activity.pub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.model.PubGalleryItem;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PubGalleryItem> galleryList;
	
	public ArrayList<PubGalleryItem> getGalleryList() {
		return galleryList;
	}

	public void setGalleryList(ArrayList<PubGalleryItem> galleryList) {
		// Only replaces the reference; the view redraws once the caller calls
		// notifyDataSetChanged.
		this.galleryList = galleryList;
	}

	public ImageAdapter(Context context,ArrayList<PubGalleryItem> galleryList) {
		this.context = context;
		this.galleryList = galleryList;
	}

	@Override
	public int getCount() {
		// galleryList must be non-null, since its size is read directly with no check.
		return galleryList.size();
	}

	@Override
	public Object getItem(int position) {
		return galleryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so position 3 reports id 3.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PubGalleryItem galleryItem = (PubGalleryItem) getItem(position);
		ImageView iconView ;
		if (view == null) {
			view = LayoutInflater.from(context)
			.inflate( R.layout.galleryinfo, null);
			iconView = (ImageView) view.findViewById(R.id.gallery_info_icon);
			// Storing the ImageView as the tag lets a recycled row reach it through getTag instead
			// of searching the layout again.
			view.setTag(iconView);
		}else {
			iconView = (ImageView) view.getTag();
		}
		// The image is set on every bind, so a recycled row never keeps the previous item's
		// bitmap.
		if (galleryItem.bitmap == null ) {
			iconView.setImageResource(R.drawable.gallery_default);
		}else {
			iconView.setImageBitmap(galleryItem.bitmap);
		}
		// FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);

		return view;
	}

}

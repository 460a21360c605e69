/*
 * Feeds a list that shows either one row of about text or one row per EventVideo, switched by the
 * type field. The setters and the two show methods change this shared state and call
 * notifyDataSetChanged, so the list rebinds in the new mode. getCount and getView both branch on
 * type.
 */
package com.syromex.xweitv.activity.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.model.EventVideo;

import java.util.List;

import net.duohuo.common.imgcache.ImageLoad;
import net.duohuo.common.util.ViewUtil;

public class AboutAndVideoAdapter extends BaseAdapter {
	static final public Integer TYPE_VIDEO = 0x02;
	static final public Integer TYPE_ABOUT = 0x01;
	
    public List<EventVideo> itemList;
    public Integer type;
    private LayoutInflater inflater;
    private Context ctx;
    String aboutStr;
    public AboutAndVideoAdapter(Context ctx,Integer type,String about,List<EventVideo> videos) {
        inflater = LayoutInflater.from(ctx);
        this.type=type;
        this.itemList = videos;
        this.ctx = ctx;
        this.aboutStr = about;
    }
    public void setAbout(String about){
    	this.aboutStr = about;
    	notifyDataSetChanged();
    }
    /**
     * setVideos only replaces the list; the adapter stays in whichever mode type currently holds.
     */
    public void setVideos(List<EventVideo> items){
    	this.itemList = items;
    	notifyDataSetChanged();
    }
    public void showVideoList(){
    	this.type = TYPE_VIDEO;
    	notifyDataSetChanged();
    }
    public void showAbout(){
    	this.type = TYPE_ABOUT;
    	notifyDataSetChanged();
    }
    @Override
    public int getCount() {
    	// In about mode the count is always 1, whatever the video list holds; in video mode a null
    	// list counts as 0 rows.
    	if(type == TYPE_ABOUT){
    		return 1;
    	}else{
    		return itemList == null ? 0 : itemList.size();
    	}
        
        
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
    	
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so no image or text
        // carries over from another position.
        View v = null;
        if(type == TYPE_VIDEO){
        	
	        EventVideo item = itemList.get(position);
	        
	        v = inflater.inflate(R.layout.video_list_item, null);
	        ViewHolder holder = new ViewHolder();
	        holder.img = (ImageView) v.findViewById(R.id.img);
	        holder.name = (TextView) v.findViewById(R.id.title);
	        holder.uploader = (TextView) v.findViewById(R.id.author);
	        holder.time = (TextView) v.findViewById(R.id.time);
	        
	        // Without a thumbnail URL the image view keeps the layout's default, and the uploader
	        // text is always blank.
	        if (item.thumbnail_url != null) {
	            ImageLoad.load(ctx, item.thumbnail_url, holder.img, null);
	        }
	        holder.name.setText(item.name);
	        holder.uploader.setText("");
	        holder.time.setText(item.create_time);
        }else{
        	v = inflater.inflate(R.layout.group_detail_about, null);
        	// The about row is tagged "info" and bound to aboutStr, which setAbout can replace.
        	v.setTag("info");
            ViewUtil.bindView(v.findViewById(R.id.about), aboutStr);
        }
        
        return v;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
        TextView uploader;
        TextView time;
    }
}

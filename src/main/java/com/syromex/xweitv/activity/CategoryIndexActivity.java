/*
 * Channel index screen. initCategoryBox fetches the channel list XML, parses it with a SAX handler
 * inside the network callback, and fills the grid from the result. Tapping a cell opens
 * VideoListActivity with that channel's name and two URLs.
 */
package com.syromex.xweitv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.adapter.CategoryBoxAdapter;
import com.syromex.xweitv.model.CategoryItem;
import com.syromex.xweitv.parser.CategoryHandler;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.util.List;

import net.duohuo.common.dialog.Dialoger;
import net.duohuo.common.net.NetService;
import net.duohuo.common.net.RetModel;
import net.duohuo.common.net.ServiceCallBack;
import net.duohuo.common.util.XmlUtil;

public class CategoryIndexActivity extends QuaretoAbstractActivity {
	private GridView categoryBox;
	private CategoryIndexActivity me;
	 /**
	  * Stays null until handle runs. Item clicks index into it, and positions match because the
	  * adapter is built from this same list.
	  */
	 private List<CategoryItem> clist;
	private CategoryBoxAdapter categoryBoxAdapter;

	
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
        initView();
        // initView runs first so the grid exists when the callback sets its adapter.
        initCategoryBox();
	}
	 
	 private void initView(){
	    	categoryBox = (GridView) findViewById(R.id.category_box);
	    	categoryBox.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent it = new Intent(me,VideoListActivity.class);
					it.putExtra("cateName", clist.get(position).getName());
					// Extra keys "cateName", "detailurl" and "galleryurl" carry the tapped
					// channel's data to VideoListActivity.
					it.putExtra("detailurl", clist.get(position).getDetailurl());
					it.putExtra("galleryurl", clist.get(position).getGalleryurl());
					startActivity(it);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
	    		
			});
		}

	 private void initCategoryBox(){
		 NetService netService = new NetService();
		 netService.setUrl("http://mobile.videohub.example/channels/index.xml");
		 netService.open(new ServiceCallBack(me) {
			@Override
			public RetModel doInBg(RetModel retModel) {
	             // doInBg turns the raw response into a list and passes it on to handle inside the
	             // RetModel bundle.
	             String xmlStr = retModel.getSimpleRes();
	             CategoryHandler handler = new CategoryHandler();
	             XmlUtil.parserXmlBySax(xmlStr, handler);
	             retModel.addBundle("clist",handler.getData());
				return retModel;
			}
			@Override
			public boolean handle(RetModel ret) {
			   // Unchecked cast. The key "clist" must match the one written in doInBg.
			   clist = (List<CategoryItem>) ret.getBundle("clist");
			   categoryBoxAdapter = new CategoryBoxAdapter(me, clist);
			   
			   categoryBox.setAdapter(categoryBoxAdapter);
				return true;
			}
		});
        
	}
	 
	 @Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_category_index;
	}

	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;// 左边为返回
	}

	@Override
	public String getTitleCenter() {
		return "频道";
	}

	@Override
	public int getRightRes() {
		return R.drawable.top_banner_search_icon;// 右边为搜索
	}

	@Override
	public OnClickListener getLeftListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}

	@Override
	public OnClickListener getRightListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows a toast only; no search is started.
				Dialoger.showToastShort(me, "搜索视频");
			}
		};
	}

}

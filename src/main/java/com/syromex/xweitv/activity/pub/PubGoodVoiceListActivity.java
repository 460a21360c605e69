/*
 * Lists "good voice" videos in three categories chosen by three tab buttons, and lets the user
 * upload a new video into one of them. A NetAdapter loads pages from Api.PUB_Good_voice and maps
 * JSON fields onto item views. After each page it reports paging, so the footer can be removed or
 * restored. The tabs change the "hsytype" parameter and refresh the adapter. Uploading takes two
 * steps. First, a category dialog stores voiceType and calls XweiApplication.showUploadDialog with
 * request code SELECT_VIDEO. Then onActivityResult passes the chosen file's path, with id and
 * voiceType, to UploadActivity.
 */
package com.syromex.xweitv.activity.pub;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.VideoDetailsActivity;
import com.syromex.xweitv.activity.upload.UploadActivity;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.net.Api;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import net.duohuo.common.adapter.FieldMap;
import net.duohuo.common.adapter.INetAdapter;
import net.duohuo.common.adapter.NetAdapter;
import net.duohuo.common.dialog.DialogCallBack;
import net.duohuo.common.dialog.Dialoger;
import net.duohuo.common.net.RetModel;
import net.duohuo.common.util.ViewUtil;
import net.duohuo.common.view.RefreshAndMoreListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *校园好声音列表 
 * 包含三个分类
 */
public class PubGoodVoiceListActivity extends QuaretoAbstractActivity implements View.OnClickListener {

	Button typeLeft, typeMiddle, typeRight;
	RefreshAndMoreListView listV;
	NetAdapter adapter;
	View moreView;
	/**
	 * id comes from the "id" extra (0 if absent) and is sent on as a string; voiceType is set by
	 * the category dialog and stays null until then.
	 */
	Integer id,voiceType;
	
	/**
	 * Request code matched in onActivityResult to recognise the video pick.
	 */
	private final int SELECT_VIDEO = 2;

	/* 根据当前数据的总数据条数判定是否需要隐藏加载更多 */
	private String MovedTag = "tag";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getIntExtra("id", 0);
		initView();
		initAdapter();
		// initAdapter must run before this click, since the click handler writes to the adapter;
		// it selects the first tab and triggers the first load.
		typeLeft.performClick();
	}

	private void initView() {
		typeLeft = (Button) findViewById(R.id.pub_voice_type1);
		typeMiddle = (Button) findViewById(R.id.pub_voice_type2);
		typeRight = (Button) findViewById(R.id.pub_voice_type3);
		typeLeft.setOnClickListener(this);
		typeMiddle.setOnClickListener(this);
		typeRight.setOnClickListener(this);
		listV = (RefreshAndMoreListView) findViewById(R.id.list);

		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows come before adapter rows, so the header count is subtracted; each
				// item is the JSONObject the adapter loaded for that row.
				JSONObject jo = (JSONObject) adapter.getItem(position - listV.getHeaderViewsCount());
				try {
					// A row missing "docid" or "videoid" throws JSONException, which is printed,
					// and no screen opens.
					String docid = jo.getString("docid");
					String videoId = jo.getString("videoid");
					Intent it = new Intent(PubGoodVoiceListActivity.this,VideoDetailsActivity.class);
	 				it.putExtra("id", docid);
	 				it.putExtra("videoId", videoId);
					startActivity(it);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void initAdapter() {
		View v = LayoutInflater.from(PubGoodVoiceListActivity.this).inflate(R.layout.list_refresh_head, null);
		listV.setRefreshView(v);
		listV.setOnStateChangeListener(new RefreshAndMoreListView.OnStateChangeListener() {
			@Override
			public void StateChange(int state, View view) {
				switch (state) {
				case RefreshAndMoreListView.PULL_TO_REFRESH:
					view.findViewById(R.id.progressBar).setVisibility(View.GONE);
					Animation animation = AnimationUtils.loadAnimation(PubGoodVoiceListActivity.this, R.anim.array_up);
					animation.setFillAfter(true);
					view.findViewById(R.id.array).startAnimation(animation); 
					break;
				case RefreshAndMoreListView.RELEASE_TO_REFRESH:
					view.findViewById(R.id.progressBar).setVisibility(View.GONE);
					Animation animation1 = AnimationUtils.loadAnimation(PubGoodVoiceListActivity.this, R.anim.array_down);
					animation1.setFillAfter(true);
					view.findViewById(R.id.array).startAnimation(animation1);
					break;
				case RefreshAndMoreListView.DONE:
					view.findViewById(R.id.progressBar).setVisibility(View.GONE);
					view.findViewById(R.id.array).setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		// The footer is the load-more trigger; its tag records whether it is currently detached
		// from the list.
		moreView = LayoutInflater.from(this).inflate(R.layout.list_more_view, null);
		listV.addFooterView(moreView);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ProgressBar) moreView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
				ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载中...");
				// showNext asks the adapter for the next page; the load-success callback below
				// resets the tip and spinner afterwards.
				adapter.showNext();
			}
		});
		adapter = new NetAdapter(this, R.layout.pub_good_voice_item);
		adapter.setUrl(Api.PUB_Good_voice + Api.getRequestString());
		// Overwritten by each tab click; the value here matches the first tab, which onCreate
		// clicks.
		adapter.addparam("hsytype", 1);
		adapter.addparam("step", 10);
		adapter.addField("videoname", R.id.title);
		adapter.addField("videouname", R.id.author);
		// The empty key means no JSON value is used; the rank is the row position plus one, e.g.
		// position 0 shows "1".
		adapter.addField(new FieldMap("", R.id.top_num) {
			@Override
			public Object fix(View itemV, Integer position, Object o, JSONObject jo) {
				return position + 1 + "";
			}
		});
		adapter.addField(new FieldMap("sumvalue", R.id.toupiao) {
			@Override
			public Object fix(View itemV, Integer position, Object o, JSONObject jo) {
				// A missing vote total shows as 0 rather than as "null".
				return o == null ? "投票数:0" : "投票数:" + o;
			}
		});
		adapter.addField("date", R.id.time, "time");
		adapter.addField("videothumb", R.id.img);

		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(RetModel retModel) {
				((ProgressBar) moreView.findViewById(R.id.progressBar)).setVisibility(View.GONE);
				ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载更多");
				JSONObject jo = retModel.getJsonData();
				try {
					// If either key is missing from the response JSON, the exception is printed
					// and the footer stays as it was.
					Integer nowpage = jo.getInt("nowPage");
					Integer totalpage = jo.getInt("totalPages");
					if (nowpage >= totalpage) {// 当前页大于或等于总共页面大小，移除页脚
						// The tag check makes removeFooterView and addFooterView run only when the
						// footer's state changes. For example, page 3 of 3 removes it once, and a
						// later page 1 of 3 adds it back.
						if (!MovedTag.equals(moreView.getTag())) {
							listV.removeFooterView(moreView);
							moreView.setTag(MovedTag);
						}

					} else {// 当前页小于总共页面大小，添加页脚

						if (MovedTag.equals(moreView.getTag())) {
							listV.addFooterView(moreView);
							moreView.setTag(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listV.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pub_voice_type1:
			typeLeft.setBackgroundResource(R.drawable.detail_tab_current);
			typeMiddle.setBackgroundResource(R.drawable.detail_tab_nomal);
			typeRight.setBackgroundResource(R.drawable.detail_tab_nomal);
			// Each tab sets its own category number (1, 2 or 3) and refreshes the adapter; the
			// backgrounds mark which tab is selected.
			adapter.addparam("hsytype", 1);
			adapter.refresh();
			break;
		case R.id.pub_voice_type2:
			typeLeft.setBackgroundResource(R.drawable.detail_tab_nomal);
			typeMiddle.setBackgroundResource(R.drawable.detail_tab_current);
			typeRight.setBackgroundResource(R.drawable.detail_tab_nomal);
			adapter.addparam("hsytype", 2);
 			adapter.refresh();
			break;
		case R.id.pub_voice_type3:
			typeLeft.setBackgroundResource(R.drawable.detail_tab_nomal);
			typeMiddle.setBackgroundResource(R.drawable.detail_tab_nomal);
			typeRight.setBackgroundResource(R.drawable.detail_tab_current);
			adapter.addparam("hsytype", 3);
 			adapter.refresh();
			break;
		}
	}

	@Override
	public String getTitleCenter() {
		return "校园好声音";
	}

	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(PubGoodVoiceListActivity.this, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.pub_good_voice_list;
	}

	@Override
	public View.OnClickListener getLeftListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}

	@Override
	public int getRightRes() {
		return R.drawable.top_banner_publish_icon;
	}

	@Override
	public View.OnClickListener getRightListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] items = { "唱功", "创意", "搞怪"};
				Dialoger.showItemDialog(PubGoodVoiceListActivity.this, "选择分类", items, new DialogCallBack() {
					@Override
					public void onClick(int what) {
						// The dialog index is zero-based, so the first item gives voiceType 1, the
						// same numbering as the tabs' hsytype. It is kept in a field because the
						// upload screen opens later, from onActivityResult.
						voiceType = what+1;
						String name = "校园好声音";
						XweiApplication.showUploadDialog(PubGoodVoiceListActivity.this, PubGoodVoiceListActivity.this.getWindow()
								.getDecorView() , id + "", false,what+1 , name,SELECT_VIDEO);

					}
				});

			}
		};

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_VIDEO) {
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				// The first row's "_data" column is read as the file path; an empty cursor or one
				// without that column opens nothing.
				if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0) {
					String path = cursor.getString(cursor.getColumnIndex("_data"));
					Intent it = new Intent(PubGoodVoiceListActivity.this, UploadActivity.class);
					it.putExtra("PATH", path);
					// The id and voiceType saved earlier travel with the path; isGroup is always
					// false from this screen.
					it.putExtra("id", id + "");
					it.putExtra("voiceType", voiceType);
					it.putExtra("isGroup", false);
					it.putExtra("name", "校园好声音"); 
					startActivity(it);

				}
				// The cursor is closed whether or not a row was read.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
}

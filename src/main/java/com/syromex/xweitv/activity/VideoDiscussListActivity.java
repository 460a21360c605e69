/*
 * Shows the paged comment list for one video, whose id comes from the launching Intent's "videoId"
 * extra. initView sets up a pull-to-refresh list with a tappable footer that asks the wrapped
 * network adapter for its next page. initData builds a NetAdapter for the comment request and maps
 * JSON fields to row views. After each load it adds or removes that footer by comparing the
 * current page with the page count. The title bar's left button closes the screen, and the right
 * one opens the comment editor for a logged-in user or starts login otherwise.
 */
package com.syromex.xweitv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import net.duohuo.common.adapter.INetAdapter;
import net.duohuo.common.adapter.INetAdapter.LoadSuccessCallBack;
import net.duohuo.common.adapter.NetAdapter;
import net.duohuo.common.net.RetModel;
import net.duohuo.common.util.ViewUtil;
import net.duohuo.common.view.RefreshAndMoreListView;
import net.duohuo.common.view.RefreshAndMoreListView.OnStateChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class VideoDiscussListActivity extends QuaretoAbstractActivity {

	private RefreshAndMoreListView listView;
	private VideoDiscussListActivity me;
	private NetAdapter adapter;
	private String videoId;
	private XweiApplication app;
	private View moreView;
	
	/**
	 * Marker kept as moreView's tag while the footer is detached, so the load callback knows
	 * whether to add or remove it and never does either twice.
	 */
	private String MovedTag = "tag";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		initView();
		initData();
	}

	private void initView() {

		listView = (RefreshAndMoreListView) findViewById(R.id.public_comment_list);
		View v = LayoutInflater.from(me).inflate(R.layout.list_refresh_head,
				null);
		listView.setRefreshView(v);
		// 底部“加载更多”视图
		moreView = LayoutInflater.from(me).inflate(R.layout.list_more_bottom,
				null);
		
		moreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once a footer is added, ListView wraps the adapter in a HeaderViewListAdapter,
				// so the NetAdapter is reached through getWrappedAdapter; with any other adapter
				// type the tap does nothing.
				ListAdapter lAdapter = listView.getAdapter();
				if (lAdapter instanceof HeaderViewListAdapter) {
					HeaderViewListAdapter hAdapter = (HeaderViewListAdapter) lAdapter;
					INetAdapter wrappedAdapter = (INetAdapter) hAdapter
							.getWrappedAdapter();
					ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载更多");
					wrappedAdapter.showNext();
				}
			}
		});
		listView.addFooterView(moreView);

		// Turns the refresh header's arrow: the down animation on release-to-refresh, the up
		// animation on pull-to-refresh; setFillAfter keeps the arrow in its final pose between
		// states.
		listView.setOnStateChangeListener(new OnStateChangeListener() {
			public void StateChange(int state, View v) {
				switch (state) {
				case RefreshAndMoreListView.RELEASE_TO_REFRESH:
					Animation animation = AnimationUtils.loadAnimation(me,
							R.anim.array_down);
					animation.setFillAfter(true);
					v.findViewById(R.id.array).startAnimation(animation);
					break;
				case RefreshAndMoreListView.PULL_TO_REFRESH:
					Animation animation2 = AnimationUtils.loadAnimation(me,
							R.anim.array_up);
					animation2.setFillAfter(true);
					v.findViewById(R.id.array).startAnimation(animation2);
					break;
				}
			}
		});
	}

	private void initData() {
		videoId = getIntent().getStringExtra("videoId");
		adapter = new NetAdapter(me, R.layout.comment_item);

		String requestUrl = "http://api.example/index.php?app=api&mod=video&act=videoComment&debug=1";
			// The id is appended to the query string unchanged, so every adapter built here
			// targets the same video's comments.
			adapter.setUrl(requestUrl + "&id=" + videoId);
	

		adapter.setMethod("GET");

		adapter.addField("faceurl", R.id.user_header);
		adapter.addField("uname", R.id.username);
		adapter.addField("ctime", R.id.comment_time, "near");
		adapter.addField("content", R.id.comment_content);

		adapter.setOnLoadSuccess(new LoadSuccessCallBack() {
			public void callBack(RetModel retModel) {
				JSONObject jo = retModel.getJsonData();
				try {
					Integer nowpage = Integer.valueOf(jo.getInt("nowPage"));
					Integer totalpage = Integer
							.valueOf(jo.getInt("totalPages"));
					// Example: nowPage 3 of totalPages 3 removes the footer and tags it; a later
					// load reporting page 1 of 3 finds the tag, adds the footer back and clears
					// the tag. A missing key throws JSONException, which is only printed, leaving
					// the footer as it was.
					if (nowpage.intValue() >= totalpage.intValue()) {
						if (!MovedTag.equals(moreView.getTag())) {
							listView.removeFooterView(moreView);
							moreView.setTag(MovedTag);
						}
					} else {
						if (MovedTag.equals(moreView.getTag())) {
							listView.addFooterView(moreView);
							moreView.setTag(null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		});

		// The first request is issued before the adapter is attached to the list at the next step.
		adapter.showNextInDialog();

		listView.setAdapter(adapter);
	}

	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.comments_list;
	}

	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	@Override
	public String getTitleCenter() {
		return "视频评论";
	}

	@Override
	public int getRightRes() {
		return R.drawable.top_banner_comment_icon;
	}

	@Override
	public OnClickListener getLeftListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Slides this screen out to the right, the reverse of the forward transition used
				// when opening the editor.
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		};
	}

	@Override
	public OnClickListener getRightListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no logged-in user, XweiApplication.isLogin asks for the encryption key on a
				// thread of its own and then opens the login screen with the "status" extra, along
				// with "message" if it fails.
				app = (XweiApplication) getApplicationContext();
				if (app.HasLoginUser()) {
					Intent it = new Intent(me, AddDiscussActivity.class);
					it.putExtra("videoId", videoId);
					// The editor receives the same video id plus a discussType of 1.
					it.putExtra("discussType", 1);

					startActivity(it);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} else {
					XweiApplication.isLogin(me);
				}
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Builds a fresh adapter and reissues the request, so the list is reloaded each time this
		// screen returns to the foreground, including on first start right after onCreate.
		initData();
	}

}

/*
 * Shows a paged, pull-to-refresh list of activities for the user id in the launching intent and
 * returns the one the user picks to the caller. Page requests go through PubLogic with one shared
 * handler, which DataManager holds from onCreate until onDestroy. A list reply replaces the list
 * when it is page 1 and appends otherwise, then updates the "more" footer and removes the progress
 * dialog. currentPage is raised before each request, reset from the last parsed item, and lowered
 * again when the request fails. Picking a row writes name, id and a type into the result intent
 * and finishes.
 */
package com.syromex.xweitv.activity.pub;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.syromex.common.manager.IHttpListener;
import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.manager.DataManager;
import com.syromex.xweitv.manager.PubLogic;
import com.syromex.xweitv.model.Macro;
import com.syromex.xweitv.model.PubGalleryItem;
import com.syromex.xweitv.model.PubItem;
import com.syromex.xweitv.view.PageIndicatorView;
import com.syromex.xweitv.view.XWeiRefreshListView;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.util.ArrayList;

import net.duohuo.common.dialog.DialogCallBack;
import net.duohuo.common.dialog.Dialoger;
import net.duohuo.common.util.ViewUtil;
import net.duohuo.common.view.RefreshAndMoreListView;

public class PubSelectForVideoActivity extends QuaretoAbstractActivity
		implements AdapterView.OnItemClickListener {
	private static final int PROGRESS_DIALOG = 1;
	private PubSelectForVideoActivity me;
	private XWeiRefreshListView listView;
	private PageIndicatorView mPageView;
	/**
	 * Shared with the adapter; on page 1 the field is replaced by a newly parsed list and handed
	 * to the adapter again.
	 */
	private ArrayList<PubItem> pubList = new ArrayList<PubItem>();
	private PubListAdapter adapter;
	/**
	 * Number of the page last asked for; raised before each request, so the first call asks for
	 * page 1.
	 */
	private Integer currentPage = 0;
	private int totalPage;
	private ArrayList<PubGalleryItem> galleryList = new ArrayList<PubGalleryItem>();
	/**
	 * Item whose join or quit request is in progress.
	 */
	private PubItem currentItem;
	View moreView;
	View headView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		// Registered before the first request so its reply reaches this handler.
		DataManager.getInstance().registerHandler(handler);
		initViews();
		nextPubListData();
		Dialoger.showToastLong(me, "点击选择");
	}

	private void nextPubListData() {
		// After a refresh sets 0 this gives 1; a footer tap after page 2 asks for page 3.
		currentPage++;
		// The user id falls back to 1 when the intent carries none.
		PubLogic.getInstance().getPubRecommendAndMy(currentPage, getIntent().getIntExtra("uid", 1),
				handler);
		// Shows the modal progress dialog, which is removed when a 209, 500, 501 or 502 message
		// arrives.
		showDialog(PROGRESS_DIALOG);
		showDialog(PROGRESS_DIALOG);
	}

	private void initViews() {
		listView = (XWeiRefreshListView) findViewById(R.id.public_list);
		headView = LayoutInflater.from(this).inflate(
				R.layout.list_refresh_head, null);
		listView.setRefreshView(headView);
		listView.setOnStateChangeListener(new RefreshAndMoreListView.OnStateChangeListener() {
			@Override
			public void StateChange(int state, View view) {
				// Turns the arrow down when a release would refresh, back up while still pulling,
				// and shows it again when done; setFillAfter keeps the turned pose after the
				// animation ends.
				Animation animation;
				switch (state) {
				case RefreshAndMoreListView.RELEASE_TO_REFRESH:
					view.findViewById(R.id.progressBar).setVisibility(
							View.GONE);

					animation = AnimationUtils.loadAnimation(me,
							R.anim.array_down);
					animation.setFillAfter(true);
					view.findViewById(R.id.array).startAnimation(animation);
					break;
				case RefreshAndMoreListView.PULL_TO_REFRESH:
					view.findViewById(R.id.progressBar).setVisibility(
							View.GONE);

					animation = AnimationUtils.loadAnimation(me,
							R.anim.array_up);
					animation.setFillAfter(true);
					view.findViewById(R.id.array).startAnimation(animation);
					break;
				case RefreshAndMoreListView.DONE:
					view.findViewById(R.id.progressBar).setVisibility(
							View.GONE);
					view.findViewById(R.id.array).setVisibility(
							View.VISIBLE);
					break;

				default:
					break;
				}

			}
		});
		listView.setonRefreshListener(new RefreshAndMoreListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Swaps the arrow for the spinner while the page loads.
				headView.findViewById(R.id.progressBar).setVisibility(
						View.VISIBLE);
				headView.findViewById(R.id.array).clearAnimation();
				headView.findViewById(R.id.array).setVisibility(View.GONE);
				// 获取最新数据
				currentPage = 0;
				// Because currentPage is 0 this asks for page 1, which the handler treats as a
				// replace rather than an append.
				nextPubListData();

			}
		});
		moreView = LayoutInflater.from(me).inflate(R.layout.list_more_view,
				null);
		// The footer row asks for the next page when tapped.
		listView.addFooterView(moreView);
		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextPubListData();
			}
		});
		adapter = new PubListAdapter(this, listener);
		adapter.setPubList(pubList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private PubTimeActivity.OnPubClickListener listener = new PubTimeActivity.OnPubClickListener() {

		@Override
		public void onPubClick(PubItem item) {
			currentItem = item;

			// Quits or joins depending on the item's current isJoin flag.
			if (currentItem.isJoin) {
				PubLogic.getInstance().quitPub(currentItem.pubId, handler);

			} else {
				PubLogic.getInstance().joinPub(currentItem.pubId, handler);

			}
			showDialog(PROGRESS_DIALOG);
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success replies are routed by msg.arg1, the request type; only list pages are
			// handled here.
			case IHttpListener.HTTP_XML_SUCCESS:
				Log.e("handleMessage", String.valueOf(msg.obj));
				switch (msg.arg1) {
				case Macro.GET_PUB_LIST:
						// Page 1 means a first load or a refresh, so the list is replaced; any
						// later page is appended.
						if (currentPage == 1) {
							pubList = PubLogic.getInstance().parsePubList(
									(String) msg.obj);
							adapter.setPubList(pubList);
						} else {
							pubList.addAll(PubLogic.getInstance()
									.parsePubList((String) msg.obj));
							adapter.setPubList(pubList);
						}
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						((ProgressBar) (moreView
								.findViewById(R.id.progressBar)))
								.setVisibility(View.GONE);
						if (pubList == null || pubList.size() == 0) {
							moreView.findViewById(R.id.tips).setVisibility(
									View.GONE);
						}
						ViewUtil.bindView(moreView.findViewById(R.id.tips),
								"加载更多");

						if (pubList != null && pubList.size() != 0) {
							// The server's page numbers from the last parsed item override the
							// local counter; with currentPage 3 and totalPage 3 the "more" tip is
							// hidden.
							totalPage = pubList.get(pubList.size() - 1).totalPage;
							currentPage = pubList.get(pubList.size() - 1).currentPage;
							if (currentPage >= totalPage) {
								moreView.findViewById(R.id.tips).setVisibility(
										View.GONE);
							}
						} else {
							moreView.findViewById(R.id.tips).setVisibility(
									View.GONE);
						}
						removeDialog(PROGRESS_DIALOG);
					adapter.notifyDataSetChanged();
					removeDialog(PROGRESS_DIALOG);

					break;
				default:
					break;
				}
				break;
			case IHttpListener.HTTP_SER_ERROR:
			case IHttpListener.HTTP_TIMEOUT:
			case IHttpListener.HTTP_FAILED:
				// A failed list page gives its page number back and closes the refresh header, so
				// the next load asks for the same page again.
				if (msg.arg1 == Macro.GET_PUB_LIST) {
					currentPage--;
					listView.onRefreshComplete();
				}
				removeDialog(PROGRESS_DIALOG);
				// 服务器异常，提示服务器错误
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	};

	@Override
	protected void onDestroy() {
		// Unregistered so the shared DataManager stops delivering replies to this finished
		// activity.
		DataManager.getInstance().unregisterHandler(handler);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// The list position counts header rows, so the header count is taken off to index pubList.
		final String name = pubList.get(position - listView.getHeaderViewsCount()).pubName;
		final String id = pubList.get(position - listView.getHeaderViewsCount()).pubId;
		// For one fixed activity name a three-choice category dialog appears and the chosen index
		// plus 1, from 1 to 3, becomes the type; any other item returns 0.
		if("校园好声音".equals(name.trim())){
			String[] items = new String[]{"唱功","创意","搞怪"};
			Dialoger.showItemDialog(me, "选择分类", items, new DialogCallBack() {
				
				@Override
				public void onClick(int what) {
					back(name, id,what+1);
				}
			});
		}else{
			back(name, id,0);
		}
	}
	
	/**
	 * Writes the pick into the launching intent and returns it with RESULT_OK.
	 */
	public void back(String name,String id,Integer type) {
		Intent it = getIntent();
		it.putExtra("name", name);
		it.putExtra("id", id);
		it.putExtra("voiceType", type);
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * @category 弹出等待框
	 */
	protected Dialog onCreateDialog(int id) {
		// The progress dialog cannot be cancelled by back or an outside touch, so it stays until
		// the handler calls removeDialog; removing it also discards it, so the next showDialog
		// builds a new one here.
		Dialog dialog;
		switch (id) {
		case PROGRESS_DIALOG:
			dialog = new ProgressDialog(this);

			((ProgressDialog) dialog).setMessage(getResources().getString(
					R.string.progress_message));

			dialog.setCancelable(false);

			dialog.setCanceledOnTouchOutside(false);

			dialog.show();

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	protected Dialog onCreateDialog(int id, Bundle args) {
		return super.onCreateDialog(id, args);
	}

	@Override
	public String getTitleCenter() {
		return "活动";
	}

	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.public_list;
	}

	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	@Override
	public int getRightRes() {
		return 0;
	}

	@Override
	public View.OnClickListener getLeftListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {

				// Leaves without setting a result, sliding in from the left.
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

			}
		};
	}
}

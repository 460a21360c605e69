/*
 * Shows a paged list of the activities a user has joined, for the user id passed in the "uid"
 * extra, and lets each row join or quit its activity. List, join and quit requests go out through
 * PubLogic, and their replies arrive at one Handler, which is also registered with DataManager
 * from onCreate until onDestroy. The list adapter holds the same pubList the handler fills, so a
 * reply updates the data and then notifies the adapter. The refresh header, the "more" footer and
 * the handler all share currentPage. Each load first increments it, and each reply either confirms
 * it from the server data or undoes the increment.
 */
package com.syromex.xweitv.activity.pub;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.syromex.common.manager.IHttpListener;
import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.manager.DataManager;
import com.syromex.xweitv.manager.PubLogic;
import com.syromex.xweitv.model.GalleryItem;
import com.syromex.xweitv.model.Macro;
import com.syromex.xweitv.model.PubGalleryItem;
import com.syromex.xweitv.model.PubItem;
import com.syromex.xweitv.parser.GalleryHandler;
import com.syromex.xweitv.view.PageIndicatorView;
import com.syromex.xweitv.view.XWeiRefreshListView;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.util.ArrayList;

import net.duohuo.common.util.ViewUtil;
import net.duohuo.common.util.XmlUtil;
import net.duohuo.common.view.RefreshAndMoreListView;

/**
 * 用户参加的活动 activity
 */
@SuppressWarnings("unchecked")
public class PubForUserAddedActivity extends QuaretoAbstractActivity implements AdapterView.OnItemClickListener {

	private XWeiRefreshListView listView;
	private ArrayList<PubItem> pubList = new ArrayList<PubItem>(); // 活动item
	private View headView;
	private View moreView;
	private PubForUserAddedActivity me;
	/**
	 * Page last requested. It starts at 0 so the first nextPubListData asks for page 1. After a
	 * list reply it is overwritten with the page number carried by the last parsed item.
	 */
	private Integer currentPage = 0;
	/**
	 * Page count taken from the last parsed item; compared with currentPage to decide whether the
	 * footer tip stays visible.
	 */
	private int totalPage;
	private PubListAdapter adapter;
	private PageIndicatorView mPageView;
	private static final int PROGRESS_DIALOG = 1;
	/**
	 * Item whose join or quit request is in flight; the handler flips its isJoin flag when the
	 * server reply is "1".
	 */
	private PubItem currentItem;
	private ArrayList<PubGalleryItem> galleryList = new ArrayList<PubGalleryItem>(); // 广告

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		// Registered before the first request is sent so no reply is missed; onDestroy removes it
		// again.
		DataManager.getInstance().registerHandler(handler);
		initViews();
		// initViews must run first, because this method writes into moreView, which initViews
		// inflates.
		nextPubListData();
	}

	private void nextPubListData() {
		// Incremented before the request. A failed reply decrements it again, and a successful one
		// replaces it with the server's page number.
		currentPage++;
		ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载中...");
		((ProgressBar) moreView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
		// Without a "uid" extra the user id defaults to 1.
		PubLogic.getInstance().getPubForUserList(currentPage, getIntent().getIntExtra("uid", 1), handler);
		showDialog(PROGRESS_DIALOG);
		showDialog(PROGRESS_DIALOG);
	}

	private void initViews() {
		listView = (XWeiRefreshListView) findViewById(R.id.public_list);
		headView = LayoutInflater.from(this).inflate(R.layout.list_refresh_head, null);
		listView.setRefreshView(headView);
		listView.setOnStateChangeListener(new RefreshAndMoreListView.OnStateChangeListener() {
			@Override
			public void StateChange(int state, View view) {
				switch (state) {
				case RefreshAndMoreListView.PULL_TO_REFRESH:
					view.findViewById(R.id.progressBar).setVisibility(View.GONE);
					Animation animation = AnimationUtils.loadAnimation(me, R.anim.array_up);
					animation.setFillAfter(true);
					view.findViewById(R.id.array).startAnimation(animation);
					break;
				case RefreshAndMoreListView.RELEASE_TO_REFRESH:
					view.findViewById(R.id.progressBar).setVisibility(View.GONE);
					Animation animation1 = AnimationUtils.loadAnimation(me, R.anim.array_down);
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
		// Pull-to-refresh resets paging to 0 so the following increment requests page 1, which the
		// handler treats as a full replace rather than an append.
		listView.setonRefreshListener(new RefreshAndMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				headView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				headView.findViewById(R.id.array).clearAnimation();
				headView.findViewById(R.id.array).setVisibility(View.GONE);
				currentPage = 0;
				nextPubListData();
			}
		});
		// The footer acts as the load-more button and shows the loading tip and spinner while a
		// page is pending.
		moreView = LayoutInflater.from(me).inflate(R.layout.list_more_view, null);
		listView.addFooterView(moreView);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPubListData();
			}
		});
		adapter = new PubListAdapter(this, listener);
		// The adapter receives the same list object the handler appends to; on page 1 the handler
		// swaps in a new list and hands it to the adapter again.
		adapter.setPubList(pubList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so DataManager stops delivering to this handler once
		// the screen is going away.
		DataManager.getInstance().unregisterHandler(handler);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(this, PubDetailActivity.class);
		// The refresh header sits above the rows, so the header count is subtracted to map the row
		// position onto pubList; e.g. with one header, position 1 is pubList index 0.
		it.putExtra("item", pubList.get(position - listView.getHeaderViewsCount()));
		startActivity(it); 
	}

	/**
	 * 获取当前点击的item
	 */
	private PubTimeActivity.OnPubClickListener listener = new PubTimeActivity.OnPubClickListener() {

		@Override
		public void onPubClick(PubItem item) {
			// Row join-button callback: an item already joined sends quitPub, otherwise joinPub.
			// The item is kept in currentItem so the reply can update it.
			currentItem = item;
			if (currentItem.isJoin) {
				PubLogic.getInstance().quitPub(currentItem.pubId, handler);
			} else {
				PubLogic.getInstance().joinPub(currentItem.pubId, handler);
			}
			showDialog(PROGRESS_DIALOG);
		}
	};

	/**
	 * msg.what carries the HTTP outcome and msg.arg1 the request kind (list page, join, quit or
	 * gallery); on success msg.obj holds the response body as a String.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IHttpListener.HTTP_XML_SUCCESS:
				Log.e("handleMessage", String.valueOf(msg.obj));
				if (msg.arg1 == Macro.GET_PUB_LIST) {
					// Page 1 comes from onCreate or pull-to-refresh, so its result replaces the
					// list; later pages are appended to what is already shown.
					if (currentPage == 1) {
						pubList = PubLogic.getInstance().parsePubList((String) msg.obj);
						adapter.setPubList(pubList);
					} else {
						pubList.addAll(PubLogic.getInstance().parsePubList((String) msg.obj));
						adapter.setPubList(pubList);
					}

					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					((ProgressBar) moreView.findViewById(R.id.progressBar)).setVisibility(View.GONE);
					if (pubList == null || pubList.size() == 0) {
						moreView.findViewById(R.id.tips).setVisibility(View.GONE);
					}
					ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载更多");
					if (pubList != null && pubList.size() != 0) {
						// Paging is read from the last item of the whole list. For example,
						// currentPage 3 and totalPage 3 hide the load-more tip, since no page
						// remains.
						totalPage = pubList.get(pubList.size() - 1).totalPage;
						currentPage = pubList.get(pubList.size() - 1).currentPage;
						if (currentPage >= totalPage) {
							moreView.findViewById(R.id.tips).setVisibility(View.GONE);
						}
					} else {
						moreView.findViewById(R.id.tips).setVisibility(View.GONE);
					}
					removeDialog(PROGRESS_DIALOG);
				} else if (msg.arg1 == Macro.JOIN_EVENT) {
					removeDialog(PROGRESS_DIALOG);
					// A body of exactly "1" counts as success; any other body shows the failure
					// toast and leaves isJoin unchanged.
					if (((String) msg.obj).equals("1")) {
						 currentItem.isJoin =true;
						adapter.notifyDataSetChanged();
						Toast.makeText(PubForUserAddedActivity.this, R.string.pub_join_success, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(PubForUserAddedActivity.this, R.string.pub_join_faile, Toast.LENGTH_SHORT)
								.show();
					}
				} else if (msg.arg1 == Macro.QUIT_EVENT) {
					removeDialog(PROGRESS_DIALOG);
					if (((String) msg.obj).equals("1")) {
						currentItem.isJoin =false;
						adapter.notifyDataSetChanged();
						Toast.makeText(PubForUserAddedActivity.this, R.string.pub_quit_success, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(PubForUserAddedActivity.this, R.string.pub_quit_faile, Toast.LENGTH_SHORT)
								.show();
					}
				}else if(msg.arg1 == Macro.GET_EVENT_GALLERY){
					if (null != msg.obj) {
						
						// The SAX handler collects GalleryItem objects from the XML. Each one is
						// wrapped as a PubGalleryItem, replacing the previous gallery contents,
						// and the page indicator is reset to the first of galleryList.size() pages
						// before the icons are downloaded.
						String xmlStr = (String) msg.obj;
						GalleryHandler handler = new GalleryHandler();
						XmlUtil.parserXmlBySax(xmlStr, handler);
						ArrayList<GalleryItem> list = handler.getData();
						galleryList.clear();
						for (GalleryItem element : list) {
							PubGalleryItem item = new PubGalleryItem(element);
							galleryList.add(item);
						}
						mPageView.setTotalPage(galleryList.size());
						mPageView.setCurrentPage(0);
						DataManager.getInstance().downloadAdvertIcon(galleryList);
					}
					
				}
				break;
			case IHttpListener.HTTP_SER_ERROR:
			case IHttpListener.HTTP_TIMEOUT:
			case IHttpListener.HTTP_FAILED:
				// A failed list page gives its page number back and stops the spinners, so the
				// next load asks for the same page again.
				if (msg.arg1 == Macro.GET_PUB_LIST) {
					currentPage--;
					listView.onRefreshComplete();
					((ProgressBar) moreView.findViewById(R.id.progressBar)).setVisibility(View.GONE);
					ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载更多");
				}
				// Every failure, whatever the request kind, closes the progress dialog.
				removeDialog(PROGRESS_DIALOG);
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG:
			// Built only on the first showDialog for this id; removeDialog discards it, so the
			// next showDialog builds a fresh one. Neither the back key nor an outside touch
			// cancels it, so it stays until the handler calls removeDialog.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.progress_message));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			return progressDialog;
		}

		return super.onCreateDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return super.onCreateDialog(id, args);
	}

	@Override
	public String getTitleCenter() {
		return "参加的活动";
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

			@Override
			public void onClick(View v) {
				// Finishes with a slide-to-the-right transition instead of the default one.
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}

}

/*
 * Shows a paged list of events below a swipeable image gallery header, lets the user join or quit
 * an event from a row, and opens detail screens from gallery items or list rows. Every request is
 * given the one Handler, which sorts replies first by msg.what (success, image loaded, error) and
 * then by msg.arg1 (which request it was). currentPage is shared: nextPubListData raises it before
 * each request, pull-to-refresh resets it to 0, a successful page overwrites it from the reply,
 * and a failed page lowers it. currentItem carries the tapped row from the click listener to the
 * join or quit reply.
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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syromex.common.manager.GetRequest;
import com.syromex.common.manager.IHttpListener;
import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.VideoDetailsActivity;
import com.syromex.xweitv.activity.group.GroupDetailActivity;
import com.syromex.xweitv.activity.help.EventSearchActivity;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.manager.DataManager;
import com.syromex.xweitv.manager.PubLogic;
import com.syromex.xweitv.model.GalleryItem;
import com.syromex.xweitv.model.Macro;
import com.syromex.xweitv.model.PubGalleryItem;
import com.syromex.xweitv.model.PubItem;
import com.syromex.xweitv.parser.GalleryHandler;
import com.syromex.xweitv.view.MyGallery;
import com.syromex.xweitv.view.PageIndicatorView;
import com.syromex.xweitv.view.XWeiRefreshListView;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.util.ArrayList;

import net.duohuo.common.util.ViewUtil;
import net.duohuo.common.util.XmlUtil;
import net.duohuo.common.view.RefreshAndMoreListView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PubTimeActivity extends QuaretoAbstractActivity implements
		OnItemClickListener {
	/**
	 * Dialog id passed to showDialog and removeDialog; onCreateDialog builds a progress dialog for
	 * it that the user cannot cancel.
	 */
	private final static int PROGRESS_DIALOG = 1;
	private XWeiRefreshListView listView;
	private PubListAdapter adapter;
	private PubItem currentItem;

	/**
	 * Replaced when page 1 arrives and appended to for later pages; onItemClick also reads it,
	 * with the list's header count subtracted from the position.
	 */
	private ArrayList<PubItem> pubList = new ArrayList<PubItem>();
	/**
	 * Holds five empty placeholders from initGallery until the gallery XML arrives, then is
	 * cleared and refilled with the parsed items.
	 */
	private ArrayList<PubGalleryItem> galleryList = new ArrayList<PubGalleryItem>();

	private int totalPage;// 总页数
	/**
	 * Holds the page last requested, or after a successful reply the page the server reported.
	 */
	private Integer currentPage = 0;// 请求页
	private View topGallery;
	private MyGallery gallery;
	private ImageAdapter galleryAdapter;
	private PageIndicatorView mPageView;
    private TextView gTitle;
	/**
	 * Same object as this, used inside the anonymous listeners to load animations and set
	 * transitions.
	 */
	PubTimeActivity me;
	View headView;
	/**
	 * Footer of the list; its progress bar shows while a page loads, and its tips label is hidden
	 * once the last page is reached or a page comes back empty.
	 */
	View moreView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		topGallery = LayoutInflater.from(PubTimeActivity.this).inflate(R.layout.pub_top_gallery, null);
		mPageView = (PageIndicatorView) topGallery.findViewById(R.id.main_dots);
		gTitle = (TextView) topGallery.findViewById(R.id.gallery_title);
		
		// The handler is registered here for the gallery icon messages and unregistered in
		// onDestroy, so they stop reaching it once the activity is gone.
		DataManager.getInstance().registerHandler(handler);
		
		initViews();
		initGallery();
		// Runs after initViews because nextPubListData touches moreView, which initViews creates.
		// currentPage starts at 0, so this first call requests page 1.
		nextPubListData();
	}

	/**
	 * Created while the activity is being built, so its messages are handled on that thread and
	 * can update views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IHttpListener.HTTP_XML_SUCCESS:// response received
				Log.e("handleMessage", String.valueOf(msg.obj));
				if (msg.arg1 == Macro.GET_PUB_LIST) {// event list page
					// Page 1 means a first load or a refresh, so the old rows are dropped; any
					// later page is added after them.
					if (currentPage == 1) {
						pubList = PubLogic.getInstance().parsePubList(
								(String) msg.obj);
						adapter.setPubList(pubList);
					} else {
						pubList.addAll(PubLogic.getInstance().parsePubList(
								(String) msg.obj));
						adapter.setPubList(pubList);
					}
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					((ProgressBar) moreView.findViewById(R.id.progressBar))
							.setVisibility(View.GONE);
					// Restores the footer label before the checks below decide whether to hide it
					// again.
					moreView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
					ViewUtil
							.bindView(moreView.findViewById(R.id.tips), "加载更多");

					if (pubList != null && pubList.size() != 0) {
						// currentPage is overwritten from the response, so the next
						// nextPubListData asks for that page plus one.
						totalPage = pubList.get(pubList.size() - 1).totalPage;
						currentPage = pubList.get(pubList.size() - 1).currentPage;
						// Example: a reply whose last item reports page 3 of 3 hides the tips
						// label, so no load-more text shows.
						if (currentPage >= totalPage) {
							moreView.findViewById(R.id.tips).setVisibility(
									View.GONE);
						}
					} else {
						moreView.findViewById(R.id.tips).setVisibility(
								View.GONE);
					}

					removeDialog(PROGRESS_DIALOG);
				} else if (msg.arg1 == Macro.JOIN_EVENT) {// join result
					// The dialog is closed first, so it goes away whatever the reply holds.
					removeDialog(PROGRESS_DIALOG);
					// Stays false when the body is null, is not valid JSON, or lacks a boolean
					// "success" key, since getBoolean throws JSONException in that case.
					boolean result = false;
					if (msg.obj != null) {
						try {
							JSONObject jo = new JSONObject((String) msg.obj);
							result = jo.getBoolean("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (result) {
						// Flipping the flag on the shared item and notifying the adapter redraws
						// that row's join state without reloading the list.
						currentItem.isJoin = true;
						adapter.notifyDataSetChanged();
						Toast.makeText(PubTimeActivity.this,
								R.string.pub_join_success, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(PubTimeActivity.this,
								R.string.pub_join_faile, Toast.LENGTH_SHORT)
								.show();
					}
				} else if (msg.arg1 == Macro.QUIT_EVENT) {// quit result
					removeDialog(PROGRESS_DIALOG);
					boolean result = false;
					if (msg.obj != null) {
						try {
							JSONObject jo = new JSONObject((String) msg.obj);
							result = jo.getBoolean("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (result) {
						// Mirrors the join branch: only a reply with success true marks the item
						// as not joined.
						currentItem.isJoin = false;
						adapter.notifyDataSetChanged();
						Toast.makeText(PubTimeActivity.this,
								R.string.pub_quit_success, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(PubTimeActivity.this,
								R.string.pub_quit_faile, Toast.LENGTH_SHORT)
								.show();
					}
				}else if(msg.arg1 == Macro.GET_EVENT_GALLERY){// gallery xml
					// The gallery XML is parsed with SAX, the placeholders are replaced by the
					// parsed items, the dots are reset to the new count and to the first page, and
					// icon downloads are started for the new items.
					if( msg.obj != null ){
						String xmlStr = (String)msg.obj;
						// This local handler is the XML parser and hides the Handler field only
						// inside this block.
						GalleryHandler handler = new GalleryHandler();
						XmlUtil.parserXmlBySax(xmlStr, handler);
						ArrayList<GalleryItem> list = handler.getData();
						galleryList.clear();
						
						for( GalleryItem element : list ){
							PubGalleryItem item = new PubGalleryItem(element);
							galleryList.add(item);
						}
						mPageView.setTotalPage(galleryList.size());
						mPageView.setCurrentPage(0);
						galleryAdapter.setGalleryList(galleryList);
						galleryAdapter.notifyDataSetChanged();
						DataManager.getInstance().downloadAdvertIcon(galleryList);
					}
				}
				break;
			case IHttpListener.HTTP_IMAGE_SUCCESS:// gallery icon downloaded
				// Redraws the gallery so an icon that has just finished loading replaces its empty
				// slot.
				galleryAdapter.notifyDataSetChanged();
				break;
			case IHttpListener.HTTP_SER_ERROR:
			case IHttpListener.HTTP_TIMEOUT:
			case IHttpListener.HTTP_FAILED:
				// A failed list page gives its page number back and stops the spinners, so the
				// next load asks for the same page again.
				if (msg.arg1 == Macro.GET_PUB_LIST) {
					// Example: nextPubListData raised the page from 2 to 3; the failure brings it
					// back to 2, so the next tap requests 3 again.
					currentPage -= 1;
					listView.onRefreshComplete();
					((ProgressBar) moreView.findViewById(R.id.progressBar)).setVisibility(View.GONE);
				}
				removeDialog(PROGRESS_DIALOG);
				break;
			// Any other message code only closes the progress dialog, so a failed request never
			// leaves it stuck on screen.
			default:
				removeDialog(PROGRESS_DIALOG);
				break;
			}
		}
	};

	/**
	 * Handed to PubListAdapter for a row's join or quit button; the reply branch reads
	 * currentItem, and the dialog that cannot be cancelled blocks further taps until it is
	 * removed.
	 */
	private OnPubClickListener listener = new OnPubClickListener() {
		@Override
		public void onPubClick(PubItem item) {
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
	 * Raises the page before the request, so a failed reply has to lower it again; both the footer
	 * spinner and the blocking dialog are closed by the handler.
	 */
	private void nextPubListData() {
		currentPage += 1;
		((ProgressBar)moreView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
		PubLogic.getInstance().getPubList(currentPage, handler);
		showDialog(PROGRESS_DIALOG);
	}

	private void initViews() {
		gallery = (MyGallery)topGallery.findViewById(R.id.pub_gallery);
		listView = (XWeiRefreshListView) this.findViewById(R.id.public_list);
		// Header shown while pulling down; the state listener below animates its arrow and the
		// refresh listener swaps the arrow for a spinner.
		headView = LayoutInflater.from(PubTimeActivity.this).inflate(
				R.layout.list_refresh_head, null);
		listView.setRefreshView(headView);
		listView.setOnStateChangeListener(new RefreshAndMoreListView.OnStateChangeListener() {
			@Override
			public void StateChange(int state, View v) {
				switch (state) {
				case RefreshAndMoreListView.RELEASE_TO_REFRESH:
					v.findViewById(R.id.progressBar).setVisibility(View.GONE);
					Animation down = AnimationUtils.loadAnimation(me,
							R.anim.array_down);
					down.setFillAfter(true);
					v.findViewById(R.id.array).startAnimation(down);
					break;
				case RefreshAndMoreListView.PULL_TO_REFRESH:
					v.findViewById(R.id.progressBar).setVisibility(View.GONE);
					Animation up = AnimationUtils.loadAnimation(me,
							R.anim.array_up);
					up.setFillAfter(true);
					v.findViewById(R.id.array).startAnimation(up);
					break;
				case RefreshAndMoreListView.DONE:
					v.findViewById(R.id.progressBar).setVisibility(View.GONE);
					v.findViewById(R.id.array).setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		listView.setonRefreshListener(new RefreshAndMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				headView.findViewById(R.id.progressBar).setVisibility(
						View.VISIBLE);
				headView.findViewById(R.id.array).clearAnimation();
				headView.findViewById(R.id.array).setVisibility(View.GONE);
				// Resetting to 0 makes nextPubListData request page 1, and the handler then
				// replaces the list instead of appending to it.
				currentPage = 0;
				nextPubListData();
			}
		});
		
		moreView = LayoutInflater.from(me).inflate(R.layout.list_more_view, null);
		listView.addFooterView(moreView);
		moreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nextPubListData();
			}
		});
		adapter = new PubListAdapter(this, listener);
		adapter.setPubList(pubList);
		// The footer and this gallery header are both added before setAdapter, which older
		// ListView versions require.
		listView.addHeaderView(topGallery);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	private void initGallery(){
		// Five empty items give the gallery and the dots something to show before the real items
		// are loaded.
		for (int i = 0; i < 5; i++) {
			PubGalleryItem item = new PubGalleryItem();
			galleryList.add(item);
		}
		galleryAdapter = new ImageAdapter(PubTimeActivity.this, galleryList);
		gallery.setAdapter(galleryAdapter);
		
		mPageView.setTotalPage(galleryList.size());
		mPageView.setCurrentPage(0);
		
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the dots and the title in step with the selected item and asks that item
				// to load its icon.
				mPageView.setCurrentPage(position);
				PubGalleryItem item = galleryAdapter.getGalleryList().get(position);
				item.notifyDownloadIcon();
				setGalleryTitle(item.name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only detail types 1, 4 and 5 open a screen; a tap on any other type does
				// nothing.
				PubGalleryItem item = galleryList.get(position);
				if (item.detailtype == 1) {// 视频
					Intent it = new Intent(PubTimeActivity.this,VideoDetailsActivity.class);
					it.putExtra("id", item.id);
					it.putExtra("videoDetailUrl", item.detailUrl);
					startActivity(it);
					me.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

				} else if (item.detailtype == 4) {// 赛事
					Intent it = new Intent(PubTimeActivity.this,PubDetailActivity.class);
					// The detail screen gets a PubItem that carries only the id taken from the
					// gallery item.
					PubItem pubItem = new PubItem();
					pubItem.pubId = item.id;
					it.putExtra("item", pubItem);
					startActivity(it);
					me.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else if (item.detailtype == 5) {// 团队
					Intent it = new Intent(PubTimeActivity.this,GroupDetailActivity.class);
					it.putExtra("groupId", item.id);// 群id
					startActivity(it);
					me.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}

			}
		});
		
		// The reply comes back to the handler under GET_EVENT_GALLERY and replaces the
		// placeholders.
		new GetRequest(handler, "http://media.example/eventgallery/index.xml",Macro.GET_EVENT_GALLERY).sendRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so no icon message reaches the handler after the
		// views are gone.
		DataManager.getInstance().unregisterHandler(handler);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row taps do nothing unless a user is logged in; a tap on the gallery header opens
		// nothing either.
		boolean isLogin = ((XweiApplication) getApplicationContext())
				.HasLoginUser();
		// The position counts header rows, so the header count is subtracted; with a count of 1,
		// position 3 maps to pubList index 2.
		if (isLogin && position >= listView.getHeaderViewsCount()) {
			Intent it = new Intent(this, PubDetailActivity.class);
			it.putExtra("item", pubList.get(position
					- listView.getHeaderViewsCount()));
			startActivity(it);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			// Not cancelable by back key or outside touch, so only a removeDialog call from the
			// handler closes it.
			ProgressDialog dia = new ProgressDialog(this);
			dia.setMessage(getResources().getString(R.string.progress_message));
			dia.setCancelable(false);
			dia.setCanceledOnTouchOutside(false);
			dia.show();
			dialog = dia;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return super.onCreateDialog(id, args);
	}
	
	private void setGalleryTitle(String text) {
		// Guards against a missing title view in the gallery layout.
		if( gTitle != null ){
			gTitle.setText(text);
		}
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
	public String getTitleCenter() {
		return getResources().getString(R.string.public_list_title);
	}

	@Override
	public int getRightRes() {
		return R.drawable.top_banner_search_icon;
	}

	@Override
	public OnClickListener getLeftListener() {
		// Closes the screen with a slide to the right, the reverse of the in_from_right transition
		// used when opening detail screens.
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
				// Opens the event search screen without closing this one.
				Intent it = new Intent(PubTimeActivity.this,EventSearchActivity.class);
				startActivity(it);
				
			}
		};
	}
	
	/**
	 * Callback the list adapter uses to report a row's join or quit tap; the listener field is the
	 * only implementation shown.
	 */
	public static interface OnPubClickListener {
		public void onPubClick(PubItem item);
	}

	
}

/*
 * Shows a list of groups under a header image gallery, loads the list one page at a time, and lets
 * the user join or quit a group from its row. onCreate builds the header, registers the single
 * Handler with DataManager, wires the list and gallery, then requests the first page. Every
 * network reply (group list, join, quit, gallery XML, images) comes back to that Handler, which
 * tells them apart by msg.arg1 and updates groupList, galleryList and their adapters. The request
 * side and the reply side share currentPage and totalPages: a request increments the page, a
 * success replaces it with the server's nowPage, and a failure steps it back.
 */
package com.syromex.xweitv.activity.group;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syromex.common.manager.GetRequest;
import com.syromex.common.manager.IHttpListener;
import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.VideoDetailsActivity;
import com.syromex.xweitv.activity.help.GroupSearchActivity;
import com.syromex.xweitv.activity.pub.ImageAdapter;
import com.syromex.xweitv.activity.pub.PubDetailActivity;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.manager.DataManager;
import com.syromex.xweitv.manager.GroupLogic;
import com.syromex.xweitv.model.GalleryItem;
import com.syromex.xweitv.model.GroupItem;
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

public class GroupSquareActivity extends QuaretoAbstractActivity{
	/**
	 * Kept so anonymous listeners and callbacks can reach the activity as a Context.
	 */
	private GroupSquareActivity me;
	private XWeiRefreshListView groupListView;
	private ArrayList<GroupItem> groupList = new ArrayList<GroupItem>();
	private GroupAdapter adapter;
	/**
	 * The group last tapped for join or quit. The JOIN_GROUP or QUIT_GROUP reply flips isIn on
	 * whatever item is stored here when the reply arrives.
	 */
	private GroupItem currentItem;
	/**
	 * Id shared by showDialog, removeDialog and onCreateDialog for the blocking progress dialog.
	 */
	private static final int PROGRESS_DIALOG = 1;
	private MyGallery gallery;
	private ImageAdapter galleryAdapter;
	private ArrayList<PubGalleryItem> galleryList = new ArrayList<PubGalleryItem>();
	private TextView gTitle;
	private PageIndicatorView mPageView;
	private View topGallery;
	
	View headView;
	View moreView;
	/**
	 * Zero means no page has been requested yet. nextGroupListData increments it before sending,
	 * so the first request asks for page 1.
	 */
	private Integer currentPage = 0;
	private int totalPages;
    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch views directly.
     */
    private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case IHttpListener.HTTP_XML_SUCCESS:
					
					Log.e("handleMessage", msg.obj + "");
					
					// arg1 carries the request kind given by the sender, for example
					// Macro.GET_GROUP_GALLERY passed to GetRequest.
					if(msg.arg1 == Macro.GET_GROUP_LIST){
						
						((ProgressBar) moreView.findViewById(R.id.progressBar)).setVisibility(View.GONE);
						// Page 1 comes from the first load or from a pull-to-refresh, which reset
						// currentPage to 0 before incrementing. That page replaces the list; later
						// pages are appended to it.
						if(currentPage == 1){
							groupList = GroupLogic.getInstance().parseGroupList((String)msg.obj);
							adapter.setGroupList(groupList);
						}else {
							groupList.addAll(GroupLogic.getInstance().parseGroupList((String)msg.obj));
							adapter.setGroupList(groupList);
						}
						groupListView.onRefreshComplete();
						adapter.notifyDataSetChanged();
						moreView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
						ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载更多");
						// An empty or null result hides the footer, and the paging counters keep
						// the value set in nextGroupListData.
						if(groupList == null || groupList.size() == 0){
							moreView.findViewById(R.id.tips).setVisibility(View.GONE);
						}else{
							// Paging state is taken from the last parsed item, so totalPage and
							// nowPage must be filled on every item; nowPage overwrites the counter
							// that nextGroupListData incremented.
							totalPages = groupList.get(groupList.size() - 1).totalPage;
							currentPage = groupList.get(groupList.size() - 1).nowPage;
			        		 // For example, nowPage 3 with totalPage 3 hides the "more" tip, while
			        		 // nowPage 2 keeps it shown.
			        		 if(currentPage >= totalPages){
			        			 moreView.findViewById(R.id.tips).setVisibility(View.GONE);
			        		 }
						}
						
						removeDialog(PROGRESS_DIALOG);
					} else if(msg.arg1 == Macro.JOIN_GROUP) {
						removeDialog(PROGRESS_DIALOG);
						// Stays false if the body is null, is not JSON, or lacks a boolean
						// "success", because getBoolean throws JSONException in those cases. A
						// false result shows the failure toast.
						boolean result = false;
						if(msg.obj != null){
							try {
								result = new JSONObject((String)msg.obj).getBoolean("success");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if(result){
							// Only the flag changes locally; the list is not reloaded, and
							// notifyDataSetChanged redraws the row.
							currentItem.isIn = true;
							adapter.notifyDataSetChanged();
							Toast.makeText(GroupSquareActivity.this, R.string.group_join_success, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(GroupSquareActivity.this, R.string.group_join_faile, Toast.LENGTH_SHORT).show();
						}
					} else if(msg.arg1 == Macro.QUIT_GROUP){
						removeDialog(PROGRESS_DIALOG);
						boolean result = false;
						if(msg.obj != null){
							try {
								result = new JSONObject((String)msg.obj).getBoolean("success");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if(result){
							// Mirrors the join branch, clearing isIn on success.
							currentItem.isIn = false;
							adapter.notifyDataSetChanged();
							Toast.makeText(GroupSquareActivity.this, R.string.group_quit_success, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(GroupSquareActivity.this, R.string.group_quit_faile, Toast.LENGTH_SHORT).show();
						}
					}else if(msg.arg1 == Macro.GET_GROUP_GALLERY){
						if(msg.obj != null){
							String xmlStr = (String)msg.obj;
							// This local shadows the activity's handler field inside this block
							// only.
							GalleryHandler handler = new GalleryHandler();
							XmlUtil.parserXmlBySax(xmlStr, handler);
							ArrayList<GalleryItem> list = handler.getData();
							
							// Removes the five placeholders from initGallery, so the page
							// indicator counts only the real items.
							galleryList.clear();
							for(GalleryItem item:list){
								PubGalleryItem pubItem = new PubGalleryItem(item);
								galleryList.add(pubItem);
							}
							mPageView.setTotalPage(galleryList.size());
							mPageView.setCurrentPage(0);
							galleryAdapter.setGalleryList(galleryList);
							galleryAdapter.notifyDataSetChanged();
							DataManager.getInstance().downloadAdvertIcon(galleryList);
						}
					}
					break;
				// A failed list request gives its page back, so the next request asks for it again.
				case IHttpListener.HTTP_SER_ERROR:
					// For example, if a request for page 3 fails, currentPage goes back to 2 and
					// the next footer tap asks for page 3 again.
					if(msg.arg1 == Macro.GET_GROUP_LIST) currentPage--;
					removeDialog(PROGRESS_DIALOG);
					break;
				case IHttpListener.HTTP_TIMEOUT:
					if(msg.arg1 == Macro.GET_GROUP_LIST) currentPage--;
					removeDialog(PROGRESS_DIALOG);
					break;
				case IHttpListener.HTTP_FAILED:
					if(msg.arg1 == Macro.GET_GROUP_LIST) currentPage--;
					removeDialog(PROGRESS_DIALOG);
					break;
				// Image downloads reported to this handler only redraw the gallery; the list data
				// is untouched.
				case IHttpListener.HTTP_IMAGE_SUCCESS:
					galleryAdapter.notifyDataSetChanged();
					break;
				default:
					// Any other reply code still closes the progress dialog, so it is not left on
					// screen.
					removeDialog(PROGRESS_DIALOG);
					break;
			}
		};
	};
	
	
	
	
	
	/**
	 * Callback from GroupAdapter rows; it receives the tapped group and starts a
	 * join or quit request.
	 */
	public interface OnGroupClickListener{
		public void onGroupClick(GroupItem item);
	}
	
	/**
	 * Starts the request before showing the dialog. Every reply path for JOIN_GROUP or QUIT_GROUP
	 * calls removeDialog.
	 */
	private OnGroupClickListener listener = new OnGroupClickListener() {
		
		@Override
		public void onGroupClick(GroupItem item) {
			currentItem = item;
			if(currentItem.isIn){
				GroupLogic.getInstance().quitGroup(item.groupID, handler);
			} else {
				GroupLogic.getInstance().joinGroup(item.groupID, handler);
			}
			showDialog(PROGRESS_DIALOG);
		}
	};
	
	
	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		// The header must be inflated before initView, which adds it to the list, and before
		// initGallery, which uses gallery and mPageView from it.
		topGallery = LayoutInflater.from(this).inflate(R.layout.pub_top_gallery, null);
		mPageView = (PageIndicatorView) topGallery.findViewById(R.id.main_dots);
		gTitle = (TextView) topGallery.findViewById(R.id.gallery_title);
		// Paired with unregisterHandler in onDestroy.
		DataManager.getInstance().registerHandler(handler);
		gallery = (MyGallery) topGallery.findViewById(R.id.pub_gallery);
		initView();
		// Must follow initView because nextGroupListData writes to moreView, which initView
		// inflates.
		nextGroupListData();
	}
	
	
	private void initView() {
		groupListView = (XWeiRefreshListView) findViewById(R.id.group_listview);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(me, GroupDetailActivity.class);
				// List positions count the header views first, so the header count is subtracted
				// to index groupList.
				it.putExtra("groupId", groupList.get(position - groupListView.getHeaderViewsCount()).groupID);
				startActivity(it);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		headView = LayoutInflater.from(me).inflate(R.layout.list_refresh_head, null);
		groupListView.setRefreshView(headView);
		groupListView.setOnStateChangeListener(new RefreshAndMoreListView.OnStateChangeListener() {

			@Override
			public void StateChange(int state, View headView) {
				// Flips the arrow animation as the pull crosses the release threshold. DONE
				// restores the arrow and hides the spinner.
				switch (state) {
				case RefreshAndMoreListView.RELEASE_TO_REFRESH:
					headView.findViewById(R.id.progressBar).setVisibility(View.GONE);
					Animation animation = AnimationUtils.loadAnimation(me, R.anim.array_down);
		        	animation.setFillAfter(true);
		        	headView.findViewById(R.id.array).startAnimation(animation);
					break;
		        case RefreshAndMoreListView.PULL_TO_REFRESH:
		        	headView.findViewById(R.id.progressBar).setVisibility(View.GONE);
		        	Animation animation1 = AnimationUtils.loadAnimation(me, R.anim.array_up);
		        	animation1.setFillAfter(true);
		        	headView.findViewById(R.id.array).startAnimation(animation1);
					break;
		        case RefreshAndMoreListView.DONE:
		        	 headView.findViewById(R.id.progressBar).setVisibility(View.GONE);
		        	 headView.findViewById(R.id.array).setVisibility(View.VISIBLE);
				}
			}
		});
		groupListView.setonRefreshListener(new RefreshAndMoreListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				headView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				headView.findViewById(R.id.array).clearAnimation();
				headView.findViewById(R.id.array).setVisibility(View.GONE);
				// Reset so the increment in nextGroupListData requests page 1 and the reply
				// replaces the list instead of appending.
				currentPage = 0;
				nextGroupListData();
			}
		});
		// Header and footer are added before setAdapter, which older Android versions require.
		groupListView.addHeaderView(topGallery);
		moreView = LayoutInflater.from(me).inflate(R.layout.list_more_view, null);
		groupListView.addFooterView(moreView);
        moreView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each tap on the footer requests the page after currentPage.
				nextGroupListData();
			}
        	
        });
        
		adapter = new GroupAdapter(this, listener);
		groupListView.setAdapter(adapter);
		initGallery();
	}
	
	private void initGallery() {
		// placeholder items until the gallery data arrives
		for(int j = 0; j < 5; j++){
			PubGalleryItem item = new PubGalleryItem();
			galleryList.add(item);
		}
		galleryAdapter = new ImageAdapter(this, galleryList);
		gallery.setAdapter(galleryAdapter);
		mPageView.setTotalPage(galleryList.size());
		mPageView.setCurrentPage(0);
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View view, int position,
					long arg3) {
				mPageView.setCurrentPage(position);
				// Reads the adapter's list, which is the same galleryList passed in at
				// construction and again on each gallery reply.
				PubGalleryItem item = galleryAdapter.getGalleryList().get(position);
				item.notifyDownloadIcon();
				setGalleryTitle(item.name);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PubGalleryItem item = galleryList.get(position);
				// detailtype selects the target screen: 1 opens a video, 4 a pub detail, 5 a
				// group. Any other value does nothing.
				if(item.detailtype == 1){
					Intent it = new Intent(GroupSquareActivity.this,VideoDetailsActivity.class);
					it.putExtra("id", item.id);
					it.putExtra("videoDetailUrl", item.detailUrl);
					startActivity(it);
					me.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else if(item.detailtype == 4){
					Intent it = new Intent(GroupSquareActivity.this,PubDetailActivity.class);
					PubItem pubItem = new PubItem();
					pubItem.pubId = item.id;
					it.putExtra("item", pubItem);
					startActivity(it);
					me.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else if(item.detailtype == 5){
					Intent it = new Intent(GroupSquareActivity.this, GroupDetailActivity.class);
					it.putExtra("groupId", item.id);
					startActivity(it);
					me.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		// The reply is tagged GET_GROUP_GALLERY and handled in handleMessage, which replaces the
		// placeholders.
		new GetRequest(handler, "http://api.example/groupgallery/index.xml", Macro.GET_GROUP_GALLERY).sendRequest();
	}
	
	
	private void nextGroupListData() {
		// Incremented before the request, then overwritten by nowPage on success or decremented on
		// failure.
		currentPage ++;
		ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载中...");
		((ProgressBar) moreView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
		GroupLogic.getInstance().getGroupList(currentPage, handler);
		// Closed by removeDialog in whichever reply branch handles this request.
		showDialog(PROGRESS_DIALOG);
	}


	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so DataManager stops delivering to this handler.
		DataManager.getInstance().unregisterHandler(handler);
		super.onDestroy();
	}

	public void back(View v){
		me.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	//打开群组首页
	public void openGroupMainpage(AdapterView<?> parent, View view,
			int position, long id) {
		Intent it = new Intent(me, GroupDetailActivity.class);
		it.putExtra("groupId", groupList.get(position - groupListView.getHeaderViewsCount()).groupID);
		startActivity(it);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(this.getResources().getString(R.string.progress_message));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	private void setGalleryTitle(String text) {
		// Guards against a missing title view in the inflated gallery header.
		if(gTitle != null){
			gTitle.setText(text);
		}
	}
	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this,0);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_square;
	}
	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}
	@Override
	public String getTitleCenter() {
		return "群组广场";
	}
	@Override
	public int getRightRes() {
		return R.drawable.top_banner_search_icon;
	}
	@Override
	public View.OnClickListener getLeftListener() {
		// Finishes with the same slide-out animation as back.
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}
	@Override
	public View.OnClickListener getRightListener() {
		// Opens group search without a custom transition animation.
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(GroupSquareActivity.this, GroupSearchActivity.class);
				startActivity(it);
			}
		};
	}
}

/*
 * Lists an event's comments page by page, taking the event and author ids from the "eventId" and
 * "authId" extras. Every load runs through nextListData, which bumps the page counter and calls
 * PubLogic.getEventComments with this activity's handler. On success the handler replaces the list
 * for page 1 or appends later pages, then takes the page position from the last comment.
 * Pull-to-refresh and onResume reset the counter to 0, so each return to the screen reloads page
 * 1. The right title button opens the comment composer for logged-in users and otherwise starts
 * the login screen.
 */
package com.syromex.xweitv.activity.pub;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.syromex.common.manager.IHttpListener;
import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.AddDiscussActivity;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.activity.weibo.QuaretoLoginActivity;
import com.syromex.xweitv.manager.PubLogic;
import com.syromex.xweitv.model.EventComment;
import com.syromex.xweitv.model.Macro;
import com.quareto.api.Api;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;
import com.quareto.exceptions.ApiException;

import java.util.ArrayList;

import net.duohuo.common.util.ViewUtil;
import net.duohuo.common.view.RefreshAndMoreListView;

/******************************************
 * 类描述：活动评论列表页面
 * 
 ******************************************/
@SuppressLint("HandlerLeak")
public class PubCommentsActivity extends QuaretoAbstractActivity {
	/**
	 * Dialog id shared by onCreateDialog and the handler's removeDialog calls.
	 */
	private static final int PROGRESS_DIALOG = 1;
	private PubCommentsActivity me;
	private String eventId;
	private String authId;
	private RefreshAndMoreListView commentListView;
	private CommentAdapter adapter;
	private ArrayList<EventComment> listComments =new ArrayList<EventComment>();
	/**
	 * Number of the last page requested; nextListData adds one before each request, so 0 means the
	 * next load fetches page 1.
	 */
	private Integer currentPage= 0;
	/**
	 * Copied from the last comment of each successful reply and compared with currentPage to
	 * decide whether to hide the footer.
	 */
	private int totalPages;
	/**
	 * Footer row whose tips text and progress bar show the loading state; tapping it requests the
	 * next page.
	 */
	private View moreView;
	/**
	 * Pull-to-refresh header holding the spinner and the arrow that the state listener animates.
	 */
	private View headView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me=this;
		commentListView=(RefreshAndMoreListView) findViewById(R.id.public_comment_list);
		Intent gIntent = getIntent();
		// eventId goes into every comment request and into the composer intent.
		eventId = gIntent.getStringExtra("eventId");
		authId = gIntent.getStringExtra("authId");
		commentListView = (RefreshAndMoreListView) findViewById(R.id.public_comment_list);
		adapter = new CommentAdapter(this);
		headView = LayoutInflater.from(me).inflate(R.layout.list_refresh_head, null);
		commentListView.setRefreshView(headView);
		commentListView.setOnStateChangeListener(new RefreshAndMoreListView.OnStateChangeListener(){
			@Override
			public void StateChange(int state, View view) {
				// 下拉刷新头部的状态切换
				switch (state) {
				case RefreshAndMoreListView.RELEASE_TO_REFRESH:
					view.findViewById(R.id.progressBar).setVisibility(View.GONE);
					Animation aDown = AnimationUtils.loadAnimation(me, R.anim.array_down);
					// setFillAfter keeps the arrow in its end pose after the animation ends.
					aDown.setFillAfter(true);
					view.findViewById(R.id.array).startAnimation(aDown);
					break;
				case RefreshAndMoreListView.PULL_TO_REFRESH:
					view.findViewById(R.id.progressBar).setVisibility(View.GONE);
					Animation aUp = AnimationUtils.loadAnimation(me, R.anim.array_up);
					aUp.setFillAfter(true);
					view.findViewById(R.id.array).startAnimation(aUp);
					break;
				case RefreshAndMoreListView.DONE:
					view.findViewById(R.id.progressBar).setVisibility(View.GONE);
					// Restores the arrow that onRefresh hides while a reload is running.
					view.findViewById(R.id.array).setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		commentListView.setonRefreshListener(new RefreshAndMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				headView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				// The arrow's fill-after animation is cleared before the arrow is hidden, so it
				// comes back unrotated in the DONE state.
				headView.findViewById(R.id.array).clearAnimation();
				headView.findViewById(R.id.array).setVisibility(View.GONE);
				// Sets the page back to 0 so the following nextListData asks for page 1 and the
				// reply replaces the list instead of appending.
				currentPage = 0;
				nextListData();
			}
		});
		moreView =LayoutInflater.from(me).inflate(R.layout.list_more_view, null);
		commentListView.addFooterView(moreView);
		moreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextListData();
				
			}
		});
		commentListView.setAdapter(adapter);

	}
	private void nextListData(){
		// The counter is raised before the request, so with currentPage at 2 this asks for page 3.
		currentPage =currentPage+1;
		ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载中...");
		((ProgressBar)moreView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
		PubLogic.getInstance().getEventComments(handler,currentPage,eventId);
	}
	private Handler handler=new Handler(){
		// The handler is created on the UI thread, so replies are handled there and can touch
		// views directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IHttpListener.HTTP_XML_SUCCESS:
				// arg1 names the request type, so replies to other requests through this handler
				// leave the list alone.
				if(msg.arg1 == Macro.GET_EVENT_COMMENTS){
					String body=(String)msg.obj;
					((ProgressBar)moreView.findViewById(R.id.progressBar)).setVisibility(View.GONE);
					// Page 1 means a fresh load, so the parsed list replaces the old one.
					if(currentPage==1){
						listComments = PubLogic.getInstance().parseEventCommentList(body);
						adapter.setList(listComments);
					}else{
						listComments.addAll(PubLogic.getInstance().parseEventCommentList(body));
						adapter.setList(listComments);
					}
					commentListView.onRefreshComplete();
					adapter.notifyDataSetChanged();
					// The footer text is reset to its load-more label after each page and then
					// hidden below if nothing is left to load.
					moreView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
					ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载更多");
					if(listComments==null||listComments.size()==0){
						moreView.findViewById(R.id.tips).setVisibility(View.GONE);
					}else{
						totalPages = listComments.get(listComments.size()-1).totalPage;
						// The server's page number overrides the local counter; with totalPage 5
						// and nowPage 3 the footer stays, and with nowPage 5 it is hidden.
						currentPage = listComments.get(listComments.size()-1).nowPage;
						if(currentPage>=totalPages){
							moreView.findViewById(R.id.tips).setVisibility(View.GONE);
						}
					}
				}
				break;
			// Each of these codes removes the progress dialog, and so does any other message; a
			// failed comment page also gives its page number back and stops the spinners, so the
			// next load asks for the same page again.
			case IHttpListener.HTTP_SER_ERROR:
			case IHttpListener.HTTP_TIMEOUT:
			case IHttpListener.HTTP_FAILED:
				if(msg.arg1 == Macro.GET_EVENT_COMMENTS){
					currentPage = currentPage-1;
					commentListView.onRefreshComplete();
					((ProgressBar)moreView.findViewById(R.id.progressBar)).setVisibility(View.GONE);
					ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载更多");
				}
				removeDialog(PROGRESS_DIALOG);
				break;
			default:
				removeDialog(PROGRESS_DIALOG);
				break;
			}
		};
	};
	
	/*
	 * 弹出提示框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog =null;
		switch (id) {
			case PROGRESS_DIALOG:
				ProgressDialog dialog_progress = new ProgressDialog(this);
				dialog_progress.setMessage(getResources().getString(R.string.progress_message));
				// Neither the back key nor an outside touch can close it, so it stays until the
				// handler calls removeDialog.
				dialog_progress.setCancelable(false);
				dialog_progress.setCanceledOnTouchOutside(false);
				dialog =dialog_progress;
				dialog_progress.show();
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
 


	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this,0);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.comments_list;
	}
	/**
	 * 方法描述：设置标题 
	 * @return String
	 */
	@Override
	public String getTitleCenter() {
		return "活动评论";
	}
	/**
	 * 方法描述：左边背景
	 * @return int
	 */
	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}
	/**
	 * 方法描述：右边背景
	 * @return int
	 */
	@Override
	public int getRightRes() {
		// This icon's click is handled by getRightListener, which opens the comment composer.
		return R.drawable.top_banner_comment_icon;
	}
	/**
	 * 方法描述：左边点击事件
	 * @return OnClickListener
	 */
	@Override
	public View.OnClickListener getLeftListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PubCommentsActivity.this.finish();
				PubCommentsActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}

		};
	}
	/**
	 * 方法描述：右边点击事件
	 * @return OnClickListener
	 */
	@Override
	public View.OnClickListener getRightListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XweiApplication app = (XweiApplication)getApplicationContext();
				// A logged-in user goes straight to AddDiscussActivity with the event id, the
				// author id as "authorUid" and discussType 2.
				if(app.HasLoginUser()){ //已登录情况下
					Intent it = new Intent(me,AddDiscussActivity.class);
					it.putExtra("eventId", eventId);
					it.putExtra("authorUid", authId);
					it.putExtra("discussType", 2);
					startActivity(it);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			    }else{
			    	Bundle data = new Bundle();
			    	try{
			    		// The returned status becomes the boolean "status" extra: RESULT_ERROR or
			    		// an ApiException gives false, and the exception also adds its message.
			    		// Any other status gives true, and the login screen opens in every case.
			    		Api.Status status = app.getOauth().requestEncryptKey();
			    		if(status == Api.Status.RESULT_ERROR){
			    			data.putBoolean("status", false);
			    		}else {
			    			data.putBoolean("status", true);
						}
			    	}catch (ApiException e) {
			    		data.putBoolean("status", false);
			    		data.putString("message", e.getMessage());
					}
			    	Intent intent = new Intent(me,QuaretoLoginActivity.class);
					intent.putExtras(data);
					startActivity(intent);
			    }			
				
			}

		};
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so this reset loads page 1 on first start and again
		// after the user returns from the composer.
		currentPage = 0;
		nextListData();
	}

}

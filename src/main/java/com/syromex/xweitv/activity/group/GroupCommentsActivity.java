/*
 * Shows a paged list of comments for one group, named by the groupId extra, in a pull-to-refresh
 * list with a tap-to-load-more footer. onResume and pull-to-refresh set currentPage to 0 and call
 * nextCommentListData, which increments the page and asks GroupLogic for it, passing handler. The
 * reply comes back to handler, which parses it with PubLogic, replaces or extends listComments and
 * gives it to the adapter. Paging state is then read from the last parsed comment, and the footer
 * tip hides when no page is left. The title bar's right button opens the discussion editor for a
 * logged-in user, or the login screen otherwise.
 */
package com.syromex.xweitv.activity.group;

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
import com.syromex.xweitv.activity.pub.CommentAdapter;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.activity.weibo.QuaretoLoginActivity;
import com.syromex.xweitv.manager.GroupLogic;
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

@SuppressLint("HandlerLeak")
public class GroupCommentsActivity extends QuaretoAbstractActivity {
	/**
	 * Set to this in onCreate, so the anonymous listeners below can pass the activity as a
	 * Context.
	 */
	private GroupCommentsActivity me;
	private RefreshAndMoreListView commentListView;
	private CommentAdapter adapter;
	View headView;
	View moreView;
	/**
	 * Every comment loaded so far; page 1 replaces the list object, later pages append to it, and
	 * the adapter is given the current reference after each reply.
	 */
	private ArrayList<EventComment> listComments = new ArrayList<EventComment>();
	/** 当前分页 */
	private Integer currentPage = 0;
	/** 总页数 */
	private int totalPages;
	private static final int PROGRESS_DIALOG = 1;// dialog标示
	/**
	 * Read from the launching intent at the end of onCreate, which runs before onResume sends the
	 * first request, so every page request carries it.
	 */
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		commentListView = (RefreshAndMoreListView) this.findViewById(R.id.public_comment_list);
		adapter = new CommentAdapter(this);
		
		headView = LayoutInflater.from(me).inflate(R.layout.list_refresh_head,
				null);
		commentListView.setRefreshView(headView);

		// Swaps the arrow animation of the refresh header as the pull state changes; the spinner
		// is hidden in each of the three states and is shown only in onRefresh.
		commentListView
				.setOnStateChangeListener(new RefreshAndMoreListView.OnStateChangeListener() {
					@Override
					public void StateChange(int state, View refreshView) {
						switch (state) {
						case RefreshAndMoreListView.RELEASE_TO_REFRESH:
							// 箭头朝下
							refreshView.findViewById(R.id.progressBar)
									.setVisibility(View.GONE);
							Animation animation1 = AnimationUtils
									.loadAnimation(me, R.anim.array_down);
							// setFillAfter keeps the arrow in its end pose once the animation
							// stops, so it keeps pointing the new way.
							animation1.setFillAfter(true);
							refreshView.findViewById(R.id.array)
									.startAnimation(animation1);
							break;
						case RefreshAndMoreListView.PULL_TO_REFRESH:
							// 箭头朝上
							refreshView.findViewById(R.id.progressBar)
									.setVisibility(View.GONE);
							Animation animation = AnimationUtils.loadAnimation(
									me, R.anim.array_up);
							animation.setFillAfter(true);
							refreshView.findViewById(R.id.array)
									.startAnimation(animation);
							break;
						case RefreshAndMoreListView.DONE:
							// 恢复箭头
							refreshView.findViewById(R.id.progressBar)
									.setVisibility(View.GONE);
							// onRefresh hides the arrow, so DONE makes it visible again for the
							// next pull.
							refreshView.findViewById(R.id.array)
									.setVisibility(View.VISIBLE);

							break;
						default:
							break;
						}
					}

				});
		
		commentListView
				.setonRefreshListener(new RefreshAndMoreListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						headView.findViewById(R.id.progressBar)
								.setVisibility(View.VISIBLE);
						headView.findViewById(R.id.array).clearAnimation();
						headView.findViewById(R.id.array).setVisibility(
								View.GONE);
						// Resetting to 0 makes the next request ask for page 1, which the handler
						// treats as a full reload.
						currentPage = 0;
						nextCommentListData();
					}
				});
		
		moreView = LayoutInflater.from(me).inflate(
				R.layout.list_more_view, null);
		// Each tap on the footer asks for the page after currentPage; the handler hides its tip
		// once currentPage reaches totalPages.
		commentListView.addFooterView(moreView);
		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				nextCommentListData();
	
			}
		});
		commentListView.setAdapter(adapter);
		
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
	}
	
	/**
	 * Created during construction on the main thread, so replies are handled there and can touch
	 * the list and views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 209 with arg1 0x10000010 is handled here; every other code, including 500
			// to 502, removes the progress dialog (and gives a failed page request its page back).
			super.handleMessage(msg);
			switch (msg.what) {
			case IHttpListener.HTTP_XML_SUCCESS:
				if (msg.arg1 == Macro.GET_GROUP_COMMENTS_LIST) {
					String jsonString = (String) msg.obj;
					// The footer spinner shown by nextCommentListData is hidden only here, on a
					// comment-list success reply.
					ProgressBar more_progressBar =(ProgressBar) moreView
							.findViewById(R.id.progressBar);
					//删除更多的旋转显示
					more_progressBar.setVisibility(View.GONE);
					// currentPage is 1 right after a reset, because onResume and pull-to-refresh
					// set it to 0 and nextCommentListData increments before requesting. Page 1
					// replaces the list; later pages append to it.
					if (currentPage == 1) {
						// 第一页
						listComments =PubLogic.getInstance().parseEventCommentList(jsonString);
						adapter.setList(listComments);
					} else {
						listComments.addAll(
								PubLogic.getInstance().
								parseEventCommentList(jsonString));
						adapter.setList(listComments);
					}

					commentListView.onRefreshComplete();
					adapter.notifyDataSetChanged();

					//加载更多显示
					moreView.findViewById(R.id.tips)
							.setVisibility(View.VISIBLE);

					// The tip goes back from the loading text set in nextCommentListData to the
					// load-more text.
					ViewUtil.bindView(moreView.findViewById(R.id.tips),
							"加载更多");
					
					// An empty or null parse has no last comment to read paging from, so the tip
					// is hidden and currentPage and totalPages keep their values.
					if (listComments == null||listComments.size()==0) {
						moreView.findViewById(R.id.tips).setVisibility(View.GONE);
						break;
					}
					// Paging comes from the last comment: if it reports nowPage 2 and totalPage 3,
					// currentPage becomes 2, the tip stays, and the next footer tap asks for page
					// 3.
					totalPages = (listComments.get(listComments.size() - 1).totalPage);
					currentPage = listComments.get(listComments.size() - 1).nowPage;
					
					
					if (currentPage >= totalPages) {
						moreView.findViewById(R.id.tips).setVisibility(
								View.GONE);
					}

					break;
				}
				break;
			case IHttpListener.HTTP_SER_ERROR:
			case IHttpListener.HTTP_TIMEOUT:
			case IHttpListener.HTTP_FAILED:
			// The three error codes fall through to here; success replies with another arg1 end at
			// the break above and never reach this branch.
			default:
				// A failed page request gives its page back, so the next request asks for it again.
				if (msg.arg1 == Macro.GET_GROUP_COMMENTS_LIST) currentPage--;
				removeDialog(PROGRESS_DIALOG);
			}
		}
	};

	/**
	 * Increments before requesting, so a reset to 0 asks for page 1; the footer shows its loading
	 * text and spinner until a reply arrives.
	 */
	private void nextCommentListData() {
		currentPage++;
		ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载中...");
		ProgressBar more_progressBar =(ProgressBar) moreView
		.findViewById(R.id.progressBar);
		more_progressBar.setVisibility(View.VISIBLE);
		GroupLogic.getInstance().getGroupComments(handler, currentPage, groupId);
	}
	
	/**
	 * Builds a non-cancelable progress dialog for PROGRESS_DIALOG and leaves every other id to the
	 * superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		switch (id) {
		case PROGRESS_DIALOG:

			ProgressDialog progressDialog = new ProgressDialog(me);
			progressDialog.setMessage(me.getResources().getString(
					R.string.progress_message));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			dialog = progressDialog;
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

	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	@Override
	public String getTitleCenter() {
		return "群组评论";
	}

	@Override
	public int getRightRes() {
		return R.drawable.top_banner_comment_icon;
	}

	@Override
	public View.OnClickListener getLeftListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// overridePendingTransition must come right after finish to replace the exit
				// animation.
				GroupCommentsActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}

	@Override
	public View.OnClickListener getRightListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XweiApplication app = (XweiApplication)getApplicationContext();
				// Only a logged-in user reaches the editor, which gets this group's id and a
				// discussType of 3.
				if(app.HasLoginUser())
				{
					Intent it = new Intent(me, AddDiscussActivity.class);
					it.putExtra("groupId", groupId);
					it.putExtra("discussType", 3);
					startActivity(it);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				else
				{
					Bundle data = new Bundle();
					// Otherwise an encryption key is requested first and its outcome goes to the
					// login screen as a status flag, plus the exception message when the request
					// throws; the login screen opens in every case.
					try {
						Api.Status result=app.getOauth().requestEncryptKey();
						if(result==Api.Status.RESULT_ERROR){
							data.putBoolean("status", false);
						}else{
							data.putBoolean("status", true);
						}
					}catch(ApiException e1){
						data.putBoolean("status", false);
						data.putString("message", e1.getMessage());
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
		// Every return to this screen, including the first start, reloads from page 1, so a
		// comment added in the editor shows up on coming back.
		currentPage = 0;
		nextCommentListData();
	}

}

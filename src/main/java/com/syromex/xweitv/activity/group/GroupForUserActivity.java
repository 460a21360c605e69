/*
 * Shows the groups a user has joined, as a paged list with pull-to-refresh and a "load more"
 * footer, and lets each row's button join or quit that group. The user id comes from the intent
 * and defaults to the signed-in user. Each request goes through GroupLogic with the shared handler
 * and shows a blocking progress dialog, and the handler removes that dialog when the reply
 * arrives. The handler tells list, join and quit replies apart by msg.arg1. currentPage, groupList
 * and currentItem are shared between the request side and the handler.
 */
package com.syromex.xweitv.activity.group;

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
import android.widget.Toast;

import com.syromex.common.manager.IHttpListener;
import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.manager.GroupLogic;
import com.syromex.xweitv.model.GroupItem;
import com.syromex.xweitv.model.Macro;
import com.syromex.xweitv.view.XWeiRefreshListView;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.util.ArrayList;

import net.duohuo.common.dialog.Dialoger;
import net.duohuo.common.util.ViewUtil;
import net.duohuo.common.view.RefreshAndMoreListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户加入的群组列表
 */
public class GroupForUserActivity extends QuaretoAbstractActivity {
	
	/**
	 * Dialog id passed to showDialog and removeDialog, and matched in onCreateDialog.
	 */
	private static final int PROGRESS_DIALOG = 1;
	
	private GroupForUserActivity me;
	private View headView;
	private XWeiRefreshListView groupListView;
	/** 群列表数据 */
	private ArrayList<GroupItem> groupList = new ArrayList<GroupItem>();
	/** 当前页码 */
	private Integer currentPage = 0;
	/** 总页数 */
	private int totalPages;
	private GroupAdapter adapter;
	/** 加载更多的View */
	private View moreView;
	private Integer uid;
    /**
     * Set by the row listener before a join or quit request; the handler updates whichever item
     * was clicked last when the reply arrives.
     */
    private GroupItem currentItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		// Without a "uid" extra, the list shows the current user's own groups.
		uid = getIntent().getIntExtra("uid", XweiApplication.getMy().getUid());
		initView();
		// currentPage starts at 0, so this first call asks for page 1.
		nextGroupListData();
	}

	private void initView() {
		headView = LayoutInflater.from(me).inflate(R.layout.list_refresh_head, null);
		groupListView = (XWeiRefreshListView) findViewById(R.id.group_listview);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(me, GroupDetailActivity.class);
				// position is lowered by one before indexing groupList, so list row 1 opens the
				// first group.
				it.putExtra("groupId", groupList.get(position-1).groupID);
				startActivity(it);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		groupListView.setRefreshView(headView);
		groupListView.setOnStateChangeListener(new RefreshAndMoreListView.OnStateChangeListener() {

			@Override
			public void StateChange(int state, View headView) {
				// The arrow turns down on release-to-refresh, turns up while pulling, and is shown
				// again when the refresh is done.
				switch (state) {
				case RefreshAndMoreListView.RELEASE_TO_REFRESH:
					headView.findViewById(R.id.progressBar).setVisibility(View.GONE);
					Animation animation = AnimationUtils.loadAnimation(me, R.anim.array_down);
					// Fill-after keeps the arrow in its rotated pose after the animation ends.
					animation.setFillAfter(true);
					headView.findViewById(R.id.array).startAnimation(animation);
					break;

				case RefreshAndMoreListView.PULL_TO_REFRESH:
					headView.findViewById(R.id.progressBar).setVisibility(View.GONE);
					animation = AnimationUtils.loadAnimation(me, R.anim.array_up);
					animation.setFillAfter(true);
					headView.findViewById(R.id.array).startAnimation(animation);
					break;

				case RefreshAndMoreListView.DONE:
					headView.findViewById(R.id.progressBar).setVisibility(View.GONE);
					headView.findViewById(R.id.array).setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}

			}
		});
		groupListView.setonRefreshListener(new RefreshAndMoreListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				headView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				// Dropping the fill-after pose before hiding the arrow lets DONE show it at rest
				// again.
				headView.findViewById(R.id.array).clearAnimation();
				headView.findViewById(R.id.array).setVisibility(View.GONE);
				// Reset to 0 because nextGroupListData increments before requesting, so the
				// refresh asks for page 1.
				currentPage = 0;
				nextGroupListData();
			}
		});
		moreView = LayoutInflater.from(me).inflate(R.layout.list_more_view, null);
		// The footer is added before setAdapter, which the platform ListView requires on older
		// releases.
		groupListView.addFooterView(moreView);
		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nextGroupListData();
			}
		});
		// The adapter gets the row listener, so join and quit taps reach onGroupClick.
		adapter = new GroupAdapter(this,listener);
		groupListView.setAdapter(adapter);
	}

	/**
	 * 请求更多的群数据.
	 */
	private void nextGroupListData() {
		// After page 2 has loaded, currentPage is 2, so a footer tap asks for page 3.
		currentPage ++;
		// The tip may have been hidden at the last page; each request shows it again.
		moreView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
		ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载中...");
		((ProgressBar)moreView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
		// The reply comes back through handler, which matches it by msg.arg1.
		GroupLogic.getInstance().getGroupListForUser(currentPage,uid,handler);
		showDialog(PROGRESS_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
        switch(id) {
        case PROGRESS_DIALOG:
            // Non-cancelable and ignoring outside touches, so the user waits for the reply.
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setMessage(getResources().getString(R.string.progress_message));
            ((ProgressDialog)dialog).setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity and can
	 * touch views directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// These codes dismiss the progress dialog, and a failed list request gives its page
			// back so the next request asks for it again; the list and footer are left as they are.
			case IHttpListener.HTTP_SER_ERROR:
			case IHttpListener.HTTP_TIMEOUT:
			case IHttpListener.HTTP_FAILED:
				// A failed request for page 3 drops currentPage back to 2, so the next footer tap
				// asks for page 3 again.
				if (msg.arg1 == Macro.GET_GROUP_LIST) currentPage--;
				removeDialog(PROGRESS_DIALOG);
				break;
			case IHttpListener.HTTP_IMAGE_SUCCESS:
				break;
            case IHttpListener.HTTP_XML_SUCCESS:
            	// msg.obj is logged for every 209 reply before arg1 is checked.
            	Log.e("handleMessage", msg.obj + "");
                if(msg.arg1 == Macro.GET_GROUP_LIST){
                	((ProgressBar)moreView.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                	// A refresh resets currentPage to 0 and the request raises it to 1, so this
                	// branch replaces the list instead of appending to it.
                	if (currentPage == 1) {//下拉更新
						groupList = GroupLogic.getInstance().parseGroupList((String)msg.obj);
						adapter.setGroupList(groupList);
					} else {
						// Later pages are appended to the existing list.
						groupList.addAll(GroupLogic.getInstance().parseGroupList((String)msg.obj));
						adapter.setGroupList(groupList);
					}
					groupListView.onRefreshComplete();
					adapter.notifyDataSetChanged();
					
					// An empty result hides the tip so the footer shows nothing to tap.
					if (groupList == null || groupList.size() == 0) {
						moreView.findViewById(R.id.tips).setVisibility(View.GONE);						
					}
					ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载更多");
					if (groupList == null || groupList.size() == 0) {
						moreView.findViewById(R.id.tips).setVisibility(View.GONE);
					} else {
						// The last item carries the server's paging state, so totalPages and
						// currentPage are taken from it; this overwrites the local counter that
						// nextGroupListData incremented.
						totalPages = groupList.get(groupList.size() - 1).totalPage;
						currentPage = groupList.get(groupList.size() - 1).nowPage;
						// With totalPage 3 and nowPage 3 on the last item, the tip is hidden and
						// no further pages are offered.
						if (currentPage >= totalPages) {
							moreView.findViewById(R.id.tips).setVisibility(View.GONE);
						}
					}
					removeDialog(PROGRESS_DIALOG);
                } else if (msg.arg1 == Macro.JOIN_GROUP){
                	removeDialog(PROGRESS_DIALOG);
                	// result stays false when there is no body, or when the JSON cannot be read or
                	// lacks "success", because the JSONException is caught.
                	boolean result = false;
                	if (msg.obj != null) {
						try {
							result = new JSONObject((String)msg.obj).getBoolean("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
                	if (result) {//加入成功
						// Flipping isIn and notifying the adapter redraws the row with its new
						// membership state.
						currentItem.isIn = true;
						adapter.notifyDataSetChanged();
						Toast.makeText(GroupForUserActivity.this, R.string.group_join_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(GroupForUserActivity.this, R.string.group_join_faile, Toast.LENGTH_SHORT).show();
					}
                } else if (msg.arg1 == Macro.QUIT_GROUP){
                	removeDialog(PROGRESS_DIALOG);
                	boolean result = false;
                	if (msg.obj != null) {
						try {
							result = new JSONObject((String)msg.obj).getBoolean("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
                	if (result) {//退出成功
						// The quit reply clears the flag, so the next tap on this row sends a join
						// request.
						currentItem.isIn = false;
						adapter.notifyDataSetChanged();
						Toast.makeText(GroupForUserActivity.this, R.string.group_quit_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(GroupForUserActivity.this, R.string.group_quit_faile, Toast.LENGTH_SHORT).show();
					}
                }
                break;
			// Any other reply code only dismisses the progress dialog.
			default:
				removeDialog(PROGRESS_DIALOG);
				break;
			}
		}
	};
	
	/**
	 * Handles the join and quit buttons in the rows.
	 */
	private GroupSquareActivity.OnGroupClickListener listener = new GroupSquareActivity.OnGroupClickListener() {
		

		@Override
		public void onGroupClick(GroupItem item) {
			 currentItem = item;
			 // The item's current membership decides the call: a member quits, a non-member joins.
			 if (currentItem.isIn) {//执行退出操作
				 GroupLogic.getInstance().quitGroup(currentItem.groupID,handler);
			 } else {//执行加入操作
				 GroupLogic.getInstance().joinGroup(currentItem.groupID,handler);
			 }
			 showDialog(PROGRESS_DIALOG);
		}
	};

	@Override
	protected CustomTitle setCustomTitle() {
		// The title bar has a left and a right button; its icons, centre text and listeners come
		// from the overrides below.
		return new LeftAndRightTitle(this, 0);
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
		return "加入的群组";
	}

	@Override
	public int getRightRes() {
		// The right search icon only shows a toast when tapped.
		return R.drawable.top_banner_search_icon;
	}

	@Override
	public View.OnClickListener getLeftListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Back closes the screen with the reverse of the slide used to open group details.
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}

	@Override
	public View.OnClickListener getRightListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Dialoger.showToastShort(me, "搜索群组");
			}
		};
	}

}

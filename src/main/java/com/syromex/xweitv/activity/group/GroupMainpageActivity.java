/*
 * Shows one group's home page for the group whose id arrives as the "groupId" intent extra.
 * onCreate asks the GroupLogic singleton for the group's details and its video list, passing the
 * shared handler, and the handler picks the kind of each reply by msg.arg1. Detail replies replace
 * the item field and refresh the header, the join or quit controls and the intro text. Video list
 * replies are loaded into the list on the second ViewPager page. Join and quit clicks send
 * requests whose replies come back through the same handler, which then fetches the details again.
 */
package com.syromex.xweitv.activity.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syromex.common.manager.IHttpListener;
import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.AddGroupDiscussActivity;
import com.syromex.xweitv.activity.VideoDetailsActivity;
import com.syromex.xweitv.activity.pub.EventVideoAdapter;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.adapter.ViewPageAdapter;
import com.syromex.xweitv.manager.GroupLogic;
import com.syromex.xweitv.model.EventVideo;
import com.syromex.xweitv.model.GroupItem;
import com.syromex.xweitv.model.Macro;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.common.dialog.Dialoger;
import net.duohuo.common.imgcache.ImageLoad;
import net.duohuo.common.inject.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences lint's warning about a non-static Handler subclass, which the anonymous handler below
 * is, since it holds the activity.
 */
@SuppressLint("HandlerLeak")
public class GroupMainpageActivity extends QuaretoAbstractActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int PROGRESS_DIALOG = 1;// 进度对话框
	/**
	 * Alias for the activity, used inside anonymous listeners where this would mean the listener.
	 */
	private GroupMainpageActivity me;
	/**
	 * initView also assigns this field with findViewById, so the pager is set whether or not the
	 * injection runs.
	 */
	@ViewInject(id = R.id.group_mainpage_tab)
	private ViewPager viewPager;

	private GroupItem item;
	private LinearLayout quitLayout;
	private Button joinGroup;
	private Button quitGroup;
	private Button upload;
	private Button videoListButton;
	private Button detailsViewButton;
	private Button discussViewButton;
	private Button apply;
	private ImageView groupLogo;
	private TextView groupName;
	private TextView memberCount;
	private TextView threadCount;
	private TextView videoCount;
	private TextView announce;
	private TextView detailInfo;
	private EventVideoAdapter adapter;
	private ListView videoList;
	private String groupId;
	/**
	 * initView must run before initBottomTab, because initBottomTab uses the viewPager found in
	 * initView. Both requests use the handler field, which its initializer has already set before
	 * onCreate runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		groupId = me.getIntent().getStringExtra("groupId");
		GroupLogic.getInstance().getGroupDetail(handler, groupId);
		showDialog(PROGRESS_DIALOG);
		initView();
		initBottomTab();
		GroupLogic.getInstance().getGroupVideoList(handler, groupId);
	}

	/**
	 * Created with the no-argument constructor on the main thread, so messages sent to it are
	 * handled on the UI thread, where touching views is allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A successful HTTP reply. arg1 says which request it answers, and obj carries the
			// reply text.
			case IHttpListener.HTTP_XML_SUCCESS:
				Log.e("handleMessage", msg.obj + "");
				if (msg.arg1 == Macro.GET_GROUP_DETAIL) {
					removeDialog(PROGRESS_DIALOG);
					String jsString = ((String) msg.obj);
					// item stays null until the detail reply arrives. The join and quit clicks
					// read item.groupID, so they do nothing until that reply has come in.
					GroupItem parsed = GroupLogic.getInstance().getGroupItem(jsString);
					if (parsed !=null) {
						item = parsed;
						refreshViews();
					}
					
				} else if (msg.arg1 == 0x10000001) {
					removeDialog(PROGRESS_DIALOG);

				} else if (msg.arg1 == 0x10000002) {
					removeDialog(PROGRESS_DIALOG);
				

				} else if (msg.arg1 == Macro.JOIN_GROUP) {
					removeDialog(PROGRESS_DIALOG);
					boolean success = false;
					if (msg.obj != null) {
						String jsStr = (String) msg.obj;
						if(jsStr.startsWith("\uFEFF")){
							jsStr = jsStr.substring(1);
						}
						// Text that will not parse, or that has no "success" key, throws
						// JSONException. success then stays false and the failure toast is shown.
						try {
							JSONObject jsobj = new JSONObject(jsStr);
							success = jsobj.getBoolean("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (success) {
						// Setting isIn does not update the buttons by itself. The join or quit
						// controls change when the detail request made next is answered and
						// refreshViews runs on the new item.
						item.isIn = true;
						GroupLogic.getInstance().getGroupDetail(handler, groupId);
						Toast.makeText(GroupMainpageActivity.this, R.string.group_join_success, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(GroupMainpageActivity.this, R.string.group_join_faile, Toast.LENGTH_SHORT).show();
					}

				} else if (msg.arg1 == Macro.QUIT_GROUP) {
					removeDialog(PROGRESS_DIALOG);
					boolean success = false;
					if (msg.obj != null) {
						String jsStr = (String) msg.obj;
						if(jsStr.startsWith("\uFEFF")){
							jsStr = jsStr.substring(1);
						}
						try {
							JSONObject jsobj = new JSONObject(jsStr);
							success = jsobj.getBoolean("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Same flow as joining: a missing or unparsable reply counts as failure.
					if (success) {
						item.isIn = false;
						GroupLogic.getInstance().getGroupDetail(handler, groupId);
						Toast.makeText(GroupMainpageActivity.this, R.string.group_quit_success, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(GroupMainpageActivity.this, R.string.group_quit_faile, Toast.LENGTH_SHORT).show();
					}
				} else if (msg.arg1 == Macro.GET_GROUP_VIDEO_LIST) {
					// A null reply leaves the current list in place. Otherwise the parsed list
					// replaces the adapter's list as a whole, and the ListView is told to redraw.
					if (msg.obj != null) {
						ArrayList<EventVideo> list = GroupLogic.getInstance().parseVideoList((String) msg.obj);
						adapter.list = list;
						adapter.notifyDataSetChanged();
					}
					
				}
				break;
			// Errors, timeouts and any other message type only dismiss the progress dialog. The
			// page keeps whatever it last showed.
			case IHttpListener.HTTP_SER_ERROR:
			case IHttpListener.HTTP_TIMEOUT:
			case IHttpListener.HTTP_FAILED:
				removeDialog(PROGRESS_DIALOG);
				break;
			default:
				removeDialog(PROGRESS_DIALOG);
				break;
			}
		}
	};

	/**
	 * Copies the current item into the header views and the intro text on page 0. isIn decides
	 * whether the join button or the quit layout is shown. A null imgUrl shows the bundled default
	 * picture instead of loading one.
	 */
	private void refreshViews(){
		if (item != null) {
			groupName.setText(item.groupName);
			memberCount.setText(item.memberCount);
			threadCount.setText(item.threadCount);
			videoCount.setText(item.videoCount);
			announce.setText(item.announce);
			detailInfo.setText(item.intro);
			if (item.isIn) {
				showQuit();
			}else{
				showJoin();
			}
			if (item.imgUrl != null) {
				ImageLoad.load(this, item.imgUrl, groupLogo, null);
			}else{
				groupLogo.setImageResource(R.drawable.video_default_pic);
			}
		}
	}
	
	/**
	 * showJoin and showQuit always leave exactly one of the join button and the quit layout
	 * visible.
	 */
	private void showJoin() {
		quitLayout.setVisibility(View.GONE);
		joinGroup.setVisibility(View.VISIBLE);
	}
	private void showQuit() {
		quitLayout.setVisibility(View.VISIBLE);
		joinGroup.setVisibility(View.GONE);
	}
	
	private void initView() {
		detailsViewButton = ((Button) this
				.findViewById(R.id.group_mainpage_details_button));
		// Selects page 0 (the intro text) and marks this tab as current, resetting the other two
		// tab backgrounds.
		detailsViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailsViewButton
						.setBackgroundResource(R.drawable.detail_tab_current);
				discussViewButton
						.setBackgroundResource(R.drawable.detail_tab_nomal);
				videoListButton
						.setBackgroundResource(R.drawable.detail_tab_nomal);
				viewPager.setCurrentItem(0);
			}
		});

		discussViewButton = ((Button) this
				.findViewById(R.id.group_mainpage_discuss_button));
		// The discussion tab opens GroupCommentsActivity for this group rather than switching a
		// pager page.
		discussViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(me,GroupCommentsActivity.class);
				it.putExtra("groupId", groupId);
 				GroupMainpageActivity.this.startActivity(it);
			
			}
		});

		videoListButton = ((Button) this
				.findViewById(R.id.group_mainpage_videos_button));
		this.apply = ((Button) findViewById(R.id.group_mainpage_join_button));
		

		this.viewPager = ((ViewPager) findViewById(R.id.group_mainpage_tab));

		this.groupLogo = ((ImageView) findViewById(R.id.group_mainpage_logo));
		groupName = (TextView) findViewById(R.id.group_mainpage_name);
		memberCount = (TextView) findViewById(R.id.group_mainpage_menbernum);
		threadCount = (TextView) findViewById(R.id.group_mainpage_speaknum);
		videoCount = (TextView) findViewById(R.id.group_mainpage_videonum);
		announce = (TextView) findViewById(R.id.group_mainpage_summary);

		
		quitLayout = (LinearLayout) findViewById(R.id.group_mainpage_join_layout);
		joinGroup = (Button) findViewById(R.id.group_mainpage_join_button);
		joinGroup.setOnClickListener(this);
		quitGroup = (Button) findViewById(R.id.group_detail_button_quit);
		quitGroup.setOnClickListener(this);
		upload = (Button) findViewById(R.id.group_detail_button_upload);
		upload.setOnClickListener(this);

		
		// The video tab is handled in onClick, which also reloads the list.
		videoListButton.setOnClickListener(this);

		// Marks the video tab as current to match the pager, which initBottomTab opens on page 1.
		videoListButton.setBackgroundResource(R.drawable.detail_tab_current);

		// 设置viewpager滑动事件
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// 页面改变事件,改变按钮标签背景
				if (index == 0) {
					detailsViewButton
							.setBackgroundResource(R.drawable.detail_tab_current);
					videoListButton
							.setBackgroundResource(R.drawable.detail_tab_nomal);
				} else if (index == 1) {
					detailsViewButton
							.setBackgroundResource(R.drawable.detail_tab_nomal);
					videoListButton
							.setBackgroundResource(R.drawable.detail_tab_current);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

	}
	
	/**
	 * Builds the two pager pages: index 0 holds the intro TextView that refreshViews fills, and
	 * index 1 holds the video ListView. The adapter is created here, so the video list reply must
	 * not arrive before this method has run.
	 */
	private void initBottomTab() {
		View detailsTextView = LayoutInflater.from(me).inflate(
				R.layout.video_details_text, null);
		detailInfo = (TextView) detailsTextView
				.findViewById(R.id.video_details_textview);
		View discussListView = LayoutInflater.from(me).inflate(
				R.layout.video_details_discuss_list, null);
		
		List<View> vlist = new ArrayList<View>();
		vlist.add(detailsTextView);
		vlist.add(discussListView);

		ViewPageAdapter vad = new ViewPageAdapter(vlist);
		viewPager.setAdapter(vad);

		viewPager.setCurrentItem(1);
		
		videoList = (ListView) discussListView.findViewById(R.id.listview);
		videoList.setOnItemClickListener(this);
		adapter = new EventVideoAdapter(this);
		videoList.setAdapter(adapter);
		viewPager.setCurrentItem(1);
	}
	
	/**
	 * Has the single View parameter that an android:onClick layout attribute needs. It opens the
	 * discussion composer for this group with a slide from the right.
	 */
	public void toAddGroupDiscuss(View v) {
		Intent it = new Intent(this.me, AddGroupDiscussActivity.class);
		it.putExtra("groupId", this.groupId);
		startActivity(it);
		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
}

	/**
	 * Join, quit, the video tab and top_banner_left_button are handled here. Clicks on any other
	 * id, including upload, fall through the switch and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_detail_button_quit:
			if (item != null)
				GroupLogic.getInstance().quitGroup(item.groupID, handler);
			break;
		case R.id.group_mainpage_join_button:
			if (item != null)
				GroupLogic.getInstance().joinGroup(item.groupID, handler);
			break;
		case R.id.group_mainpage_videos_button:
			detailsViewButton.setBackgroundResource(R.drawable.detail_tab_nomal);
			videoListButton.setBackgroundResource(R.drawable.detail_tab_current);
			discussViewButton.setBackgroundResource(R.drawable.detail_tab_nomal);
			viewPager.setCurrentItem(1);
			// Switching to the video tab also fetches the list again, and the reply replaces the
			// adapter's contents.
			GroupLogic.getInstance().getGroupVideoList(handler, groupId);
			break;
		case R.id.top_banner_left_button:
			// Closes without the slide animation that the title bar's left button uses.
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Intent it = new Intent(this, VideoDetailsActivity.class);
		// Maps the tapped row back to its EventVideo and passes its docid as the "id" extra to the
		// detail screen.
		it.putExtra("id", ((EventVideo) adapter.getItem(position)).docid);
		this.startActivity(it);
	}
	
	

	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_mainpage;
	}

	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	@Override
	public String getTitleCenter() {
		return "群组主页";
	}

	@Override
	public int getRightRes() {
		return R.drawable.top_banner_search_icon;
	}

	@Override
	public View.OnClickListener getLeftListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupMainpageActivity.this.finish();
				 overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}
	@Override
	public View.OnClickListener getRightListener() {
		// The search icon only shows a short toast. It starts no search.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialoger.showToastShort(me, "搜索群组");
			}
		};
	}
}

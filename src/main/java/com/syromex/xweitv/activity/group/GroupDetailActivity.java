/*
 * Shows one group, named by the groupId extra: a header with its logo, counts, announcement and
 * join or quit buttons, above a list whose adapter shows either the group's intro text or its
 * videos. onCreate builds the views, sends the detail and video-list requests and selects the
 * video tab. Replies come back to handler, keyed by msg.arg1, which fills item and the header or
 * hands the parsed videos to the adapter. A successful join or quit updates item.isIn and requests
 * the detail again, so the header redraws from the server's answer. The discuss tab opens
 * GroupCommentsActivity, and a SELECT_VIDEO result carrying a video URI opens UploadActivity with
 * that file's path.
 */
package com.syromex.xweitv.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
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
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.VideoDetailsActivity;
import com.syromex.xweitv.activity.help.GroupSearchActivity;
import com.syromex.xweitv.activity.upload.UploadActivity;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.manager.GroupLogic;
import com.syromex.xweitv.model.EventVideo;
import com.syromex.xweitv.model.GroupItem;
import com.syromex.xweitv.model.Macro;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.util.ArrayList;

import net.duohuo.common.imgcache.ImageLoad;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends QuaretoAbstractActivity implements View.OnClickListener {
	
	/**
	 * Last group detail that parsed; null until the first detail reply parses, and while it is
	 * null the join, quit and upload buttons do nothing.
	 */
	private GroupItem item;
	/**
	 * From the launching intent; used for the detail and video requests and passed to the comments
	 * and upload screens, while join, quit and upload use item.groupID instead.
	 */
	private String groupId;
	
	//group_detail_head views
	private View headView;
	private ImageView groupLogo;
	private TextView groupName;
	private TextView memberCount;
	private TextView threadCount;
	private TextView videoCount;
	private TextView announce;
	private LinearLayout quitLayout;
	private Button joinGroup;
	private Button quitGroup;
	private Button upload;
	private Button detailsViewButton;
	private Button discussViewButton;
	private Button videoListButton;
	
	private ListView listV;
	private AboutAndVideoAdapter adapter;
	
	private static final int PROGRESS_DIALOG = 1;// dialog标示
	
	/**
	 * Request code given to the upload dialog and matched again in onActivityResult.
	 */
	private final int SELECT_VIDEO = 2; 

	private GroupDetailActivity me;
	
	/**
	 * Success replies are routed by msg.arg1; each branch except the video list removes the
	 * progress dialog, as does every error code.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IHttpListener.HTTP_XML_SUCCESS:
				
				String jsonString = null;
				// A null reply is logged as the text "null": Log.e throws on a null message.
				Log.e("handleMessage", msg.obj + "");
				
				if(msg.arg1 == Macro.GET_GROUP_DETAIL){
					//群组详情
					removeDialog(PROGRESS_DIALOG);
					// A reply that does not parse keeps the item of an earlier reply.
					GroupItem parsed = GroupLogic.getInstance().getGroupItem((String)msg.obj);
					if (parsed != null) {
						item = parsed;
						refreshViews();
					}
				}else if(msg.arg1 == 0x10000001){
					//群组列表
					removeDialog(PROGRESS_DIALOG);
					
				}else if(msg.arg1 == 0x10000002){
					//群组最近访问列表
					removeDialog(PROGRESS_DIALOG);
					
				}else if(msg.arg1 == Macro.JOIN_GROUP){
					//加入群组
					
					removeDialog(PROGRESS_DIALOG);
					jsonString = (String) msg.obj;
					boolean flag = false;
					if(jsonString != null){
						// A leading byte-order mark is stripped here so JSONObject can parse the
						// reply, as the quit branch below does too.
						if(jsonString.startsWith("\uFEFF")){
							jsonString = jsonString.substring(1);//去掉BOM
						}
						try {
							JSONObject obj = new JSONObject(jsonString);
							// A missing or non-boolean "success" key throws JSONException, which
							// leaves flag false and shows the failure toast.
							flag = obj.getBoolean("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}						
					}
					
					if(flag){
						// item is dereferenced without a null check. The join button only sends its
						// request after item was set, because onClick also reads item.groupID.
						item.isIn = true;
						// refreshViews is not called here, so the header changes only when this
						// new detail reply parses and replaces item.
						GroupLogic.getInstance().getGroupDetail(handler, groupId);
						Toast.makeText(me, R.string.group_join_success, Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(me, R.string.group_join_faile, Toast.LENGTH_SHORT).show();						
					}
					
				}else if(msg.arg1 == Macro.QUIT_GROUP){
					//退出群组
					
					removeDialog(PROGRESS_DIALOG);
					boolean r = false;
					if (null != msg.obj) {
						jsonString = (String) msg.obj;
						if(jsonString.startsWith("\uFEFF")){
							jsonString = jsonString.substring(1);//去掉BOM
						}
						try {
							JSONObject json = new JSONObject(jsonString);
							r = json.getBoolean("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (r) {
						// As with joining, the header updates only when the detail requested next
						// comes back.
						item.isIn = false;
						GroupLogic.getInstance().getGroupDetail(handler, groupId);
						Toast.makeText(me, R.string.group_quit_success, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(me, R.string.group_quit_faile, Toast.LENGTH_SHORT).show();
					}
				}else if (msg.arg1 == Macro.GET_GROUP_VIDEO_LIST) {
					//群组视频列表
					if(msg.obj != null){
						// A null reply is skipped and leaves the adapter's current videos in
						// place.
						ArrayList<EventVideo> list = GroupLogic.getInstance().parseVideoList((String)msg.obj);
						adapter.setVideos(list);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case IHttpListener.HTTP_SER_ERROR:
			case IHttpListener.HTTP_TIMEOUT:
			case IHttpListener.HTTP_FAILED:
			default:
				removeDialog(PROGRESS_DIALOG);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		me = this;
		
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		
		initView();
		// initView must run first, because initData sets the adapter on listV. Both requests are
		// sent before the adapter is created; replies arrive later through the main-thread
		// handler.
		initData();
		
		// Runs the video-tab branch of onClick, so the list starts on that tab with its background
		// marked current.
		videoListButton.performClick();
	}

	private void initData(){
			GroupLogic.getInstance().getGroupDetail(handler, groupId);
			GroupLogic.getInstance().getGroupVideoList(handler, groupId);
			showDialog(PROGRESS_DIALOG);//显示等待对话框
			
			// Created in about mode; the replies fill it later through setAbout and setVideos.
			adapter = new AboutAndVideoAdapter(this, AboutAndVideoAdapter.TYPE_ABOUT, "", null);
			listV.setAdapter(adapter);
	}
	
	private void initView() {
		// Inflated without a parent and added as a list header, so it scrolls with the rows and
		// shifts the list's positions by the header count.
		headView = LayoutInflater.from(this).inflate(R.layout.group_detail_head, null);
		groupLogo = (ImageView) headView.findViewById(R.id.group_mainpage_logo);
		groupName = (TextView) headView.findViewById(R.id.group_mainpage_name);
		memberCount = (TextView) headView.findViewById(R.id.group_mainpage_menbernum);
		threadCount = (TextView) headView.findViewById(R.id.group_mainpage_speaknum);
		videoCount = (TextView) headView.findViewById(R.id.group_mainpage_videonum);
		announce = (TextView) headView.findViewById(R.id.group_mainpage_summary);
		quitLayout = (LinearLayout) headView.findViewById(R.id.group_mainpage_join_layout);
		joinGroup = (Button) headView.findViewById(R.id.group_mainpage_join_button);
		joinGroup.setOnClickListener(this);
		quitGroup = (Button) headView.findViewById(R.id.group_detail_button_quit);
		quitGroup.setText(R.string.group_quit_button);
		quitGroup.setOnClickListener(this);
		upload = (Button) headView.findViewById(R.id.group_detail_button_upload);
		upload.setOnClickListener(this);
		detailsViewButton = (Button) headView.findViewById(R.id.group_mainpage_details_button);
		detailsViewButton.setOnClickListener(this);
		discussViewButton = (Button) headView.findViewById(R.id.group_mainpage_discuss_button);
		discussViewButton.setOnClickListener(this);
		videoListButton = (Button) headView.findViewById(R.id.group_mainpage_videos_button);
		videoListButton.setOnClickListener(this);
		
		listV = (ListView)findViewById(R.id.listview);
		listV.addHeaderView(headView);
		
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Clicks only act in video mode and on a video row. Positions are shifted by the
				// header count because headView is added as a list header, so a tap on the header
				// itself is left out.
				if(adapter.type == AboutAndVideoAdapter.TYPE_VIDEO && position >= listV.getHeaderViewsCount()){
					EventVideo video = (EventVideo) adapter
							.getItem(position - listV.getHeaderViewsCount());
					// The video's docid is the only value passed on, under the "id" extra.
					String docid = video.docid;//获取videoId

					Intent it = new Intent(me, VideoDetailsActivity.class);
					it.putExtra("id", docid);
					startActivity(it);
					
				}
			}
		});
		
	}

	/**
	 * Copies item into the header and the adapter's about text and picks join or quit from
	 * item.isIn; a null item leaves every view as it was.
	 */
	private void refreshViews(){
		if(item != null){
			//设置更新组件
			groupName.setText(item.groupName);
			memberCount.setText(item.memberCount);
			threadCount.setText(item.commentCount);
			videoCount.setText(item.videoCount);
			announce.setText(item.announce);
			adapter.setAbout(item.intro);
			if(item.isIn){
				showQuit();
			}else{
				showJoin();
			}
			
			// Without an image URL the default picture is set, so a logo loaded for an earlier
			// item does not stay on screen.
			if(item.imgUrl != null){
				ImageLoad.load(this, item.imgUrl, groupLogo, null);
			}else{
				groupLogo.setImageResource(R.drawable.video_default_pic);
			}
		}
	}
	
	/**
	 * showJoin and showQuit keep exactly one of joinGroup and quitLayout visible.
	 */
	private void showJoin(){
		//组件显示与隐藏
		quitLayout.setVisibility(View.GONE);
		joinGroup.setVisibility(View.VISIBLE);
	}
	
	private void showQuit(){
		//组件显示与隐藏
		quitLayout.setVisibility(View.VISIBLE);
		joinGroup.setVisibility(View.GONE);
	}
	
	/**
	 * Handles every header button; each of the three tab buttons marks itself current and resets
	 * the other two.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_detail_button_quit:
			// The group actions use item.groupID from the detail reply, not the groupId extra, so
			// a click before a detail reply has been parsed does nothing.
			if (item != null)
				GroupLogic.getInstance().quitGroup(item.groupID, handler);
			break;
		case R.id.group_detail_button_upload:
			if (item != null)
				XweiApplication.showUploadDialog(GroupDetailActivity.this,getWindow().getDecorView() ,item.groupID,true, null, item.groupName, SELECT_VIDEO);
			break;
		case R.id.group_mainpage_join_button:
			if (item != null)
				GroupLogic.getInstance().joinGroup(item.groupID, handler);
			break;
		case R.id.group_mainpage_details_button:
			detailsViewButton.setBackgroundResource(R.drawable.detail_tab_current);
			videoListButton.setBackgroundResource(R.drawable.detail_tab_nomal);
			discussViewButton.setBackgroundResource(R.drawable.detail_tab_nomal);

			adapter.showAbout();
			break;
		case R.id.group_mainpage_videos_button:
			detailsViewButton.setBackgroundResource(R.drawable.detail_tab_nomal);
			videoListButton.setBackgroundResource(R.drawable.detail_tab_current);
			discussViewButton.setBackgroundResource(R.drawable.detail_tab_nomal);

			adapter.showVideoList();
			break;
		case R.id.group_mainpage_discuss_button:
			detailsViewButton.setBackgroundResource(R.drawable.detail_tab_nomal);
			videoListButton.setBackgroundResource(R.drawable.detail_tab_nomal);
			discussViewButton.setBackgroundResource(R.drawable.detail_tab_current);

			// The adapter stays in its previous mode, because the discuss tab opens a separate
			// screen.
			Intent it = new Intent(me, GroupCommentsActivity.class);
			it.putExtra("groupId", groupId);
			startActivity(it);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Turns the picked video's content URI into a file path through the MediaStore DATA
		// column; a null intent, a null cursor or an empty result opens nothing.
		if (requestCode == SELECT_VIDEO && resultCode == Activity.RESULT_OK) {			
			if (data != null) {				
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);			
				if (cursor != null && cursor.moveToFirst()) {
					String path = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
					// The cursor is closed on both paths that have one, after the path is read.
					cursor.close();
					
					// 进入上传界面
					Intent it = new Intent(this, UploadActivity.class);
					it.putExtra("PATH", path);
					it.putExtra("id", groupId);
					it.putExtra("isGroup", true);
					it.putExtra("name", item.groupName);
					startActivity(it);
				} else if (cursor != null) {
					cursor.close();
				}
			}
		}	
	}
	
	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this,0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.group_detail_activity;
	}

	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	@Override
	public String getTitleCenter() {
		// Read from resources on each call, unlike the fixed title text in GroupCommentsActivity.
		return getString(R.string.group_detail_title);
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
				GroupDetailActivity.this.finish();
				// Must come right after finish to replace the exit animation.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}

	@Override
	public View.OnClickListener getRightListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the group search screen without extras, so it does not get this group's
				// id.
				Intent it = new Intent(GroupDetailActivity.this, GroupSearchActivity.class);
				startActivity(it);
			}
		};
	}
}

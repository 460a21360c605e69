/*
 * Shows one event's details: a header with its fields and action buttons, above a list that
 * switches between the event's about text and its videos. onCreate takes the event from the
 * intent, or builds a bare one from an id. It then builds the header, sends a detail request and a
 * video-list request through PubLogic, and shows a progress dialog. Both responses come back to
 * the shared handler, which tells them apart by msg.arg1, replaces or updates item, and redraws
 * the header through refreshViews. Upload opens a video picker, and onActivityResult passes the
 * chosen file and the stored voiceType to UploadActivity.
 */
package com.syromex.xweitv.activity.pub;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.syromex.xweitv.activity.group.AboutAndVideoAdapter;
import com.syromex.xweitv.activity.help.EventSearchActivity;
import com.syromex.xweitv.activity.upload.UploadActivity;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.manager.PubLogic;
import com.syromex.xweitv.model.EventVideo;
import com.syromex.xweitv.model.Macro;
import com.syromex.xweitv.model.PubItem;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.util.ArrayList;

import net.duohuo.common.dialog.DialogCallBack;
import net.duohuo.common.dialog.Dialoger;
import net.duohuo.common.imgcache.ImageLoad;

@SuppressLint("HandlerLeak")
public class PubDetailActivity extends QuaretoAbstractActivity implements
		OnClickListener,OnItemClickListener {
	private View headView;
	/**
	 * The event shown on screen. It starts from the intent and is replaced by the parsed detail
	 * response; join and quit results change it in place.
	 */
	private PubItem item;
	private TextView pubName;
	private PubDetailActivity me;
	private TextView pubOrganizer;
	private TextView pubStatus;
	private TextView pubNumber;
	private TextView pubVideoNum;
	private TextView pubDiscussNum;
	private Button   quitPub;
	private Button   showTop;
	private Button   joinPub;
	private Button   upload;
	LinearLayout quitLayout;
	private Button   detailsViewButton;
	private Button  videoViewButton;
	private Button  discussViewButton;
	private ListView  listV;
	private ImageView itemImg;
	/**
	 * Request code for the video picker started by the upload dialog; onActivityResult only acts
	 * on results with this code.
	 */
	private final int SELECT_VIDEO=2;
	private String MovedTag = "tag";
	/**
	 * Upload category picked in the dialog for the special event: 1 to 3, or 0 if nothing was ever
	 * picked. It is kept here so onActivityResult can pass it on after the picker returns.
	 */
	private int voiceType;
	/**
	 * 是不是热门之声
	 */
	public boolean  isVoice(){
		// True only when pubId is exactly the string "7". This chooses the category dialog on
		// upload and shows the top button in refreshViews.
		return item.pubId.equals("7");
	}
	/**
	 * Rewrites the whole header from item. It runs after the detail response and after a
	 * successful join or quit.
	 */
	private void refreshViews(){
		pubName.setText(item.pubName);
		pubOrganizer.setText(item.creater);
		pubNumber.setText(Integer.toString(item.pubNumber));
		pubVideoNum.setText(Integer.toString(item.videoNum));
		pubDiscussNum.setText(Integer.toString(item.discussNum));
		if(item.isOfficial)
		{
			findViewById(R.id.isoffical).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.isoffical).setVisibility(View.GONE);
		}
		adapter.setAbout(item.detailInfo);
		if(item.imgUrl!=null){
			ImageLoad.load(this, item.imgUrl, itemImg, null);
		}
		// Both join and quit controls are hidden first, and only an ongoing event (status 1) shows
		// one of them again. Statuses 0, 2 and 3 leave both hidden.
		buttonGone();

		// Statuses 0 to 3 each map to a label; any other value leaves the previous status text in
		// place.
		if (item.status == 0) {
			pubStatus.setText(R.string.pub_detail_status_will);
		} else if (item.status == 1) {
			pubStatus.setText(R.string.pub_detail_status_ing);
			if (item.isJoin) {
				showQuit();
			} else {
				showJoin();
			}
		} else if (item.status == 2) {
			pubStatus.setText(R.string.pub_detail_status_close);
		} else if (item.status == 3) {
			pubStatus.setText(R.string.pub_detail_status_end);
		} 
		// The top button is only ever made visible here, never hidden again.
		if(isVoice()){
			showTop.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		// With no parcelable "item" extra, a bare PubItem holding only the "id" extra is used; the
		// detail response fills in the rest.
		item = getIntent().getParcelableExtra("item");
		if(item == null){
			item = new PubItem();
			item.pubId = getIntent().getStringExtra("id");
		}
		initView();
		initData();
		// The video tab is selected at start through the click handler. This needs the adapter,
		// which initData has just created.
		videoViewButton.performClick();
	}

	private void initData() {
		// Both requests report to the same handler, which tells the responses apart by msg.arg1.
		PubLogic.getInstance().getEventDetail(handler, item.pubId, item.UID);
		PubLogic.getInstance().getEventVideos(handler, item.pubId);
		// The dialog is removed by the detail response, or by any non-success message in the
		// handler.
		showDialog(PROGRESS_DIALOG);
		// The adapter starts in about mode with empty text until the detail response calls
		// setAbout.
		adapter = new AboutAndVideoAdapter(this, AboutAndVideoAdapter.TYPE_ABOUT, "", null);
		listV.setAdapter(adapter);
	}
	/**
	 * 初始化
	 */
	private void initView() {

		headView = LayoutInflater.from(this).inflate(
				R.layout.pub_detail_head, null);
		detailsViewButton = (Button)headView.findViewById(R.id.pub_detail_details_button);
		detailsViewButton.setOnClickListener(this);
		videoViewButton = (Button)headView.findViewById(R.id.pub_detail_videos_button);
		videoViewButton.setOnClickListener(this);
		discussViewButton = (Button)headView.findViewById(R.id.pub_detail_discuss_button);
		discussViewButton.setOnClickListener(this);
		// listView 顶部表格
		pubName = (TextView) headView.findViewById(R.id.pub_detail_name);
		pubOrganizer = (TextView) headView
				.findViewById(R.id.pub_detail_creater_value);
		pubStatus = (TextView) headView.findViewById(R.id.pub_detail_status_value);
		pubNumber = (TextView) headView.findViewById(R.id.pub_detail_menbernum);
		pubVideoNum = (TextView) headView.findViewById(R.id.pub_detail_videonum);
		pubDiscussNum = (TextView) headView
				.findViewById(R.id.pub_detail_speaknum);
		//底部的按钮;
		quitLayout = (LinearLayout)headView.findViewById(R.id.pub_detail_join_layout);
		quitPub = (Button) headView.findViewById(R.id.pub_detail_button_quit);
		quitPub.setOnClickListener(this);
		upload =  (Button) headView.findViewById(R.id.pub_detail_button_upload);
		upload.setOnClickListener(this);
		showTop = (Button) headView.findViewById(R.id.pub_detail_button_top);
		showTop.setOnClickListener(this);
		joinPub =(Button)headView.findViewById(R.id.pub_detail_join_button);
		joinPub.setOnClickListener(this);
		
		itemImg = (ImageView)headView.findViewById(R.id.pub_detail_logo);
		// Until an image URL is known, a default picture is shown; refreshViews loads the image
		// once the detail response supplies a URL.
		if(item.imgUrl!=null){
			ImageLoad.load(this, item.imgUrl, itemImg, null);
		}else{
			itemImg.setImageResource(R.drawable.video_default_pic);
		}
		// Join or quit here reflects only the intent's item; refreshViews corrects it once the
		// real status arrives.
		if (item.isJoin) {
			showQuit();
		} else {
			showJoin();
		}
		listV = (ListView)findViewById(R.id.listview);
		// The header is added before initData calls setAdapter, which older ListView versions
		// require for header views.
		listV.addHeaderView(headView);
		 listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			      @Override
			      public void onItemClick(AdapterView<?> parent, View view, 
			        int position, long id) {
					  // Taps only open a video in video mode. In about mode, rows are not videos.
					  if (adapter.type == AboutAndVideoAdapter.TYPE_VIDEO && position >= listV.getHeaderViewsCount()) {
					// Row positions count the header view, so the header count is subtracted
					// before indexing the adapter. With one header, row position 3 maps to video
					// index 2; a tap on the header itself opens nothing.
					int indexDetail = position-listV.getHeaderViewsCount();
				EventVideo video = (EventVideo) adapter.getItem(indexDetail);
			    String videoId = video.videoid;
				Intent it = new Intent(PubDetailActivity.this.me,
						VideoDetailsActivity.class);
			       it.putExtra("videoId", videoId);
				it.putExtra("id", video.docid);
				startActivity(it);
			      }
			      }
			     });
	}
	private void showJoin(){
		quitLayout.setVisibility(View.INVISIBLE);
		joinPub.setVisibility(View.VISIBLE);
	}
	private void showQuit(){
		quitLayout.setVisibility(View.VISIBLE);
		joinPub.setVisibility(View.GONE);
	}
	private void  buttonGone(){
		quitLayout.setVisibility(View.INVISIBLE);
		joinPub.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pub_detail_button_quit:
             // The result arrives in the handler's QUIT_EVENT branch, which updates the member
             // count.
             PubLogic.getInstance().quitPub(item.pubId,handler);
		     showDialog(PROGRESS_DIALOG);
			break;
		case R.id.pub_detail_button_upload:
			if(isVoice()){
				// The dialog returns index 0 to 2, stored as 1 to 3. For example, the second
				// option gives what 1 and voiceType 2.
				final String[] items = new String[]{"唱功","创意","搞怪"};
				Dialoger.showItemDialog(me, "选择分类", items, new DialogCallBack() {
					
					@Override
					public void onClick(int what) {
						voiceType = what+1;
						String name = item.pubName;
						XweiApplication.showUploadDialog(me, me.getWindow().getDecorView(), item.pubId, false, what+1,name,SELECT_VIDEO);
					}
				});
				// Returns so the plain upload dialog below is not also opened.
				return;
			}
			// Other events pass no category, so voiceType keeps whatever value it had before.
			XweiApplication.showUploadDialog(me, me.getWindow().getDecorView(), item.pubId, false, null, 
			item.pubName,SELECT_VIDEO);
			break;
		case R.id.pub_detail_button_top:  //热门之声
			Intent i = new Intent(this,PubGoodVoiceListActivity.class);
			// The id is sent as an int, so pubId must be numeric here or parseInt throws.
			i.putExtra("id", Integer.parseInt(item.pubId));
			startActivity(i);
			break;
		case R.id.pub_detail_join_button:
			// The result arrives in the handler's JOIN_EVENT branch.
			PubLogic.getInstance().joinPub(item.pubId,handler);
			showDialog(PROGRESS_DIALOG);
			break;
		case R.id.pub_detail_details_button://详情
			detailsViewButton.setBackgroundResource(R.drawable.detail_tab_current);
			videoViewButton.setBackgroundResource(R.drawable.detail_tab_nomal);
			adapter.showAbout();
			break;
		case R.id.pub_detail_videos_button://视频
			detailsViewButton.setBackgroundResource(R.drawable.detail_tab_nomal);
			videoViewButton.setBackgroundResource(R.drawable.detail_tab_current);
			adapter.showVideoList();
			break;
		case R.id.pub_detail_discuss_button://讨论
			Intent it = new Intent(this, PubCommentsActivity.class);
			it.putExtra("eventId",item.pubId);
    		it.putExtra("authId",item.UID);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	private final static int PROGRESS_DIALOG = 1;
	private AboutAndVideoAdapter adapter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other requests, cancelled picks, or results without data are ignored.
		if (requestCode == SELECT_VIDEO && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			// Only the first row of the returned cursor is read for the file path; an empty cursor
			// or one without the path column opens nothing.
			if( cursor != null && cursor.moveToFirst()
					&& cursor.getColumnIndex(MediaStore.Video.Media.DATA) >= 0 ){
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				Intent it = new Intent(this,UploadActivity.class);
				it.putExtra("PATH", path);
				it.putExtra("voiceType", voiceType);
				it.putExtra("id", item.pubId);
				it.putExtra("isGroup", false);
				it.putExtra("name", item.pubName);
				startActivity(it);
			}
			// The cursor is closed whether or not a path was read.
			if( cursor != null ){
				cursor.close();
			}
			
		}

	}
	/**
	 * Created as a field, so it runs on the activity's thread and may touch views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IHttpListener.HTTP_XML_SUCCESS:
				Log.e("handleMessage",String.valueOf(msg.obj));
				if (msg.arg1 == Macro.GET_EVENT_DETAIL) {
					removeDialog(PROGRESS_DIALOG);
					PubItem parsed	= PubLogic.getInstance().parseEventDetail((String)msg.obj);
					// A response that cannot be parsed leaves the current item and header
					// unchanged.
					if(parsed != null){
						item = parsed;
						refreshViews();
					}
				}else if(msg.arg1 == Macro.JOIN_EVENT)
				{
					removeDialog(PROGRESS_DIALOG);
					if(PubLogic.getInstance().parseQuitEvent((String)msg.obj)){
						// Success is applied locally rather than refetched. For example, a count
						// of 10 becomes 11, and refreshViews then shows the quit controls for an
						// ongoing event.
						item.isJoin = true;
						item.pubNumber++;
						refreshViews();
						Toast.makeText(PubDetailActivity.this, R.string.pub_join_success, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(PubDetailActivity.this, R.string.pub_join_faile, Toast.LENGTH_SHORT).show();
					}
				}else if(msg.arg1 == Macro.QUIT_EVENT){
					removeDialog(PROGRESS_DIALOG);
					if(PubLogic.getInstance().parseQuitEvent((String)msg.obj)){
						item.isJoin = false;
						// Mirrors the join branch: 11 becomes 10, and the join button returns.
						item.pubNumber--;
						Toast.makeText(PubDetailActivity.this, R.string.pub_quit_success, Toast.LENGTH_SHORT).show();
						 refreshViews();
					}else{
						Toast.makeText(PubDetailActivity.this, R.string.pub_quit_faile, Toast.LENGTH_SHORT).show();
					}
				}else if(msg.arg1 == Macro.GET_EVENT_VIDEOS)
				{
					// The video response leaves the dialog alone; it is dismissed by the detail
					// response or an error.
					ArrayList<EventVideo> list =PubLogic.getInstance().parseEventVideoList((String)msg.obj);
					adapter.setVideos(list);
					adapter.notifyDataSetChanged();
				}
				break;
		     case IHttpListener.HTTP_SER_ERROR:
		     case IHttpListener.HTTP_TIMEOUT:
		     case IHttpListener.HTTP_FAILED:
		     // Errors, timeouts and any unknown code only dismiss the dialog; no message is shown.
		     default:
		    	 removeDialog(PROGRESS_DIALOG);
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case PROGRESS_DIALOG:
			// Not cancelable, so the user waits until the handler removes it. Because removeDialog
			// is used, each showDialog builds a new one.
			ProgressDialog pDialog = new ProgressDialog(this);
			pDialog.setMessage(getResources().getString(
					R.string.progress_message));
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
			dialog = pDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Opens the video detail screen with no extras.
		Intent it = new Intent(this,EventVideoDetailsActivity.class);
		startActivity(it);
	}
	@Override
	protected CustomTitle setCustomTitle() {
		// A title bar with a back control on the left and a search control on the right; the next
		// methods supply its icons, text and listeners.
		return new LeftAndRightTitle(this, 0);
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
		return getString(R.string.pub_detail_title);
	}
	@Override
	public int getRightRes() {
		return R.drawable.top_banner_search_icon;
	}
	@Override
	public OnClickListener getLeftListener() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The transition is overridden right after finish so that the closing animation
				// slides out to the right.
				finish();
				overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
				
			}
		};
	}
	@Override
	public OnClickListener getRightListener() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens event search without passing anything from this event.
				Intent it = new Intent(PubDetailActivity.this,EventSearchActivity.class);
				startActivity(it);
			}
		};
	}
	
}

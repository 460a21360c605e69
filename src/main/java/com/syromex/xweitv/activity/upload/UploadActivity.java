/*
 * Lets the user describe a recorded video, queue it for upload through the shared
 * FileUploadManager, follow its progress and then publish it. The right title button builds an
 * UploadItem with the file path and description and hands it to the manager; messages posted to
 * this screen's handler drive the progress bar, and a JSON response with success calls
 * uploadSuccess, which posts the filename, url and text to the publish API. The manager holds one
 * item that survives this screen: onCreate reattaches the handler to an item still uploading,
 * while cancel, errors, success and finish clear it. The publish target (share id, group flag,
 * voiceType) comes from the launching intent or from PubSelectForVideoActivity.
 */
package com.syromex.xweitv.activity.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syromex.common.manager.FileUploadManager;
import com.syromex.common.manager.IHttpListener;
import com.syromex.common.manager.UploadItem;
import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.pub.PubSelectForVideoActivity;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.net.Api;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import net.duohuo.common.dialog.DialogCallBack;
import net.duohuo.common.dialog.Dialoger;
import net.duohuo.common.net.NetService;
import net.duohuo.common.net.RetModel;
import net.duohuo.common.net.ServiceCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends QuaretoAbstractActivity implements View.OnClickListener{

	public static final int UPLOAD_UNKNOWN = -1;
	public static final int UPLOAD_START = 0;
	public static final int UPLOAD_PROGRESS = 1;
	public static final int UPLOAD_CANCEL = 2;
	public static final int UPLOAD_COMPLETE = 3;
	public static final int UPLOAD_ERROR = 4;

	private Button back;

	private EditText introduction;
	private EditText showPath;
	private Button browse;
	private ProgressBar progressBar;
	private Button cancel;
	private Button save;
	/**
	 * Holds this activity so anonymous callbacks can pass it to Dialoger.
	 */
	UploadActivity me;
	
	private String eventId;//分享id  根据分享id， 若分享id为空，则是个人视频
	/**
	 * Chooses the form field for eventId in uploadSuccess: true sends gid, false sends cid.
	 */
	private boolean isGroup;
	private String name;
	public TextView pubText;
	/**
	 * Request code for PubSelectForVideoActivity, matched in onActivityResult.
	 */
	private static final int SELECT_Pub=10;
	/**
	 * Label code for the target: 1, 2 and 3 add a label to the shown name, and any value other
	 * than 0 is posted as hsytype.
	 */
	private Integer voiceType;
	
	/**
	 * Created with the activity on the UI thread, so its messages run there and can update views
	 * directly.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case UploadItem.UPLOAD_STARTED:
				setProgressVisible();
				Toast.makeText(UploadActivity.this, R.string.upload_start_info, Toast.LENGTH_SHORT).show();
				break;
			case UploadItem.UPLOAD_PROGRESS:
				int percent = msg.arg1;
				// The bar stops below 95 until the server answers; for example, 97 leaves the bar
				// at the last value under 95, and only a success response sets it to 100.
				if( percent < 95){	// 进度低于95%时才更新进度条
					progressBar.setProgress(percent);
				}
				break;
			case UploadItem.UPLOAD_CANCELED:
				FileUploadManager.getInstance().clearUploadItem();
				progressBar.setProgress(0);
				Toast.makeText(UploadActivity.this, R.string.upload_canceled_info, Toast.LENGTH_SHORT).show();
				
				setViewAvailable(true);
				setProgressGone();
				break;
			// A non-empty result returns here without changing anything else; only an empty result
			// counts as a failure.
			case IHttpListener.HTTP_XML_SUCCESS:
				progressBar.setProgress(100);
				if( msg.arg1 == UploadItem.UPLOAD_DONE){
					String uploadResult = (String) msg.obj;
					if( uploadResult != null && uploadResult.length() != 0){
						return;
					}
					uploadError();
				}
				
				break;
			case UploadItem.UPLOAD_FAILED:
				uploadError();
				break;
			case IHttpListener.HTTP_SER_ERROR:
				uploadError();
				break;
			case IHttpListener.HTTP_TIMEOUT:
				uploadError();
				break;
			case IHttpListener.HTTP_FAILED:
				uploadError();
				break;
			// The body must be JSON with a boolean success and, when true, filename and url
			// strings; a missing key throws JSONException and is treated as a failure.
			case UploadItem.UPLOAD_RESPONSE://服务器响应数据
				String uploadResult = (String) msg.obj;
				if( uploadResult == null || uploadResult.length() == 0){
					uploadError();
					return;
				}
				
				try {
					JSONObject jsonResult = new JSONObject(uploadResult);
					boolean success = jsonResult.getBoolean("success");
					if( success){
					String fileName = jsonResult.getString("filename");
					String url = jsonResult.getString("url");
					
					uploadSuccess(fileName, url);
					}else{
						// A server message is shown in a dialog before the generic failure toast.
						if(jsonResult.has("msg")){
							Dialoger.showDialog(me, "提示", jsonResult.getString("msg"), null);
						}
						uploadError();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					uploadError();
				}
				break;
			}
			
		}
		
	};
	
	/**
	 * Clearing the item first matters because the right title button refuses to queue a new upload
	 * while any item is present.
	 */
	private void uploadSuccess(String filename, String url){
		
		
		FileUploadManager.getInstance().clearUploadItem();
		
		Toast.makeText(UploadActivity.this, R.string.upload_success_info, Toast.LENGTH_SHORT).show();
		
		setViewAvailable(true);
		progressBar.setVisibility(View.INVISIBLE);
		cancel.setVisibility(View.GONE);
		setViewAvailable(true);
		
		// 上传成功后上传表单
		NetService net =new NetService().setUrl(Api.publishVideoWeibo+Api.getRequestString()).setMethod("POST");
		// Target fields are sent only when a share id is set; for example, voiceType 2 with a
		// non-group id sends cid and hsytype=2, while 0 sends no hsytype.
		if(!TextUtils.isEmpty(eventId)){
			if(isGroup){
				net.addparam("gid", eventId);
			}else{
				net.addparam("cid", eventId);
			}
			if(voiceType!=null&&voiceType!=0){
				net.addparam("hsytype", voiceType);
			}
			Api.getRequestString();
		}
		net.addparam("filename", filename);
		net.addparam("url", url);
		net.addparam("content", introduction.getText().toString());
		
		
		// from is always the fixed string "2".
		net.addparam("from", "2");
		
		// On success, the review dialog's button closes the screen through finish; on failure,
		// only a server message that is not null is shown.
		net.execute(new ServiceCallBack(this) {
			
			@Override
			public boolean handle(RetModel retModel) {
				retModel.getJsonData();
				if(retModel.isSuccess()){
					Dialoger.showDialog(me, "提示", " 视频正在审核中，请耐心等待", new DialogCallBack() {
						
						@Override
						public void onClick(int what) {
							finish();
						}
					});
				}else if(retModel.getMsg()!=null){
					Dialoger.showDialog(me, "提示", retModel.getMsg(), null);
				}
				return true;
			}
		});
	}
	
	/**
	 * Inputs come back so the user can retry, but the progress bar keeps its last value and stays
	 * visible.
	 */
	private void uploadError(){
		Toast.makeText(UploadActivity.this, R.string.upload_failed_info, Toast.LENGTH_SHORT).show();
		FileUploadManager.getInstance().clearUploadItem();
		setViewAvailable(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me=this;
		
		eventId=getIntent().getStringExtra("id");
		isGroup=getIntent().getBooleanExtra("isGroup", false);
		name = getIntent().getStringExtra("name");
		// getIntExtra autoboxes here, so voiceType is never null after onCreate; 0 (no type, also
		// VideoUploadActivity's default) matches no label and is skipped for hsytype.
		voiceType = getIntent().getIntExtra("voiceType", 0);
		 findView();
		 initListener();
		
		// The manager outlives this activity, so an upload started by an earlier instance gets
		// this handler and its description, path and percent are shown again.
		UploadItem item = FileUploadManager.getInstance().getUploadItem();
		
		if( item != null && item.isUploading){
			item.handler = handler;
			
			// 显示当前属性
			introduction.setText(item.summary);
			showPath.setText(item.filePath);

			setViewAvailable(false);
			setProgressVisible();
			progressBar.setProgress(item.uploadPercent);
		}
		// 隐藏cancel按钮
		cancel.setVisibility(View.GONE);
	}
	
	private void setViewAvailable(boolean enable){
		introduction.setEnabled(enable);
		browse.setEnabled(enable);
		save.setEnabled(enable);
	}
	/**
	 * Needs voiceType already set, because it is unboxed for comparison; onCreate reads it before
	 * calling this. For example, name "A" with voiceType 1 shows "即将发布到: A--唱功".
	 */
	private void findView(){
		pubText =(TextView) findViewById(R.id.pubtext);
		if(name!=null){
			if(voiceType==1){
				name+="--唱功";
			}else if(voiceType==2){
				name+="--创意";
			}else if(voiceType==3){
				name+="--搞怪";
			}
			pubText.setText("即将发布到: "+name);
		}
		
		
		introduction = (EditText) findViewById(R.id.upload_explain);
		showPath = (EditText) findViewById(R.id.upload_showpath);
		browse = (Button) findViewById(R.id.pick_pub);
		progressBar = (ProgressBar) findViewById(R.id.upload_progress);
		cancel = (Button) findViewById(R.id.upload_file_cancle);
		save = (Button) findViewById(R.id.upload_save);
		back = (Button) findViewById(R.id.upload_cancle);
		// A target passed in by the intent hides the picker layout, so the user cannot change it.
		if(!TextUtils.isEmpty(eventId)){
			findViewById(R.id.select_pub_layout).setVisibility(View.GONE);
		}
	}
	
	private void initListener(){
		browse.setOnClickListener(this);
		
		// The path is the one VideoUploadActivity put under "PATH".
		String path = getIntent().getStringExtra("PATH");
		showPath.setText(path);
		
		save.setOnClickListener(this);
		
		progressBar.setProgress(0);
		
		cancel.setOnClickListener(this);
		
		back.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked target always replaces the current one as a non-group id.
		if(requestCode==SELECT_Pub&&resultCode==RESULT_OK){
			eventId = data.getStringExtra("id");
			isGroup=false;
			String name = data.getStringExtra("name");
			voiceType = data.getIntExtra("voiceType", 0);
			if(voiceType==1){
				name+="--唱功";
			}else if(voiceType==2){
				name+="--创意";
			}else if(voiceType==3){
				name+="--搞怪";
			}
			pubText.setText("即将发布到: "+name);
			voiceType = data.getIntExtra("voiceType", 0);
			
		}
	}
	
	private void setProgressGone(){
		progressBar.setVisibility(View.INVISIBLE);
		cancel.setVisibility(View.GONE);
	}
	
	private void setProgressVisible(){
		progressBar.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// finish also cancels any running upload.
		case R.id.upload_cancle:
			finish();
			
			break;
		case R.id.pick_pub:
			Intent it = new Intent(this, PubSelectForVideoActivity.class);
			startActivityForResult(it, SELECT_Pub);
			break;
		case R.id.upload_file_cancle:
			// The running item is read first and cancelled, then the slot is cleared.
			UploadItem uitem = FileUploadManager.getInstance().getUploadItem();
			if( uitem != null){
				
				uitem.cancelTask();
			}
			
			FileUploadManager.getInstance().clearUploadItem();
			
			setViewAvailable(true);
			setProgressGone();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		
		// Finishing cancels an upload in flight and drops the shared item, so the next screen sees
		// no running task.
		UploadItem uitem = FileUploadManager.getInstance().getUploadItem();
		if( uitem != null){
			
			uitem.cancelTask();
		}
		
		FileUploadManager.getInstance().clearUploadItem();
		
		setViewAvailable(true);
		setProgressGone();
		
		super.finish();
	}

	@Override
	public String getTitleCenter() {
		return "视频上传";
	}
	
	@Override
	protected CustomTitle setCustomTitle() {
		
		return new LeftAndRightTitle(this, 0);
	}

	@Override
	protected int getLayoutId() {
		
		return R.layout.upload;
	}

	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	@Override
	public int getRightRes() {
		return R.drawable.top_banner_publish_icon;
	}

	@Override
	public android.view.View.OnClickListener getLeftListener() {
		return new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}

	@Override
	public android.view.View.OnClickListener getRightListener() {
		// One upload at a time: a present item blocks the tap. The description must be non-blank
		// and a path must be set. The progress bar appears only when the manager reports
		// UPLOAD_STARTED.
		return new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UploadItem item = FileUploadManager.getInstance().getUploadItem();
				if( item != null)
					return;
						
				String msg = introduction.getText().toString();
				
				if( msg == null || msg.trim().length() == 0){
					Toast.makeText(UploadActivity.this, R.string.enter_upload_file_descrp, Toast.LENGTH_SHORT).show();
				}else{
					if( showPath.getText() == null || showPath.getText().toString().length() == 0){
						Toast.makeText(UploadActivity.this, R.string.upload_no_file_select, Toast.LENGTH_SHORT).show();
						return;
					}
					String filePath = showPath.getText().toString();
					UploadItem newItem = new UploadItem();
					newItem.handler = handler;
					newItem.filePath = filePath;
					newItem.summary = msg;
					newItem.uploadServer = "http://upload.example/index.php?app=api&debug=1&mod=video&act=uploadaction";
					newItem.uploadDoneServer = "http://media.example/api/service/media/videos/upload_done/";
					
					FileUploadManager.getInstance().addUploadTask(newItem);
					
					setViewAvailable(false);
				}
			}
		};
	}

}

/*
 * Screen for writing one comment and posting it. The intent's discussType picks the target: 1 a
 * video, 2 an event, 3 a group. Tapping the right title button checks the text is not blank and
 * POSTs it with the user's token pair to that target's endpoint. On success it shows a toast and
 * closes; on failure it shows the server message and stays open.
 */
package com.syromex.xweitv.activity;

import android.app.Service;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import net.duohuo.common.net.NetService;
import net.duohuo.common.net.RetModel;
import net.duohuo.common.net.ServiceCallBack;

public class AddDiscussActivity extends QuaretoAbstractActivity {
	
	private EditText discussContent;
	/**
	 * Holds this activity as the Context for the anonymous listeners and callbacks below.
	 */
	private AddDiscussActivity me;
	
	private int discussType;
	private String videoId;
	private String eventId;
	private String groupId;
	/**
	 * Sent only for event and group comments.
	 */
	private String authorUid;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		// Defaults to 1, a video comment, when the extra is absent. Any value other than 1 to 3
		// makes the publish button do nothing.
		discussType = getIntent().getIntExtra("discussType",1);
		videoId = getIntent().getStringExtra("videoId");
		groupId = getIntent().getStringExtra("groupId");
		authorUid = getIntent().getStringExtra("authorUid");
		eventId = getIntent().getStringExtra("eventId");
		initView();
		
		InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Service.INPUT_METHOD_SERVICE);
		// Opens the soft keyboard as the screen appears.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void initView(){
    	discussContent = (EditText) findViewById(R.id.add_discuss_content);
	}

	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.add_discuss;
	}

	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	@Override
	public String getTitleCenter() {
		return "评论";
	}

	@Override
	public int getRightRes() {
		return R.drawable.top_banner_publish_icon;
	}

	@Override
	public OnClickListener getLeftListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called after finish so the closing screen slides out to the right.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}

	@Override
	public OnClickListener getRightListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tokens are read when the button is tapped, not when the screen opens.
				String oauth_token = XweiApplication.getMy().getToken();
				String oauth_token_secret = XweiApplication.getMy().getSecretToken();
				if(discussType == 1){
					String content = discussContent.getText().toString();
					// Only the trimmed text is checked, so whitespace-only input is rejected, but
					// the untrimmed text is what gets sent.
					if(content.trim().length() == 0){
						Toast.makeText(me, "内容不能为空", Toast.LENGTH_SHORT).show();
					}else{
						NetService netService = new NetService() ;
						String url = "http://weibo.videohub.example/index.php?app=api&mod=video&act=publishComment";
						netService.setUrl(url);
						netService.setMethod("POST");
						netService.addparam("oauth_token", oauth_token);
						netService.addparam("oauth_token_secret", oauth_token_secret);
						// Video comments use "id" and "content"; event and group comments use
						// "appid", "author_uid" and "comment".
						netService.addparam("id", videoId);
						netService.addparam("content", content);
						netService.executeInDialog(new ServiceCallBack(me) {
							@Override
							public boolean handle(RetModel ret) {
								if (ret.isSuccess()) {
									Toast.makeText(me, "发布成功", Toast.LENGTH_SHORT).show();
									// Closes only on success; on failure the text stays so the
									// user can retry.
									AddDiscussActivity.this.finish();
								} else {
									Toast.makeText(me,ret.getMsg(),Toast.LENGTH_SHORT).show();
								}
								return false;
							}
						});
					}
				}else if(discussType == 2){
					String content = discussContent.getText().toString();
					if(content.trim().length() == 0){
						Toast.makeText(me, "内容不能为空", Toast.LENGTH_SHORT).show();
					}else{
						NetService netService = new NetService() ;
						String url = "http://weibo.videohub.example/index.php?app=api&mod=event&act=doAddComment";
						netService.setUrl(url);
						netService.setMethod("POST");
						netService.addparam("oauth_token", oauth_token);
						netService.addparam("oauth_token_secret", oauth_token_secret);
						netService.addparam("appid", eventId);
						netService.addparam("author_uid", authorUid);
						netService.addparam("comment", content);
						netService.executeInDialog(new ServiceCallBack(me) {
							@Override
							public boolean handle(RetModel ret) {
								if (ret.isSuccess()) {
									Toast.makeText(me, "发布成功", Toast.LENGTH_SHORT).show();
									AddDiscussActivity.this.finish();
								} else {
									Toast.makeText(me,ret.getMsg(),Toast.LENGTH_SHORT).show();
								}
								return false;
							}
						});
					}
				}else if(discussType == 3){
					String content = discussContent.getText().toString();
					if(content.trim().length() == 0){
						Toast.makeText(me, "内容不能为空", Toast.LENGTH_SHORT).show();
					}else{
						NetService netService = new NetService() ;
						String url = "http://weibo.videohub.example/index.php?app=api&mod=group&act=doAddComment";
						netService.setUrl(url);
						netService.setMethod("POST");
						netService.addparam("oauth_token", oauth_token);
						netService.addparam("oauth_token_secret", oauth_token_secret);
						netService.addparam("appid", groupId);
						netService.addparam("author_uid", authorUid);
						netService.addparam("comment", content);
						netService.executeInDialog(new ServiceCallBack(me) {
							@Override
							public boolean handle(RetModel ret) {
								if (ret.isSuccess()) {
									Toast.makeText(me, "发布成功", Toast.LENGTH_SHORT).show();
									AddDiscussActivity.this.finish();
								} else {
									Toast.makeText(me,ret.getMsg(),Toast.LENGTH_SHORT).show();
								}
								return false;
							}
						});
					}
				}
			}
		};
	}
}

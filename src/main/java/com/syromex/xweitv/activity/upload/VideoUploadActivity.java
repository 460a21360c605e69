/*
 * Opens the system camera as soon as the screen is created, previews the recorded video with a
 * play/pause button, and forwards the file path and publish target to UploadActivity.
 * onActivityResult resolves the returned content URI to a file path through the media store and
 * loads it into the VideoView. Playback is tracked by state (playing), isStop (reached the end)
 * and currDuration (position saved in onPause and resumed in onResume). Cancelling the first
 * recording closes the screen, while uploading starts UploadActivity and finishes this one.
 */
package com.syromex.xweitv.activity.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.syromex.xweitv.R;

import net.duohuo.common.activity.BaseActivity;

/**
 * 录制视频并跳转上传
 */
@SuppressWarnings("deprecation")
public class VideoUploadActivity extends BaseActivity implements View.OnClickListener {

	/* 视频预览相关 */
	private VideoView videoPlayView;
	private ImageView videoPreview;
	private ImageButton videoPlayBtn;
	private MediaController mediaController;

	/* 按钮 */
	private Button videoRetakeBtn;
	private Button videoUploadBtn;
	
	
	private String eventId;// 分享id  根据分享id， 若分享id为空，则是个人视频
	private boolean isGroup;
	private String name;
	private Integer voiceType;

	/* 全局常量 */
	private static final int CASE_UPLOAD_VIDEO = 2;
	private static final int CASE_RETAKE_VIDEO = 3;// 重新拍摄：取消时保留已有视频
	/**
	 * Time of the last accepted upload tap, used for a one-second guard.
	 */
	private long lastTime = 0;

	/* 全局变量 */
	private String strVideoPath = "";
	/**
	 * True while the play button has started playback and false after pause or completion.
	 */
	private boolean state = false;
	private boolean isStop = false;// 是否停止播放了

	/**
	 * Playback position in milliseconds, saved in onPause so onResume can seek back to it.
	 */
	private int currDuration=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 录像
		 takeVideo();
		super.onCreate(savedInstanceState);
		// 去掉顶部tilte，全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.media_video_upload);
		
		eventId=getIntent().getStringExtra("id");
		isGroup=getIntent().getBooleanExtra("isGroup", false);
		name = getIntent().getStringExtra("name");
		// 0 marks "no type", as in UploadActivity, which then posts no hsytype; the value is
		// forwarded unchanged.
		voiceType = getIntent().getIntExtra("voiceType", 0);
		initViews();
		
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		
		if (videoPlayView != null) {
			// Playback resumes at the saved position only if the video had not reached its end;
			// otherwise, once a path exists, the first-frame thumbnail is shown.
			if (!isStop && currDuration != 0) {
				videoPlayView.seekTo(currDuration);
				videoPlayView.start();
			}else if (strVideoPath != null && strVideoPath != ""){
				videoPreview.setVisibility(View.VISIBLE);// 停止播放时显示第一帧
				videoPreview.setImageBitmap(ThumbnailUtils
						.createVideoThumbnail(strVideoPath, MediaStore.Images.Thumbnails.MINI_KIND));
			}
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		videoPlayView = (VideoView) findViewById(R.id.osc005_view_video);
		videoPreview = (ImageView) findViewById(R.id.osc005_img_video_preview);
		videoPlayBtn = (ImageButton) findViewById(R.id.osc005_btn_video_play);
		videoRetakeBtn = (Button) findViewById(R.id.osc005_btn_retake_video);
		videoUploadBtn = (Button) findViewById(R.id.osc005_btn_upload_video);
		// 设置监听事件
		videoPlayBtn.setOnClickListener(this);
		videoRetakeBtn.setOnClickListener(this);
		videoUploadBtn.setOnClickListener(this);
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoPlayView);
		videoPlayView.setMediaController(mediaController);
		// At the end of playback the button and preview return to the initial state, and isStop
		// makes onResume show the thumbnail instead of seeking.
		videoPlayView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@SuppressLint({ "NewApi", "NewApi" })
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 将播放按钮设置为播放状态
				videoPlayBtn.setImageResource(R.drawable.player_play);
				videoPreview.setVisibility(View.VISIBLE);// 停止播放时显示第一帧
				videoPreview.setImageBitmap(ThumbnailUtils
						.createVideoThumbnail(strVideoPath,
								MediaStore.Images.Thumbnails.MINI_KIND));
				state = false;
				isStop = true;// 停止播放
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		/* 重新拍摄 */
		case R.id.osc005_btn_retake_video:
			doTakeVideo(VideoUploadActivity.this, CASE_RETAKE_VIDEO);
			break;
		/* 播放视频 */
		case R.id.osc005_btn_video_play:
			// Each tap flips between play and pause, and the preview image is hidden in both
			// cases.
			state = !state;// 播放标示
			isStop = false; // 停止状态设置为false
			videoPreview.setVisibility(View.GONE);// 视频播放时隐藏第一帧
			if (state) {
				videoPlayBtn.setImageResource(R.drawable.player_pause);
				videoPlayView.start();
			} else {
				videoPlayBtn.setImageResource(R.drawable.player_play);
				videoPlayView.pause();// 暂停
			}

			break;
		/* 上传 */
		case R.id.osc005_btn_upload_video:
			// lastTime starts at 0, so the first tap always passes; a second tap 400 ms after an
			// accepted one is ignored.
			if (System.currentTimeMillis() - lastTime > 1 * 1000) {
				lastTime = System.currentTimeMillis();
				Intent it = new Intent(this, UploadActivity.class);
				it.putExtra("PATH", strVideoPath);
				it.putExtra("id", eventId);
				it.putExtra("isGroup", isGroup);
				it.putExtra("name", name);
				// voiceType is forwarded even when 0; UploadActivity reads the same extras.
				it.putExtra("voiceType", voiceType);

				startActivity(it);
				// This screen is finished, so going back from the upload screen does not return
				// here.
				this.finish();
			}
			break;
		default: 
			break;
		}
	}

	/* start: 视频录制、加载 */
	private void takeVideo() {
		doTakeVideo(VideoUploadActivity.this, CASE_UPLOAD_VIDEO);

	}

	/* 录制视频 */
	private void doTakeVideo(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// 清晰度
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		
		activity.startActivityForResult(intent, requestCode);

	}

	/* 加载视频 */
	private void loadVideo(String path) {
		videoPlayView.setVideoURI(Uri.parse(path));
		
	}

	/**
	 * 录像回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the camera closes this screen, except after a retake, which keeps the video
		// already in the preview.
		if (resultCode == RESULT_OK) {
			// A retake that succeeds replaces the previous path; the same handling serves both
			// request codes.
			if (requestCode == CASE_UPLOAD_VIDEO || requestCode == CASE_RETAKE_VIDEO) {
				Uri uriVideo = data.getData();
				Cursor cursor = this.getContentResolver().query(uriVideo, null,
						null, null, null);
				// The file path comes from the media store's _data column; if the cursor is empty
				// or null the path stays as it was.
				if (cursor != null && cursor.moveToNext()) {
					strVideoPath = cursor.getString(cursor
							.getColumnIndex("_data"));
				}
				if (cursor != null) {
					cursor.close();
				}
				// The preview image is made visible, but no bitmap is set here; onResume sets the
				// thumbnail when the screen comes back.
				videoPreview.setVisibility(View.VISIBLE);
				loadVideo(strVideoPath);
			}
			
		} else if (requestCode != CASE_RETAKE_VIDEO) {
			
			finish();
		}
	}

	/* end: 视频录制、加载 */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			// The back key reopens the camera and is consumed, so this screen stays to take
			// the recording; cancelling that camera closes it.
			case KeyEvent.KEYCODE_BACK:
				takeVideo();
				return true;

			default:

				break;
			}
			break;

		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoPlayView != null) {
			// Saved every time the screen pauses, including while the camera is open for a retake.
			currDuration = videoPlayView.getCurrentPosition(); // 视频暂停时记录已播放状态
		}
	}
	
	
}

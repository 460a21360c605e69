/*
 * Plays the video at the intent's "path" with a MediaPlayer drawing on a SurfaceView, with an
 * overlay of controls and details that taps show and hide. The player is made in surfaceCreated
 * and prepared asynchronously. onPrepared then sizes the surface, starts playback and begins a
 * PROGRESS_CHANGED loop that refreshes the seek bar, time labels and clock every 800 ms. Two GET
 * reports are sent: a play count from onCreate and the load time from onPrepared. The player is
 * released when the surface is destroyed, on Back and in onDestroy, and completion finishes the
 * activity.
 */
package com.syromex.xweitv.activity.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syromex.xweitv.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.duohuo.common.net.NetService;
import net.duohuo.common.net.RetModel;
import net.duohuo.common.net.ServiceCallBack;

public class VideoPlayer extends Activity implements SurfaceHolder.Callback{
	VideoPlayer me;
	public int pid;
	public String pname;
	public String ppath;
	public String docId;

	private Display currentDisplay = null;		//获取屏幕信息
	private SurfaceView surfaceView = null;		//播放画面
	private SurfaceHolder surfaceHolder = null;	//渲染器
	private MediaPlayer mPlayer = null;			//播放器
	private int videoWidth = 0;					//视频宽度
	private int videoHeight = 0;				//视频高度
	private int duration;						//视频时间
	private int currentTime;					//当前时间
	private SeekBar seekBar = null;				//播放进度条
	private TextView durationTextView = null;	//视频时间
	private TextView playedTextView = null;		//当前播放时间
	private TextView nameTextView = null;		//名称
	private TextView timeTextView = null;		//系统当前时间
	private GestureDetector mGestureDetector = null;  //手势监听
	
	private ImageButton playButton = null;		//播放按钮
	/**
	 * Starts true, so the first tap hides the overlay rather than showing it.
	 */
	private boolean isPopupMenuShowing = true;	//判断是否显示播放界面
	
	private final int PROGRESS_CHANGED = 0x0010;	//自定义进度事件
	private final int CLOSE_POPUPMENU = 0x0011;		//自定义关闭事件
	
	private long initTime;							//进入当前页面的时间
	private long playTime;							//开始播放的时间
	
	private View detail;
	private View control;

	private SimpleDateFormat simpleDateFormat ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.video_player);

		// 24-hour clock for timeTextView; it is refreshed on every progress tick.
		simpleDateFormat = new SimpleDateFormat("HH:mm");
		
		Intent intent = getIntent();
		if(intent!=null){
			if(intent.hasExtra("id")){
				pid = intent.getExtras().getInt("id");
			}
			if(intent.hasExtra("name")){
				pname = intent.getExtras().getString("name");
			}
			if(intent.hasExtra("path")){
				ppath = intent.getExtras().getString("path");
			}
			if(intent.hasExtra("docId")){
				docId = intent.getExtras().getString("docId");
			}
		}else{
			Toast.makeText(this, R.string.res_not_exist, Toast.LENGTH_SHORT).show();
		}
		// Passing true lets Back close this loading dialog; onPrepared dismisses it otherwise.
		showProgressDialog();
		
		initTime = System.currentTimeMillis();
		initSurfaceView();
		
		getLayoutView();
		setListener();
		// docId is null when the intent has no "docId", which sends "video:null".
		addPlayCount();
	}
	
	//记录播放次数
	private void addPlayCount(){
		NetService service = new NetService();
		// Reports one play for this video; the response is not used whether it succeeds or not.
		String url = "http://t.videosite.example/index.php?app=api&mod=video&act=click&debug=1";
		service.setUrl(url);
		service.setMethod("GET");
		service.addparam("biaozhi", "video:"+docId);
		service.execute(new ServiceCallBack(me) {

			@Override
			public boolean handle(RetModel retModel) {
				if (retModel.isSuccess()) {
					
				} else {

				}
				return false;
			}

		});
		
	}	
	//记录视频播放时介于初始化页面和播放之间的时间
	private void addPlayCache(){
		NetService service = new NetService();
		String url = "http://t.videosite.example/index.php?app=api&mod=video&act=buffer&debug=1";
		service.setUrl(url);
		service.setMethod("GET");
		// Milliseconds from onCreate to onPrepared; e.g. initTime 1000 and playTime 3500 send
		// 2500.
		service.addparam("time", (int)(playTime - initTime));
		service.addparam("biaozhi", "video:"+docId);
		service.execute(new ServiceCallBack(me) {

			@Override
			public boolean handle(RetModel retModel) {
				if (retModel.isSuccess()) {
					
				} else {

				}
				return false;
			}

		});
	}
	
	private void initSurfaceView() {
		surfaceView = (SurfaceView) this.findViewById(R.id.videoSurfaceView);
		surfaceHolder = surfaceView.getHolder();		//为surfaceView设置渲染器
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); //设置渲染器类型:将推到surfaceView的数据直接推到缓存器
		currentDisplay = getWindowManager().getDefaultDisplay(); //显示屏对象
	}

	private void setTimeText() {
		if (timeTextView != null) {
			if(simpleDateFormat!=null){
				timeTextView.setText(simpleDateFormat.format(new Date()).toString());
			}
			
		}
	}

	private void getLayoutView() {
		detail = findViewById(R.id.details);
		control = findViewById(R.id.controls);
		playButton = (ImageButton) findViewById(R.id.play1);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		playedTextView = (TextView) findViewById(R.id.has_played);		//获取当前进度
		// Both labels read 00:00:00 until onPrepared knows the duration.
		playedTextView.setText(toTime(0));
		durationTextView = (TextView) findViewById(R.id.duration);		//获取视频时间总长度
		durationTextView.setText(toTime(0));
		
		nameTextView = (TextView) findViewById(R.id.filename);			//获取视频名称
		nameTextView.setText(pname);
	
		
		timeTextView = (TextView) findViewById(R.id.time_text);			//当前时间
		setTimeText();
		
		fullButton = (ImageButton) findViewById(R.id.full);			//放大缩小
		fullButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullScreen();
			}
		});
	}
	
	private void fullScreen(){
		
		// Tag "2" means normal size, so this switches to full screen ("1"), as it does while the
		// video's size is not known yet (before prepare). Any other tag, including null, sets
		// normal size.
		if("2".equals(surfaceView.getTag()) || mPlayer.getVideoWidth() == 0){
			videoHeight = currentDisplay.getHeight();	//全屏
			videoWidth = currentDisplay.getWidth();
			surfaceView.setTag("1");					//标记当前处于全屏状态
		}else{
			videoWidth = currentDisplay.getWidth();		//常规播放状态
			// Display width over the video's own width, so the height keeps the video's aspect.
			float scale = (float) videoWidth / mPlayer.getVideoWidth();
			videoHeight = (int) (mPlayer.getVideoHeight() * scale);
			surfaceView.setTag("2");
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		surfaceView.setLayoutParams(lp);
	}
	
	ImageButton fullButton;   //放大缩小按钮
	
	private void setListener() {
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user seek; setSeekBar's setProgress calls arrive with fromUser
				// false, so they do not seek back. Progress is in milliseconds because the max is
				// the duration.
				if (fromUser) {
					
					//跳转到拖动的位置
					mPlayer.seekTo(progress);
				}
			}
		});
		
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels a pending auto-hide and does not schedule another, so the overlay stays
				// until the next tap.
				removeCloseMsg();
				if (mPlayer != null) {
					if (mPlayer.isPlaying()) {
						pause();
					} else {
						play();
					}
				}
			}
		});
		
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Showing clears any pending hide first, so exactly one hide is queued, 3000 ms
				// later.
				if (!isPopupMenuShowing) {
					showPopupMenu();
					removeCloseMsg();		//每次显示界面之前删除消息，防止有不需要的消息执行
					sendCloseMsgDelay();
				} else {
					removeCloseMsg();
					closePopupMenu();
				}
				return true;
			}
		});
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Releases the player before the default Back handling finishes the activity; the later
		// onDestroy release then finds mPlayer null and does nothing.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			try {
				removeCloseMsg();
				removeProgressMsg();
				releasePlayer();
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//加载进度窗口
	private void showProgressDialog() {
		// Created once and reused; while it is still null, the instanceof checks are false, so
		// showing or dismissing does nothing.
		if (progressDialog == null) {
			progressDialog = new ProgressDialogUI(this, null,
					getString(R.string.loading), true);
		}
		if (progressDialog instanceof ProgressDialogUI) {
			progressDialog.showProgress();
		}
	}
	private void dismissProgressDialog() {
		if (progressDialog instanceof ProgressDialogUI) {
			progressDialog.closeProgress();
		}
	}
	
	//画面创建
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("视频" + ppath);
		mPlayer = new MediaPlayer();
		
		mPlayer.setOnCompletionListener(completeListener);
		mPlayer.setOnErrorListener(errorListener);
		mPlayer.setOnInfoListener(infoListener);
		mPlayer.setOnPreparedListener(preparedListener);
		mPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
		mPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
		try {
			// If setDataSource throws, the activity closes before any display or prepare calls.
			mPlayer.setDataSource(ppath);
		} catch (Exception e) {
			this.finish();
			return;
		}
		mPlayer.setDisplay(holder);
		// prepareAsync returns at once; playback continues in preparedListener.onPrepared.
		mPlayer.prepareAsync();		//同步只在本地播放时使用

		//放大(全屏)
		fullScreen();
	}
	
	ProgressDialogUI progressDialog = null;
	
	/** 
	 * 移除进度消息
	 */
	private void removeProgressMsg() {
		if (handler != null) {
			handler.removeMessages(PROGRESS_CHANGED);
		}
	}

	/**
	 * 延迟发送关闭界面的消息
	 */
	private void sendCloseMsgDelay() {
		if (handler != null) {
			// The overlay closes itself 3 seconds after this unless removeCloseMsg cancels it
			// first.
			handler.sendEmptyMessageDelayed(CLOSE_POPUPMENU, 3000);
		}
	}

	/**
	 * remove关闭界面消息
	 */
	private void removeCloseMsg() {
		if (handler != null) {
			handler.removeMessages(CLOSE_POPUPMENU);
		}
	}
	
	// 画面销毁时
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player draws on this surface only; surfaceCreated makes a new one when it is back.
		removeProgressMsg();
		releasePlayer();
	}
	
	private void closePopupMenu(){	
		if(detail !=null){
			detail.setVisibility(View.GONE);
		}
		if(control !=null){
			control.setVisibility(View.GONE);
		}
		isPopupMenuShowing = false;
	}

	private void showPopupMenu() {
		if(detail !=null){
			detail.setVisibility(View.VISIBLE);
		}
		if(control !=null){
			 control.setVisibility(View.VISIBLE);
		}
		isPopupMenuShowing = true;
	}
	
	/**
	 * 监听触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reach the gesture detector only here, that is, those no child view has consumed.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * 得到当前进度，handler用
	 */
	private void getCurrentTime() {
		if (mPlayer != null) {
			currentTime = mPlayer.getCurrentPosition();
		}
	}

	/**
	 * 设置进度条，视频当前播放时间和视频总长时间
	 */
	private void setSeekBar() {
		// Runs on every PROGRESS_CHANGED tick; duration is set in onPrepared, and currentTime
		// comes from getCurrentTime just before.
		playedTextView.setText(toTime(currentTime));
		
		seekBar.setProgress(currentTime);
		seekBar.setMax(duration);
		durationTextView.setText(toTime(duration));
	}
	
	private void play() {
		if (mPlayer != null) {
			try {
				mPlayer.start();
				playButton.setImageResource(R.drawable.player_pause);
			} catch (Exception e) {
			}
		}
	}
	
	private void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			try {
				mPlayer.pause();
				playButton.setImageResource(R.drawable.player_play);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Stop and reset run only while playing; release always runs, and nulling mPlayer makes the
	 * other mPlayer != null checks skip afterwards.
	 */
	private void releasePlayer() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.reset();
			}
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	protected void onDestroy() {
		removeProgressMsg();
		dismissProgressDialog();
		releasePlayer();
		super.onDestroy();
	}
	
	
	// 将毫秒转换为 时:分:秒 格式
	protected String toTime(int time) {
		// E.g. 3725000 ms gives 3725 s, minute 62, hour 1, second 5, then minute 2, so "01:02:05".
		time /= 1000;
		int minute = time / 60;
		int hour = minute / 60;
		int second = time % 60;
		minute %= 60;
		
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}
	
	MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		}
	};
	
	/**
	 * PROGRESS_CHANGED posts itself again every 800 ms once onPrepared starts it, until
	 * removeProgressMsg clears it; CLOSE_POPUPMENU hides the overlay.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				getCurrentTime();
				
				setSeekBar();
				
				setTimeText();
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 800);
				break;
			case CLOSE_POPUPMENU:
				closePopupMenu();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			//得到视频的总时间
			duration = mPlayer.getDuration();
			//得到媒体时间,设置到窗口上
			seekBar.setMax(duration);
			
			durationTextView.setText(toTime(duration));
			//更换播放暂停的图标
			playButton.setImageResource(R.drawable.player_pause);
			//关闭弹出界面的消息
			removeCloseMsg();
			sendCloseMsgDelay();
			
			dismissProgressDialog();
			
			playTime = System.currentTimeMillis();
			addPlayCache();
			
			handler.sendEmptyMessage(PROGRESS_CHANGED);
			
			// Fits the video to the display width at its own aspect and tags "2", so the next full
			// button press switches to full screen.
			videoWidth = currentDisplay.getWidth();		//常规播放状态
			// Display width over the video's own width, so the height keeps the video's aspect.
			float scale = (float) videoWidth / mPlayer.getVideoWidth();
			videoHeight = (int) (mPlayer.getVideoHeight() * scale);
			surfaceView.setTag("2");
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			surfaceView.setLayoutParams(lp);
			// Starts only after the layout change; the play button already shows the pause icon
			// set above.
			mPlayer.start();
		}
	};
	
	
	/**
	 * Finishing the activity leads to onDestroy, which stops the progress loop and releases the
	 * player.
	 */
	MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			//媒体资源播放完成
			finish();
		}
	};
	
	MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			
			// Returning false makes MediaPlayer call the completion listener after an error, so
			// the activity finishes.
			return false;
		}
	};
	
	MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// No info events are handled; false reports them as unhandled.
			return false;
		}
	};
	
	
	MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
	};
	
}

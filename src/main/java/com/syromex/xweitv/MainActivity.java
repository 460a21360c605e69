/*
 * Splash screen that shows a start image while a worker thread prepares the app. onCreate records
 * the start time, picks the background and starts run() on a new thread. When there is no usable
 * network, run() asks the handler to show a dialog that leads to network settings or quits.
 * Otherwise it fills the shared Macro fields with screen, device and version data, asks the
 * handler to request a new loading icon, and schedules the move to the home screen. The handler
 * carries every UI step from the worker thread back to the main thread.
 */
package com.syromex.xweitv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.syromex.xweitv.activity.weibo.QuaretoHome;
import com.syromex.xweitv.file.FileAccess;
import com.syromex.xweitv.model.DownIconItem;
import com.syromex.xweitv.model.Macro;

import java.lang.reflect.Field;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements Runnable {
    
    private ImageView bg;
    /**
     * Message codes posted from run() and dispatched by the handler.
     */
    private final int QUIT = 1;
    private final int INTENT_PAGE = 2;
    private final int CHECK_LOADING = 3;
    
    /**
     * Set in onCreate and read by calcInitTime to measure how long startup has taken.
     */
    long startTime = 0;

    /**
     * Built as a field while the activity is created on the main thread, so its messages are
     * handled there; dialogs and activity starts from run() must go through it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUIT:
                    showNetworkDialog();
                    break;
                case INTENT_PAGE:
                    intentPage();//请求页面
                    break;
                case CHECK_LOADING:
                    checkLoadingIcon();//判断网络是否有新图片
                    break;
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startTime = System.currentTimeMillis();//记录启动时间
        bg = (ImageView) findViewById(R.id.loadingpic);//设置初始化背景
        setBackground();
        // run() executes on this new thread, off the UI thread.
        new Thread(this).start();
    }

    private void checkLoadingIcon() {
    	DownIconItem downIconItem = new DownIconItem();
    	downIconItem.sendDownIconRequest();
    }

    @Override
    public void run() {
        if (!isNetworkAvailable()) { 
            handler.sendEmptyMessage(QUIT);
            
        } else {
            // Screen metrics and preferences are read here on the worker thread, before any page
            // switch is queued.
            initClient();
            // Queued before calcInitTime, so the icon request is handled before the page switch.
            handler.sendEmptyMessage(CHECK_LOADING);
            calcInitTime();
            
        }
    }

    private void setBackground() {
    	
        if(FileAccess.checkLoadImgIsExist()){
        	// Uses the downloaded image, stored as a file named "icon" in the phone save path,
        	// when it exists; otherwise the bundled start image.
        	bg.setImageBitmap(BitmapFactory.decodeFile(FileAccess.selectFileSavePath_Phone() + "icon"));
        }else{
			bg.setImageResource(R.drawable.start);
		}
    }
    /**
     * 计算初始化耗时，不足3秒则延时跳转页面
     */
	private void calcInitTime() {
		long currentTime = System.currentTimeMillis();
		// Keeps the splash up for at least 3000 ms. If setup took 1200 ms, the switch is delayed
		// 1800 ms; if it took 3500 ms, it is sent at once.
		if(currentTime - startTime < 3000L){
			handler.sendEmptyMessageDelayed(INTENT_PAGE, 3000L-(currentTime - startTime));
		}else{
			handler.sendEmptyMessage(INTENT_PAGE);
		}
	}
    
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	/**
	 * 读取图片标识
	 */
	private void readLoadIconId(){
		SharedPreferences loadPrefs = getSharedPreferences("load",
				Context.MODE_PRIVATE);
		// Stays null when no icon id has been saved under "iconId".
		Macro.loadIconId = loadPrefs.getString("iconId", null);
	}
	
	@SuppressLint("NewApi")
	private void intentPage() {
		/**
		 * 获取application 初始化接口
		 */
		XweiApplication xwei = (XweiApplication) getApplicationContext();
		// The application's API is set up before the home screen opens.
		xwei.initApi();
         
		Intent intent = new Intent(this, QuaretoHome.class);
		startActivity(intent);
		// Must follow startActivity to apply the slide-in animation to this transition.
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		finish();
	}
	
	
	/** 初始化客户端的参数 */
	private void initClient() {
		// 通过dm.density密度获取手机密度
		// 判断手机分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int sw = dm.widthPixels;
		int sh = dm.heightPixels;
		Macro.screenWidth = sw;
		Macro.screenHeight = sh;
		Macro.density = dm.density;
		Macro.mode = Build.MODEL;
		Macro.version = Build.VERSION.RELEASE;
		// Buckets screen width into a tag. For example, 480 px gives "android2", 720 px gives
		// "android4", and 350 px or less gives "android1". The chain covers every int, so a tag is
		// always set.
		if (sw <= 350) {
			Macro.loadTag = "android1";
		} else if (sw > 350 && sw <= 500) {
			Macro.loadTag = "android2";
		} else if (sw > 500 && sw <= 600) {
			Macro.loadTag = "android3";
		} else if (sw > 600) {
			Macro.loadTag = "android4";
		}
		
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			// If the package lookup fails, versionName keeps whatever value it had.
			Macro.versionName = packInfo.versionName;
		} catch (NameNotFoundException e) {

		}
		
		//获取系统头高度
		int status_bar_height = 0;  
        try {  
            // Reads the status-bar height resource id by reflection. Any failure leaves the height
            // at 0, so topHeight becomes 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object obj = c.newInstance();  
            Field field = c.getField("status_bar_height");  
            int x = Integer.parseInt(field.get(obj).toString());  
            status_bar_height = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {  
              
        }  
        Macro.topHeight = status_bar_height;
        //读取本地图标id
        readLoadIconId();
	}
	
	/**
	 * 判断网络是否可用
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		boolean wifiEnable = false;
		boolean networkEnable = false;
		if (activeNetInfo != null) {
			// True only when there is an active network whose type is Wi-Fi, mobile or Ethernet.
			// No active network, or any other type, gives false.
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				wifiEnable = true;

			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE
					|| activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
				networkEnable = true;

			}
		}

		return wifiEnable || networkEnable ? true : false;
	}
	
	
	/**
	 * 显示网络不可用的提示窗口
	 */
	private void showNetworkDialog() {
		
		AlertDialog networkDialog = new AlertDialog.Builder(MainActivity.this)
		.setTitle(R.string.network_not_available)
		.setMessage(R.string.open_network)
		.setPositiveButton(R.string.confirm,
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				                                  //设置网络
			    dialog.dismiss();
			    // The settings screen starts in a new task, and then this process is killed.
			    // Returning to the app therefore starts it from scratch.
			    Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(intent);
			    finish();
			    android.os.Process.killProcess(android.os.Process.myPid());
			}
		})
		.setNegativeButton(R.string.cancel,
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {                    // 退出
				dialog.dismiss();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).create();
		
		// Consumes back and search. Together with disabling outside touches, this leaves the two
		// buttons as the only way out of the dialog.
		networkDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// 屏蔽返回键和搜索键
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}else{
					return false;
				}
			}
		});
		
		networkDialog.setCanceledOnTouchOutside(false);
		networkDialog.show();
	}
    
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Back ends the whole process, not just this activity.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		}
		return super.dispatchKeyEvent(event);
    }
}

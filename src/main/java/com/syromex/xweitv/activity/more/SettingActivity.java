/*
 * Lists the settings entries and handles taps on them: the first opens the user's profile when
 * someone is logged in, and otherwise the login screen. The second starts an update check, and the
 * third opens the About screen. For the update check, a blocking progress dialog is opened by id,
 * and mHandler closes it when the check reports back. On success, mHandler parses the XML reply
 * into an Upgrade and compares its dotted version with Macro.versionName. It then shows either the
 * update dialog or a "latest version" toast.
 */
package com.syromex.xweitv.activity.more;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syromex.common.manager.IHttpListener;
import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.help.AboutActivity;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.activity.weibo.QuaretoLoginActivity;
import com.syromex.xweitv.activity.weibo.QuaretoUserInfo;
import com.syromex.xweitv.manager.SearchLogic;
import com.syromex.xweitv.model.Macro;
import com.syromex.xweitv.model.Upgrade;
import com.syromex.xweitv.parser.UpgradeHandler;
import com.quareto.api.Api;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;
import com.quareto.exceptions.ApiException;

import net.duohuo.common.dialog.Dialoger;
import net.duohuo.common.util.XmlUtil;

@SuppressLint("HandlerLeak") @TargetApi(Build.VERSION_CODES.ECLAIR) 
public class SettingActivity extends QuaretoAbstractActivity {
	/**
	 * Row labels from R.array.setting_items; their count sets the number of rows, and the click
	 * positions follow their order.
	 */
	private String[] settingStrs;
	private ListView listview;
	private boolean isForce = false;
	private String updateUrl;
	private String message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be loaded before initViews, because the adapter reads settingStrs for its count and
		// row text.
		settingStrs = getResources().getStringArray(R.array.setting_items);
		initViews();
	}
	
	private void initViews(){
		listview = (ListView) findViewById(R.id.more_list);
		listview.setAdapter(new MoreAdapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				XweiApplication app = (XweiApplication) getApplicationContext();
				switch (position) {
				case 0:
					Bundle  bundle = new Bundle();
					// Logged in: the profile screen gets the current user's uid; logged out: the
					// login screen gets a "status" flag and, on failure, a "message".
					if(app.HasLoginUser()){
						//已经登录
						bundle.putInt("uid", XweiApplication.getMy().getUid());
						intent = new Intent(SettingActivity.this,QuaretoUserInfo.class);
						intent.putExtras(bundle);
					}else{ 
						try {
							// The key request runs here, before the login screen starts; the login
							// screen opens whether it returns RESULT_ERROR, succeeds or throws.
							Api.Status status = app.getOauth().requestEncryptKey();
							if(status == Api.Status.RESULT_ERROR){
								bundle.putBoolean("status", false);
								bundle.putString("message", getResources().getString(R.string.request_key_error));
							}else{
								bundle.putBoolean("status", true);
							}
						} catch (ApiException e) {
							bundle.putBoolean("status", false);
							bundle.putString("message", e.getMessage());
						}
						intent = new Intent(SettingActivity.this,QuaretoLoginActivity.class);
						intent.putExtras(bundle);
					}
					break;
				case 1:
				{
					//检测是否需要升级
					SearchLogic.getInstance().checkUpdate(mHandler); 
					showDialog(PROGRESS_DIALOG);
				}
					break;
				case 2:
					intent = new Intent(SettingActivity.this,AboutActivity.class);
					break;
				}
				// Only positions 0 and 2 set an intent; the update check shows its result through
				// the dialog and toasts instead.
				if(intent != null){
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
	}
	
	class MoreAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return settingStrs.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is its own inflated more_item layout showing the label at the same index.
			View view = LayoutInflater.from(SettingActivity.this).inflate(R.layout.more_item, null);
			TextView title = (TextView)view.findViewById(R.id.more_item_name);
			title.setText(settingStrs[position]);
			return view;
		}
		
	}

	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting;
	}

	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	@Override
	public String getTitleCenter() {
		return "设置";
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
				// Uses the reverse of the slide animation used when screens are opened from this
				// list.
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}

	@Override
	public View.OnClickListener getRightListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialoger.showToastShort(SettingActivity.this, "搜索视频");
			}
		};
	}
	
	/**
	 * Dialog id shared by showDialog, onCreateDialog and removeDialog.
	 */
	private static final int PROGRESS_DIALOG = 1;
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case IHttpListener.HTTP_XML_SUCCESS:
				//检测更新成功返回
				if(msg.arg1 == Macro.CHECK_UPDATE){
					// removeDialog, rather than dismiss, drops the managed instance, so the next
					// check builds a fresh dialog through onCreateDialog.
					removeDialog(PROGRESS_DIALOG);
					if(msg.obj != null) {
						try {
							UpgradeHandler upgradeHandler = new UpgradeHandler();
							// The response body in msg.obj is parsed as XML. Any parse or cast
							// failure is caught below and shown as a failed check.
							XmlUtil.parserXmlBySax((String) msg.obj, upgradeHandler);
							Upgrade upgrade = upgradeHandler.getData();
							
							// With no version code in the reply, the dialog is closed and nothing
							// else is shown.
							if(upgrade.getVersionCode() != null) {
								String newVersion = upgrade.getVersionCode();
								// The dotted parts are compared as numbers, so "1.10" counts as newer
								// than "1.9"; a missing or empty part counts as 0.
								String[] newParts = newVersion.split("\\.");
								String[] oldParts = com.syromex.xweitv.model.Macro.versionName.split("\\.");
								int flag = 0;
								// Stops at the first unequal part; e.g. new "1.2" vs current
								// "1.2.0": parts 0 and 1 match, part 2 is 0 vs 0, so flag stays 0
								// and the toast shows.
								for (int i = 0; flag == 0 && i < Math.max(newParts.length, oldParts.length); i++) {
									// A non-numeric part throws NumberFormatException, which the
									// catch turns into the failure toast.
									flag = Integer.compare(Integer.parseInt("0" + (i < newParts.length ? newParts[i] : "")),
											Integer.parseInt("0" + (i < oldParts.length ? oldParts[i] : "")));
								}
								if(flag > 0){  
									//获得最新版本
									XweiApplication.showUpdateDialog(upgrade.getUpgradeTips(), upgrade.getDownloadUrl(), upgrade.getMustUpgrade());
								}else{
									Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show(); 
								}
								
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(SettingActivity.this, "检测版本信息失败", Toast.LENGTH_SHORT).show();
						}
					}
					
				}
				break;
			// Every non-success result only closes the progress dialog, with no message to the
			// user.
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
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage("正在检测版本信息...");
			// With both cancel paths off, only removeDialog in the handler can close it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}

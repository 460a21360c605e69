/*
 * Lets the user search groups by keyword, list the matches, open a group's detail screen and join
 * or leave a group from its row. The search icon sends the non-empty keyword to SearchLogic with
 * the shared handler and shows a modal progress dialog. A reply tagged SEARCH_GROUPS is parsed by
 * GroupLogic into groupList, passed to the adapter, and the dialog is closed. The row callback
 * given to the adapter records the tapped group in currentItem and calls quitGroup or joinGroup
 * depending on its isIn flag. That call reuses the same handler and dialog.
 */
package com.syromex.xweitv.activity.help;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syromex.common.manager.IHttpListener;
import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.group.GroupAdapter;
import com.syromex.xweitv.activity.group.GroupDetailActivity;
import com.syromex.xweitv.activity.group.GroupSquareActivity;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.manager.GroupLogic;
import com.syromex.xweitv.manager.SearchLogic;
import com.syromex.xweitv.model.GroupItem;
import com.syromex.xweitv.model.Macro;
import com.syromex.xweitv.view.KeywordsFlow;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.util.ArrayList;

public class GroupSearchActivity extends QuaretoAbstractActivity implements
OnClickListener, OnItemClickListener{

	private static final int PROGRESS_DIALOG = 1;
	private TextView title;
	private ImageView back;
	
	private ImageView search;
	private EditText searchKeyEdit;
	private KeywordsFlow keyFlow;
	private ListView resultListview;
	
	private GroupAdapter adapter;
	/**
	 * Same list the adapter shows; it is replaced on each search reply, so row positions index
	 * into it directly.
	 */
	private ArrayList<GroupItem> groupList=new ArrayList<GroupItem>();
	/**
	 * Group last acted on through a row's join or quit callback.
	 */
	private GroupItem currentItem;
	
	/**
	 * Created during activity construction on the main thread, so replies are handled on the UI
	 * thread. Every error code and any unknown what value close the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IHttpListener.HTTP_XML_SUCCESS: 
				Log.e("GroupSearchActivity",(String)msg.obj);
				// result of the group search request
				if (msg.arg1 == Macro.SEARCH_GROUPS) {
					// Example: a reply that parses to two groups shows two rows, and tapping
					// position 1 opens groupList.get(1).
					groupList = GroupLogic.getInstance().parseGroupList((String)msg.obj);
					adapter.setGroupList(groupList);
					adapter.notifyDataSetChanged();
					removeDialog(PROGRESS_DIALOG);
				}
				break;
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
	 * Row callback: a group with isIn true is passed to quitGroup, any other group to joinGroup.
	 * Both calls get the groupID and the same handler used for searches.
	 */
	private GroupSquareActivity.OnGroupClickListener listener = new GroupSquareActivity.OnGroupClickListener(){
		@Override
		public void onGroupClick(GroupItem item) {
			currentItem = item;
			if(currentItem.isIn){//退出
				GroupLogic.getInstance().quitGroup(currentItem.groupID, handler);
			}else{//加入
				GroupLogic.getInstance().joinGroup(currentItem.groupID, handler);
			}
			// Shown for both join and quit; an error code reaching the handler removes it.
			showDialog(PROGRESS_DIALOG);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		search = (ImageView) findViewById(R.id.tv_search_img);
		search.setOnClickListener(this);
		searchKeyEdit = (EditText) findViewById(R.id.tv_search_edittext);
		
		// The shared search layout also holds a tag area and a keyword cloud; both are hidden so
		// only the result list shows.
		LinearLayout tag = (LinearLayout) findViewById(R.id.search_tag);
		tag.setVisibility(View.GONE);
		
		resultListview = (ListView) findViewById(R.id.tv_search_result_list);
		resultListview.setVisibility(View.VISIBLE);
		
		keyFlow = (KeywordsFlow) findViewById(R.id.tv_search_key_content);
		keyFlow.setVisibility(View.GONE);
		
        // The adapter gets listener so its row callback reaches join and quit, while whole-row
        // taps go to onItemClick.
        adapter = new GroupAdapter(this,listener);
        resultListview.setAdapter(adapter);
        resultListview.setOnItemClickListener(this);
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_banner_left_button) {// 返回按钮
			this.finish();
		}else if(v.getId() == R.id.tv_search_img){//搜索按钮
			String key = searchKeyEdit.getText().toString();
			// An empty keyword only shows a toast, so no request is sent and no dialog opens.
			if(key == null || key.length() == 0){
				Toast.makeText(GroupSearchActivity.this, R.string.search_key_null, Toast.LENGTH_SHORT).show();
			}else{
				SearchLogic.getInstance().searchGroup(handler, key);
				showDialog(PROGRESS_DIALOG);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case PROGRESS_DIALOG:
			dialog = new ProgressDialog(this);
			ProgressDialog dialog2 = (ProgressDialog) dialog;
			dialog2.setMessage(getResources().getString(R.string.progress_message));
			// Back key and outside touches cannot cancel it, so it only goes away through
			// removeDialog.
			dialog2.setCancelable(false);
			dialog2.setCanceledOnTouchOutside(false);
			dialog2.show();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(this, GroupDetailActivity.class);
		// Only the group id is passed, under the key "groupId". The slide from the right is
		// mirrored by the left slide in the back listener.
		it.putExtra("groupId", groupList.get(position).groupID);
		startActivity(it);
		this.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}
	
	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this,0);
	}

	@Override
	public String getTitleCenter() {
		return getResources().getString(R.string.group_search_title);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tv_search;
	}

	
	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	@Override
	public OnClickListener getLeftListener() {
		// Back button closes the screen with a slide toward the right.
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupSearchActivity.this.finish();
				GroupSearchActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}
}

/*
 * Lets the user search events by keyword, lists the matches and opens a detail screen for a tapped
 * row. Tapping the search icon sends the non-empty keyword to SearchLogic together with the
 * activity's handler and shows a modal progress dialog. The handler parses a reply tagged
 * SEARCH_EVENTS with PubLogic into pubList, hands that list to the adapter and closes the dialog.
 * pubList is shared by the handler, the adapter and onItemClick, so a row's position indexes
 * straight into it.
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
import com.syromex.xweitv.activity.pub.PubDetailActivity;
import com.syromex.xweitv.activity.pub.PubListAdapter;
import com.syromex.xweitv.activity.pub.PubTimeActivity;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.manager.PubLogic;
import com.syromex.xweitv.manager.SearchLogic;
import com.syromex.xweitv.model.Macro;
import com.syromex.xweitv.model.PubItem;
import com.syromex.xweitv.view.KeywordsFlow;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.util.ArrayList;

public class EventSearchActivity extends QuaretoAbstractActivity implements
        OnClickListener, OnItemClickListener{

	/**
	 * Dialog id used with showDialog and removeDialog; onCreateDialog builds the spinner for it.
	 */
	private static final int PROGRESS_DIALOG = 1;
	private TextView title;
	private ImageView back;
	
	private ImageView search;
	private EditText searchKeyEdit;
	private KeywordsFlow keyFlow;
	private ListView resultListview;
	
	private PubListAdapter adapter;
	/**
	 * Starts empty so onItemClick has a list before any search, and each successful reply replaces
	 * it rather than appending to it.
	 */
	private ArrayList<PubItem> pubList=new ArrayList<PubItem>();
	private PubItem currentItem;
	
	/**
	 * Created during activity construction on the main thread, so its messages are handled on the
	 * UI thread. Each failure code and any unknown what value closes the progress dialog, so an
	 * error does not leave the screen blocked.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IHttpListener.HTTP_XML_SUCCESS: 
				// result of the event search request
				if (msg.arg1 == Macro.SEARCH_EVENTS) {
					Log.e("EventSearchActivity",(String)msg.obj);
					// Example: a reply that parses to three items gives three rows, and positions
					// 0 to 2 map to the same three entries in pubList.
					pubList = PubLogic.getInstance().parsePubList((String)msg.obj);
					// An empty result still clears the earlier rows, because the empty list is
					// passed to the adapter below; the toast only explains the blank list.
					if(pubList.size() == 0){
						Toast.makeText(EventSearchActivity.this, R.string.search_no_event, Toast.LENGTH_SHORT).show();
					}
					adapter.setPubList(pubList);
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
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		search = (ImageView) findViewById(R.id.tv_search_img);
		search.setOnClickListener(this);
		searchKeyEdit = (EditText) findViewById(R.id.tv_search_edittext);
		
		LinearLayout tag = (LinearLayout) findViewById(R.id.search_tag);
		tag.setVisibility(View.GONE);
		
		// The shared search layout also holds a tag area and a keyword cloud; both are hidden so
		// only the result list shows.
		resultListview = (ListView) findViewById(R.id.tv_search_result_list);
		resultListview.setVisibility(View.VISIBLE);
		
		keyFlow = (KeywordsFlow) findViewById(R.id.tv_search_key_content);
		keyFlow.setVisibility(View.GONE);
		
        // The per-item callback does nothing here; selecting a result goes through onItemClick
        // instead.
        adapter = new PubListAdapter(this, new PubTimeActivity.OnPubClickListener() {
			@Override
			public void onPubClick(PubItem item) {
			}
		});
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
				Toast.makeText(EventSearchActivity.this, R.string.search_key_null, Toast.LENGTH_SHORT).show();
			}else{
				SearchLogic.getInstance().searchEvent(handler, key);
				showDialog(PROGRESS_DIALOG);
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The PubItem itself goes into the extra, so it must be Serializable or Parcelable for
		// putExtra to take it.
		Intent it = new Intent(this, PubDetailActivity.class);
		it.putExtra("item", pubList.get(position));
		startActivity(it);
	}
	
	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this,0);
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
			// removeDialog in the handler.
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
	public String getTitleCenter() {
		return getResources().getString(R.string.event_search_title);
	}


	@Override
	protected int getLayoutId() {
		return R.layout.tv_search;
	}

	
	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	/**
	 * Back button closes the screen with a slide toward the right.
	 */
	@Override
	public OnClickListener getLeftListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventSearchActivity.this.finish();
				EventSearchActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}
}

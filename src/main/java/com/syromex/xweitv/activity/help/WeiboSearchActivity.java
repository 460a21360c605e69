/*
 * Shows weibo search results for a keyword in a list and reloads them when the search icon is
 * pressed. The first keyword is read from the "keyword" intent extra that SearchActivity sets. The
 * adapter shares the data list, and loadInitData runs the first load at creation. Pressing the
 * search icon replaces the adapter's key with the edit box text, empties data and loads again.
 */
package com.syromex.xweitv.activity.help;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.model.GroupItem;
import com.quareto.adapter.SearchWeiboListAdapter;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;
import com.quareto.components.WeiboList;
import com.quareto.listener.OnTouchListListener;
import com.quareto.model.ListData;
import com.quareto.model.SociaxItem;

import java.util.ArrayList;

public class WeiboSearchActivity extends QuaretoAbstractActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private WeiboList resultListview;
	private GroupItem currentItem;

	private SearchWeiboListAdapter adapter;

	private String keyword;

	private EditText searchKeyEdit;

	private ImageView search;

	private ArrayList<GroupItem> groupList = new ArrayList<GroupItem>();

	/**
	 * The adapter reads this same list; it is cleared in place before each new search so old
	 * results are dropped.
	 */
	ListData<SociaxItem> data = new ListData<SociaxItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		search = (ImageView) findViewById(R.id.tv_search_img);
		search.setOnClickListener(this);
		searchKeyEdit = (EditText) findViewById(R.id.tv_search_edittext);

		// Null if the starting intent lacks the extra; it goes to the adapter unchanged.
		keyword = getIntent().getStringExtra("keyword");

		resultListview = (WeiboList) findViewById(R.id.weiboList);
		resultListview.setVisibility(View.VISIBLE);
		adapter = new SearchWeiboListAdapter(this, data, keyword);
		resultListview.setAdapter(adapter);

		adapter.loadInitData();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * Exposes the result list to the base activity as its touch list.
	 */
	@Override
	public OnTouchListListener getListView() {
		return resultListview;
	}

	@Override
	public String getTitleCenter() {
		return "微博搜索";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.weibo_search_result;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_search_img:
			// The text is read at click time, and the key is updated before clearing and
			// reloading, so the load uses the new text.
			keyword = searchKeyEdit.getText().toString();
			adapter.setKey(keyword);
			data.clear();
			adapter.loadInitData();
			break;
		default:
			break;
		}

	}

	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this, 0);
	}

}

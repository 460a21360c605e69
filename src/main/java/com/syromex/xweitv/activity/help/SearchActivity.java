/*
 * Search screen that shows a floating cloud of keywords and a grid of hot tags, lets the user pick
 * or type a keyword, and opens one of three result screens for it. onCreate fills the cloud from
 * the built-in list and then asks SearchLogic for hot keywords. The reply arrives at the handler,
 * which replaces currentKeyWords and rebuilds the grid, and one second later, through message
 * 2001, refills the cloud. Tab buttons set currentIndex, and onClick reads it when the search icon
 * is pressed to pick the video, weibo or user result activity, passing the typed text as the
 * "keyword" extra. Flings on the cloud refill it from currentKeyWords with an in or out animation.
 */
package com.syromex.xweitv.activity.help;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syromex.common.manager.IHttpListener;
import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.VideoSearchListActivity;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.manager.SearchLogic;
import com.syromex.xweitv.model.Macro;
import com.syromex.xweitv.view.KeywordsFlow;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchActivity extends QuaretoAbstractActivity implements
		View.OnClickListener {
	private static final int PROGRESS_DIALOG = 1;
	/**
	 * Built-in keywords shown in the cloud until hot keywords arrive; onCreate points
	 * currentKeyWords at this array.
	 */
	public static final String[] keywords = { "欧朋", "浏览器", "愤怒的小鸟",
			"mmShow", "网易公开课", "iciba", "油水关系", "网游App", "互联网", "365日历",
			"脸部识别", "Chrome", "Safari", "中国版Siri", "A5处理器",
			"iPhone4S", "摩托 ME525", "魅族 M9", "尼康 S2500" };
	public static final String[] keywordsWeibo = { "QQ", "Quillby", "APK", "GFW",
			"铅笔", "短信", "桌面精灵", "MacBook Pro", "平板电脑", "雅诗兰黛", "卡西欧 TR-100",
			"笔记本", "SPY Mouse", "Thinkpad E40", "捕鱼达人", "内存清理", "地图", "导航",
			"闹钟", "主题", "通讯录", "播放器", "CSDN leak", "安全", "3D", "美女", "天气",
			"4743G", "戴尔", "联想" };
	public static final String[] keywordsPeople = { "建国", "建华", "库克", "乔布斯",
			"星矢", "紫龙", "诸葛亮", "周瑜", "奥巴马", "鸟叔", "李彦宏", "周笔畅", "石原",
			"罗姆尼", "韩寒", "宫崎骏", "钱学森", "于丹", "郭敬明", "李小龙", "撒贝宁", "柴静",
			"张爱玲", "刘震云", "金庸", "白岩松", "村上春树", "余秋雨", "王朔", "郭德纲",
			"周星驰", "黄晓明", "吴奇隆", "刘德华", "陈冠希" };
	/**
	 * The array that the cloud, the grid and the tab buttons draw from. It is replaced by the hot
	 * keys only when parsing returns non-null, so a failed load keeps the built-in list.
	 */
	public String[] currentKeyWords;

	private KeywordsFlow keywordsFlow;
	private Button videoTag;
	private Button weiboTag;
	private Button PeopleTag;
	private ImageView search;
	private EditText searchKeyEdit;

	/**
	 * Selected tab: 0 video, 1 weibo, 2 user. It is set only in onClick and read when the search
	 * icon is pressed; it starts at 0, matching the video tab highlighted in onCreate.
	 */
	private int currentIndex;

	private GestureDetector gestureDetector;

	GridView gridV;

	public SearchActivity() {
		currentIndex = 0;
	}

	/**
	 * Receives both the hot-keyword reply and message 2001. It is created without a Looper
	 * argument, so it is bound to the thread constructing the activity and its callbacks may touch
	 * views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// hot keywords loaded
			case IHttpListener.HTTP_XML_SUCCESS:
				Log.e("SearchActivity", (String) msg.obj);
				// arg1 tells which request replied; only GET_HOT_SEARCH_KEYS is acted on, and
				// other successful replies are ignored.
				switch (msg.arg1) {
				case Macro.GET_HOT_SEARCH_KEYS:
					String[] hotKeys = SearchLogic.getInstance().parseHotKeys(
							(String) msg.obj);
					if (hotKeys != null) {
						currentKeyWords = hotKeys;
						// The cloud refresh waits one second; case 2001 then clears the cloud and
						// refills it from the new keys.
						this.sendEmptyMessageDelayed(2001, 1000);
						
						// Position indexes straight into currentKeyWords because the adapter below
						// is built from the same array in the same order.
						gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								searchKeyEdit.setText(currentKeyWords[position]);
							}
						});
						
						List<String> tags = new ArrayList<String>();
						for(int i = 0; i < currentKeyWords.length; i++) {
							tags.add(currentKeyWords[i]);
						}
						final SearchTagAdapter tagAdapter = new SearchTagAdapter(SearchActivity.this, tags);
						gridV.setAdapter(tagAdapter);
					}
					break;
				}
				break;
				
			// Errors and any message code not listed elsewhere end here and only remove the
			// progress dialog.
			case IHttpListener.HTTP_SER_ERROR:
			case IHttpListener.HTTP_TIMEOUT:
			case IHttpListener.HTTP_FAILED:
			default:
				removeDialog(PROGRESS_DIALOG);
				break;
			// refresh the keyword flow with the loaded keywords
			case 2001:
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, currentKeyWords);
				keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
				break;
			}
		}

	};

	/**
	 * Feeds 10 keywords picked at random with repeats, so a short array gives duplicates; an empty
	 * array feeds nothing.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arr) {
		Random random = new Random();
		// The length check keeps nextInt from throwing on an empty array, since nextInt needs a
		// positive bound.
		for (int i = 0; i < KeywordsFlow.MAX && arr.length > 0; i++) {
			int ran = random.nextInt(arr.length);
			keywordsFlow.feedKeyword(arr[ran]);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		search = (ImageView) findViewById(R.id.tv_search_img);
		search.setOnClickListener(this);
		gridV = (GridView) findViewById(R.id.gridview);
		getTags();
		searchKeyEdit = (EditText) findViewById(R.id.tv_search_edittext);

		keywordsFlow = (KeywordsFlow) findViewById(R.id.tv_search_key_content);
		keywordsFlow.setDuration(800l);
		// Clicks on cloud items reach this activity's onClick; a clicked TextView falls to its
		// last branch, and its text fills the edit box.
		keywordsFlow.setOnItemClickListener(this);
		
		currentKeyWords = keywords;
		feedKeywordsFlow(keywordsFlow, currentKeyWords);
		keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
		// Touches on the cloud go to the gesture detector, so a fling refills the cloud.
		gestureDetector = new GestureDetector(new MyGestureListener());
		keywordsFlow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		videoTag = (Button) this.findViewById(R.id.search_tab_button_video);
		weiboTag = (Button) this.findViewById(R.id.search_tab_button_weibo);
		PeopleTag = (Button) this.findViewById(R.id.search_tab_button_pepple);
		videoTag.setOnClickListener(this);
		weiboTag.setOnClickListener(this);
		PeopleTag.setOnClickListener(this);
		videoTag.setBackgroundResource(R.drawable.detail_tab_current);
		weiboTag.setBackgroundResource(R.drawable.detail_tab_nomal);
		PeopleTag.setBackgroundResource(R.drawable.detail_tab_nomal);

		// The request is made after every view the handler uses has been found, so a reply can
		// reach gridV, keywordsFlow and searchKeyEdit.
		SearchLogic.getInstance().getSearchHotKeys(handler);

	}
	
	public void getTags(){
	}

	/**
	 * Tab ids are tested before the TextView branch because Button is a TextView subclass. If they
	 * were tested later, a tab tap would copy its label into the edit box instead of switching
	 * tabs.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_tab_button_video) {
			videoTag.setBackgroundResource(R.drawable.detail_tab_current);
			weiboTag.setBackgroundResource(R.drawable.detail_tab_nomal);
			PeopleTag.setBackgroundResource(R.drawable.detail_tab_nomal);
			currentIndex = 0;
			keywordsFlow.rubKeywords();
			// Every tab refills the cloud from currentKeyWords; the tabs differ only in the
			// highlight and in currentIndex.
			feedKeywordsFlow(keywordsFlow, currentKeyWords);
			keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
		} else if (v.getId() == R.id.search_tab_button_weibo) {
			videoTag.setBackgroundResource(R.drawable.detail_tab_nomal);
			weiboTag.setBackgroundResource(R.drawable.detail_tab_current);
			PeopleTag.setBackgroundResource(R.drawable.detail_tab_nomal);
			keywordsFlow.rubKeywords();
			currentIndex = 1;
			feedKeywordsFlow(keywordsFlow, currentKeyWords);
			keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
		} else if (v.getId() == R.id.search_tab_button_pepple) {
			videoTag.setBackgroundResource(R.drawable.detail_tab_nomal);
			weiboTag.setBackgroundResource(R.drawable.detail_tab_nomal);
			PeopleTag.setBackgroundResource(R.drawable.detail_tab_current);
			keywordsFlow.rubKeywords();
			currentIndex = 2;
			feedKeywordsFlow(keywordsFlow, currentKeyWords);
			keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
		} else if (v.getId() == R.id.tv_search_img) {
			// The typed text, possibly empty, goes to the chosen screen as the "keyword" extra,
			// and that screen uses it for its first load.
			if (currentIndex == 0) {
				Intent it = new Intent(this, VideoSearchListActivity.class);
				it.putExtra("keyword", searchKeyEdit.getText().toString());
				this.startActivity(it);
			} else if (currentIndex == 1) {
				Intent it = new Intent(this, WeiboSearchActivity.class);
				it.putExtra("keyword", searchKeyEdit.getText().toString());
				this.startActivity(it);
			} else if (currentIndex == 2) {
				Intent it = new Intent(this, UserSearchActivity.class);
				it.putExtra("keyword", searchKeyEdit.getText().toString());
				this.startActivity(it);
				// This request also reports to this activity's handler, which acts on success only
				// for GET_HOT_SEARCH_KEYS and removes the dialog on error.
				SearchLogic.getInstance().searchUser(handler, searchKeyEdit.getText().toString());
			}
		} else if (v instanceof TextView) {
			String keyword = ((TextView) v).getText().toString();
			searchKeyEdit.setText(keyword);
			// Moves the cursor to the end so further typing appends to the picked keyword.
			searchKeyEdit.setSelection(keyword.length());
			Log.e("Search", keyword);
		}
	}

	/**
	 * Turns flings on the cloud into a refill and ignores every other gesture.
	 */
	class MyGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown keeps the detector receiving the rest of the gesture.
			// With false, the touch listener returns false and no fling is seen.
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean result = false;
			// Horizontal travel over 100 pixels is tested first and so wins over vertical travel:
			// a drag from x 50 to 200 and y 300 to 100 counts as rightward. Right and up play
			// ANIMATION_IN, left and down play ANIMATION_OUT, and moves of 100 or less return
			// false.
			if (e2.getX() - e1.getX() > 100) {
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, currentKeyWords);
				keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
				result = true;
			} else if (e2.getX() - e1.getX() < -100) {
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, currentKeyWords);
				keywordsFlow.go2Show(KeywordsFlow.ANIMATION_OUT);
				result = true;
			} else if (e2.getY() - e1.getY() < -100) {
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, currentKeyWords);
				keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
				result = true;
			} else if (e2.getY() - e1.getY() > 100) {
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, currentKeyWords);
				keywordsFlow.go2Show(KeywordsFlow.ANIMATION_OUT);
				result = true;
			}
			return result;
		}
	}

	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this, 0);
	}

	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	@Override
	public String getTitleCenter() {
		return getString(R.string.search);
	}

	@Override
	public int getRightRes() {
		return R.drawable.top_banner_search_icon;
	}

	@Override
	public View.OnClickListener getLeftListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishes first, then overrides the transition so the screen slides out to the
				// right.
				SearchActivity.this.finish();
				SearchActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}

	@Override
	public View.OnClickListener getRightListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}

		};
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tv_search;
	}

}

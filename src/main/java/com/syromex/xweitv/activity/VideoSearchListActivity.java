/*
 * Shows paged video search results for a keyword taken from the launching intent, in a
 * pull-to-refresh list with a tap-to-load-more footer. onCreate builds the views and then requests
 * the first page. The footer, the pull-to-refresh listener and that first load all go through
 * nextVideoList, which shares currentPage and hasMore with the network callback. The callback
 * parses the XML reply, then either replaces the adapter (page 1) or appends to it (later pages),
 * and decides whether more pages remain. Tapping a row opens VideoDetailsActivity for that video.
 */
package com.syromex.xweitv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.adapter.VideoListAdapter;
import com.syromex.xweitv.model.VideoItem;
import com.syromex.xweitv.model.VideoListItem;
import com.syromex.xweitv.net.Api;
import com.syromex.xweitv.parser.VideoListHandler;
import com.syromex.xweitv.view.XWeiRefreshListView;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.common.dialog.Dialoger;
import net.duohuo.common.net.NetService;
import net.duohuo.common.net.RetModel;
import net.duohuo.common.net.ServiceCallBack;
import net.duohuo.common.util.ViewUtil;
import net.duohuo.common.util.XmlUtil;
import net.duohuo.common.view.RefreshAndMoreListView;

public class VideoSearchListActivity extends QuaretoAbstractActivity{
	
	private final static int PROGRESS_DIALOG = 1;
	
	private VideoSearchListActivity me;
	private XWeiRefreshListView videoList;
	private View headView;
	private View moreView;
	private final List<VideoListItem> videoListItemList = new ArrayList<VideoListItem>();
	private int videoListItemListCurrent=0;
	VideoListAdapter videoListAdapter;
	VideoListItem vitem ;
	private View topView;

	int currentPage = 0;
	boolean hasMore = true;
	
	String keyword;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = VideoSearchListActivity.this;
        keyword = getIntent().getStringExtra("keyword");
        // initView must run before nextVideoList, because nextVideoList writes to moreView's tips
        // label and progress bar.
        initView();
        nextVideoList();
    }
    
    private void initView() {

    	// 视频列表
    	videoList = (XWeiRefreshListView)this.findViewById(R.id.video_list);
    	// The refresh header is kept in headView so the refresh listener can later show its
    	// spinner and hide its arrow.
    	headView = LayoutInflater.from(me).inflate(R.layout.list_refresh_head,null);
    	videoList.setRefreshView(headView);

		// Drives the header arrow through the pull states; setFillAfter keeps the arrow in the
		// pose where each animation ends until the next state change.
		videoList.setOnStateChangeListener(new RefreshAndMoreListView.OnStateChangeListener() {
			@Override
			public void StateChange(int state, View headView) {
				switch (state) {
					case RefreshAndMoreListView.RELEASE_TO_REFRESH:
						headView.findViewById(R.id.progressBar)
								.setVisibility(View.GONE);
						Animation down = AnimationUtils.loadAnimation(me,
								R.anim.array_down);
						down.setFillAfter(true);
						headView.findViewById(R.id.array).startAnimation(down);
						break;
					case RefreshAndMoreListView.PULL_TO_REFRESH:
						headView.findViewById(R.id.progressBar)
								.setVisibility(View.GONE);
						Animation up = AnimationUtils.loadAnimation(me,
								R.anim.array_up);
						up.setFillAfter(true);
						headView.findViewById(R.id.array).startAnimation(up);
						break;
					case RefreshAndMoreListView.DONE:
						headView.findViewById(R.id.progressBar)
								.setVisibility(View.GONE);
						headView.findViewById(R.id.array).setVisibility(
								View.VISIBLE);
						break;
				}
			}
		});
    	
    	videoList.setonRefreshListener(new RefreshAndMoreListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				headView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				// The arrow's animation is cleared before it is hidden, dropping the pose kept by
				// setFillAfter.
				headView.findViewById(R.id.array).clearAnimation();
				headView.findViewById(R.id.array).setVisibility(View.GONE);
				// Resetting to page 0 makes nextVideoList restart from page 1 and rebuild the
				// adapter.
				currentPage=0;
				nextVideoList();
			}
		});
    	
    	// The footer doubles as the load-more button; each tap asks for the next page, and
    	// nextVideoList itself refuses once hasMore is false.
    	moreView = LayoutInflater.from(me).inflate(R.layout.list_more_view, null);
    	videoList.addFooterView(moreView);
    	moreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextVideoList();
				
			}
		});
    	
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(VideoSearchListActivity.this, VideoDetailsActivity.class);
                // position also counts the list's header views, so they are subtracted to index
                // the adapter; with one header, the first video row arrives as position 1 and maps
                // to item 0.
                VideoItem item = videoListAdapter.getItem(position - videoList.getHeaderViewsCount());
                it.putExtra("videoDetailUrl", item.getDetailurl());
                it.putExtra("id",item.getId());
                startActivity(it);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }

        });
    }
    
    private void nextVideoList() {

		// A reset to page 0, on the first load or on pull-to-refresh, re-enables paging even after
		// the last page was reached.
		if (currentPage==0) {
			hasMore = true;
		}
		// After the last page has loaded, a tap only shows a toast; currentPage is left unchanged
		// and no request is sent.
		if (!hasMore) {
			Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
			return;
		}
		// The footer shows a loading label and a spinner, and a progress dialog opens; handle
		// restores the footer and removes the dialog on success and on failure alike.
		ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载中...");
		((ProgressBar) moreView.findViewById(R.id.progressBar))
				.setVisibility(View.VISIBLE);
		showDialog(PROGRESS_DIALOG);
		// Incremented before the request, so currentPage is the page being fetched; on failure it
		// goes back, and the next tap asks for the same page again.
		++currentPage;
		NetService service = new NetService();
		// The keyword is URL-encoded once; currentPage has just been incremented, so the first
		// request asks for page 1.
		service.setUrl(Api.video_search_list + "&searchword=" + android.net.Uri.encode(keyword)+"&page="+currentPage);
		service.setMethod("GET");
		service.open(new ServiceCallBack(me) {

			@Override
			public RetModel doInBg(RetModel retModel) {
				// Parses the XML reply with VideoListHandler and stores the resulting
				// VideoListItem in the RetModel under "videoListItem", where handle reads it back;
				// a failed reply is passed on unparsed.
				if (retModel.isSuccess()) {
					String xmlStr = retModel.getSimpleRes();
					VideoListHandler vlHandler = new VideoListHandler();
					XmlUtil.parserXmlBySax(xmlStr, vlHandler);
					retModel.addBundle("videoListItem", vlHandler.getData());
				}
				return super.doInBg(retModel);
			}

			@Override
			public boolean handle(RetModel retModel) {
				// On failure the rows stay as they were; the footer spinner and the refresh header
				// are finished either way.
				if (retModel.isSuccess()) {
					VideoListItem vitem = (VideoListItem) retModel
							.getBundle("videoListItem");
					// 更新页面数据
					if (vitem.getCurpage() >= vitem.getTotalpage()) {
						hasMore = false;
						moreView.findViewById(R.id.tips).setVisibility(
								View.GONE);
					} else {
						hasMore = true;
						moreView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
					}
					// Page 1 gets a fresh adapter so a refresh discards the old rows; later pages
					// append to the existing adapter, which therefore must already exist from a
					// page-1 load.
					if (currentPage > 1) {
						videoListAdapter.addItems(vitem.getVideoList());
					} else {
						videoListAdapter = new VideoListAdapter(me,
								vitem.getVideoList());
						videoList.setAdapter(videoListAdapter);
					}
				} else {
					--currentPage;
				}
				videoList.onRefreshComplete();
				ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载更多");
				((ProgressBar) moreView.findViewById(R.id.progressBar))
						.setVisibility(View.GONE);
				removeDialog(PROGRESS_DIALOG);
				return false;
			}
		});
	
    }
	
	/**
	 * @Description：获取title布局
	 */
	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_list;
	}

	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	@Override
	public String getTitleCenter() {
		return "视频搜索";
	}

	@Override
	public int getRightRes() {
		return 0;
	}

	@Override
	public View.OnClickListener getLeftListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back closes the screen with the mirror of the slide pair used when a video's
				// details are opened.
				VideoSearchListActivity.this.finish();
    			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}

	@Override
	public View.OnClickListener getRightListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialoger.showToastShort(me, "搜索视频");
			}
		};
	}

}

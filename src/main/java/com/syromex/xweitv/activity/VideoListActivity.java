/*
 * Shows a pull-to-refresh list of videos for one or more categories, with an optional image
 * gallery header above it. On creation the XML named by the "detailurl" extra is fetched and
 * parsed into videoListItemList, one VideoListItem per category, and the first category is shown.
 * When a "galleryurl" extra is given, a second request fills the ViewPager with clickable
 * thumbnails and indicator dots. Pull-to-refresh reloads the selected category's first page and
 * the footer appends its next page, both through nextVideoListData, which derives each page URL
 * from the category's list URL. The loaders and the category buttons share currentPage, hasMore
 * and videoListItemListCurrent, so any change to one of them must keep the other two in step.
 */
package com.syromex.xweitv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.group.GroupDetailActivity;
import com.syromex.xweitv.activity.pub.PubDetailActivity;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.adapter.VideoListAdapter;
import com.syromex.xweitv.adapter.ViewPageAdapter;
import com.syromex.xweitv.model.CategoryItem;
import com.syromex.xweitv.model.GalleryItem;
import com.syromex.xweitv.model.PubItem;
import com.syromex.xweitv.model.VideoItem;
import com.syromex.xweitv.model.VideoListItem;
import com.syromex.xweitv.parser.CategoryHandler;
import com.syromex.xweitv.parser.GalleryHandler;
import com.syromex.xweitv.parser.VideoListHandler;
import com.syromex.xweitv.view.XWeiRefreshListView;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.duohuo.common.dialog.Dialoger;
import net.duohuo.common.imgcache.ImageLoad;
import net.duohuo.common.net.NetService;
import net.duohuo.common.net.RetModel;
import net.duohuo.common.net.ServiceCallBack;
import net.duohuo.common.util.NetUtil;
import net.duohuo.common.util.ViewUtil;
import net.duohuo.common.util.XmlUtil;
import net.duohuo.common.view.RefreshAndMoreListView;
import net.duohuo.common.view.RefreshAndMoreListView.OnRefreshListener;

/**
 * @category 视频列表界面
 */
public class VideoListActivity extends QuaretoAbstractActivity {
	/**
	 * Request id passed to showDialog/removeDialog around a page load in nextVideoListData.
	 */
	private static final int PROGRESS_DIALOG = 1;
	/**
	 * List with the refresh head, the gallery header and a load-more footer; row positions it
	 * reports include its header rows.
	 */
	private XWeiRefreshListView videoList;
	private ViewPager viewPager;
	private Dialog waitingDialog;
	private VideoListAdapter videoListAdapter;
	private ViewPageAdapter picShowAdapter;
	/**
	 * Alias of this, used as the Context inside anonymous listeners and callbacks.
	 */
	private VideoListActivity me;
	private List<View> viewPageChilds;
	/**
	 * Load-more footer; its tag holds MovedTag once the selected category's last page is loaded,
	 * and null otherwise.
	 */
	private View moreView;
	private View topView;
	/**
	 * Gallery indicator dots, which stay hidden until a gallery item reveals one.
	 */
	private ImageView[] galleryPoints;
	private TextView galleryTitle;
	private View headView;
	/**
	 * One entry per category, in the order the server lists them; entry 0 is shown first. It is
	 * filled in initVideoList's doInBg and read by the UI callbacks and buttons afterwards.
	 */
	private final List<VideoListItem> videoListItemList = new ArrayList<VideoListItem>();
	/**
	 * Index of the category now on screen; only the category buttons change it, so it stays
	 * between 0 and 2.
	 */
	private int videoListItemListCurrent = 0;
	private List<GalleryItem> glist;

	/**
	 * Value stored in moreView's tag; it is compared with equals, so any other tag counts as not
	 * set.
	 */
	private String MovedTag = "tag";
	/**
	 * Number of the next page to request, one past the page the server last reported for the
	 * selected category; it stays 0 until the first list arrives.
	 */
	int currentPage = 0;
	/**
	 * False once the selected category's last page is loaded; nextVideoListData then refuses
	 * footer loads.
	 */
	boolean hasMore = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		// initView must run first, because the loaders' callbacks use videoList, moreView, topView
		// and galleryPoints, which it sets up.
		initView();
		initViewPager();
	}

	private void initView() {
		videoList = (XWeiRefreshListView) findViewById(R.id.video_list);
		headView = LayoutInflater.from(me).inflate(R.layout.list_refresh_head,
				null);
		videoList.setRefreshView(headView);

		// State changes only animate the head's arrow; loading itself starts in onRefresh below.
		videoList
				.setOnStateChangeListener(new RefreshAndMoreListView.OnStateChangeListener() {
					@Override
					public void StateChange(int state, View view) {
						switch (state) {
						case RefreshAndMoreListView.RELEASE_TO_REFRESH:
							view.findViewById(R.id.progressBar).setVisibility(
									View.GONE);
							Animation animation = AnimationUtils
									.loadAnimation(me, R.anim.array_down);
							// Fill-after keeps the arrow in its rotated end pose until the next
							// state change replaces the animation.
							animation.setFillAfter(true);
							view.findViewById(R.id.array)
									.startAnimation(animation);
							break;
						case RefreshAndMoreListView.PULL_TO_REFRESH:
							view.findViewById(R.id.progressBar).setVisibility(
									View.GONE);
							Animation animation1 = AnimationUtils
									.loadAnimation(me, R.anim.array_up);
							animation1.setFillAfter(true);
							view.findViewById(R.id.array).startAnimation(
									animation1);
							break;
						// When a refresh ends, the arrow that onRefresh hid is shown again and the
						// spinner is hidden.
						case RefreshAndMoreListView.DONE:
							view.findViewById(R.id.progressBar).setVisibility(
									View.GONE);
							view.findViewById(R.id.array).setVisibility(
									View.VISIBLE);
							break;
						default:
							break;
						}

					}
				});

		videoList.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				headView.findViewById(R.id.progressBar).setVisibility(
						View.VISIBLE);
				headView.findViewById(R.id.array).clearAnimation();
				headView.findViewById(R.id.array).setVisibility(View.GONE);
				// Flag 0 reloads the selected category's first page and replaces its list.
				nextVideoListData(0);
			}
		});
		moreView = LayoutInflater.from(me).inflate(R.layout.list_more_view,
				null);
		videoList.addFooterView(moreView);
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag 1 appends the next page; nextVideoListData refuses it after the last page.
				nextVideoListData(1);
			}

		});
		topView = LayoutInflater.from(me).inflate(R.layout.video_list_head,
				null);
		viewPager = (ViewPager) topView.findViewById(R.id.viewpager);
		// Added after the refresh head, so the gallery header sits between it and the first video
		// row.
		videoList.addHeaderView(topView);

		videoList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position counts the header rows (the refresh head, and the gallery header
				// unless it was removed) ahead of the videos in the current category's list.
				Intent it = new Intent(me, VideoDetailsActivity.class);
				it.putExtra(
						"videoDetailUrl",
						videoListItemList.get(videoListItemListCurrent)
								.getVideoList().get(position - videoList.getHeaderViewsCount()).getDetailurl());
				it.putExtra(
						"id",
						videoListItemList.get(videoListItemListCurrent)
								.getVideoList().get(position - videoList.getHeaderViewsCount()).getId());
				startActivity(it);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		galleryTitle = (TextView) topView.findViewById(R.id.gallery_title);

		// Fixed at ten indicator dots from the layout; the gallery loop indexes this array by
		// gallery item position, up to the tenth item.
		galleryPoints = new ImageView[10];
		galleryPoints[0] = (ImageView) topView
				.findViewById(R.id.gallery_point0);
		galleryPoints[1] = (ImageView) topView
				.findViewById(R.id.gallery_point1);
		galleryPoints[2] = (ImageView) topView
				.findViewById(R.id.gallery_point2);
		galleryPoints[3] = (ImageView) topView
				.findViewById(R.id.gallery_point3);
		galleryPoints[4] = (ImageView) topView
				.findViewById(R.id.gallery_point4);
		galleryPoints[5] = (ImageView) topView
				.findViewById(R.id.gallery_point5);
		galleryPoints[6] = (ImageView) topView
				.findViewById(R.id.gallery_point6);
		galleryPoints[7] = (ImageView) topView
				.findViewById(R.id.gallery_point7);
		galleryPoints[8] = (ImageView) topView
				.findViewById(R.id.gallery_point8);
		galleryPoints[9] = (ImageView) topView
				.findViewById(R.id.gallery_point9);
	}

	/**
	 * Loads one page of the selected category. Flag 0 fetches the category's list URL and replaces
	 * both the list and the adapter, while a positive flag fetches page currentPage and appends it
	 * to the adapter. The footer shows a loading state and PROGRESS_DIALOG stays up until handle
	 * runs.
	 */
	private void nextVideoListData(final int pageFlag) {// 下一页视频列表

		// A refresh, or any call made before a page count is known, clears the end-of-list flag so
		// that the request is sent.
		if (currentPage == 0 || pageFlag == 0) {
			hasMore = true;
		}
		if (!hasMore) {
			Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
			return;
		}
		ViewUtil.bindView(moreView.findViewById(R.id.tips), "加载中...");
		((ProgressBar) moreView.findViewById(R.id.progressBar))
				.setVisibility(View.VISIBLE);
		showDialog(PROGRESS_DIALOG);
		String videosurl = videoListItemList.get(videoListItemListCurrent)
				.getListUrl();
		// For example, a list URL "list/" becomes "list/index.xml".
		if (!videosurl.endsWith(".xml")) {
			videosurl += "index.xml";
		}
		if (pageFlag > 0) {
			// Cuts the four characters ".xml" and inserts the page number: with currentPage 2,
			// "list/index.xml" becomes "list/index_2.xml". This relies on the URL ending in ".xml"
			// after the step above.
			videosurl = videosurl.substring(0, videosurl.length() - 4) + "_"
					+ currentPage + ".xml";
		}
		new NetService().setUrl(videosurl).open(
				new ServiceCallBack(me) {
					@Override
					public RetModel doInBg(RetModel retModel) {
						String xmlStr = retModel.getSimpleRes();
						VideoListHandler vlHandler = new VideoListHandler();
						// The parse happens in doInBg; handle reads the result back through the
						// "videoListItem" bundle key.
						XmlUtil.parserXmlBySax(xmlStr, vlHandler);
						retModel.addBundle("videoListItem", vlHandler.getData());
						return retModel;
					}

					public boolean handle(RetModel retModel) {

						VideoListItem vitem = (VideoListItem) retModel
								.getBundle("videoListItem");
						// With either flag, the next page is one past the page the server reports;
						// for example, a reported curpage of 1 sets currentPage to 2.
						currentPage = vitem.getCurpage() + 1;
						// The category keeps the page it reached and the list shown, for its button.
						videoListItemList.get(videoListItemListCurrent).setCurpage(vitem.getCurpage());
						videoListItemList.get(videoListItemListCurrent).setTotalpage(vitem.getTotalpage());
						// Appending keeps the existing adapter, whereas a refresh builds a new
						// adapter and stores the new list on the category so the category button
						// shows it.
						if (pageFlag > 0) {
							videoListAdapter.addItems(vitem.getVideoList());
						} else {
							videoListItemList.get(videoListItemListCurrent).setVideoList(vitem.getVideoList());
							videoListAdapter = new VideoListAdapter(me,
									vitem.getVideoList());
							videoList.setAdapter(videoListAdapter);
						}
						((ProgressBar) moreView.findViewById(R.id.progressBar))
								.setVisibility(View.GONE);
						videoList.onRefreshComplete();
						ViewUtil.bindView(moreView.findViewById(R.id.tips),
								"加载更多");
						((ProgressBar) moreView.findViewById(R.id.progressBar))
								.setVisibility(View.GONE);
						// Example: curpage 2 of totalpage 3 gives currentPage 3; since 3 < 3 is
						// false, the footer is tagged and hasMore becomes false.
						if (currentPage < vitem.getTotalpage()) {// 如果currentPage小于最大页数
							// A footer flagged earlier is still in the list; only the flag is
							// cleared.
							if (MovedTag.equals(moreView.getTag())) {
								moreView.setTag(null);
							}
						} else {
							if (!MovedTag.equals(moreView.getTag())) {
								moreView.setTag(MovedTag);
							}
							hasMore = false;
						}

						removeDialog(PROGRESS_DIALOG);
						return true;
					}
				});
	}

	/**
	 * Starts the video list load first, then loads the gallery when a "galleryurl" extra is given.
	 */
	private void initViewPager() {
		initVideoList();
		String galleryurl = getIntent().getStringExtra("galleryurl");
		// Null or empty is left as is here so the emptiness check below can drop the gallery header.
		if (!TextUtils.isEmpty(galleryurl) && !galleryurl.endsWith(".xml")) {
			// For example, "g/" becomes "g/index.xml".
			galleryurl += "index.xml";
		}
		if (TextUtils.isEmpty(galleryurl)) {
			// Removing topView also takes the category bar off the list, because the bar lives
			// inside the same header.
			videoList.removeHeaderView(topView);
			return;
		}
		// This dialog is dismissed in initVideoList's handle, not in the gallery callback below.
		waitingDialog = Dialoger.showProgressDialog(me, "努力为您加载中...");
		new NetService().setUrl(galleryurl).open(
				new ServiceCallBack(me) {
					@Override
					public RetModel doInBg(RetModel retModel) {
						String xmlStr = retModel.getSimpleRes();
						GalleryHandler handler = new GalleryHandler();
						XmlUtil.parserXmlBySax(xmlStr, handler);
						retModel.addBundle("glist", handler.getData());
						return retModel;
					}

					@Override
					public boolean handle(RetModel retModel) {
						glist = (List<GalleryItem>) retModel.getBundle("glist");
						// With an empty or unparsed gallery, the header stays in the list with an
						// empty pager and no visible dots.
						if (glist == null || glist.size() == 0) {
							return true;
						}
						// Pages are added in glist order, so a pager position equals a glist index
						// in onPageSelected.
						viewPageChilds = new ArrayList<View>();
						int i = 0;
						for (final GalleryItem item : glist) {
							ImageView imgv = new ImageView(me);
							imgv.setScaleType(ScaleType.FIT_XY);
							ImageLoad.load(me, item.getThumbnailurl(), imgv,
									null);
							viewPageChilds.add(imgv);
							// Each gallery item reveals one indicator dot; item i uses
							// galleryPoints[i], and items past the tenth get none.
							if (i < galleryPoints.length) {
								galleryPoints[i].setVisibility(View.VISIBLE);
							}
							imgv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// detailtype picks the screen to open: 1 opens video details
									// with the id and detail URL, 4 opens a public page through a
									// PubItem that carries only the id, and 5 opens a group by id;
									// any other value only shows a toast.
									switch (item.getDetailtype()) {
									case 1:// 视频详细页面
										Intent it = new Intent(me,
												VideoDetailsActivity.class);
										it.putExtra("id", item.getId());
										it.putExtra("videoDetailUrl",
												item.getDetailurl());
										me.startActivity(it);
										me.overridePendingTransition(
												R.anim.in_from_right,
												R.anim.out_to_left);
										break;
									case 4:// 公共主页
										Intent it2 = new Intent(me,
												PubDetailActivity.class);
										PubItem pubItem = new PubItem();
										pubItem.pubId = item.getId();
										it2.putExtra("item", pubItem);
										startActivity(it2);
										me.overridePendingTransition(
												R.anim.in_from_right,
												R.anim.out_to_left);
										break;
									case 5:// 圈子
										Intent it3 = new Intent(me,
												GroupDetailActivity.class);
										it3.putExtra("groupId", item.getId());
										startActivity(it3);
										me.overridePendingTransition(
												R.anim.in_from_right,
												R.anim.out_to_left);
										break;
									default:
										Dialoger.showToastShort(me, "位置的导航");
										break;
									}
								}
							});
							i++;
						}
						// The adapter is built only after every page view exists, so the pager
						// never sees a partial list.
						picShowAdapter = new ViewPageAdapter(viewPageChilds);
						viewPager.setAdapter(picShowAdapter);
						if (glist.size() > 0) {
							viewPager.setCurrentItem(0);
							// The first title and dot are set by hand, because selecting item 0 on
							// a fresh pager does not by itself fire onPageSelected here.
							galleryTitle.setText(glist.get(0).getTitle());
							galleryPoints[0]
									.setImageResource(R.drawable.gallery_point_current);
						}
						viewPager
								.setOnPageChangeListener(new OnPageChangeListener() {
									@Override
									public void onPageScrollStateChanged(
											int state) {
									}

									@Override
									public void onPageScrolled(int arg0,
											float arg1, int arg2) {
									}

									@Override
									public void onPageSelected(int position) {
										galleryTitle.setText(glist
												.get(position).getTitle());
										// Every dot is reset, hidden ones included, before the
										// selected one is marked; a position of 10 or more marks
										// none.
										for (ImageView view : galleryPoints) {
											view.setImageResource(R.drawable.gallery_point);
										}
										if (position < galleryPoints.length) {
											galleryPoints[position]
													.setImageResource(R.drawable.gallery_point_current);
										}
									}
								});
						return true;
					}
				});
	}

	/**
	 * Fetches the "detailurl" document and builds videoListItemList from it. handle then shows the
	 * first category, sets the paging state and fills the category buttons.
	 */
	private void initVideoList() {

		String detailurl = getIntent().getStringExtra("detailurl");
		// A missing extra stays null and is passed to setUrl unchanged.
		if (detailurl != null && !detailurl.endsWith(".xml")) {
			detailurl += "index.xml";
		}
		// Final copy so the anonymous callback can read the completed URL.
		final String fdetailurl = detailurl;
		new NetService().setUrl(detailurl).open(
				new ServiceCallBack(me) {
					@Override
					public RetModel doInBg(RetModel retModel) {
						String xmlStr = retModel.getSimpleRes();

						// The response type is chosen by its closing tag; only a document ending
						// in "</category>" is treated as a category list. A failed request has no
						// document and gives an empty list.
						if (xmlStr != null && xmlStr.endsWith("</category>")) {
							CategoryHandler handler = new CategoryHandler();
							XmlUtil.parserXmlBySax(xmlStr, handler);

							List<CategoryItem> clist = handler.getData();
							try {
								VideoListHandler vlHandler;
								// Each category's first page is fetched in turn with a blocking
								// GET inside this same doInBg, so loading time grows with the
								// number of categories.
								for (CategoryItem citem : clist) {
									String videoUrl = citem.getDetailurl();
									// A category URL without ".xml" gets "index.xml" appended, the
									// same rule nextVideoListData applies.
									if (!videoUrl.endsWith(".xml")) {
										videoUrl += "index.xml";
									}

									String videoListXml = NetUtil.openUrl(
											videoUrl, "GET",
											new HashMap<String, String>());
									vlHandler = new VideoListHandler();
									XmlUtil.parserXmlBySax(videoListXml,
											vlHandler);
									VideoListItem vlItem = vlHandler.getData();
									vlItem.setCategory(citem);
									vlItem.setListUrl(videoUrl);
									videoListItemList.add(vlItem);

								}
							} catch (Exception e) {
								// Any exception stops the loop; categories added before it stay in
								// the list.
								e.printStackTrace();
							}

						} else {
							// A plain video list becomes a single category named by the "cateName"
							// extra, with the request URL as both its detail URL and its list URL.
							VideoListHandler vlHandler = new VideoListHandler();
							XmlUtil.parserXmlBySax(xmlStr, vlHandler);
							VideoListItem vlItem = vlHandler.getData();
							CategoryItem citem = new CategoryItem();
							citem.setDetailurl(fdetailurl);
							citem.setName(getIntent().getStringExtra(
									"cateName"));
							vlItem.setCategory(citem);
							vlItem.setListUrl(fdetailurl);
							videoListItemList.add(vlItem);
						}

						// The bundle holds the same list object; handle reads the field directly
						// rather than the bundle.
						retModel.addBundle("vltlist", videoListItemList);

						return retModel;
					}

					@Override
					public boolean handle(RetModel retModel) {
						// If no category loaded, no adapter is set and the paging state keeps its
						// initial values.
						if (videoListItemList.size() > 0) {
							videoListAdapter = new VideoListAdapter(me,
									videoListItemList.get(0).getVideoList());
							videoList.setAdapter(videoListAdapter);
							Integer nowpage = videoListItemList.get(0)
									.getCurpage();
							Integer totalpage = videoListItemList.get(0)
									.getTotalpage();
							// Example: curpage 1 of totalpage 3 gives currentPage 2, and since 2 <
							// 3 more pages remain.
							currentPage = nowpage + 1;
							if (nowpage + 1 < totalpage) {
								if (MovedTag.equals(moreView.getTag())) {
									// The footer is re-added only when an earlier load had tagged
									// it.
									videoList.addFooterView(moreView);
									moreView.setTag(null);
								}
							} else {
								if (!MovedTag.equals(moreView.getTag())) {
									moreView.setTag(MovedTag);
								}
								hasMore = false;
							}

						}

						// The bar appears only with two or more categories; its three buttons
						// cover the first three categories, and any later category gets no button.
						if (videoListItemList.size() > 1) {
							topView.findViewById(R.id.video_list_cate_bar)
									.setVisibility(View.VISIBLE);
							final Button button0 = (Button) topView
									.findViewById(R.id.cate_button0);
							final Button button1 = (Button) topView
									.findViewById(R.id.cate_button1);
							final Button button2 = (Button) topView
									.findViewById(R.id.cate_button2);
							button0.setVisibility(View.VISIBLE);
							button1.setVisibility(View.VISIBLE);
							button2.setVisibility(View.VISIBLE);

							button0.setText(videoListItemList.get(0)
									.getCategory().getName());
							// The first button starts highlighted, which matches
							// videoListItemListCurrent starting at 0.
							button0.setBackgroundResource(R.drawable.video_list_bar_current_bg);
							button0.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									videoListAdapter = new VideoListAdapter(
											me, videoListItemList.get(0)
													.getVideoList());
									videoList.setAdapter(videoListAdapter);
									button0.setBackgroundResource(R.drawable.video_list_bar_current_bg);
									button1.setBackgroundResource(R.drawable.video_list_bar_bg);
									button2.setBackgroundResource(R.drawable.video_list_bar_bg);
									videoListItemListCurrent = 0;
									// Switching category shows its list as far as it was paged, so
									// paging goes on from the category's own page and page count.
									currentPage = videoListItemList.get(0).getCurpage() + 1;
									// Example: a category at curpage 3 of totalpage 3 gives
									// currentPage 4 and hasMore false, so footer loads are refused
									// until a refresh.
									hasMore = currentPage < videoListItemList.get(0).getTotalpage();
								}
							});
							button1.setText(videoListItemList.get(1)
									.getCategory().getName());
							button1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									videoListAdapter = new VideoListAdapter(
											me, videoListItemList.get(1)
													.getVideoList());
									videoList.setAdapter(videoListAdapter);
									button0.setBackgroundResource(R.drawable.video_list_bar_bg);
									button1.setBackgroundResource(R.drawable.video_list_bar_current_bg);
									button2.setBackgroundResource(R.drawable.video_list_bar_bg);
									videoListItemListCurrent = 1;
									// Same restore as button0, here for the second category's
									// paging state.
									currentPage = videoListItemList.get(1).getCurpage() + 1;
									hasMore = currentPage < videoListItemList.get(1).getTotalpage();
								}
							});

							if (videoListItemList.size() > 2) {
								button2.setText(videoListItemList.get(2)
										.getCategory().getName());
								// Only a third category gets this listener; with exactly two
								// categories the button is hidden below.
								button2.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										videoListAdapter = new VideoListAdapter(
												me, videoListItemList.get(2)
														.getVideoList());
										videoList.setAdapter(videoListAdapter);
										button0.setBackgroundResource(R.drawable.video_list_bar_bg);
										button1.setBackgroundResource(R.drawable.video_list_bar_bg);
										button2.setBackgroundResource(R.drawable.video_list_bar_current_bg);
										videoListItemListCurrent = 2;
										// Same restore as button0, here for the third category's
										// paging state.
										currentPage = videoListItemList.get(2).getCurpage() + 1;
										hasMore = currentPage < videoListItemList.get(2).getTotalpage();
									}
								});
							} else {
								button2.setVisibility(View.GONE);
							}
						}

						// no waiting dialog is shown when there is no gallery url
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						return true;
					}
				});
	}

	@Override
	protected CustomTitle setCustomTitle() {
		// Title bar with a left and a right button, filled by the getters below.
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
		// The title text is the "cateName" extra, the same name given to a single-list category.
		return getIntent().getStringExtra("cateName");
	}

	@Override
	public int getRightRes() {
		return R.drawable.top_banner_search_icon;
	}

	@Override
	public OnClickListener getLeftListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing slides the other way from the opening animation used when this screen's
				// children are started.
				finish();
				me.overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		};
	}

	@Override
	public OnClickListener getRightListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search button only shows a toast.
				Dialoger.showToastShort(me, "搜索视频");
			}
		};
	}

}

/*
 * Runs the home tab screen: a pull-to-refresh list whose header is a swipeable picture gallery
 * with up to ten indicator points and a title line. Loading is chained: initViewPager opens a
 * waiting dialog and fetches the gallery feed. Its handler builds one ImageView per item, shows
 * the matching points, wires page changes to the title and points, and only then calls
 * initListView. That method fetches the main page feed, installs the list adapter, dismisses the
 * dialog and closes the refresh header. A pull on the list calls refresh, which runs the same
 * chain again. The back key goes to dialog() instead of the superclass, and the title's right icon
 * opens search.
 */
package com.syromex.xweitv.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.group.GroupDetailActivity;
import com.syromex.xweitv.activity.help.SearchActivity;
import com.syromex.xweitv.activity.pub.PubDetailActivity;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.activity.weibo.QuaretoLoginActivity;
import com.syromex.xweitv.adapter.IndexListAdapter;
import com.syromex.xweitv.adapter.ViewPageAdapter;
import com.syromex.xweitv.model.GalleryItem;
import com.syromex.xweitv.model.MainpageItem;
import com.syromex.xweitv.model.PubItem;
import com.syromex.xweitv.parser.GalleryHandler;
import com.syromex.xweitv.parser.MainpageHandler;
import com.syromex.xweitv.view.XWeiRefreshListView;
import com.quareto.api.Api;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;
import com.quareto.exceptions.ApiException;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.common.dialog.Dialoger;
import net.duohuo.common.imgcache.ImageLoad;
import net.duohuo.common.net.NetService;
import net.duohuo.common.net.RetModel;
import net.duohuo.common.net.ServiceCallBack;
import net.duohuo.common.util.XmlUtil;
import net.duohuo.common.view.RefreshAndMoreListView;

/**
 * 主页
 */
public class IndexActivity extends QuaretoAbstractActivity {

    /**
     * The activity itself, used as the Context inside the anonymous callbacks and listeners, where
     * this would be the inner object.
     */
    private IndexActivity me;
    private List<View> viewPageChilds; // viewpager 的各个子View
    /**
     * Ten indicator points taken from the gallery header in initView. Slot n stands for page n;
     * pages from the eleventh on have no point.
     */
    private ImageView[] galleryPoints;
    private TextView galleryTitle;
    private ViewPager viewPager; // 上部gallery
    private ViewPageAdapter picShowAdapter; // viewpager 的adapter
    private IndexListAdapter indexListAdapter; // list 的adapter
    private XWeiRefreshListView listView; // listview讨论组
    /**
     * The gallery items from the latest successful load. onPageSelected reads titles from it, so
     * it must stay in step with the pager's adapter; both are replaced in the same handler.
     */
    private List<GalleryItem> glist;

    /**
     * Opened in initViewPager and dismissed in initListView's handler. The two requests share this
     * one dialog, so it stays up across both of them.
     */
    private Dialog waitingDialog;

    /**
     * initView must run before initViewPager because the network callbacks, and the no-network
     * branch, use listView, viewPager, galleryTitle and galleryPoints, which are only assigned
     * there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreateDefault(savedInstanceState);
        me = this;
        initView();
        initViewPager();

        // add footview
        View view = LayoutInflater.from(me).inflate(
                R.layout.blank_foot_view, null);
        // Added after initView has already put the gallery in as a header, so the list runs
        // gallery, feed rows, then this blank footer.
        listView.addFooterView(view);

    }

    /**
     * The pull-to-refresh header view. The refresh listener below reaches it through this field,
     * while the state listener gets its own headView argument, which hides this field.
     */
    View headView;

    /**
     * 初始化
     */
    private void initView() {
        listView = (XWeiRefreshListView) findViewById(R.id.index_list);
        headView = LayoutInflater.from(me).inflate(R.layout.list_refresh_head,
                null);
        listView.setRefreshView(headView);
        // Drives the header by pull state: past the release point the arrow turns down, below it
        // the arrow turns up, and setFillAfter keeps the arrow in its end pose. DONE hides the
        // spinner and shows the arrow again, ready for the next pull.
        listView.setOnStateChangeListener(new RefreshAndMoreListView.OnStateChangeListener() {

            @Override
            public void StateChange(int state, View headView) {
                switch (state) {
                    case RefreshAndMoreListView.RELEASE_TO_REFRESH:
                        headView.findViewById(R.id.progressBar).setVisibility(
                                View.GONE);
                        Animation anim = AnimationUtils.loadAnimation(
                                me, R.anim.array_down);
                        anim.setFillAfter(true);
                        headView.findViewById(R.id.array).startAnimation(anim);
                        break;
                    case RefreshAndMoreListView.PULL_TO_REFRESH:
                        headView.findViewById(R.id.progressBar).setVisibility(
                                View.GONE);
                        Animation anim1 = AnimationUtils.loadAnimation(
                                me, R.anim.array_up);
                        anim1.setFillAfter(true);
                        headView.findViewById(R.id.array)
                                .startAnimation(anim1);
                        break;
                    case RefreshAndMoreListView.DONE:
                        headView.findViewById(R.id.progressBar).setVisibility(
                                View.GONE);
                        headView.findViewById(R.id.array).setVisibility(View.VISIBLE);
                }
            }
        });
        // When a refresh starts, the spinner is shown and the arrow is stopped and hidden. The
        // header stays in this state until onRefreshComplete is called, either at the end of
        // initListView's handler or in the no-network branch.
        listView.setonRefreshListener(new RefreshAndMoreListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                headView.findViewById(R.id.progressBar).setVisibility(
                        View.VISIBLE);
                headView.findViewById(R.id.array).clearAnimation();
                headView.findViewById(R.id.array).setVisibility(View.GONE);
                refresh();
            }
        });

        // The gallery layout is a list header, so it scrolls away with the feed instead of staying
        // pinned at the top.
        View view = LayoutInflater.from(me).inflate(R.layout.gallery, null);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        listView.addHeaderView(view);
        galleryTitle = (TextView) view.findViewById(R.id.gallery_title);

        // The array size is fixed to the ten point views in the layout; every loop and bounds
        // check below uses galleryPoints.length.
        galleryPoints = new ImageView[10];
        galleryPoints[0] = (ImageView) view.findViewById(R.id.gallery_point0);
        galleryPoints[1] = (ImageView) view.findViewById(R.id.gallery_point1);
        galleryPoints[2] = (ImageView) view.findViewById(R.id.gallery_point2);
        galleryPoints[3] = (ImageView) view.findViewById(R.id.gallery_point3);
        galleryPoints[4] = (ImageView) view.findViewById(R.id.gallery_point4);
        galleryPoints[5] = (ImageView) view.findViewById(R.id.gallery_point5);
        galleryPoints[6] = (ImageView) view.findViewById(R.id.gallery_point6);
        galleryPoints[7] = (ImageView) view.findViewById(R.id.gallery_point7);
        galleryPoints[8] = (ImageView) view.findViewById(R.id.gallery_point8);
        galleryPoints[9] = (ImageView) view.findViewById(R.id.gallery_point9);
    }

    /**
     * Reloads the gallery first and the list after it, so a pull refresh also opens a new waiting
     * dialog.
     */
    public void refresh() {
        initViewPager();
    }

    /**
     * 初始化于讨论组
     */
    public void initListView() {
        // doInBg parses the XML with MainpageHandler and passes the items through the RetModel
        // under "clist". handle reads them back under the same key, so the two key strings must
        // match.
        new NetService().setUrl("http://api.videoportal.example/mainpage/index.xml")
                .open(new ServiceCallBack(me) {
                    public RetModel doInBg(RetModel retModel) {
                        String response = retModel.getSimpleRes();
                        MainpageHandler handler = new MainpageHandler();
                        XmlUtil.parserXmlBySax(response, handler);
                        retModel.addBundle("clist", handler.getData());
                        return retModel;
                    }

                    @SuppressWarnings("unchecked")
                    public boolean handle(RetModel retModel) {
                        List<MainpageItem> clist = (List<MainpageItem>) retModel
                                .getBundle("clist");
                        // A new adapter is made on every load, so the list shows only the latest
                        // feed and never appends to earlier rows.
                        indexListAdapter = new IndexListAdapter(me, clist);
                        listView.setAdapter(indexListAdapter);
                        waitingDialog.dismiss();
                        // Closes the pull header opened by onRefresh. On a first load with no pull
                        // in progress this call comes with no visible change.
                        listView.onRefreshComplete();
                        return true;
                    }

                });
    }

    /**
     * viewpager 初始化
     */
    @SuppressLint("NewApi")
    public void initViewPager() {
        // Only with a network is the dialog opened and the request made. The else branch must
        // close the refresh header itself, because initListView is never reached from it.
        if (isNetworkAvailable()) {
            waitingDialog = Dialoger.showProgressDialog(me, "努力为您加载中...");
            // 获取热门讨论的图片
            new NetService().setUrl("http://api.videoportal.example/indexgallery/index.xml").open(
                    new ServiceCallBack(me) {
                        public RetModel doInBg(RetModel retModel) {
                            String response = retModel.getSimpleRes();
                            GalleryHandler handler = new GalleryHandler();
                            XmlUtil.parserXmlBySax(response, handler);
                            // The parsed items go across to handle under "glist". handle casts the
                            // bundle value back to List<GalleryItem>, so the parser must produce
                            // that type.
                            retModel.addBundle("glist", handler.getData());
                            return retModel;
                        }

                        @SuppressWarnings("unchecked")
                        public boolean handle(RetModel retModel) {
                            glist = (List<GalleryItem>) retModel.getBundle("glist");
                            // 图片通过imageload异步加载，每个条目都new一个imageView
                            viewPageChilds = new ArrayList<View>();
                            // A reload starts from hidden, plain points; the new feed shows its own.
                            for (ImageView galleryPoint : galleryPoints) {
                                galleryPoint.setVisibility(View.GONE);
                                galleryPoint.setImageResource(R.drawable.gallery_point);
                            }
                            // Counts items in feed order. The same number is the item's page
                            // position and the index of its point.
                            int i = 0;
                            for (final GalleryItem gItem : glist) {
                                Integer detailType = gItem.getDetailtype();
                                // An item with no detail type is treated as type 1. For example, a
                                // null type opens VideoDetailsActivity when tapped.
                                if (detailType == null) {
                                    detailType = 1;
                                }
                                // A final copy, so the click listener made in this pass of the
                                // loop keeps this item's type.
                                final Integer fdetailType = detailType;

                                ImageView imageView = new ImageView(me);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                // The thumbnail loads into the view asynchronously. The view is
                                // added to the pager straight away and fills in once the image
                                // arrives.
                                ImageLoad.load(me, gItem.getThumbnailurl(), imageView, null);
                                viewPageChilds.add(imageView);
                                // galleryPoints has exactly ten slots and is indexed by the item's
                                // position; items past the tenth get no point.
                                if (i < galleryPoints.length) {
                                    galleryPoints[i].setVisibility(View.VISIBLE);
                                }
                                // Routes a tap by detail type. Type 1 opens the video detail
                                // screen with the item's id and detail URL. Types 4 and 5 open the
                                // pub or group detail screen for a logged-in user, and the login
                                // screen otherwise. Any other type only shows a toast.
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @TargetApi(Build.VERSION_CODES.ECLAIR)
                                    @Override
                                    public void onClick(View v) {
                                        XweiApplication application = (XweiApplication) getApplicationContext();
                                        // A fresh Bundle on every tap, so a status or message from
                                        // an earlier tap is never sent to the login screen.
                                        data = new Bundle();
                                        boolean isLogin = application.HasLoginUser();
                                        Intent it;
                                        switch (fdetailType) {
                                            case 1:
                                                it = new Intent(me, VideoDetailsActivity.class);
                                                it.putExtra("id",gItem.getId());
                                                it.putExtra("videoDetailUrl",gItem.getDetailurl());
                                                me.startActivity(it);
                                                me.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                break;
                                            case 4:
                                                if (!isLogin) {
                                                    Api.Status status = null;
                                                    try {
                                                        // The outcome goes into data. A successful call sets
                                                        // status true. RESULT_ERROR sets status false with
                                                        // the request_key_error string. An ApiException sets
                                                        // status false with the exception's message. The
                                                        // login screen opens in all three cases and reads
                                                        // these extras.
                                                        status = application.getOauth().requestEncryptKey();
                                                        if (status == Api.Status.RESULT_ERROR) {
                                                            data.putBoolean("status", false);
                                                            data.putString("message",getResources().getString(R.string.request_key_error));
                                                        } else {
                                                            data.putBoolean("status", true);
                                                        }
                                                    } catch (ApiException e1) {
                                                        data.putBoolean("status",false);
                                                        data.putString("message",e1.getMessage());
                                                    }
                                                    it = new Intent(me, QuaretoLoginActivity.class);
                                                    it.putExtras(data);
                                                } else {
                                                    it = new Intent(me, PubDetailActivity.class);
                                                    // The detail screen gets a PubItem built from only
                                                    // the gallery item's id and thumbnail URL, not a
                                                    // full record from the feed.
                                                    PubItem pubItem = new PubItem();
                                                    pubItem.pubId = gItem.getId();
                                                    pubItem.imgUrl = gItem.getThumbnailurl();
                                                    it.putExtra("item", pubItem);
                                                }
                                                startActivity(it);
                                                me.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                break;
                                            case 5:
                                                if (!isLogin) {
                                                    Api.Status status = null;
                                                    try {
                                                        // Same encrypt key request and status packing as in
                                                        // case 4. Only the logged-in target differs:
                                                        // GroupDetailActivity with the id as "groupId".
                                                        status = application.getOauth().requestEncryptKey();
                                                        if (status == Api.Status.RESULT_ERROR) {
                                                            data.putBoolean("status", false);
                                                            data.putString("message",getResources().getString(R.string.request_key_error));
                                                        } else {
                                                            data.putBoolean("status", true);
                                                        }
                                                    } catch (ApiException e1) {
                                                        data.putBoolean("status",false);
                                                        data.putString("message",e1.getMessage());
                                                    }
                                                    it = new Intent(me, QuaretoLoginActivity.class);
                                                    it.putExtras(data);
                                                } else {
                                                    it = new Intent(me, GroupDetailActivity.class);
                                                    it.putExtra("groupId",gItem.getId());
                                                }
                                                startActivity(it);
                                                me.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                break;
                                            // Covers types 2 and 3 as well as any other value.
                                            // These items open nothing.
                                            default:
                                                Dialoger.showToastShort(me,"位置的导航");
                                                break;
                                        }
                                    }
                                });
                                i++;
                            }
                            // Built only after every child exists, because the adapter is given
                            // the finished list.
                            picShowAdapter = new ViewPageAdapter(
                                    viewPageChilds);
                            viewPager.setAdapter(picShowAdapter);
                            // With an empty feed the pager has no pages, every point stays hidden
                            // and the title keeps whatever text it had before.
                            if (glist.size() > 0) {
                                viewPager.setCurrentItem(0);
                                galleryTitle.setText(glist.get(0).getTitle());
                                // The page listener is attached after this point, so the first
                                // page's title and highlighted point are set here by hand.
                                galleryPoints[0].setImageResource(R.drawable.gallery_point_current);
                            }
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                // Sets the title from glist, resets all ten points, then
                                // highlights the one for this page. For example, at position 12 of
                                // a 15-item feed the title is item 12's and no point is
                                // highlighted, since 12 is not below 10.
                                public void onPageSelected(int position) {
                                    galleryTitle.setText(glist.get(position).getTitle());
                                    for (ImageView galleryPoint : galleryPoints) {
                                        galleryPoint.setImageResource(R.drawable.gallery_point);
                                    }
                                    if (position < galleryPoints.length) {
                                        galleryPoints[position].setImageResource(R.drawable.gallery_point_current);
                                    }
                                }

                                public void onPageScrolled(int position,
                                                           float positionOffset, int positionOffsetPixels) {
                                    // Only logs, at error level, on each scroll step. No state is
                                    // changed.
                                    Log.e("viewpage_onPageScrolled",
                                            "arg0:" + position + "arg1" + positionOffset
                                                    + "arg2" + positionOffsetPixels);
                                }

                                public void onPageScrollStateChanged(
                                        int state) {
                                    Log.e("viewpage_onPageScrolled",
                                            "arg0:" + state);
                                }
                            });
                            // The list request is started only from here, after the gallery
                            // handler has finished. A gallery load that never reaches handle also
                            // leaves the list unloaded.
                            initListView();
                            return true;
                        }
                    });
        } else {
            // Without a network, no request is made. The waiting dialog is not shown, and
            // initListView is not reached, so a pull's refresh header is closed here.
            this.showNetworkDialog();
            listView.onRefreshComplete();
        }
    }


    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // isInTab always returns true in this class, so initTitle runs on every resume.
        if (isInTab()) {
            super.initTitle();
        }
        // sendFlag is cleared after one refreshHeader call, so the header is refreshed once for
        // each time the flag is set.
        if (sendFlag) {
            refreshHeader();
            sendFlag = false;
        }
    }

    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume above; the analytics agent needs each resume to have
        // its matching pause.
        MobclickAgent.onPause(this);
    }

    @Override
    public String getTitleCenter() {
        return "";
    }

    @Override
    protected CustomTitle setCustomTitle() {
        return new LeftAndRightTitle(this, R.drawable.top_banner_logo);
    }

    @Override
    public boolean isInTab() {
        return true;
    }

    @Override
    public int getLeftRes() {

        // 0 is never a valid Android resource id, so no left drawable is given.
        return 0;
    }

    @Override
    public int getRightRes() {
        return R.drawable.top_banner_search_icon;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index;
    }

    /**
     * 监听按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key calls dialog() and returns false, and super.onKeyDown never sees it. Every
        // other key goes to the superclass, and its result is returned.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 点击搜索图标打开搜索页
     */
    @Override
    public View.OnClickListener getRightListener() {
        // Opens SearchActivity with no extras. A new listener object is made each time this is
        // called.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(IndexActivity.this, SearchActivity.class);
                startActivity(it);
            }
        };
    }

}

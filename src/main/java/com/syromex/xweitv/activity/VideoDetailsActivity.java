/*
 * Shows one video's details, gathered from up to three requests: an XML feed at the URL passed in
 * the intent, a JSON record keyed by the "id" extra, and a check keyed by the "videoId" extra that
 * decides whether toupiaoButton is shown and then loads its count. onCreate wires the views and
 * runs that check once, while onResume reloads both detail requests each time the screen returns.
 * Both detail handlers write into the same views, so whichever answers later sets title, summary,
 * time and picture. A panel lets a logged-in user post a rating on a 0–10 scale, after which the
 * details reload.
 */
package com.syromex.xweitv.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.activity.play.VideoPlayer;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.syromex.xweitv.parser.SaxDefaultHandler;
import com.syromex.xweitv.parser.SaxMapHandler;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import net.duohuo.common.net.NetService;
import net.duohuo.common.net.RetModel;
import net.duohuo.common.net.ServiceCallBack;
import net.duohuo.common.util.JSONUtil;
import net.duohuo.common.util.ViewUtil;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class VideoDetailsActivity extends QuaretoAbstractActivity{
	/**
	 * Record id from the "id" extra; used for the JSON detail, rating, playback and the discussion
	 * list.
	 */
	private String docId;
	private Button play;
	private Button toupiaoButton;
	private Button discussViewButton;
	private Button queding;
	private Button quxiao;
	private View todafen;
	private Button vote;
	private Button pingfen;
	private String videoDetailUrl;
	/**
	 * Playable address. The XML handler sets it, and the JSON handler fills it only while it is
	 * still null, so the play button can work from either source.
	 */
	private String videourl;
	/**
	 * Points to this activity so anonymous listeners and callbacks can use it as a Context.
	 */
	private VideoDetailsActivity me;
	String videoId;
	private String ratingText;
	/**
	 * Raw duration text from the XML feed. time holds its parsed value, with 0 when the text is
	 * missing or blank.
	 */
	String duration;// 秒计算
	Integer time;
	private TextView toupiaoTextV;
	
	private RatingBar ratingBar1;
	private RatingBar ratingBar2;
	/**
	 * Shared by initData and the rating confirm button, each of which replaces it with a new
	 * instance before use.
	 */
	private NetService service;
	
	
	private Animation animation;
	
	String description;
	private TextView video_details_score;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me=this;
		initView();
		
		// Without this extra no check runs, so toupiaoButton stays hidden as initView left it.
		videoId=getIntent().getStringExtra("videoId");
		if (videoId != null) {
			NetService net = new NetService().setUrl("http://api.clipstation.example/index.php?app=api&mod=hsy&debug=1&act=page&hsytype=1&college=0&huodongid=0&sort=&step=0&p=0&videoids="+videoId);
			net.execute(new ServiceCallBack(this) {
				
				@Override
				public boolean handle(RetModel model) {
					if (model.isSuccess()) {
						String res = model.getStringData();
						// Any non-empty reply counts as a match. Only then does the button appear
						// and the count get fetched.
						if (res != null && res.length() > 0) {
							//如果有链接 那么显示，否则不显示
							toupiaoButton.setVisibility(View.VISIBLE);
							 getToupiaoShu();
						}
					}
					return false;
				}
			});
			
		}
		toupiaoTextV=(TextView) findViewById(R.id.toupiao_num);
	}
	
	/**
	 * Fetches the current count for videoId and writes the raw reply text into toupiao_num.
	 */
	public void  getToupiaoShu(){
		NetService net = new NetService().setUrl("http://api.clipstation.example/index.php?app=api&mod=hsy&debug=1&act=toupiaoCount&videoid="+videoId);
		net.execute(new ServiceCallBack(this) {
			@Override
			public boolean handle(RetModel model) {
				if (model.isSuccess()) {
					toupiaoTextV.setText(model.getStringData());
				}
				return false;
			}
		});
	}
	
	/**
	 * initData runs here rather than in onCreate so the counts and rating refresh after returning
	 * from the player, the discussion list or a rating post.
	 */
	@Override
	protected void onResume() {
		initData();
		super.onResume();
	}
	
	private void initData() {
		videoDetailUrl = getIntent().getStringExtra("videoDetailUrl");
		if (videoDetailUrl != null) {
			NetService service = new NetService().setUrl(videoDetailUrl).setMethod("GET");
			service.open(new ServiceCallBack(me){
				@Override
				public RetModel doInBg(RetModel model) {

					if (model.isSuccess()) {
						// Collects the elements named "video" as a list of maps. Only the first
						// map is kept.
						SaxDefaultHandler handler = new SaxMapHandler("video");
						SAXParserFactory factory = SAXParserFactory.newInstance();
						factory.setNamespaceAware(true);
						try {
							XMLReader xr = factory.newSAXParser().getXMLReader();
							// keep external entities in the response from being resolved
							try {
								xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (Exception ignored) {}
							xr.setContentHandler(handler);
							xr.parse(new InputSource(new StringReader(model.getSimpleRes())));
							// An empty list makes get(0) throw. The catch below then marks the
							// model as failed, so handle binds nothing.
							List<Map<String, Object>> list = (List<Map<String, Object>>) handler.getData();
							model.addBundle("video", list.get(0));
							
						} catch (Exception e) {
							model.setSuccess(false);
						}

					}

					return model;
				}
				@Override
				public boolean handle(RetModel model) {
					if (model.isSuccess()) {
						Map<String, Object> video = (Map<String, Object>) model.getBundle("video");
						ViewUtil.bindView(findViewById(R.id.video_details_title), video.get("title"));
						ViewUtil.bindView(findViewById(R.id.introduction), video.get("summary"));
						ViewUtil.bindView(findViewById(R.id.publish_time), video.get("releasetime"));

						ViewUtil.bindView(findViewById(R.id.pic), video.get("thumbnailurl"));
						duration = (String) video.get("duration");
						// Example: "3725" becomes 3725 seconds, shown by secToTime as "01:02:05".
						// Null or blank becomes 0, shown as "00:00:00".
						if(duration != null && !"".equals(duration.trim())){
							time = Integer.parseInt(duration.toString());
						}else{
							time=0;
						}
						ViewUtil.bindView(findViewById(R.id.timelong), secToTime(time));
						ViewUtil.bindView(findViewById(R.id.creater), video.get("creator"));
						videourl = (String) video.get("videourl");
					}
					return false;
				}});
		}
		
		docId = getIntent().getStringExtra("id");
		service = new NetService();

		String url = "http://api.clipstation.example/index.php?app=api&mod=video&act=docDetail&docid=" + docId+"&debug=1";
	
		service.setUrl(url);
		service.setMethod("GET");
		// Runs on every resume, independent of the XML request above. The two may finish in either
		// order.
		service.executeInDialog(new ServiceCallBack(me) {
			@Override
			public boolean handle(RetModel model) {
				if (model.isSuccess()) {
					JSONObject jo=model.getData();
				
					ViewUtil.bindView(findViewById(R.id.vote_num), JSONUtil.getString(jo, "vote"));
					ViewUtil.bindView(findViewById(R.id.play_num), JSONUtil.getString(jo, "click"));
					ViewUtil.bindView(findViewById(R.id.comment_num), JSONUtil.getString(jo, "comment"));
					// Title starts from "name" and is replaced by "videoname" whenever the record
					// has that key.
					ViewUtil.bindView(findViewById(R.id.video_details_title), JSONUtil.getString(jo, "name"));
					if (jo.has("videoname")) {
						ViewUtil.bindView(findViewById(R.id.video_details_title), JSONUtil.getString(jo, "videoname"));
					}
					description = JSONUtil.getString(jo, "summary");
					if (description == null) {
						description = "暂无介绍";
					}
					ViewUtil.bindView(findViewById(R.id.introduction), description);
					ViewUtil.bindView(findViewById(R.id.publish_time), JSONUtil.getString(jo, "create_time"));
					// A second bind to the same view follows, so "thumb" is what finally shows
					// whenever both binds apply.
					ViewUtil.bindView(findViewById(R.id.pic), JSONUtil.getString(jo, "thumbnail_url"));
				
				
					
					ViewUtil.bindView(findViewById(R.id.pic), JSONUtil.getString(jo, "thumb"));
					
			
					// Keeps at most three characters, so "8.75" becomes "8.7". The bar then shows
					// 4.35 of 5 stars (score halved) and the text shows "8.7".
					String raty=JSONUtil.getStringFix(jo,"raty");
					if (raty.length() > 3){
					 ratingText = raty.substring(0,3);
					}else {
						ratingText=raty;
					}
				float score;
				try {
					score=Float.parseFloat(ratingText);
				} catch (NumberFormatException e) {
					// no rating, or none that reads as a number: shown as 0
					score=0;
				}
				ratingBar2=(RatingBar)findViewById(R.id.ratingBar2);
				ratingBar2.setRating(score/2.0f);
				video_details_score=(TextView)findViewById(R.id.video_details_score);
				video_details_score.setText(score+"");
				if (videourl == null) {
					videourl = JSONUtil.getString(jo, "videourl");
				}
			}
				return false;
		}});
		}
	public void toLogin()
	{
		
	}

	/**
	 * Formats a count of seconds as hh:mm:ss. Example: 125 has minute 2 (under 60), giving
	 * "00:02:05". 3725 has minute 62, so hour 1, minute 2, second 3725-3600-120=5, giving
	 * "01:02:05". A value whose hour reaches 100 or more (360000 seconds and up) is capped at
	 * "99:59:59".
	 */
	public static String secToTime(int time){
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		if(time <= 0){
			return "00:00:00";
		}else{
			minute = time / 60;
			if(minute < 60){
				second = time % 60;
				timeStr="00:"+unitFormat(minute)+":"+unitFormat(second);
			}else{
				hour = minute / 60;
				if(hour > 99){
					return "99:59:59";
				}
				minute = minute % 60;
				second = time-hour*3600-minute*60;
				timeStr = unitFormat(hour)+":"+unitFormat(minute)+":"+unitFormat(second);
			}
		}
		return timeStr;
	}

	/**
	 * Pads 0–9 to two digits, for example 7 to "07". Larger and negative values are returned
	 * unpadded.
	 */
	public static String unitFormat(int i){
		String retStr = null;
		if(i >= 0 && i < 10){
			retStr = "0" + Integer.toString(i);
		}else{
			retStr = "" + i;
		}
		return retStr;
	}

	
	@SuppressLint("NewApi")
	private void initView() {
		toupiaoButton=(Button)findViewById(R.id.toupiao);
		// Hidden until onCreate's check returns data for this videoId.
		toupiaoButton.setVisibility(View.GONE);
		toupiaoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the user is not logged in, the click does nothing here.
				if(XweiApplication.isLogin(me)){
					NetService service = new NetService();
					service.setUrl("http://api.clipstation.example/index.php?app=api&mod=hsy&act=toupiao&from=app&format=json"
							).setMethod("POST").addparam("videoid", getIntent().getStringExtra("videoId"))
							.addparam("oauth_token", XweiApplication.getMy().getToken())
							.addparam("oauth_token_secret", XweiApplication.getMy().getSecretToken())
							.execute(new ServiceCallBack(me) {
						@Override
						public boolean handle(RetModel model) {
							if (model.isSuccess()) {
								Toast.makeText(me, "谢谢投票", Toast.LENGTH_SHORT).show();
								try{
									// Bumps the shown count locally instead of refetching it. If
									// the text is not a plain integer, the exception is swallowed
									// and the text stays as it was.
									Integer toupiaoNum = Integer.parseInt(toupiaoTextV.getText().toString().trim());
									toupiaoNum++;								
									toupiaoTextV.setText(""+toupiaoNum);
								}catch(Exception e){}
								
							} else {
								// Every unsuccessful reply shows this one message, whatever the
								// cause.
								Toast.makeText(me, "你已投票", Toast.LENGTH_SHORT).show();
							}
							return false;
						}
					});
				}

			}
		});
		
	
		discussViewButton = (Button) findViewById(R.id.discuss_button);
		discussViewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(me, VideoDiscussListActivity.class);
				// The discussion list receives docId under the "videoId" key, not the videoId
				// field.
				it.putExtra("videoId", docId);
				startActivity(it);
			
				overridePendingTransition(
						R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		play = (Button) findViewById(R.id.play_button);

		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Null until one of the detail requests has supplied an address, so an early tap
				// only shows a toast.
				if (videourl == null) {
					Toast.makeText(me, R.string.res_not_exist, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent it = new Intent(VideoDetailsActivity.this, VideoPlayer.class);
				it.putExtra("path", videourl);
				it.putExtra("docId", docId);
				startActivity(it);
			}
		});
		
		queding= (Button)findViewById(R.id.queding);
		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(XweiApplication.isLogin(me)){
					String url = "http://api.clipstation.example/index.php?app=api&mod=video&act=ratyAction";
					// Stars are doubled to the 0–10 scale the detail reply uses. Example: 3.5
					// stars sends raty=7.0.
					url +="&id="+docId+"&raty="+ratingBar1.getRating()*2;
					service = new NetService();
					service.setUrl(url);
					service.setMethod("POST");
					service.addparam("oauth_token", XweiApplication.getMy().getToken());
					service.addparam("oauth_token_secret", XweiApplication.getMy().getSecretToken());
			service.execute(new ServiceCallBack(me) {
				@Override
				public boolean handle(RetModel model) {
					if(model.isSuccess()){
						Toast.makeText(me, "评分成功", Toast.LENGTH_SHORT).show();
						// Reloads both detail requests so the new average score and counts appear.
						initData();
					}else{
						Toast.makeText(me, model.getMsg(), Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			});
				}
				// The panel closes whether or not the user was logged in and whether or not a
				// request was sent.
				animation = AnimationUtils.loadAnimation(me, R.anim.scale);
				View  pLayout= findViewById(R.id.layout);
				pLayout.setAnimation(animation);
				pLayout.setVisibility(View.GONE);
			}
		});
		
		quxiao= (Button)findViewById(R.id.quxiao);
		quxiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				animation = AnimationUtils.loadAnimation(me, R.anim.scale);
				View  pLayout= findViewById(R.id.layout);
				pLayout.setAnimation(animation);
				pLayout.setVisibility(View.GONE);
			}
		});
		
		todafen= findViewById(R.id.todafen);
		todafen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// todafen and pingfen open the same panel in the same way. Showing uses scale_out,
				// while closing uses scale.
				animation = AnimationUtils.loadAnimation(me, R.anim.scale_out);
				View  pLayout= findViewById(R.id.layout);
				pLayout.setVisibility(View.VISIBLE);
				pLayout.setAnimation(animation);
				
		
				// ratingBar1 is looked up here, when the panel is first opened by either trigger.
				ratingBar1=(RatingBar)findViewById(R.id.ratingBar1);
				ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) {
						ratingBar1.setRating(rating);
					}
				});
			}
		});
		
		pingfen= (Button)findViewById(R.id.score_button);
		pingfen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animation = AnimationUtils.loadAnimation(me, R.anim.scale_out);
				View  pLayout= findViewById(R.id.layout);
				pLayout.setVisibility(View.VISIBLE);
				
				pLayout.setAnimation(animation);
				ratingBar1=(RatingBar)findViewById(R.id.ratingBar1);
				ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) {
						ratingBar1.setRating(rating);
					}
				});
			}
		});
	}

	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_details;
	}

	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	@Override
	public String getTitleCenter() {
		return "视频详情";
	}

	@Override
	public int getRightRes() {
		return 0;
	}

	@Override
	@SuppressLint("NewApi")
	public android.view.View.OnClickListener getLeftListener() {
		// Closes the screen with the reverse of the slide used when opening the discussion list.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}
	
}

/*
 * Shows a video detail screen on the QuaretoAbstractActivity base, supplying its layout id, a
 * left-and-right title bar, a back icon and a centre title through overrides. initView looks up
 * the layout's widgets and wires the play button to open VideoPlayer with a stream address passed
 * as the "path" extra. The back listener closes the screen with a slide-right transition.
 */
package com.syromex.xweitv.activity.pub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.play.VideoPlayer;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

public class EventVideoDetailsActivity extends QuaretoAbstractActivity {
	private EventVideoDetailsActivity me;
	private Button discussViewButton;
	private Button play;
	private ImageView pic;
	private TextView title;
	private TextView time;
	private TextView author;
	private TextView hitnum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		// Must follow super.onCreate: findViewById only finds views once a content view is set,
		// and this class sets none itself.
		initView();
	}

	private void initView() {
		discussViewButton = (Button) findViewById(R.id.discuss_button);
		discussViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		play = (Button) findViewById(R.id.play_button);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://video-host.example:8080/video/test.mp4";
				Intent it = new Intent(EventVideoDetailsActivity.this, VideoPlayer.class);
				// The address travels under the "path" key, so that key must match the name
				// VideoPlayer reads.
				it.putExtra("path", url);
				EventVideoDetailsActivity.this.startActivity(it);
			}
		});
		pic = (ImageView) findViewById(R.id.pic);
		title = (TextView) findViewById(R.id.video_details_title);
		time = (TextView) findViewById(R.id.time);
		author = (TextView) findViewById(R.id.author);

	}

	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.event_video_details;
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
	public View.OnClickListener getLeftListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventVideoDetailsActivity.this.finish();
				// Called right after finish so this screen slides out to the right while the
				// previous one slides in from the left.
				EventVideoDetailsActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}



}

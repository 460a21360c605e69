/*
 * Comment screen whose text box is bound by the @ViewInject annotation. addDiscuss only echoes the
 * trimmed text in a toast and sends nothing. The title bar offers back, which closes with a slide,
 * and a right button that only shows a toast.
 */
package com.syromex.xweitv.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.weibo.QuaretoAbstractActivity;
import com.quareto.components.CustomTitle;
import com.quareto.components.LeftAndRightTitle;

import net.duohuo.common.dialog.Dialoger;
import net.duohuo.common.inject.ViewInject;

public class AddGroupDiscussActivity extends QuaretoAbstractActivity {
	/**
	 * Bound to the view with this id through the annotation; no code in this class assigns it.
	 */
	@ViewInject(id = R.id.add_discuss_content)
	private EditText discussContent;
	
	private AddGroupDiscussActivity me;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		initView();
	}
	
	private void initView(){
    	
	}
	
	/**
	 * Public with a single View parameter, the form an android:onClick handler takes. It shows the
	 * text rather than posting it.
	 */
	public void addDiscuss(View v){
		String content =  discussContent.getText().toString().trim();
		Toast.makeText(me, content, Toast.LENGTH_SHORT).show();
		
	}

	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.add_discuss;
	}

	@Override
	public int getLeftRes() {
		return R.drawable.top_banner_back_icon;
	}

	@Override
	public String getTitleCenter() {
		return "发表评论";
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
				finish();
				// Called after finish so the screen slides out to the right.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		};
	}

	@Override
	public OnClickListener getRightListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows a toast only; no search is started.
				Dialoger.showToastShort(me, "搜索视频");
			}
		};
	}

}

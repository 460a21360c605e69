/*
 * Builds a full-screen popup from the add_discuss layout and gives callers the text typed into its
 * EditText.
 */
package com.syromex.xweitv.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.syromex.xweitv.R;

/*

当前类是用户视频播放页面的，发表评论的弹出对话框

 */

public class AddDiscussPopupWin extends PopupWindow {

    private EditText content;
    private View mainView;

    public AddDiscussPopupWin(Activity context, View.OnClickListener clickListener) {
        super(context);
        mainView = LayoutInflater.from(context).inflate(R.layout.add_discuss, null);
        content = (EditText) mainView.findViewById(R.id.add_discuss_content);
        setContentView(mainView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setFocusable(true);

        setAnimationStyle(R.style.AnimBottom);
        // ARGB color with alpha 0xb0 over black, giving a translucent dark backdrop behind the
        // form.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
    }


    public String getDiscussContent() {
        // The text is trimmed, so input of only whitespace comes back as an empty string.
        return content.getText().toString().trim();
    }
}

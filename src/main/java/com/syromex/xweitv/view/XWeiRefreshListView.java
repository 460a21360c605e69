/*
 * A RefreshAndMoreListView whose XML-inflation constructor also turns off the faded edge.
 */
package com.syromex.xweitv.view;

import android.content.Context;
import android.util.AttributeSet;

import net.duohuo.common.view.RefreshAndMoreListView;

public class XWeiRefreshListView extends RefreshAndMoreListView {
    public XWeiRefreshListView(Context context) {
        super(context);
    }

    public XWeiRefreshListView(Context context, AttributeSet attr) {
        super(context, attr);
        // A length of zero removes the fade.
        setFadingEdgeLength(0);
    }
}

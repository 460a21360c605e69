/*
 * Shows a popup list of string items, sized from the item count, and passes the tapped position to
 * an onMenuItemClickListener. Callers add entries with addItem or addItems and then call
 * showAsDropDown, which rebuilds the PopupWindow so its height matches the current list. It then
 * shows the popup at the bottom right and turns on focus and outside touch. A tap dismisses the
 * popup before calling back. PopAdapter reads the same itemList that the popup's size is computed
 * from.
 */
package com.syromex.xweitv.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.model.Macro;

import java.util.ArrayList;

/*

这是视频列表长按时弹出的菜单

 */

public class PPCPopMenu implements AdapterView.OnItemClickListener {


    private Context context;
    private PopupWindow popupWindow;
    private ListView listView;
    private ArrayList<String> itemList;
    private onMenuItemClickListener listener;
    View view;


    public interface onMenuItemClickListener {
        public void onItemClickListener(int position);
    }

    public PPCPopMenu(Context context, onMenuItemClickListener listener) {
        super();

        this.context = context;
        this.listener = listener;
        view = LayoutInflater.from(context).inflate(R.layout.ppc_popmenu, null);
        itemList = new ArrayList<String>();
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new PopAdapter());
        setPopLay();
    }

    /**
     * Width is a third of Macro.screenWidth, and height is (items × 40 − 16) scaled by
     * Macro.density; for example, 3 items at density 2 give (120 − 16) × 2 = 208 px.
     */
    private void setPopLay() {
        popupWindow = new PopupWindow(view,
                Macro.screenWidth / 3,
                (int) (((itemList.size() * 40) - 16)
                        * Macro.density));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
    }

    /**
     * Replaces this object as the list's click handler, so onItemClick, which dismisses the popup
     * and calls back, stops running.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Adding items does not resize an open popup; the height follows the new count only on the
     * next showAsDropDown, which rebuilds the window.
     */
    public void addItems(String[] items) {
        for (String s : items)
            itemList.add(s);
    }

    public void addItem(String item) {
        itemList.add(item);
    }

    public Object getItem(int position) {
        return itemList.get(position);
    }

    public void showAsDropDown(View parent, int toBottom) {
        setPopLay();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Placed by gravity, bottom and right, with toBottom as the vertical offset, rather than
        // dropped below an anchor view.
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, 0,
                toBottom);
        // Focus and outside touch are set after showing, so the update() call below is what
        // applies them to the visible popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 刷新状态  
        popupWindow.update();

        Log.e("showAsDropDown", popupWindow.getHeight() + "");
    }


    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * listView点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Dismisses first and then reports the position, so the listener sees the menu already
        // closed.
        dismiss();
        listener.onItemClickListener(position);
    }

    /**
     * 适配器
     */
    private final class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new ppc_pomenu_item row on each call and sets its textViews label to the
            // item string.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.ppc_pomenu_item, null);
            TextView itemText = (TextView) view.findViewById(R.id.textViews);
            itemText.setText(itemList.get(position));
            return view;
        }

    }
}

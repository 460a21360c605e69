package com.quareto.listener;

/**
 * 界面上可触摸的主列表（WeiboList、SearchUserList）。QuaretoAbstractActivity.getListView() 以此类型
 * 交出当前界面的列表；目前没有代码调用它的方法，所以接口不带方法。
 */
public interface OnTouchListListener {
}

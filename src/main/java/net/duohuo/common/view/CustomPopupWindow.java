package net.duohuo.common.view;

/** 
 * 自定义的popupWindow
 */
public class CustomPopupWindow {
}

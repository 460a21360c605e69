/*
 * Receives a dialog's click as a single int result value.
 */
package net.duohuo.common.dialog;

/** 弹出框点击回调 */
public interface DialogCallBack {	
	public void onClick(int result);
}

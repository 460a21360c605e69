/*
 * Static shortcuts for toasts, message dialogs, item dialogs and progress dialogs. Each method
 * forwards its arguments unchanged to the object returned by
 * DhApplication.getInstance().getDialog(), so its behaviour depends entirely on that object.
 */
package net.duohuo.common.dialog;

import android.app.Dialog;
import android.content.Context;

import net.duohuo.common.DhApplication;

/**
 * 快速使用的工具类，配合DhApplication使用
 * 
 */
public class Dialoger {
	//显示Toast
	public static void showToastLong(Context context, String msg) {
		DhApplication.getInstance().getDialog().showToastLong(context, msg);
	}
	
	public static void showToastShort(Context context, String msg) {
		DhApplication.getInstance().getDialog().showToastShort(context, msg);
	}
	
	public static void showToastType(Context context, String type) {
		DhApplication.getInstance().getDialog().showToastType(context, type);
	}
	
	//弹出对话框
	public static void showDialog(Context context, String title, String msg, DialogCallBack callBack) {
		// The callBack is passed through as given; the int it later receives comes from the
		// underlying dialog object.
		DhApplication.getInstance().getDialog().showDialog(context, title, msg, callBack);
	} 
	/**
	 * This overload has no type argument; the next one passes an extra type string along with the
	 * items.
	 */
	public static void showItemDialog(Context context, String title, CharSequence[] items, DialogCallBack callBack) {
		DhApplication.getInstance().getDialog().showItemDialog(context, title, items, callBack);
	}
	public static void showItemDialog(Context context, String title, CharSequence[] items, String type, DialogCallBack callBack) {
		DhApplication.getInstance().getDialog().showItemDialog(context, title, items, type, callBack);
	}
	
	/**
	 * The Dialog is returned so the caller can dismiss it when its work ends.
	 */
	public static Dialog showProgressDialog(Context context, String title, String msg) {	
		return DhApplication.getInstance().getDialog().showProgressDialog(context, title, msg);
	}
	
	/**
	 * This overload and the next take fewer arguments and forward the same call without title or
	 * message.
	 */
	public static Dialog showProgressDialog(Context context, String msg) {	
		return DhApplication.getInstance().getDialog().showProgressDialog(context, msg);
	}
	
	public static Dialog showProgressDialog(Context context) {	
		return DhApplication.getInstance().getDialog().showProgressDialog(context);
	}
}

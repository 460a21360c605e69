package net.duohuo.common.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 框架的提示接口: Toast、确认对话框、选项对话框和进度对话框。由 DhApplication.getDialog 提供,
 * Dialoger 是它的静态入口。
 */
public interface IDialog {

	/** 确认对话框点击"确定"时传给 DialogCallBack 的值 */
	public static final int YES = 1;

	/** showToastType 的类型: 网络连接失败 */
	public static final String TOAST_NET_ERROR = "neterror";
	/** showToastType 的类型: 返回数据格式不对 */
	public static final String TOAST_DATA_ERROR = "dataerror";
	/** showToastType 的类型: 上传文件失败 */
	public static final String TOAST_UPLOAD_ERROR = "uploaderror";

	/**
	 * Toasts need a Looper thread, normally the main thread.
	 */
	public void showToastLong(Context context, String msg);

	/**
	 * Shown for the short system duration.
	 */
	public void showToastShort(Context context, String msg);

	/**
	 * 按类型显示预设的提示文字; 未知的类型直接显示类型本身。
	 */
	public void showToastType(Context context, String type);

	/**
	 * 确认对话框, 点击"确定"时以 YES 回调 callBack (可为 null), "取消"只关闭。
	 */
	public Dialog showDialog(Context context, String title, String msg, DialogCallBack callBack);

	/**
	 * 选项对话框, 点击某项时以该项从 0 开始的序号回调。
	 */
	public Dialog showItemDialog(Context context, String title, CharSequence[] items,
			DialogCallBack callBack);

	/**
	 * 单选的选项对话框, 文字等于 type 的项显示为已选中。
	 */
	public Dialog showItemDialog(Context context, String title, CharSequence[] items, String type,
			DialogCallBack callBack);

	/**
	 * 显示并返回进度对话框, 由调用者在工作结束后 dismiss。
	 */
	public Dialog showProgressDialog(Context context, String title, String msg);

	/**
	 * Same as the three-argument form with no title.
	 */
	public Dialog showProgressDialog(Context context, String msg);

	/**
	 * Shows the default loading message.
	 */
	public Dialog showProgressDialog(Context context);
}

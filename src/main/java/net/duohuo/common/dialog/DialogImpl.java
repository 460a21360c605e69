/*
 * Builds the framework's toasts and dialogs on top of Android widgets. Confirm dialogs use the
 * app's dialog layout in a custom style, item lists use the platform AlertDialog, and progress
 * dialogs use a layout whose image is started on a rotation animation. Every dialog method builds,
 * shows and returns its dialog at once, so the caller keeps the returned Dialog in order to
 * dismiss it later. Typed toasts map the three IDialog error constants to fixed messages and pass
 * any other type through as the text itself. Both item-list variants share one listener, which
 * closes the dialog before it reports the chosen index.
 */
package net.duohuo.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.duohuo.common.R;

/**
 * IDialog 的默认实现: 确认框用 dialog 布局和 CustomDialog 样式, 进度框用 dh_progress_dialog
 * 布局和 CustomProgressDialog 样式, 选项框用系统 AlertDialog。须在主线程调用。
 */
public class DialogImpl implements IDialog {

	/**
	 * Default text used by the one-argument showProgressDialog.
	 */
	private static final String DEFAULT_PROGRESS_MSG = "加载中...";

	@Override
	public void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showToastType(Context context, String type) {
		String msg;
		// Each constant is compared with equals on the constant side, so a null type does not
		// throw here and ends in the pass-through branch.
		if (TOAST_NET_ERROR.equals(type)) {
			msg = "网络连接失败";
		} else if (TOAST_DATA_ERROR.equals(type)) {
			msg = "返回数据格式不对";
		} else if (TOAST_UPLOAD_ERROR.equals(type)) {
			msg = "上传文件失败";
		} else {
			msg = type;
		}
		showToastShort(context, msg);
	}

	@Override
	public Dialog showDialog(Context context, String title, String msg,
			final DialogCallBack callBack) {
		// The ids looked up below (title, content, button1, button2) must exist in the dialog
		// layout, or findViewById returns null and the calls on it fail.
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog);
		TextView titleV = (TextView) dialog.findViewById(R.id.title);
		// An empty or null title hides the title view instead of leaving a blank row.
		if (TextUtils.isEmpty(title)) {
			titleV.setVisibility(View.GONE);
		} else {
			titleV.setText(title);
		}
		((TextView) dialog.findViewById(R.id.content)).setText(msg == null ? "" : msg);
		// The confirm button dismisses first and then reports YES, so the callback runs with the
		// dialog already closed.
		dialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.onClick(YES);
				}
			}
		});
		View cancel = dialog.findViewById(R.id.button2);
		if (callBack == null) {
			// 没有回调时只是一个提示, 一个"确定"就够了
			cancel.setVisibility(View.GONE);
		} else {
			// The cancel button only dismisses; the callback is never told about a cancel.
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
		return dialog;
	}

	@Override
	public Dialog showItemDialog(Context context, String title, CharSequence[] items,
			final DialogCallBack callBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setItems(items, dismissThen(callBack));
		return builder.show();
	}

	@Override
	public Dialog showItemDialog(Context context, String title, CharSequence[] items, String type,
			final DialogCallBack callBack) {
		// The first item whose text equals type is shown as checked, and -1 means none is; e.g.
		// items {"A","B"} with type "B" give 1, and with type "C" give -1.
		int checked = -1;
		if (type != null && items != null) {
			for (int i = 0; i < items.length; i++) {
				if (type.equals(String.valueOf(items[i]))) {
					checked = i;
					break;
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setSingleChoiceItems(items, checked, dismissThen(callBack));
		return builder.show();
	}

	/** 选中一项: 先关闭窗口, 再把序号交给 callBack */
	private static DialogInterface.OnClickListener dismissThen(final DialogCallBack callBack) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.onClick(which);
				}
			}
		};
	}

	@Override
	public Dialog showProgressDialog(Context context, String title, String msg) {
		String text = msg;
		if (!TextUtils.isEmpty(title)) {
			// Title and message are merged because the progress layout has one text view; e.g.
			// title "Upload" and msg "50%" become "Upload\n50%", and an empty msg leaves only the
			// title.
			text = TextUtils.isEmpty(msg) ? title : title + "\n" + msg;
		}
		return showProgressDialog(context, text);
	}

	@Override
	public Dialog showProgressDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.dh_progress_dialog);
		// The back key cancels the dialog, but touches outside it do not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		TextView msgV = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
		if (TextUtils.isEmpty(msg)) {
			msgV.setVisibility(View.GONE);
		} else {
			msgV.setText(msg);
		}
		ImageView loading = (ImageView) dialog.findViewById(R.id.loadingImageView);
		// The rotation is started on the image by hand so the spinner turns while the dialog is
		// showing.
		Animation rotate = AnimationUtils.loadAnimation(context, R.anim.progress_round);
		loading.startAnimation(rotate);
		dialog.show();
		return dialog;
	}

	@Override
	public Dialog showProgressDialog(Context context) {
		return showProgressDialog(context, DEFAULT_PROGRESS_MSG);
	}
}

/*
 * Binds any value to a view. A TextView gets the value's text, and an ImageView gets a resource,
 * bitmap or drawable, or a url loaded asynchronously through ImageLoad. The url is kept as the
 * ImageView's tag, and the load callback sets the bitmap only while the tag still matches, so a
 * view reused for another row keeps its newer image. Views of other types are left untouched.
 */
package net.duohuo.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.duohuo.common.imgcache.ImageLoad;

/**
 * 把一个值显示到 View 上: TextView 显示值的文字 (null 显示为空), ImageView 按值的类型显示图片
 * (String 为图片地址, 经 ImageLoad 加载; Integer 为资源 id; 也可以是 Bitmap 或 Drawable)。
 */
public class ViewUtil {

	public static void bindView(View v, Object value) {
		if (v == null) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			if (value == null) {
				tv.setText("");
			} else if (value instanceof CharSequence) {
				tv.setText((CharSequence) value);
			} else {
				tv.setText(value.toString());
			}
		} else if (v instanceof ImageView) {
			bindImage((ImageView) v, value);
		}
	}

	/**
	 * 空值不改变原来的图片。网络图片加载完成时, 只有 View 仍要显示同一地址 (没有被复用到别的
	 * 行) 才设置上去。
	 */
	private static void bindImage(ImageView iv, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof Integer) {
			// Clearing the tag makes any pending url load for this view drop its result.
			iv.setTag(null);
			iv.setImageResource((Integer) value);
		} else if (value instanceof Bitmap) {
			iv.setTag(null);
			iv.setImageBitmap((Bitmap) value);
		} else if (value instanceof Drawable) {
			iv.setTag(null);
			iv.setImageDrawable((Drawable) value);
		} else {
			// Any other type is treated as a url through toString; a blank string leaves the
			// current image in place.
			final String url = value.toString().trim();
			if (url.length() == 0) {
				return;
			}
			iv.setTag(url);
			ImageLoad.load(iv.getContext(), url, iv, new ImageLoad.ImageCallback() {
				@Override
				public void callback(Bitmap bitmap, ImageView imageView) {
					if (bitmap != null && url.equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}

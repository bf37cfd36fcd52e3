package com.app.busaikukameraen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description: 画像ユーティルのクラス
 * 
 */

public class ImageUtil {
	/**
	 * Values are soft references the garbage collector may clear. Map entries themselves are never
	 * removed, so cleared keys remain.
	 */
	private static Map<String, SoftReference<Bitmap>> imageCach;

	static {
		imageCach = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * 
	 * @param key データキー
	 * @return データ ビットマップ
	 */
	public static Bitmap getCachBitmap(String key) {
		// Returns null if the entry is missing, cleared or recycled.
		if (imageCach.get(key) != null && imageCach.get(key).get() != null
				&& !imageCach.get(key).get().isRecycled()) {
			return imageCach.get(key).get();
		}
		return null;
	}

	/**
	 *  画像取得結果のコールバック
	 */
	public interface OnResult {
		/**
		 * 
		 * @param mImageView ビューの画像
		 * @param bitMap ビットマップ
		 */
		public void getBitMap(ImageView mImageView, Bitmap bitMap);
	}

	/**
	 * 
	 * @param mImageView ビューの画像
	 * @param key データキー
	 * @param oResult 結果は
	 * @return true or false
	 */
	private static boolean getCachBitmap(ImageView mImageView, String key,
			OnResult oResult) {
		// Goes through the public lookup, so a recycled bitmap counts as a miss. The callback runs
		// on the calling thread, which is a pool thread here.
		Bitmap bitmap = getCachBitmap(key);
		if (bitmap != null) {
			oResult.getBitMap(mImageView, bitmap);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param mImageView
	 *            ビューの画像
	 * @param resourceId
	 *            リソースID
	 */

	public static void loadImageFromResource(final ImageView mImageView,
			final int resourceId, final OnResult oResult) {
		ThreadUtil.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				if (!getCachBitmap(mImageView, String.valueOf(resourceId),
						oResult)) {
					Options options = new Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(mImageView.getResources(),
							resourceId, options);
					// A layout width or height that is not an explicit positive size (0 under a
					// weight, MATCH_PARENT, WRAP_CONTENT) is bounded by the screen's. Example: a
					// 1000x800 image into a 200x200 view gives max(5, 4) = 5.
					int width = mImageView.getLayoutParams().width;
					int height = mImageView.getLayoutParams().height;
					DisplayMetrics screen = mImageView.getResources().getDisplayMetrics();
					options.inSampleSize = Math.max(
							options.outWidth
									/ (width > 0 ? width : screen.widthPixels),
							options.outHeight
									/ (height > 0 ? height : screen.heightPixels));
					options.inJustDecodeBounds = false;

					Bitmap result = BitmapFactory.decodeResource(
							mImageView.getResources(), resourceId, options);
					setBitmapToCach(String.valueOf(resourceId), result);
					oResult.getBitMap(mImageView, result);
				}
			}
		});
	}

	/**
	 * 
	 * @param context
	 *            コンテクスト
	 * @param resourceId
	 *            リソースID
	 * @param width
	 *            幅
	 * @param height
	 *            高さ
	 * @return データ ビットマップ
	 */
	public static Bitmap loadImageFromResource(Context context,
			final int resourceId, final int width, final int height) {
		Bitmap b = null;

		// The key separates its parts, so id 12, width 34, height 5 ("12_34_5") differs from id 1,
		// width 23, height 45 ("1_23_45").
		b = getCachBitmap(resourceId + "_" + width + "_" + height);
		if (b == null) {
			Options options = new Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resourceId,
					options);
			// The smaller ratio keeps at least one side at or above the target. Example: 1000x800
			// to 300x300 gives min(3, 2) = 2. Images already within bounds keep inSampleSize at 1.
			if (options.outWidth > width || options.outHeight > height) {
				options.inSampleSize = Math.min(options.outWidth / width,
						options.outHeight / height);
			}
			options.inJustDecodeBounds = false;
			b = BitmapFactory.decodeResource(context.getResources(),
					resourceId, options);
			setBitmapToCach(resourceId + "_" + width + "_" + height, b);
		}
		return b;
	}

	/**
	 * 
	 * @param mImageView ビューの画像
	 * @param imageUrl リンク
	 * @param oResult 結果
	 */
	public static void loadImageFromInternet(final ImageView mImageView,
			final String imageUrl, final OnResult oResult) {
		ThreadUtil.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				// This only consults the cache. On a miss, oResult is never called.
				getCachBitmap(mImageView, imageUrl, oResult);
			}
		});

	}

	/**
	 * 
	 * @param mImageView ビューの画像
	 * @param path パス
	 * @param oResult 結果の画像
	 */

	public static void loadImageFromAssets(final ImageView mImageView,
			final String path, final OnResult oResult) {
		ThreadUtil.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				// As with the Internet variant, a miss loads nothing and gives no callback.
				getCachBitmap(mImageView, path, oResult);
			}

		});
	}

	private static void setBitmapToCach(String key, Bitmap b) {
		imageCach.put(key, new SoftReference<Bitmap>(b));
	}

	/**
	 * 指定サイズに縮小してファイルから画像を読み込む
	 */
	public static Bitmap decodeSDImage(String patn, int width, int height) {
		Matrix matrix = new Matrix();
		int scale = 1;
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(patn, options);
		if (options.outHeight > height || options.outWidth > width) {
			if (options.outWidth > options.outHeight) {
				// Integer division happens before round, so 1900 / 1000 is already 1 and round has
				// no effect.
				scale = Math.round(options.outWidth / width);
			} else {
				scale = Math.round(options.outHeight / height);
			}

		}

		options.inJustDecodeBounds = false;
		// Each OutOfMemoryError raises the sample size by one, and the decode is retried until it
		// succeeds. A missing or undecodable file gives null.
		while (true) {
			try {
				options.inSampleSize = scale;
				Bitmap result = BitmapFactory.decodeFile(patn, options);
				if (result == null) {
					return null;
				}
				// The matrix is the identity, so this yields a full-size filtered copy of the
				// decoded bitmap.
				result = Bitmap.createBitmap(result, 0, 0,
						result.getWidth(), result.getHeight(), matrix, true);
				return result;
			} catch (OutOfMemoryError e) {
				scale += 1;
			}
		}

	}

	/**
	 * 
	 * @param imageViews View
	 */

	public static void recycleImageView(View... imageViews) {
		if (imageViews != null) {
			for (int i = 0; i < imageViews.length; i++) {
				if (imageViews[i] instanceof ImageView) {
					Drawable drawable = ((ImageView) imageViews[i]).getDrawable();
					if (drawable instanceof BitmapDrawable) {
						Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
						// The view is cleared before recycle so it never draws a recycled bitmap.
						if (bmp != null && !bmp.isRecycled()) {
							((ImageView) imageViews[i]).setImageBitmap(null);
							bmp.recycle();
							
						}
					}
				}
			}
		}
	}
}

/* Stand-in for Fresco's SimpleDraweeView (not served by any registry): an ImageView whose
 * setImageURI(Uri) fetches the image through Fresco's network fetch producer (the project's
 * HttpURLConnectionNetworkFetchProducer), decodes the bytes with BitmapFactory and shows the
 * bitmap on the main looper. */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.ProducerContext;

public class SimpleDraweeView extends ImageView {

	private static final String TAG = "SimpleDraweeView";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** 最近一次 setImageURI 的地址；复用的列表行只显示最后设置的那张图 */
	private Uri mUri;

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each call downloads and decodes the image again in this stub, with no memory or disk cache
	 * and no placeholder from XML attributes, unlike Fresco, whose pipeline caches images and
	 * whose hierarchy reads such attributes.
	 */
	@Override
	public void setImageURI(final Uri uri) {
		mUri = uri;
		setImageDrawable(null);
		if (uri == null) {
			return;
		}
		Fresco.getNetworkFetchProducer().produceResults(new Consumer<CloseableReference<PooledByteBuffer>>() {

			@Override
			public void onNewResult(CloseableReference<PooledByteBuffer> newResult, boolean isLast) {
				// 在取图线程上解码，回到主线程再显示
				byte[] bytes = newResult.get().getBytes();
				final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (bitmap == null) {
					Log.w(TAG, "not an image: " + uri);
					return;
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(mUri)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}

			@Override
			public void onFailure(Throwable t) {
				Log.w(TAG, "load failed: " + uri, t);
			}
		}, new ProducerContext(uri));
	}
}

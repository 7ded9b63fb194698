/* Stand-in for xUtils' BitmapUtils (xUtils is not served by any registry): display(view, url)
 * shows the configured loading image, fetches the image over HTTP on a plain background thread
 * (named "BitmapUtils"), decodes it with BitmapFactory and shows it on the main looper (an
 * ImageView's image, else the view's background), or the failure image on error. The config*
 * calls set the decode config, the size limit, and the memory and disk caches. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {

	/**
	 * This memory cache holds 40 bitmaps counted as entries, whatever their size, unlike xUtils,
	 * whose memory cache size is set in bytes.
	 */
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(40);

	private final Context context;
	private int loadingImage;
	private int failedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private int maxWidth;
	private int maxHeight;
	private boolean showOriginal;
	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;
	private boolean paused;
	private final List<Runnable> pending = new ArrayList<Runnable>();

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	public void configDefaultBitmapMaxSize(int width, int height) {
		maxWidth = width;
		maxHeight = height;
	}

	/** true: 按原图大小解码，不按 configDefaultBitmapMaxSize 缩小。 */
	public void configDefaultShowOriginal(boolean original) {
		showOriginal = original;
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	/** Called by PauseOnScrollListener: display calls made from now on wait for resumeTasks. */
	public void pauseTasks() {
		paused = true;
	}

	public void resumeTasks() {
		paused = false;
		List<Runnable> waiting = new ArrayList<Runnable>(pending);
		pending.clear();
		for (Runnable r : waiting) {
			r.run();
		}
	}

	public void display(final View view, final String url) {
		if (loadingImage != 0) {
			showResource(view, loadingImage);
		}
		if (url == null || url.length() == 0) {
			if (failedImage != 0) {
				showResource(view, failedImage);
			}
			return;
		}
		Bitmap cached = memoryCacheEnabled ? MEMORY_CACHE.get(url) : null;
		if (cached != null) {
			showBitmap(view, cached);
			return;
		}
		Runnable load = new Runnable() {
			@Override
			public void run() {
				load(view, url);
			}
		};
		if (paused) {
			pending.add(load);
		} else {
			load.run();
		}
	}

	private void load(final View view, final String url) {
		// Each load starts its own new thread in this stub, unlike xUtils, which runs bitmap loads
		// on a thread pool whose size configThreadPoolSize sets.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = decode(fetch(url));
				} catch (IOException e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							if (memoryCacheEnabled) {
								MEMORY_CACHE.put(url, result);
							}
							showBitmap(view, result);
						} else if (failedImage != 0) {
							showResource(view, failedImage);
						}
					}
				});
			}
		}, "BitmapUtils").start();
	}

	private byte[] fetch(String url) throws IOException {
		// Disk cache files here are written without any size limit and are never removed, unlike
		// xUtils' LRU disk cache, whose size is configurable.
		File cacheFile = diskCacheEnabled ? new File(new File(context.getCacheDir(), "BitmapUtils"), md5(url)) : null;
		if (cacheFile != null && cacheFile.isFile()) {
			return readAll(new FileInputStream(cacheFile));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		byte[] data = readAll(conn.getInputStream());
		if (cacheFile != null) {
			cacheFile.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(cacheFile);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
		return data;
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = bitmapConfig;
		if (!showOriginal && maxWidth > 0 && maxHeight > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private void showBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private static void showResource(View view, int resId) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		} else {
			view.setBackgroundResource(resId);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}

/*
 * Serves images from a per-instance cache keyed by address, or loads them on the shared thread
 * pool and reports through ImageCallback on the main thread. A cache hit is returned at once and
 * no callback follows. A miss returns null, and the callback later receives the drawable, or null
 * if loading failed.
 */
package com.fenvatia.ccbusiness.mainpage.controller;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.fenvatia.ccbusiness.utils.BusinessThreadPool;
import com.fenvatia.ccbusiness.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步加载图片，已加载的图片按地址缓存
 */
public class AsyncImageLoader {
	/**
	 * Soft references let the runtime drop cached images under memory pressure. After that, the
	 * next request for the address loads the image again.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 返回已缓存的图片；否则在线程池中加载，加载完后在UI线程回调，并返回null
	 */
	public Drawable loadDrawable(final String imageUrl, final Callable<Drawable> loader,
			final ImageCallback callback) {
		SoftReference<Drawable> reference = imageCache.get(imageUrl);
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		BusinessThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					drawable = loader.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed load is not cached, so the next request for that address tries again.
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				final Drawable loaded = drawable;
				// The callback is posted to the main looper so it can touch views, whichever pool
				// thread ran the load.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(loaded, imageUrl);
					}
				});
			}
		});
		return null;
	}

	/**
	 * 从网络加载图片，失败返回null
	 */
	public Drawable loadImageFromUrl(String url) {
		return Utils.loadImageFromUrl(url);
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}

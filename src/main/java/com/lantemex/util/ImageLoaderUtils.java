/*
 * A non-instantiable helper that hands out the shared ImageLoader instance.
 */
package com.lantemex.util;

import android.app.Application;

public final class ImageLoaderUtils {
	/**
	 * 返回共享实例，application 参数不参与
	 *
	 * @return 共享实例
	 */
	public static ImageLoader getImageLoader(Application application) {
		return ImageLoader.INSTANCE;
	}
	private ImageLoaderUtils() {
		// Fails every instantiation, including through reflection.
		throw new AssertionError();
	}
}

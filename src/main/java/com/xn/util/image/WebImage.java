package com.xn.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A picture at a url: from the shared cache, else downloaded (and turned upright where asked).
 */
public class WebImage {

	public static WebImageCache cacheMgr = new WebImageCache();

	private final String url;
	private final boolean autoRotate;

	public WebImage(String url) {
		this(url, false);
	}

	public WebImage(String url, boolean autoRotate) {
		this.url = url;
		this.autoRotate = autoRotate;
	}

	/** the cached picture, or null */
	public Bitmap getBitmap() {
		return cacheMgr.get(url);
	}

	/** downloads the picture into the cache; null where it can't be had */
	Bitmap download() {
		Bitmap bitmap = getBitmap();
		if (bitmap != null || url == null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bitmap != null && autoRotate && bitmap.getWidth() > bitmap.getHeight()) {
				Matrix m = new Matrix();
				m.postRotate(90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			}
			cacheMgr.put(url, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}

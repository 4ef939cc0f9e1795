package com.xn.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Downloads a WebImage on a worker thread and hands the picture to its handler on the main
 * thread, unless it was cancelled first.
 */
public class XnImageTask implements Runnable {

	public interface OnCompleteHandler {
		void onComplete(Bitmap image);
	}

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final WebImage webImage;
	private OnCompleteHandler onCompleteHandler;
	private volatile boolean cancelled;

	public XnImageTask(WebImage webImage) {
		this.webImage = webImage;
	}

	public void setOnCompleteHandler(OnCompleteHandler handler) {
		onCompleteHandler = handler;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		final Bitmap bitmap = webImage.download();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled && onCompleteHandler != null) {
					onCompleteHandler.onComplete(bitmap);
				}
			}
		});
	}
}

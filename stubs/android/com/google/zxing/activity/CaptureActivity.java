package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

/**
 * Stand-in for the zxing scanner screen: the camera is a device that can't be had here, so the
 * picture it would see is the file capture.png in the app's files folder. The code read from it
 * goes back as the extra "result" with RESULT_OK; with no readable code it is cancelled.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File picture = new File(getFilesDir(), "capture.png");
		Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
		if (bitmap != null) {
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			try {
				String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
				setResult(RESULT_OK, new Intent().putExtra("result", text));
			} catch (Exception e) {
				setResult(RESULT_CANCELED);
			}
		}
		finish();
	}
}

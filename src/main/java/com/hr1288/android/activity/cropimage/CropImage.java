/*
 * onCreate decodes the image from the intent's data URI. save then cuts a centred region from it,
 * scales it and returns it, and discard returns a cancelled result.
 */
package com.hr1288.android.activity.cropimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.hr1288.android.R;
import com.hr1288.android.activity.UmengActivity;

import java.io.InputStream;

/**
 * 裁剪图片：取aspectX:aspectY比例的最大居中区域，缩放为outputX x outputY，以"data"返回
 */
public class CropImage extends UmengActivity {

	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			// On failure bitmap stays null, so save falls through to discard.
			Log.e(getClass().getName(), e.toString());
		}
		((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
	}

	public void save(View view) {
		if (bitmap == null) {
			discard(view);
			return;
		}
		Intent intent = getIntent();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// If aspect extras are missing they default to the image's own size, so nothing is cut
		// off.
		int ax = intent.getIntExtra("aspectX", w), ay = intent.getIntExtra("aspectY", h);
		int cw = w, ch = h;
		// Example: w=1000, h=600, ax=ay=1. Since 1000 > 600, cw=600 and ch=600, and the crop
		// starts at x=200, y=0.
		if (w * ay > h * ax) {
			cw = h * ax / ay;
		} else {
			ch = w * ay / ax;
		}
		Bitmap crop = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
		// If the output extras are missing, the crop keeps its own size.
		crop = Bitmap.createScaledBitmap(crop, intent.getIntExtra("outputX", cw),
				intent.getIntExtra("outputY", ch), true);
		Intent data = new Intent();
		data.putExtra("data", crop);
		setResult(RESULT_OK, data);
		finish();
	}

	public void discard(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}

/*
 * Shows a QR code for a resume. onCreate reads the resume guid, account guid and type from the
 * intent, joins them with #hr1288# into one string and passes it to createQRImage. That method
 * encodes the string as UTF-8 with ZXing and paints each matrix cell black or white into a 350x350
 * bitmap shown in the QRWriter image view.
 */
package com.hr1288.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hr1288.android.R;
import com.hr1288.android.util.Utils;

import java.util.Hashtable;

/***
 * 微简历二维码编写
 */
public class GuidQRWriter extends UmengActivity {

	// 二维码宽
	int QR_WIDTH;
	// 二维码高
	int QR_HEIGHT;

	// 二维码中的信息字符串
	String str;
	String jobPostGuidStrings;

	String resumeGuid;
	String accountGuid;
	String resumeType;
	int resumeid;

	LayoutInflater inflater;

	ImageView QRWriter;

	String username;
	String home_url = "";
	String title = "";
	String resumeidstr;
	WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidqrwriter);
		QRWriter = (ImageView) findViewById(R.id.QRWriter);
		inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.back_view,
				(ViewGroup) findViewById(R.id.tab_title_left));
		Utils.goBack(getWindow().getDecorView(), new GoBack() {
			@Override
			public void goBack() {
				finish();
			}
		});
		Intent intent = getIntent();
		home_url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");

		// The extra key is read exactly as spelled, resuemType.
		resumeType = intent.getStringExtra("resuemType");
		resumeGuid = intent.getStringExtra("resumeGuid");
		accountGuid = intent.getStringExtra("accountGuid");

		// For example, guids A and B with type 1 give A#hr1288#B#hr1288#1. A missing extra appears
		// as the text null through string concatenation.
		str = resumeGuid + "#hr1288#" + accountGuid + "#hr1288#" + resumeType;

		TextView tab_title = (TextView) findViewById(R.id.tab_title);
		// The title extra is shown with 二维码 appended.
		tab_title.setText(title + "二维码");

		createQRImage(str);
	}

	/**
	 * 方法作用: 图形二维码编写逻辑
	 */
	public void createQRImage(String str) {
		// The size is set here on each call, before the pixel array is sized from it.
		QR_WIDTH = 350;
		QR_HEIGHT = 350;
		try {
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(str,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// Pixels are stored row by row at index y*QR_WIDTH+x, so x=2, y=1 lands at 352.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = Color.BLACK;
					} else {
						pixels[y * QR_WIDTH + x] = Color.WHITE;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			// A stride of QR_WIDTH matches the row-by-row layout filled above.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			QRWriter.setImageBitmap(bitmap);
		} catch (WriterException e) {
			// If encoding fails, the image view keeps whatever it showed before.
			e.printStackTrace();
		}
	}
}

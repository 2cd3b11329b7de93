/*
 * Robolectric tests of the code-scanning screen, which asks the scanner app for a scan as soon as
 * it starts. scanned builds the screen, takes that request and answers it with a result code and a
 * SCAN_RESULT extra. A web address is shown and opened in NavigateUrl, and the screen then
 * finishes; plain text opens nothing, and cancelling or lacking a scanner closes the screen.
 */
package com.hr1288.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.hr1288.android.activity.Goto_QR;
import com.hr1288.android.activity.NavigateUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Scanning a code (Goto_QR): the scanner app's result is shown, a web address opens in NavigateUrl. */
@RunWith(RobolectricTestRunner.class)
public class QrTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loggedOut();
	}

	/** Starts the screen and answers its scanner request. */
	static Goto_QR scanned(int resultCode, String result) {
		Goto_QR screen = Robolectric.buildActivity(Goto_QR.class).setup().get();
		Intent scan = shadowOf(screen).getNextStartedActivity();
		// The scan request is the first started intent, so this must hold the scanner's action.
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(screen).receiveResult(scan, resultCode, new Intent().putExtra("SCAN_RESULT", result));
		return screen;
	}

	@Test
	public void aScannedWebAddressOpensInTheBrowserPage() throws Exception {
		Goto_QR screen = scanned(Activity.RESULT_OK, "http://www.hr1288.example/job/1.html");
		assertEquals("http://www.hr1288.example/job/1.html",
				((TextView) screen.findViewById(R.id.content)).getText().toString());
		screen.findViewById(R.id.enter).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(NavigateUrl.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.hr1288.example/job/1.html", page.getStringExtra("url"));
		assertEquals("扫描二维码", page.getStringExtra("title"));
		// Opening the page also finishes the scan screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void plainTextStaysAndCancelCloses() throws Exception {
		Goto_QR screen = scanned(Activity.RESULT_OK, "张三 13800000000");
		screen.findViewById(R.id.enter).performClick();
		// Plain text is shown but starts no page when entered.
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen.findViewById(R.id.canle).performClick();
		assertTrue(screen.isFinishing());
		// A cancelled scan closes the screen without waiting for input.
		assertTrue(scanned(Activity.RESULT_CANCELED, null).isFinishing());
	}

	@Test
	public void noScannerInstalled() throws Exception {
		// checkActivities(true) makes starting an intent with no matching activity fail, as when
		// no scanner is installed; the screen then toasts and finishes.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Goto_QR screen = Robolectric.buildActivity(Goto_QR.class).setup().get();
		assertEquals("未找到二维码扫描程序", TestSupport.toast());
		assertTrue(screen.isFinishing());
	}
}

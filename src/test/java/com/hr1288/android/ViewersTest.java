package com.hr1288.android;

import static com.hr1288.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hr1288.android.activity.ComDetailActivity;
import com.hr1288.android.activity.WhoScanResume;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Who viewed my résumé (WhoScanResume): ComScanResume over the demo account's seeded views. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

	@Before
	public void setUp() throws Exception {
		// server() starts the server only once per run, so records persist across cases; the cases
		// that need controlled data register a fresh account for that reason.
		TestSupport.server();
	}


	@Test
	public void theViewersListOpensACompany() throws Exception {
		TestSupport.logIn("demouser", "demo123");
		// The expected count comes from the server's records, so the title and the list size
		// follow the data file.
		int views = TestSupport.server.records.of(HrApplication.userid, "views").size();
		WhoScanResume screen = Robolectric.buildActivity(WhoScanResume.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// The adapter stays null until the app's thread posts the first page; waitFor idles the
		// looper every 20 ms and fails after 10 s.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == views);
		assertEquals("谁看过我的简历(" + views + ")", text(screen.getWindow().getDecorView(), R.id.tab_title));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("深蓝软件有限公司", text(row, R.id.com_name));
		assertEquals("被查看简历：我的简历", text(row, R.id.resume_name));
		assertEquals("被查看时间：2014-05-21 10:30", text(row, R.id.scan_time));
		list.performItemClick(row, 0, 0);
		// The started intent is only inspected here; the company screen is never launched.
		Intent company = shadowOf(screen).getNextStartedActivity();
		assertEquals(ComDetailActivity.class.getName(), company.getComponent().getClassName());
		assertEquals("101", company.getStringExtra("comid"));
		assertEquals("深蓝软件有限公司", company.getStringExtra("comname"));
	}

	@Test
	public void moreThanAPageLoadsTheRestEvenAfterAFailedTry() throws Exception {
		TestSupport.newAccount();
		// A new account starts with no views, so the 41 copies below are its only rows.
		JsonArray views = TestSupport.server.records.of(HrApplication.userid, "views");
		for (int i = 0; i < 41; i++) {
			// i % 3 cycles through the demo account's first three seeded views, and deepCopy keeps
			// the demo rows out of this account's array.
			views.add(TestSupport.server.data.getAsJsonObject("records").getAsJsonObject(NoticeTest.DEMO)
					.getAsJsonArray("views").get(i % 3).deepCopy());
		}
		ListView list = (ListView) Robolectric.buildActivity(WhoScanResume.class).setup().get().findViewById(R.id.list);
		// getCount() includes footer views, while loadMoreAfterAFailure subtracts them, so the two
		// 41s differ once the load-more footer is attached.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 41);
		TestSupport.loadMoreAfterAFailure(list, 41);
	}

	@Test
	public void anUnreadableFirstPageClosesTheLoadingDialog() throws Exception {
		TestSupport.newAccount();
		TestSupport.server.records.of(HrApplication.userid, "views").add(new JsonObject());
		Robolectric.buildActivity(WhoScanResume.class).setup();
		// This is taken right after setup, on the assumption that the loading dialog is the latest
		// one shown.
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !loading.isShowing());
		// After the dialog closes, the test keeps turning the looper for another 500 ms, so a
		// dialog that is shown again afterwards makes it fail.
		long end = System.currentTimeMillis() + 500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		assertFalse(loading.isShowing());
	}

	@Test
	public void noViewersShowsNoData() throws Exception {
		TestSupport.newAccount();
		WhoScanResume screen = Robolectric.buildActivity(WhoScanResume.class).setup().get();
		TestSupport.waitForToast("暂无数据！");
		// When there is no data, no adapter is ever set.
		assertEquals(null, ((ListView) screen.findViewById(R.id.list)).getAdapter());
	}
}

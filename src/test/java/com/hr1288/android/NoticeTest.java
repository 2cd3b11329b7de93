/*
 * Covers four cases: opening an unread notice marks it read, the row popup deletes a notice after
 * a confirm, going back while the next page loads raises no error, and a notice removed on the
 * server neither opens nor deletes. setUp copies the seeded notices into the new account's records
 * and keeps that server array in notices, so tests can inspect it or grow it directly. loaded
 * waits for the exact row count before rows are read, and icon compares status images by the
 * resource they were created from.
 */
package com.hr1288.android;

import static com.hr1288.android.TestSupport.row;
import static com.hr1288.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.hr1288.android.activity.ComDetailActivity;
import com.hr1288.android.activity.JobDetailActivity;
import com.hr1288.android.activity.NotifyActivity;
import com.hr1288.android.activity.NotifyDetailActivity;
import com.hr1288.android.util.Caller;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Interview notices (NotifyActivity, NotifyDetailActivity): InterviewNotify, UpdateNotify, DelNotify.
 * Each test's fresh account gets the demo account's seeded notices: two unread, then one read.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/**
	 * Account whose seeded notices, under data's records object, are copied into each test's new
	 * account.
	 */
	static final String DEMO = "5d0c2a4e-7b1f-4c3a-9e21-0a6f3b8d1c01";

	/**
	 * The server's own array for the current account, so the app's changes show here and rows
	 * added here get served.
	 */
	JsonArray notices;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.newAccount();
		notices = TestSupport.server.records.of(HrApplication.userid, "notices");
		// deepCopy keeps marking read or deleting from changing the seed array in server.data.
		notices.addAll(TestSupport.server.data.getAsJsonObject("records").getAsJsonObject(DEMO)
				.getAsJsonArray("notices").deepCopy());
	}

	static ListView loaded(NotifyActivity screen, int rows) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.job_area_list);
		// Waits until the adapter exists and holds exactly rows entries.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.notify_state)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void anUnreadNoticeIsMarkedReadAndOpens() throws Exception {
		NotifyActivity screen = TestSupport.fromHome(4);
		ListView list = loaded(screen, 3);
		// The title shows the total count, 3 for the seeded notices.
		assertEquals("面试通知(3)", text(screen.getWindow().getDecorView(), R.id.tab_title));
		assertEquals("Java工程师", text(row(list, 0), R.id.job_name));
		assertEquals("深蓝软件有限公司", text(row(list, 0), R.id.job_com));
		assertEquals("2014-05-20", text(row(list, 0), R.id.time));
		// Row 0 is unread and row 2 is read, matching the seeded order.
		assertEquals(R.drawable.icon_new_notify, icon(row(list, 0)));
		assertEquals(R.drawable.icon_readed_notify, icon(row(list, 2)));
		list.performItemClick(row(list, 0), 0, 0);
		// An unread notice is marked read before the detail starts, so the start is awaited rather
		// than taken at once.
		TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		NotifyDetailActivity detail = TestSupport.next(screen);
		// The server copy now has Status 1, and the row's icon switched to read without a reload.
		assertEquals(1, notices.get(0).getAsJsonObject().get("Status").getAsInt());
		assertEquals(R.drawable.icon_readed_notify, icon(row(list, 0)));
		View page = detail.getWindow().getDecorView();
		assertEquals("通知详情", text(page, R.id.tab_title));
		assertEquals("Java工程师", text(page, R.id.job_job));
		assertEquals("2014-05-23 09:30", text(page, R.id.notify_detail_time));
		assertEquals("李小姐", text(page, R.id.notify_linkman));
		assertEquals("请携带简历和身份证，到公司前台报到。", text(page, R.id.notify_detail_intro));
		page.findViewById(R.id.job_com).performClick();
		Intent company = shadowOf(detail).getNextStartedActivity();
		assertEquals(ComDetailActivity.class.getName(), company.getComponent().getClassName());
		assertEquals("101", company.getStringExtra("comid"));
		assertEquals("深蓝软件有限公司", company.getStringExtra("comname"));
		page.findViewById(R.id.job_job).performClick();
		Intent job = shadowOf(detail).getNextStartedActivity();
		assertEquals(JobDetailActivity.class.getName(), job.getComponent().getClassName());
		assertEquals("7a1e0000-0000-4000-8000-000000000001", job.getStringExtra("jobguid"));
		assertEquals("101", job.getStringExtra("comid"));
		// a read notice opens at once
		list.performItemClick(row(list, 2), 2, 2);
		// The detail intent carries the tapped position as the cur extra, 2 here.
		assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("cur", -1));
	}

	@Test
	public void theRowMenuDeletesANoticeAfterTheConfirm() throws Exception {
		NotifyActivity screen = Robolectric.buildActivity(NotifyActivity.class).setup().get();
		ListView list = loaded(screen, 3);
		// The face image on row 1 opens a popup whose list, screen.plistView, has two entries;
		// entry 1 asks for the confirm.
		row(list, 1).findViewById(R.id.pop_img_face).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("查看详情", text(row(screen.plistView, 0), R.id.popup_menu_title));
		assertEquals("删除记录", text(row(screen.plistView, 1), R.id.popup_menu_title));
		screen.plistView.performItemClick(row(screen.plistView, 1), 1, 1);
		assertFalse(popup.isShowing());
		assertEquals(screen.getString(R.string.ask_del_text), shadowOf(TestSupport.dialog()).getMessage().toString());
		TestSupport.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("操作成功");
		// Deleting row 1 of three leaves two, and the third seed moves up to row 1, as the job
		// name check shows.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("面试通知(2)", text(screen.getWindow().getDecorView(), R.id.tab_title));
		assertEquals(2, notices.size());
		assertEquals("销售代表", text(row(list, 1), R.id.job_name));
	}

	@Test
	public void backWhileTheNextPageLoadsIsSafe() throws Exception {
		// Adds 38 copies of the three seeds in turn, giving 41 notices, enough that a further page
		// has to be fetched.
		for (int i = 3; i < 41; i++) {
			notices.add(notices.get(i % 3).deepCopy());
		}
		NotifyActivity screen = Robolectric.buildActivity(NotifyActivity.class).setup().get();
		ListView list = loaded(screen, 41);
		// back while the next page is on its way: its rows arrive after the list was released
		TestSupport.layout(list);
		list.findViewById(R.id.loadMoreButton).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		long end = System.currentTimeMillis() + 1000;
		// Keeps the test running about a second so the late page reply is delivered; the test
		// passes if nothing throws meanwhile.
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void aNoticeDeletedElsewhereNeitherOpensNorDeletes() throws Exception {
		NotifyActivity screen = Robolectric.buildActivity(NotifyActivity.class).setup().get();
		ListView list = loaded(screen, 3);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accountGuid", HrApplication.userid));
		// Deletes the first notice on the server behind the screen's back, using the Guid held in
		// the screen's static datas list.
		params.add(new BasicNameValuePair("InterViewGuid", (String) NotifyActivity.datas.get(0).get("Guid")));
		assertEquals("1", Caller.doSoap(screen, params, "JobSeeker.asmx", "DelNotify"));
		list.performItemClick(row(list, 0), 0, 0);
		// The vanished notice gives the no-data toast and starts nothing; deleting it then fails
		// with the retry toast and all three rows stay.
		TestSupport.waitForToast("暂无数据！");
		assertNull(shadowOf(screen).getNextStartedActivity());
		row(list, 0).findViewById(R.id.pop_img_face).performClick();
		screen.plistView.performItemClick(row(screen.plistView, 1), 1, 1);
		TestSupport.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("操作失败，请稍后重试");
		assertEquals(3, list.getAdapter().getCount());
	}
}

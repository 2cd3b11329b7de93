/*
 * Robolectric tests of the collected-jobs screen against the test SOAP server, each with a new
 * account. Helpers collect jobs directly through Caller.doSoap, build comma-joined guid lists from
 * the server's data file, and wait for the list to hold a given number of rows. Tests check row
 * contents and navigation, ticking rows to show the bottom bar, deleting after a confirm, paging
 * past the first 40, and the empty state.
 */
package com.hr1288.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hr1288.android.activity.JobCollectActivity;
import com.hr1288.android.activity.JobDetailActivity;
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
import org.robolectric.shadows.ShadowDialog;

/** Collected jobs (JobCollectActivity): QueryCollect lists them, DelCollect removes the ticked ones. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	/**
	 * Guids of jobs in the server's data; JOB8's detail intent carries company id "102".
	 */
	static final String JOB1 = "7a1e0000-0000-4000-8000-000000000001", JOB8 = "7a1e0000-0000-4000-8000-000000000008",
			JOB15 = "7a1e0000-0000-4000-8000-000000000015";

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.newAccount();
	}

	/** Collects jobs for the logged-in account, as JobDetail and the search result do. */
	static void collect(String jobs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("jobguidlist", jobs));
		params.add(new BasicNameValuePair("AccountGuid", HrApplication.userid));
		// CollectJob answers "1" when stored; any other answer fails the calling test at once.
		assertEquals("1", Caller.doSoap(RuntimeEnvironment.getApplication(), params, "JobSeeker.asmx", "CollectJob"));
	}

	/** The Guids of the data file's first n jobs, comma-joined. */
	static String jobs(int n) {
		StringBuilder jobs = new StringBuilder();
		// No comma goes before the first guid: n = 2 gives "g0,g1".
		for (int i = 0; i < n; i++) {
			// Reads the "jobs" array of the loaded data in file order; n beyond its length throws.
			jobs.append(i == 0 ? "" : ",").append(TestSupport.server.data.getAsJsonArray("jobs").get(i)
					.getAsJsonObject().get("Guid").getAsString());
		}
		return jobs.toString();
	}

	static JobCollectActivity loaded(JobCollectActivity screen, int rows) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Rows load asynchronously, so this polls until the adapter count matches.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == rows);
		return screen;
	}

	static View row(JobCollectActivity screen, int position) {
		return TestSupport.row((ListView) screen.findViewById(R.id.list), position);
	}

	@Test
	public void collectedJobsListOpenAndApply() throws Exception {
		collect(JOB1 + "," + JOB8);
		// Opened through TestSupport.fromHome, then waited on until both rows are shown.
		JobCollectActivity screen = loaded(TestSupport.fromHome(7), 2);
		assertEquals("职位收藏(2)", TestSupport.text(screen, R.id.tab_title));
		View first = row(screen, 0);
		assertEquals("Java工程师", ((TextView) first.findViewById(R.id.job_name)).getText().toString());
		assertEquals("深蓝软件有限公司", ((TextView) first.findViewById(R.id.job_com)).getText().toString());
		((ListView) screen.findViewById(R.id.list)).performItemClick(row(screen, 1), 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(JOB8, detail.getStringExtra("jobguid"));
		assertEquals("102", detail.getStringExtra("comid"));
		// ticking a row shows the bottom bar; its apply button loads the résumés to apply with
		View bar = screen.findViewById(R.id.bbar);
		assertEquals(View.GONE, bar.getVisibility());
		first.findViewById(R.id.job_selected).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		((ViewGroup) bar).getChildAt(1).performClick();
		// Child 1 of the bottom bar, just clicked, is the apply button; the loading dialog appears
		// once it starts fetching résumés.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("请稍等,请勿进行其他操作,正在加载简历...", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.load_text)).getText().toString());
		// Only some toast is awaited; the outcome of the résumé load is not checked here.
		TestSupport.waitFor(() -> TestSupport.toast() != null);
	}

	@Test
	public void tickedJobsAreDeletedAfterTheConfirm() throws Exception {
		collect(JOB1 + "," + JOB8 + "," + JOB15);
		JobCollectActivity screen = loaded(TestSupport.fromHome(7), 3);
		// A second screen with the same three rows, used later to delete what the first one has
		// already removed.
		JobCollectActivity other = loaded(Robolectric.buildActivity(JobCollectActivity.class).setup().get(), 3);
		row(screen, 0).findViewById(R.id.job_selected).performClick();
		// Rows 0 and 2 are ticked; JOB8 in row 1 stays.
		row(screen, 2).findViewById(R.id.job_selected).performClick();
		// untick and tick again: the row is selected once
		row(screen, 2).findViewById(R.id.job_selected).performClick();
		row(screen, 2).findViewById(R.id.job_selected).performClick();
		((ViewGroup) screen.findViewById(R.id.bbar)).getChildAt(0).performClick();
		// Child 0 of the bar is delete; it asks the shared delete question before sending
		// anything.
		assertEquals(screen.getString(R.string.ask_del_text), shadowOf(TestSupport.dialog()).getMessage().toString());
		TestSupport.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("操作成功");
		assertEquals(1, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("职位收藏(1)", TestSupport.text(screen, R.id.tab_title));
		assertEquals(View.GONE, screen.findViewById(R.id.bbar).getVisibility());
		// The server's favorites record for the account now starts with JOB8, the only row left.
		assertEquals(JOB8, TestSupport.server.records.of(HrApplication.userid, "favorites").get(0)
				.getAsJsonObject().get("JobGuid").getAsString());
		// a screen loaded before cannot delete them again
		row(other, 0).findViewById(R.id.job_selected).performClick();
		// delCollectJob is called directly with a null view on the stale screen.
		other.delCollectJob(null);
		TestSupport.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("操作失败，请稍后重试");
		// The failed delete leaves this screen's title at its old count of three.
		assertEquals("职位收藏(3)", TestSupport.text(other, R.id.tab_title));
	}

	@Test
	public void moreThanAPageLoadsTheRest() throws Exception {
		// 41 collected jobs: one page of 40 plus one.
		collect(jobs(41));
		ListView list = (ListView) Robolectric.buildActivity(JobCollectActivity.class).setup().get().findViewById(R.id.list);
		// the first page of 40 keeps the load-more footer
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 41 && list.getFooterViewsCount() == 1);
		// The footer is a child of the list only after layout, so findViewById could not reach its
		// button before.
		TestSupport.layout(list);
		list.findViewById(R.id.loadMoreButton).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 41 && list.getFooterViewsCount() == 0);
	}

	@Test
	public void noCollectedJobsShowsNoData() throws Exception {
		// A new account has collected nothing, so the screen toasts and shows no rows.
		JobCollectActivity screen = Robolectric.buildActivity(JobCollectActivity.class).setup().get();
		TestSupport.waitForToast("暂无数据！");
		assertEquals(0, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
	}
}

/*
 * Robolectric tests of applying for jobs with a résumé and of the apply record list, run against
 * the test SOAP server with a new account per test. choose waits for the résumé dialog and picks
 * one entry; applications asks the server directly what was stored. The tests cover an incomplete
 * résumé, paging of the record after a failed load, sending nothing without a résumé or login, and
 * a fair job without its own id.
 */
package com.hr1288.android;

import static com.hr1288.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hr1288.android.activity.ApplyRecordActivity;
import com.hr1288.android.activity.JobDetailActivity;
import com.hr1288.android.activity.LocaleEmployHome;
import com.hr1288.android.view.MyExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.newAccount();
	}

	/** Picks résumé i in the apply dialog and confirms. */
	static void choose(int i) throws Exception {
		// The dialog appears only after the résumés load, so this waits until it is showing and
		// has items.
		TestSupport.waitFor(() -> TestSupport.dialog() != null && TestSupport.dialog().isShowing()
				&& shadowOf(TestSupport.dialog()).getItems() != null);
		shadowOf(TestSupport.dialog()).clickOnItem(i);
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
	}

	static JsonObject applications() {
		// One page of up to 40 applications of the logged-in account, parsed as a JSON object.
		return JsonParser.parseString(TestSupport.soap("JobSeeker.asmx", "QueryApply", "PageNo", "1", "PageSize", "40",
				"RGuid", "", "accountGuid", HrApplication.userid)).getAsJsonObject();
	}

	@Test
	public void applyingNeedsACompleteResumeAndShowsInTheRecord() throws Exception {
		// Two résumés: the first left incomplete, the second completed, so index 0 is refused and
		// index 1 succeeds.
		TestSupport.newResume("未完善", "");
		TestSupport.completeResume(TestSupport.newResume("完整", ""));
		JobDetailActivity job = JobDetailTest.open(JobDetailActivity.class, "jobguid", JobDetailTest.JAVA_JOB, "comid", "101");
		job.applyJob(null);
		choose(0);
		TestSupport.waitForToast("该简历尚未完善,请填写完整");
		job.applyJob(null);
		choose(1);
		TestSupport.waitForToast("职位申请成功");

		ApplyRecordActivity record = Robolectric.buildActivity(ApplyRecordActivity.class).setup().get();
		ListView list = (ListView) record.findViewById(R.id.list);
		// The title gains the count in parentheses once the record has loaded.
		TestSupport.waitFor(() -> text(record, R.id.tab_title).equals(record.getString(R.string.applyed_count) + "(1)"));
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Java工程师", text(row, R.id.job_name));
		assertEquals("状态：已申请", text(row, R.id.apply_people));
		// Tapping the row opens the job detail with the same job guid.
		list.performItemClick(row, 0, 0);
		assertEquals(JobDetailTest.JAVA_JOB, shadowOf(record).getNextStartedActivity().getStringExtra("jobguid"));
	}

	@Test
	public void theRecordLoadsItsNextPageEvenAfterAFailedTry() throws Exception {
		// ApplyJob takes a comma-joined list, here 41 job guids at once, and answers "1" on
		// success.
		assertEquals("1", TestSupport.soap("JobSeeker.asmx", "ApplyJob", "accountGuid", HrApplication.userid,
				"resumeGuid", TestSupport.newResume("r", ""), "jobPostGuidStrings", CollectTest.jobs(41)));
		ApplyRecordActivity record = Robolectric.buildActivity(ApplyRecordActivity.class).setup().get();
		ListView list = (ListView) record.findViewById(R.id.list);
		// The adapter may not exist yet, so it is checked before its rows are counted.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 41);
		TestSupport.loadMoreAfterAFailure(list, 41);
	}

	@Test
	public void withoutAResumeOrLoggedOutNothingIsSent() throws Exception {
		JobDetailActivity job = JobDetailTest.open(JobDetailActivity.class, "jobguid", JobDetailTest.JAVA_JOB, "comid", "101");
		job.applyJob(null);
		// With no résumé, applying only shows a toast.
		TestSupport.waitForToast("您还未创建简历");
		TestSupport.loggedOut();
		job.applyJob(null);
		// Logged out, applying opens the login dialog instead, recognised by its account field.
		assertNotNull(TestSupport.dialog().findViewById(R.id.account_edit));
		// The server's "0" shows that neither attempt stored an application.
		assertEquals("0", TestSupport.soap("JobSeeker.asmx", "QueryApply", "accountGuid", HrApplication.userid));
	}

	@Test
	public void aFairJobWithoutAnIdIsAppliedForByMail() throws Exception {
		TestSupport.completeResume(TestSupport.newResume("完整", ""));
		LocaleEmployHome fairs = Robolectric.buildActivity(LocaleEmployHome.class).setup().get();
		MyExpandableListView list = (MyExpandableListView) fairs.findViewById(R.id.local_employ_list1);
		// All three fair groups must have loaded before a child view can be built.
		TestSupport.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		// 宏达电子厂's third job is only at the fair
		list.getExpandableListAdapter().getChildView(0, 2, false, null, list)
				.findViewById(R.id.local_child_apply_job_btn).performClick();
		choose(0);
		TestSupport.waitForToast("职位申请成功");
		// The only application is read back from the server to check the job and company names it
		// stored.
		JsonObject row = applications().getAsJsonArray("ApplicationInfoList").get(0).getAsJsonObject();
		assertEquals("装配工", row.get("JobName").getAsString());
		assertEquals("宏达电子厂", row.get("CommpanyName").getAsString());
	}
}

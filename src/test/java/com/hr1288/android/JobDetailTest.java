/*
 * Robolectric tests that walk from the Java search results to a job's detail screen, then its
 * company screen, then the company's job list, and that check collecting jobs and the toasts for
 * missing or unknown ids. Every test starts from a fresh server and a logged-out state; tests that
 * collect create their own account through TestSupport.newAccount. Screens are reached either by
 * taking the next started activity with TestSupport.next or through open, which builds an activity
 * from an explicit intent. Data loads asynchronously, so each check first waits on a view's text
 * or the adapter's count before reading anything.
 */
package com.hr1288.android;

import static com.hr1288.android.TestSupport.text;
import static com.hr1288.android.SearchTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.hr1288.android.activity.ComAllJobActivity;
import com.hr1288.android.activity.ComDetailActivity;
import com.hr1288.android.activity.JobDetailActivity;
import com.hr1288.android.activity.JobSearchActivity;
import com.hr1288.android.activity.JobSearchResult;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobDetailTest {

	/**
	 * Job id passed as the jobguid extra when a detail screen is opened directly; the tests pair
	 * it with company id 101.
	 */
	static final String JAVA_JOB = "7a1e0000-0000-4000-8000-000000000001";

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loggedOut();
	}

	/**
	 * Extras come as alternating key and value, so open(X, "jobguid", id, "comid", "101") puts two
	 * string extras, while an odd count makes extras[i + 1] throw ArrayIndexOutOfBoundsException.
	 * With no extras the intent carries none, which is how the missing-id test drives its screens.
	 */
	static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Compares with equals, so a partial or differently spaced text keeps the wait going until
	 * TestSupport.waitFor gives up.
	 */
	static void waitForText(final Activity activity, final int id, final String text) throws Exception {
		TestSupport.waitFor(() -> text.equals(text(activity, id)));
	}

	/** The search results for Java, newest first. */
	static JobSearchResult javaJobs() throws Exception {
		JobSearchActivity search = SearchTest.searchScreen();
		((EditText) search.findViewById(R.id.search_keyword)).setText("Java");
		// doSearch is the search button's handler and is called here directly, with no view.
		search.doSearch(null);
		return SearchTest.results(search);
	}

	@Test
	public void aResultRowLeadsToTheJobItsCompanyAndTheCompanysOtherJobs() throws Exception {
		JobSearchResult result = javaJobs();
		// Taps the row that shows this company name; the detail screen this starts is then taken
		// with TestSupport.next.
		SearchTest.tapRow(SearchTest.list(result), "深蓝软件有限公司");
		JobDetailActivity job = TestSupport.next(result);
		// The degree field serves as the sign that the job's details have arrived, so the other
		// fields are read only after it.
		waitForText(job, R.id.job_detail_degree, "高中");
		assertEquals(Arrays.asList("Java工程师", "深蓝软件有限公司", "南山区", "2", "负责Java工程师相关工作，按公司要求完成任务。", "1年"),
				Arrays.asList(text(job, R.id.job_name), text(job, R.id.job_com), text(job, R.id.job_area), text(job, R.id.em_count),
						text(job, R.id.job_detail_need), text(job, R.id.job_detail_suffer)));
		// The publish date must equal that of the first result row, so the tapped row has to be
		// the newest Java job in the list.
		assertEquals(texts(SearchTest.list(result), R.id.job_pubdate).get(0), text(job, R.id.pubdate));

		job.goComDetail(null);
		ComDetailActivity company = TestSupport.next(job);
		waitForText(company, R.id.com_detail_intro, "专注企业管理软件的研发与服务。");
		assertEquals(Arrays.asList("深蓝软件有限公司", "民营", "50-150人", "计算机软件", "深圳市南山区科技园南区"),
				Arrays.asList(text(company, R.id.com_name), text(company, R.id.com_detail_quale), text(company, R.id.com_detail_scale),
						text(company, R.id.com_detail_trade), text(company, R.id.com_detail_area)));

		company.findAllJob(null);
		final ComAllJobActivity all = TestSupport.next(company);
		final ListView list = (ListView) all.findViewById(R.id.job_area_list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		// Seven titles in the server's order, repeats included, so the company's list is shown as
		// delivered, without removing duplicates.
		assertEquals(Arrays.asList("Java工程师", "测试工程师", "网页设计师", "前台接待", "测试工程师", "UI设计师", "Java工程师"),
				texts(list, R.id.simple_text));

		// This title appears once in the list, so the tap has a single target and the detail
		// opened from it must belong to the same company.
		SearchTest.tapRow(list, "UI设计师");
		JobDetailActivity other = TestSupport.next(all);
		waitForText(other, R.id.job_name, "UI设计师");
		assertEquals("深蓝软件有限公司", text(other, R.id.job_com));
		assertEquals("负责UI设计师相关工作，按公司要求完成任务。", text(other, R.id.job_detail_need));
	}

	@Test
	public void collectingAJobTwiceTellsItIsCollectedAlready() throws Exception {
		TestSupport.newAccount();
		JobDetailActivity job = open(JobDetailActivity.class, "jobguid", JAVA_JOB, "comid", "101");
		job.collectJob(null);
		// A second collect of the same job is refused with a different toast, so the first collect
		// has to be recorded on the server.
		TestSupport.waitForToast("操作成功");
		job.collectJob(null);
		TestSupport.waitForToast("您已经收藏过该职位了");
	}

	@Test
	public void collectingWhileLoggedOutAsksForTheLoginFirst() throws Exception {
		// The account is created and then logged out, so its name can be typed into the login
		// dialog that collecting raises; the password typed below has to be the one newAccount
		// registered.
		String name = TestSupport.newAccount();
		TestSupport.loggedOut();
		JobDetailActivity job = open(JobDetailActivity.class, "jobguid", JAVA_JOB, "comid", "101");
		job.collectJob(null);
		AlertDialog login = TestSupport.dialog();
		assertTrue(login.isShowing());
		((EditText) login.findViewById(R.id.account_edit)).setText(name);
		((EditText) login.findViewById(R.id.pwd_edit)).setText("secret1");
		// Pressing the positive button logs in and then completes the pending collect, so the
		// success toast arrives with no second collectJob call.
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitForToast("操作成功");
		assertTrue(HrApplication.isLogon);
	}

	@Test
	public void tickedResultRowsAreCollectedTogether() throws Exception {
		TestSupport.newAccount();
		JobSearchResult result = javaJobs();
		result.collectJob(null);
		// With nothing ticked the refusal comes at once, so the toast is read without waiting.
		assertEquals("请选中职位", TestSupport.toast());
		ListView list = SearchTest.list(result);
		// Each getView call builds a new row, so the tick has to be kept in the adapter's state
		// rather than on that view; ticking rows 1 and 2 yields two favorites.
		list.getAdapter().getView(1, null, list).findViewById(R.id.job_selected).performClick();
		list.getAdapter().getView(2, null, list).findViewById(R.id.job_selected).performClick();
		result.collectJob(null);
		TestSupport.waitForToast("操作成功");
		assertEquals(2, TestSupport.server.records.of(HrApplication.userid, "favorites").size());
	}

	@Test
	public void missingOrUnknownIdsShowTheCodesToasts() throws Exception {
		// Without extras both screens toast immediately, whereas the unknown job's toast comes
		// after a server reply, hence waitForToast.
		open(ComDetailActivity.class);
		assertEquals("该公司不存在", TestSupport.toast());
		open(ComAllJobActivity.class);
		assertEquals("暂无数据", TestSupport.toast());
		open(JobDetailActivity.class, "jobguid", "no-such-job", "comid", "101");
		TestSupport.waitForToast("暂无数据！");
	}
}

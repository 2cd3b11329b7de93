/*
 * Robolectric tests of the interview hall screen (Audition), run against the stub server with a
 * fresh account. The loaded helper waits until the list's first row names a given company, which
 * lets paging tests know which page is shown. The tests cover forward and back paging, the links
 * in a row, a company record with no online field, and an unreachable service. Tests that change
 * the shared data file or the home_url property restore it in a finally block.
 */
package com.hr1288.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hr1288.android.activity.Audition;
import com.hr1288.android.activity.ComAllJobActivity;
import com.hr1288.android.activity.ComDetailActivity;
import com.hr1288.android.activity.JobDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The interview hall (Audition): InterviewcomList pages the companies, 30 a page. */
@RunWith(RobolectricTestRunner.class)
public class HallTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.newAccount();
	}

	static String company(ListView list, int position) {
		// Builds the row with a null convertView and returns its company name as drawn.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.com_name)).getText().toString();
	}

	static ListView loaded(Audition screen, String first) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.audition);
		// The drawn name ends with a tab character, hence the appended "\t". Matching on the first
		// name means a page change counts as loaded only once the new page's first company is
		// drawn.
		TestSupport.waitFor(() -> list.getAdapter() != null && company(list, 0).equals(first + "\t"));
		return list;
	}

	@Test
	public void theHallPagesForwardAndBack() throws Exception {
		Audition screen = TestSupport.fromHome(5);
		ListView list = loaded(screen, "深蓝软件有限公司");
		assertEquals("面试大厅", ((TextView) screen.findViewById(R.id.tab_title)).getText().toString());
		// Page 1 holds 30 companies; next is shown and back is hidden.
		assertEquals(30, list.getAdapter().getCount());
		View next = screen.findViewById(R.id.load_more_btn), back = screen.findViewById(R.id.back_page);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.GONE, back.getVisibility());
		// the second page starts with the data file's 31st company
		JsonArray companies = TestSupport.server.data.getAsJsonArray("companies");
		next.performClick();
		loaded(screen, companies.get(30).getAsJsonObject().get("CompanyName").getAsString());
		// Page 2 holds the rest of the data file and, as the last page, hides next and shows back.
		assertEquals(companies.size() - 30, list.getAdapter().getCount());
		assertEquals(View.GONE, next.getVisibility());
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		// Going back restores page 1 and its buttons.
		loaded(screen, "深蓝软件有限公司");
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.GONE, back.getVisibility());
	}

	@Test
	public void aRowLinksItsCompanyJobsAndQQ() throws Exception {
		Audition screen = Robolectric.buildActivity(Audition.class).setup().get();
		ListView list = loaded(screen, "深蓝软件有限公司");
		View row = list.getAdapter().getView(0, null, list);
		// the company has seven jobs: six are shown
		assertEquals("UI设计师", ((TextView) row.findViewById(R.id.job_6)).getText().toString());
		row.findViewById(R.id.job_6).performClick();
		Intent job = shadowOf(screen).getNextStartedActivity();
		assertEquals(JobDetailActivity.class.getName(), job.getComponent().getClassName());
		// The job link passes both the job's guid and the company id 101.
		assertEquals("7a1e0000-0000-4000-8000-000000000006", job.getStringExtra("jobguid"));
		assertEquals("101", job.getStringExtra("comid"));
		row.findViewById(R.id.com_name).performClick();
		Intent company = shadowOf(screen).getNextStartedActivity();
		assertEquals(ComDetailActivity.class.getName(), company.getComponent().getClassName());
		// The company link passes the name without the trailing tab.
		assertEquals("深蓝软件有限公司", company.getStringExtra("comname"));
		row.findViewById(R.id.audition_more).performClick();
		Intent all = shadowOf(screen).getNextStartedActivity();
		assertEquals(ComAllJobActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("101", all.getStringExtra("comid"));
		// An online company hides its offline view, and its online view opens a QQ chat link built
		// from the company's number.
		assertEquals(View.GONE, row.findViewById(R.id.offline).getVisibility());
		row.findViewById(R.id.online).performClick();
		assertEquals("http://wpa.qq.com/msgrd?v=3&uin=800101&site=qq&menu=yes",
				shadowOf(screen).getNextStartedActivity().getDataString());
		View offline = list.getAdapter().getView(1, null, list);
		// The second company is offline, so its online view is hidden and its offline view answers
		// with a toast.
		assertEquals(View.GONE, offline.findViewById(R.id.online).getVisibility());
		offline.findViewById(R.id.offline).performClick();
		assertEquals("该QQ不在线", TestSupport.toast());
	}

	@Test
	public void aCompanyWithoutItsOnlineStateIsStillARow() throws Exception {
		JsonObject first = TestSupport.server.data.getAsJsonArray("companies").get(0).getAsJsonObject();
		// Removes the field from the shared data; the finally block puts it back for the other
		// tests.
		JsonElement online = first.remove("IsOnline");
		try {
			ListView list = loaded(Robolectric.buildActivity(Audition.class).setup().get(), "深蓝软件有限公司");
			// With no IsOnline field, the row falls back to the offline view.
			assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.offline).getVisibility());
		} finally {
			first.add("IsOnline", online);
		}
	}

	@Test
	public void anUnreachableServiceHidesTheNextButton() throws Exception {
		String url = System.getProperty("home_url");
		// Points the service at a loopback port that the test treats as unreachable; the finally
		// block restores the old value.
		System.setProperty("home_url", "http://127.0.0.1:1/");
		try {
			Audition screen = Robolectric.buildActivity(Audition.class).setup().get();
			TestSupport.waitFor(() -> screen.findViewById(R.id.load_more_btn).getVisibility() == View.GONE);
			// A failed first load leaves the list with no adapter and the next button hidden.
			assertNull(((ListView) screen.findViewById(R.id.audition)).getAdapter());
		} finally {
			System.setProperty("home_url", url);
		}
	}
}

/*
 * Robolectric tests of the fair screen (LocaleEmployHome) and the admissions screen (JoinedLocal),
 * run against the stub SOAP server that setUp starts with no user logged in. Each test builds its
 * own activity into the fairs field before it calls the helpers, which reach the four day lists
 * through LISTS. Tests that replace the LocalSearch or JoinLocal handler on the shared server put
 * the saved handler back in a finally block, so the next test sees the original answers.
 */
package com.hr1288.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hr1288.android.activity.JobDetailActivity;
import com.hr1288.android.activity.JoinedLocal;
import com.hr1288.android.activity.LocaleEmployHome;
import com.hr1288.android.view.FixedViewFlipper;
import com.hr1288.android.view.MyExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.Resumes;
import stub.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class FairTest {

	/**
	 * Assigned at the start of each test; every helper dereferences it, so a helper called before
	 * buildActivity throws a NullPointerException.
	 */
	LocaleEmployHome fairs;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loggedOut();
	}

	/**
	 * Index i is day tab i, and 0 is today; openDayTab's tab ids t1 to t4 line up with this order.
	 */
	static final int[] LISTS = {R.id.local_employ_list1, R.id.local_employ_list2, R.id.local_employ_list3,
			R.id.local_employ_list4};

	ExpandableListAdapter day(int i) {
		return ((MyExpandableListView) fairs.findViewById(LISTS[i])).getExpandableListAdapter();
	}

	/**
	 * Clicks the tab at the same index and waits until that day's adapter holds exactly the given
	 * number of companies.
	 */
	void openDayTab(int tab, int companies) throws Exception {
		fairs.findViewById(new int[] {R.id.t1, R.id.t2, R.id.t3, R.id.t4}[tab]).performClick();
		TestSupport.waitFor(() -> day(tab).getGroupCount() == companies);
	}

	/** The row of job c of company g, as the list draws it. */
	View job(int g, int c) {
		// Always reads today's list, and passes a null convertView so that a fresh row is built
		// for each call.
		MyExpandableListView list = (MyExpandableListView) fairs.findViewById(LISTS[0]);
		return list.getExpandableListAdapter().getChildView(g, c, false, null, list);
	}

	/** Taps the load-more footer of today's list. */
	void loadMore() {
		MyExpandableListView list = (MyExpandableListView) fairs.findViewById(LISTS[0]);
		// The list is laid out before its footer button is looked up.
		TestSupport.layout(list);
		list.findViewById(R.id.loadMoreButton).performClick();
	}

	@Test
	public void eachDayTabShowsThatDaysFairsAndAnEmptyDayItsRecess() throws Exception {
		fairs = Robolectric.buildActivity(LocaleEmployHome.class).setup().get();
		// today's tab loads at start
		TestSupport.waitFor(() -> day(0).getGroupCount() == 3);
		// The group row is built with no convertView and no parent.
		View company = day(0).getGroupView(0, true, null, null);
		assertEquals("宏达电子厂", ((TextView) company.findViewById(R.id.job_com)).getText().toString());
		assertTrue(((TextView) company.findViewById(R.id.job_em_location)).getText().toString().endsWith("A01"));
		openDayTab(1, 2);
		openDayTab(2, 1);
		// The fourth tab is tested separately because its recess shows as flipper child 4, after
		// the four day lists, with the text taken from the data file's "recess" value.
		fairs.findViewById(R.id.t4).performClick();
		TestSupport.waitFor(() -> ((FixedViewFlipper) fairs.findViewById(R.id.ViewFlipper)).getDisplayedChild() == 4);
		assertEquals(TestSupport.server.data.get("recess").getAsString(),
				((TextView) fairs.findViewById(R.id.recess_tip)).getText().toString());
	}

	@Test
	public void searchNarrowsTheDayAndNoMatchClearsIt() throws Exception {
		fairs = Robolectric.buildActivity(LocaleEmployHome.class).setup().get();
		TestSupport.waitFor(() -> day(0).getGroupCount() == 3);
		// a job name finds its company
		((EditText) fairs.findViewById(R.id.search_keyword)).setText("仓管员");
		// doSearch reads the keyword from search_keyword; the match leaves one company, and its
		// second job, job(0, 1), is the one searched for.
		fairs.doSearch(null);
		TestSupport.waitFor(() -> day(0).getGroupCount() == 1);
		assertEquals("仓管员", ((TextView) job(0, 1).findViewById(R.id.local_child_text)).getText().toString());
		((EditText) fairs.findViewById(R.id.search_keyword)).setText("没有这家公司");
		fairs.doSearch(null);
		TestSupport.waitForToast("暂无数据");
		// A keyword with no match empties today's list instead of keeping the old rows.
		assertEquals(0, day(0).getGroupCount());
	}

	@Test
	public void aNewSearchPagesFromItsFirstPage() throws Exception {
		fairs = Robolectric.buildActivity(LocaleEmployHome.class).setup().get();
		TestSupport.waitFor(() -> day(0).getGroupCount() == 3);
		MyExpandableListView list = (MyExpandableListView) fairs.findViewById(LISTS[0]);
		// all three came at once: no load-more footer
		assertEquals(0, list.getFooterViewsCount());
		// from here on the day has 9 fairs: today's three on pages 1 and 2, none on page 3
		String page = TestSupport.soap("JobSeeker.asmx", "LocalSearch", "PageNo", "1", "PageSize", "30", "KeyWord", "",
				"SearDt", Resumes.day(0)).replace("\"RecordCount\":3", "\"RecordCount\":9");
		// Saved so the finally block can restore it.
		SoapServer.Handler search = TestSupport.handler("JobSeeker.asmx", "LocalSearch");
		List<String> asked = new ArrayList<String>();
		// Records each PageNo asked for and answers pages 1 and 2 with the same three-row page,
		// whose count claims 9 records; page 3 and above get "0".
		TestSupport.server.on("JobSeeker.asmx", "LocalSearch", p -> {
			asked.add(p.get("PageNo"));
			return p.getInt("PageNo", 1) > 2 ? "0" : page;
		});
		try {
			fairs.doSearch(null);
			// Three rows out of nine leaves more to load, so the footer appears.
			TestSupport.waitFor(() -> list.getFooterViewsCount() == 1);
			loadMore();
			// Page 2 appends its three rows to the first three.
			TestSupport.waitFor(() -> day(0).getGroupCount() == 6);
			// an empty page keeps the rows shown
			loadMore();
			TestSupport.waitForToast("暂无数据");
			assertEquals(6, day(0).getGroupCount());
			// A new search replaces the six rows with page 1 alone, and the next load-more asks
			// for page 2 rather than 4; together this gives the recorded pages 1, 2, 3, 1, 2.
			fairs.doSearch(null);
			TestSupport.waitFor(() -> day(0).getGroupCount() == 3);
			loadMore();
			TestSupport.waitFor(() -> day(0).getGroupCount() == 6);
		} finally {
			TestSupport.server.on("JobSeeker.asmx", "LocalSearch", search);
		}
		assertEquals(Arrays.asList("1", "2", "3", "1", "2"), asked);
	}

	@Test
	public void aDayAnsweringAfterTheUserMovedOnFillsItsOwnTab() throws Exception {
		fairs = Robolectric.buildActivity(LocaleEmployHome.class).setup().get();
		TestSupport.waitFor(() -> day(0).getGroupCount() == 3);
		FixedViewFlipper flipper = (FixedViewFlipper) fairs.findViewById(R.id.ViewFlipper);
		SoapServer.Handler search = TestSupport.handler("JobSeeker.asmx", "LocalSearch");
		// Held in an array so that the lambda can see a latch that is replaced later; the handler
		// blocks for up to 5 seconds until it is counted down, then answers as the original would.
		CountDownLatch[] answer = { new CountDownLatch(1) };
		TestSupport.server.on("JobSeeker.asmx", "LocalSearch", p -> {
			answer[0].await(5, TimeUnit.SECONDS);
			return search.handle(p);
		});
		try {
			// tomorrow answers after the user is back on today
			fairs.findViewById(R.id.t2).performClick();
			// Today is selected again before the held answer for tomorrow is released.
			fairs.findViewById(R.id.t1).performClick();
			answer[0].countDown();
			// The wait also ends if today's count changes, so an answer filed under the wrong tab
			// stops the wait and fails the asserts below.
			TestSupport.waitFor(() -> day(1).getGroupCount() == 2 || day(0).getGroupCount() != 3);
			assertEquals(3, day(0).getGroupCount());
			assertEquals(2, day(1).getGroupCount());
			// so does the fourth day, a recess: its notice does not cover today's fairs
			answer[0] = new CountDownLatch(1);
			fairs.findViewById(R.id.t4).performClick();
			fairs.findViewById(R.id.t1).performClick();
			answer[0].countDown();
			TestSupport.settle();
			// Child 0 is today's list, so the late recess answer did not switch the flipper to its
			// notice.
			assertEquals(0, flipper.getDisplayedChild());
		} finally {
			TestSupport.server.on("JobSeeker.asmx", "LocalSearch", search);
		}
	}

	@Test
	public void aFairJobOpensItsDetailOrItsSceneInfo() throws Exception {
		fairs = Robolectric.buildActivity(LocaleEmployHome.class).setup().get();
		TestSupport.waitFor(() -> day(0).getGroupCount() == 3);
		MyExpandableListView list = (MyExpandableListView) fairs.findViewById(LISTS[0]);
		// a job with an id opens the job screen
		fairs.onChildClick(list, job(0, 0), 0, 0, 0);
		// job(0, 0) has a job id, so the click starts JobDetailActivity.
		assertEquals(JobDetailActivity.class.getName(),
				shadowOf(fairs).getNextStartedActivity().getComponent().getClassName());
		// a fair-only job shows the scene's job info
		fairs.onChildClick(list, job(0, 2), 0, 2, 0);
		// job(0, 2) opens a dialog with the scene's job info instead.
		TestSupport.waitFor(() -> TestSupport.dialog() != null && TestSupport.dialog().isShowing());
		assertEquals("男女不限，18-40岁，招10名",
				((TextView) TestSupport.dialog().findViewById(R.id.job_detail_need)).getText().toString());
		// Closes that dialog before the next check reads TestSupport.dialog().
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		// a company without a mail address offers a tip instead of applying
		View noMail = job(2, 0);
		// The third company's first job hides its apply button and offers the tip button.
		assertEquals(View.GONE, noMail.findViewById(R.id.local_child_apply_job_btn).getVisibility());
		noMail.findViewById(R.id.local_child_tip_btn).performClick();
		assertEquals(fairs.getString(R.string.no_appbtn_tip_text),
				shadowOf(TestSupport.dialog()).getMessage().toString());
		// doTip shows a second dialog with a different message.
		fairs.doTip(null);
		assertEquals(fairs.getString(R.string.warm_tim_content),
				shadowOf(TestSupport.dialog()).getMessage().toString());
	}

	@Test
	public void admissionsListThePagesOfTheSeededAccount() throws Exception {
		// The seeded account has 23 admissions; the first page shows 20 of them.
		TestSupport.logIn("demouser", "demo123");
		JoinedLocal joined = Robolectric.buildActivity(JoinedLocal.class).setup().get();
		ListView list = (ListView) joined.findViewById(R.id.list);
		// The adapter is checked through HeaderViewListAdapter because the list wraps its rows
		// with header or footer views.
		TestSupport.waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 20);
		assertEquals(joined.getString(R.string.joined_local_count) + "(23)",
				((TextView) joined.findViewById(R.id.tab_title)).getText().toString());
		// the footer is laid out below the rows, as on a tall screen; the first load-more fails, the
		// next asks for page 2 again; later a first page that cannot be read puts the loading away
		SoapServer.Handler joins = TestSupport.handler("JobSeeker.asmx", "JoinLocal");
		List<String> asked = new ArrayList<String>();
		// The first call returns "-1", which brings up the network-error toast; the third returns
		// "{", which cannot be parsed; every other call gets the real answer.
		TestSupport.server.on("JobSeeker.asmx", "JoinLocal", p -> {
			asked.add(p.get("PageNo"));
			return asked.size() == 1 ? "-1" : asked.size() == 3 ? "{" : joins.handle(p);
		});
		try {
			TestSupport.layout(list);
			joined.findViewById(R.id.loadMoreButton).performClick();
			TestSupport.waitForToast("网络异常，请稍后重试");
			TestSupport.layout(list);
			// The retry asks for page 2 again and brings the rows to 23.
			joined.findViewById(R.id.loadMoreButton).performClick();
			TestSupport.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 23);
			assertEquals("21", TestSupport.text(TestSupport.row(list, 21), R.id.num));

			// A new screen asks for page 1 and gets the unreadable answer, and its loading dialog
			// must not stay showing.
			Robolectric.buildActivity(JoinedLocal.class).setup();
			TestSupport.settle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			TestSupport.server.on("JobSeeker.asmx", "JoinLocal", joins);
		}
		assertEquals(Arrays.asList("2", "2", "1"), asked);

		// an account without admissions
		TestSupport.newAccount();
		// An account with no admissions gets the toast and no rows.
		Robolectric.buildActivity(JoinedLocal.class).setup();
		TestSupport.waitForToast("暂无数据！");
	}
}

/*
 * Robolectric tests of the job-guide screen (JobGuideActivity) and the article screen
 * (JobGuideDeatail), run against the stub server with no user logged in. The first test walks the
 * four category tabs through their setIntro methods and checks each tab's titles with the titles
 * helper. It then opens one article, while the second test covers the article screen's failure
 * tips.
 */
package com.hr1288.android;

import static com.hr1288.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.hr1288.android.activity.JobGuideActivity;
import com.hr1288.android.activity.JobGuideDeatail;
import com.hr1288.android.view.FixedViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuideArticlesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loggedOut();
	}


	/** Waits for a list's rows and returns their titles joined by "|". */
	static String titles(final ListView list) throws Exception {
		// Waits for at least one row, then reads R.id.text from each row built with a null
		// convertView; the separator goes only between rows, so a single row gives its title
		// alone.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(i == 0 ? "" : "|").append(text(list.getAdapter().getView(i, null, list), R.id.text));
		}
		return s.toString();
	}

	@Test
	public void eachCategoryListsItsOwnArticlesAndOneOpens() throws Exception {
		JobGuideActivity guide = Robolectric.buildActivity(JobGuideActivity.class).setup().get();
		FixedViewFlipper flipper = (FixedViewFlipper) guide.findViewById(R.id.ViewFlipper);
		assertEquals("就业指导", text(guide.getWindow().getDecorView(), R.id.tab_title));
		assertEquals("面试技巧十则|面试中如何谈薪酬", titles((ListView) guide.findViewById(R.id.ig_list)));
		// Each setIntro call selects a category and switches the flipper child; child indexes 1
		// and 3 are checked for the second and fourth tabs.
		guide.setIntroRg(null);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("一份好简历的五个要点", titles((ListView) guide.findViewById(R.id.rg_list)));
		guide.setIntroXg(null);
		assertEquals("新人入职第一个月", titles((ListView) guide.findViewById(R.id.xg_list)));
		guide.setIntroPlan(null);
		assertEquals(3, flipper.getDisplayedChild());
		ListView plan = (ListView) guide.findViewById(R.id.pg_list);
		assertEquals("如何规划你的职业道路", titles(plan));
		// a loaded category is shown again without a new request
		guide.setIntroIg(null);
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		View row = plan.getAdapter().getView(0, null, plan);
		assertEquals("2014-02-10", text(row, R.id.time));
		// The item click starts the article screen, which TestSupport.next gets back from the
		// guide screen.
		plan.performItemClick(row, 0, 0);
		final JobGuideDeatail detail = TestSupport.next(guide);
		// The body fills in after start, so the test waits until it is non-empty before reading
		// it.
		TestSupport.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.ex_explain).length() > 0);
		assertEquals("如何规划你的职业道路", text(detail.getWindow().getDecorView(), R.id.ex_title));
		assertEquals("2014-02-10", text(detail.getWindow().getDecorView(), R.id.ex_time));
		assertEquals("认识自己的兴趣和长处，定下三年目标。", text(detail.getWindow().getDecorView(), R.id.ex_explain).trim());
	}

	@Test
	public void detailWithoutIdOrWithAnUnknownIdShowsATip() throws Exception {
		// With no id extra, the toast is already up once setup returns.
		JobGuideDeatail detail = Robolectric.buildActivity(JobGuideDeatail.class).setup().get();
		assertEquals("出错了,请稍候重试！", TestSupport.toast());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobGuideDeatail.class).putExtra("id", "9999");
		// With an id the server does not know, the toast comes later and the title stays empty.
		detail = Robolectric.buildActivity(JobGuideDeatail.class, intent).setup().get();
		TestSupport.waitForToast("暂无数据！");
		assertTrue(text(detail.getWindow().getDecorView(), R.id.ex_title).isEmpty());
	}
}

/*
 * Robolectric tests of job search: home cells and tab buttons, the criteria pickers, result paging
 * and detail rows, empty and invalid searches, and the search history. Area choices run in
 * SelectMoreArea activities started for a result. Industry, function and date are chosen inside
 * the search screen. The helpers stand in for Android's result passing: openForResult records the
 * request code of the started activity, and returnResult feeds the finished activity's code and
 * intent to its starter. Views and rows are found by their shown text, as a user would find them.
 */
package com.hr1288.android;

import static com.hr1288.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.hr1288.android.activity.JobSearchActivity;
import com.hr1288.android.activity.JobSearchResult;
import com.hr1288.android.activity.MainActivity;
import com.hr1288.android.activity.SelectMoreArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Every test starts logged out against the server from TestSupport.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loggedOut();
	}

	/** The first view under root showing this text, or null. */
	static View withText(View root, String text) {
		// Depth-first and root first: a group's own text is checked before its children, and
		// children in index order, so the first match wins. Matching is exact equality of the
		// text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Taps the list's row that shows this text, as a user would. */
	static void tapRow(AdapterView<?> list, String text) {
		// Each row is built afresh with getView(i, null, list) and clicked with position and id
		// both i. A missing text throws AssertionError, so an absent choice fails at once.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (withText(row, text) != null) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The texts of view id in the list's rows (header and footer rows have none). */
	static List<String> texts(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows that lack the view are skipped, so the size counts only rows that carry it.
			TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/**
	 * Keyed by object identity, so an area picker and its sub-area picker of the same class keep
	 * separate codes while both are open. openForResult adds an entry and returnResult removes it.
	 */
	private static final Map<Activity, Integer> requestCodes = new IdentityHashMap<Activity, Integer>();

	/** Starts the activity that this one started last for a result, as Android would. */
	static <T extends Activity> T openForResult(Activity from) throws Exception {
		// The request code comes from the last start-for-result record of from, and is stored
		// under the activity TestSupport.next builds for it.
		int requestCode = shadowOf(from).getNextStartedActivityForResult().requestCode;
		T to = TestSupport.next(from);
		requestCodes.put(to, requestCode);
		return to;
	}

	/** Hands the finished activity's result back to the one that started it. */
	static void returnResult(Activity to, Activity from) {
		// from must have finished (set its result), and must have been opened by openForResult;
		// otherwise remove returns null and unboxing it throws.
		assertTrue(from.isFinishing());
		shadowOf(to).callOnActivityResult(requestCodes.remove(from), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The search results once the first page is there. */
	static JobSearchResult results(JobSearchActivity search) throws Exception {
		final JobSearchResult result = openForResult(search);
		// The first page counts as there once any row shows a job name.
		TestSupport.waitFor(() -> texts(list(result), R.id.job_name).size() > 0);
		return result;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listView);
	}

	static JobSearchActivity searchScreen() {
		return Robolectric.buildActivity(JobSearchActivity.class).setup().get();
	}

	static void waitForRows(final Activity activity, final int id) throws Exception {
		// Waits until the list with this id has at least one row.
		TestSupport.waitFor(() -> ((ListView) activity.findViewById(id)).getAdapter().getCount() > 0);
	}

	@Test
	public void homeCellsOpenTheirTabsAndTheRadioButtonsSwitchTabs() throws Exception {
		// Home cells 0, 1, 2, 3 and 8 open these five tabs in order, and the radio button at the
		// same index is checked each time.
		int[] cells = { 0, 1, 2, 3, 8 };
		String[] tabs = { "现场招聘", "职位搜索", "我的兴达", "就业指导", "更多" };
		MainActivity main = null;
		for (int i = 0; i < cells.length; i++) {
			main = TestSupport.fromHome(cells[i]);
			assertEquals(tabs[i], main.getTabHost().getCurrentTabTag());
			RadioGroup group = (RadioGroup) main.findViewById(R.id.main_tab_group);
			assertTrue(((RadioButton) group.getChildAt(i)).isChecked());
		}
		// the buttons pick tabs by id
		int[] buttons = { R.id.main_tab_addExam, R.id.main_tab_myExam, R.id.main_tab_message, R.id.main_tab_settings, R.id.main_tab_test };
		// main is the screen from the last cell; its five buttons, clicked in order, select the
		// same five tags by id.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(tabs[i], main.getTabHost().getCurrentTabTag());
		}
	}

	@Test
	public void searchWithEveryCriterionGivesTheMatchingJobs() throws Exception {
		final JobSearchActivity search = searchScreen();
		((EditText) search.findViewById(R.id.search_keyword)).setText("普工");
		// After this tab the title's first part reads "职位" rather than the "全名" a default search
		// shows.
		search.findViewById(R.id.tab2).performClick();
		// area: 宝安区 in place of the preset 深圳市
		search.findViewById(R.id.search_area_layout).performClick();
		SelectMoreArea area = openForResult(search);
		waitForRows(area, R.id.list_view);
		ListView selected = (ListView) area.findViewById(R.id.selected_list_view);
		// Deleting the first selected row removes the preset 深圳市, so 宝安区 becomes the only area.
		selected.getAdapter().getView(0, null, selected).findViewById(R.id.delete_image).performClick();
		tapRow((ListView) area.findViewById(R.id.list_view), "宝安区");
		area.doSave(null);
		returnResult(search, area);
		// industry
		search.findViewById(R.id.search_trade_layout).performClick();
		waitForRows(search, R.id.job_area_list);
		tapRow((ListView) search.findViewById(R.id.job_area_list), "电子技术");
		// function: a group, then the whole group from its list
		search.findViewById(R.id.search_function_layout).performClick();
		waitForRows(search, R.id.job_area_list);
		// A function group opens its own list in the same view, where the "(全部)" row takes the
		// whole group.
		tapRow((ListView) search.findViewById(R.id.job_area_list), "生产/制造");
		waitForRows(search, R.id.job_area_list);
		tapRow((ListView) search.findViewById(R.id.job_area_list), "生产/制造(全部)");
		// date
		search.findViewById(R.id.search_date_layout).performClick();
		// Item 2 of the date dialog is "一周内".
		shadowOf(TestSupport.dialog()).clickOnItem(2);
		assertEquals(Arrays.asList("宝安区", "电子技术", "生产/制造(全部)", "一周内"),
				Arrays.asList(text(search, R.id.search_area_text), text(search, R.id.search_trade_text),
						text(search, R.id.search_fuction_text), text(search, R.id.search_date_text)));

		search.doSearch(null);
		JobSearchResult result = results(search);
		// The title joins the keyword scope and each criterion with "+".
		assertEquals("职位+普工+宝安区+电子技术+生产/制造(全部)+一周内", text(result, R.id.tab_title));
		// newest first; 精工机械 (制造业) and the 普工 of four weeks ago are left out
		assertEquals(Arrays.asList("华光电子科技有限公司", "宏达电子厂", "华光电子科技有限公司"), texts(list(result), R.id.job_com));
		assertEquals(Arrays.asList("普工", "普工", "普工"), texts(list(result), R.id.job_name));
		assertEquals("福永", texts(list(result), R.id.job_area).get(0));
	}


	@Test
	public void functionListsStepBackAndAllJobsIsTakenAtOnce() throws Exception {
		JobSearchActivity search = searchScreen();
		search.setFunction(null);
		waitForRows(search, R.id.job_area_list);
		tapRow((ListView) search.findViewById(R.id.job_area_list), "计算机/互联网");
		waitForRows(search, R.id.job_area_list);
		assertEquals("计算机/互联网", text(search, R.id.tab_title));
		// back from a group's list goes to the groups, back from the groups goes home
		search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("选择职能", text(search, R.id.tab_title));
		search.findViewById(R.id.goback).performClick();
		assertEquals("职位搜索", text(search, R.id.tab_title));
		search.setFunction(null);
		tapRow((ListView) search.findViewById(R.id.job_area_list), "所有岗位");
		assertEquals("职位搜索", text(search, R.id.tab_title));
		assertEquals("所有岗位", text(search, R.id.search_fuction_text));
	}

	@Test
	public void areaPickerDrillsIntoSubAreasKeepingEarlierPicksAndTakesAtMostThree() throws Exception {
		JobSearchActivity search = searchScreen();
		search.setJobArea(null);
		SelectMoreArea area = openForResult(search);
		waitForRows(area, R.id.list_view);
		// the preset 深圳市 is taken off
		ListView selected = (ListView) area.findViewById(R.id.selected_list_view);
		selected.getAdapter().getView(0, null, selected).findViewById(R.id.delete_image).performClick();
		tapRow((ListView) area.findViewById(R.id.list_view), "福永");
		tapRow((ListView) area.findViewById(R.id.list_view), "沙井");
		// 西乡 has sub-areas: its own list opens with the picks so far, and all of them come back
		tapRow((ListView) area.findViewById(R.id.list_view), "西乡");
		SelectMoreArea sub = openForResult(area);
		waitForRows(sub, R.id.list_view);
		assertEquals("西乡", text(sub, R.id.tab_title));
		assertEquals("2/3", text(sub, R.id.selected_count));
		tapRow((ListView) sub.findViewById(R.id.list_view), "固戍");
		sub.doSave(null);
		returnResult(area, sub);
		returnResult(search, area);
		assertEquals("福永|沙井|固戍", text(search, R.id.search_area_text));

		search.setJobArea(null);
		area = openForResult(search);
		waitForRows(area, R.id.list_view);
		tapRow((ListView) area.findViewById(R.id.list_view), "西乡");
		sub = openForResult(area);
		waitForRows(sub, R.id.list_view);
		// A second round starts with the three saved picks, so a fourth tap only toasts and the
		// count stays 3/3.
		assertEquals("3/3", text(sub, R.id.selected_count));
		tapRow((ListView) sub.findViewById(R.id.list_view), "西乡街");
		TestSupport.waitForToast("最多只能选择三项");
		assertEquals("3/3", text(sub, R.id.selected_count));
		sub.doSave(null);
		returnResult(area, sub);
		returnResult(search, area);
		assertEquals("福永|沙井|固戍", text(search, R.id.search_area_text));
	}

	@Test
	public void resultsLoadTheNextPageAndSwitchToDetailRows() throws Exception {
		JobSearchActivity search = searchScreen();
		search.doSearch(null);
		final JobSearchResult result = results(search);
		assertEquals("全名+深圳市+不限+不限+不限", text(result, R.id.tab_title));
		// The first page has 40 rows; after page 2 the search has 51.
		assertEquals(40, texts(list(result), R.id.job_name).size());
		// a failed load-more stops spinning, and the next tap asks for page 2 again
		SoapServer.Handler searchJob = TestSupport.handler("JobSeeker.asmx", "SearchJob");
		// For one tap the server answers "-1"; the finally puts the saved handler back, even when
		// the toast wait fails, so the next tap gets the real page 2.
		TestSupport.server.on("JobSeeker.asmx", "SearchJob", p -> "-1");
		try {
			list(result).findViewById(R.id.xlistview_footer_content).performClick();
			TestSupport.waitForToast("网络异常，请稍后重试");
		} finally {
			TestSupport.server.on("JobSeeker.asmx", "SearchJob", searchJob);
		}
		// tapping the footer loads page 2: all 51 jobs
		list(result).findViewById(R.id.xlistview_footer_content).performClick();
		TestSupport.waitFor(() -> texts(list(result), R.id.job_name).size() == 51);

		TextView toggle = (TextView) withText(result.getWindow().getDecorView(), "显示详情");
		// The toggle's text swaps to "显示列表" and rows show their detail block, starting with "学历";
		// a second call hides it again.
		result.onDetailShow(toggle);
		assertEquals("显示列表", toggle.getText().toString());
		View row = list(result).getAdapter().getView(1, null, list(result));
		assertEquals(View.VISIBLE, row.findViewById(R.id.detail_layout).getVisibility());
		assertTrue(((TextView) row.findViewById(R.id.job_some_condition)).getText().toString().startsWith("学历"));
		result.onDetailShow(toggle);
		row = list(result).getAdapter().getView(1, null, list(result));
		assertEquals(View.GONE, row.findViewById(R.id.detail_layout).getVisibility());
	}

	@Test
	public void aSearchWithNoMatchShowsTheNoDataToast() throws Exception {
		JobSearchActivity search = searchScreen();
		((EditText) search.findViewById(R.id.search_keyword)).setText("宇航员");
		search.doSearch(null);
		// An empty result still opens the results screen, shows "暂无数据！", hides the refresh header
		// and lets the toggle switch.
		JobSearchResult result = TestSupport.next(search);
		TestSupport.waitForToast("暂无数据！");
		assertEquals(0, texts(list(result), R.id.job_name).size());
		// the refresh header is put away, and the list/detail toggle switches with no rows
		assertEquals(View.GONE, result.findViewById(R.id.xlistview_header_content).getVisibility());
		TextView toggle = (TextView) withText(result.getWindow().getDecorView(), "显示详情");
		result.onDetailShow(toggle);
		assertEquals("显示列表", toggle.getText().toString());
	}

	@Test
	public void resultsWithoutSearchParamsClose() throws Exception {
		// Started with no search extras, the results screen finishes itself and toasts an error.
		JobSearchResult result = Robolectric.buildActivity(JobSearchResult.class).setup().get();
		assertTrue(result.isFinishing());
		assertEquals("出错了,请稍候重试！", TestSupport.toast());
	}

	@Test
	public void searchesAreKeptInTheHistoryReplayedAndCleared() throws Exception {
		JobSearchActivity search = searchScreen();
		ViewFlipper flipper = (ViewFlipper) search.findViewById(R.id.ViewFlipper);
		// The flipper shows child 1 both before any search and after clearing, while the history
		// shows its rows.
		assertEquals(1, flipper.getDisplayedChild());
		((EditText) search.findViewById(R.id.search_keyword)).setText("销售");
		search.doSearch(null);
		JobSearchResult result = results(search);
		result.findViewById(R.id.goback).performClick();
		returnResult(search, result);
		ListView history = (ListView) search.findViewById(R.id.search_record_list);
		// A finished search leaves one history row: its title and the count the search found.
		assertEquals(Arrays.asList("全名+销售+深圳市+不限+不限+不限"), texts(history, R.id.title_left_txt));
		assertEquals(Arrays.asList("共 13 条"), texts(history, R.id.title_right_txt));

		// a new search screen reads it back and replays it; the replay is not stored again
		search = searchScreen();
		history = (ListView) search.findViewById(R.id.search_record_list);
		// Replaying the row runs the same search again (13 jobs), and the history still has one
		// row afterwards.
		tapRow(history, "全名+销售+深圳市+不限+不限+不限");
		result = results(search);
		assertEquals(13, texts(list(result), R.id.job_name).size());
		result.findViewById(R.id.goback).performClick();
		returnResult(search, result);
		assertEquals(1, texts(history, R.id.title_left_txt).size());

		// Confirming the clear empties the list, hides the clear view and turns the flipper back
		// to child 1.
		search.findViewById(R.id.clearBtn).performClick();
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, texts(history, R.id.title_left_txt).size());
		assertEquals(View.GONE, search.findViewById(R.id.clearView).getVisibility());
		assertEquals(1, ((ViewFlipper) search.findViewById(R.id.ViewFlipper)).getDisplayedChild());
	}
}

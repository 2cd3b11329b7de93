/*
 * Robolectric tests of the multiple-choice industry and function pickers: a cap of three choices,
 * choosing an entry again to take it off, a group entry giving way to its members, and what
 * leaving hands back. open passes the already chosen codes as the selectedList extra and settles
 * pending work so the lists have loaded before any choice is made. The choose and chooseChild
 * helpers come from EditorsTest.
 */
package com.hr1288.android;

import static com.hr1288.android.EditorsTest.choose;
import static com.hr1288.android.EditorsTest.chooseChild;
import static com.hr1288.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.hr1288.android.activity.rm.SelectFunction;
import com.hr1288.android.activity.rm.SelectIndustry;
import com.hr1288.android.domain.CodeInfo;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the multiple-choice pickers (choosing and handing back is in EditorsTest). */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	/**
	 * chosen may be null, meaning nothing is chosen yet, as in the function test.
	 */
	static <T extends Activity> T open(Class<T> c, ArrayList<CodeInfo> chosen) throws Exception {
		T a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)
				.putExtra("selectedList", chosen)).setup().get();
		TestSupport.settle();
		return a;
	}

	@Test
	public void industryPickerKeepsAtMostThree() throws Exception {
		ArrayList<CodeInfo> chosen = new ArrayList<CodeInfo>();
		chosen.add(new CodeInfo("02", "电子技术"));
		SelectIndustry p = open(SelectIndustry.class, chosen);
		// The title shows chosen over maximum, starting at 1 for the one pre-chosen code.
		assertEquals("选择行业(1/3)", text(p, R.id.tab_title));
		// the list's first entry (不限) is not offered
		ListView list = (ListView) p.findViewById(R.id.job_area_list);
		assertEquals(5, list.getAdapter().getCount());
		choose(p, 0);
		choose(p, 2);
		// With one pre-chosen, positions 0 and 2 reach three, so position 3 is refused with the
		// toast and the count stays 3/3.
		choose(p, 3);
		assertEquals("最多只能选择3项", TestSupport.toast());
		assertEquals("选择行业(3/3)", text(p, R.id.tab_title));
		// choosing a chosen one again takes it off
		choose(p, 1);
		assertEquals("选择行业(2/3)", text(p, R.id.tab_title));
		// leaving with changes asks first; 取消 hands nothing back
		p.findViewById(R.id.goback).performClick();
		assertEquals("数据已经改动，是否保存?", shadowOf(TestSupport.dialog()).getMessage().toString());
		TestSupport.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.isFinishing());
		// The negative button finishes without setting a result, so the code stays
		// RESULT_CANCELED; idling runs the posted dismissal first.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void functionPickerTakesAGroupOrItsMembersAndAtMostThree() throws Exception {
		SelectFunction p = open(SelectFunction.class, null);
		assertEquals("选择岗位(0/3)", text(p, R.id.tab_title));
		// each group's first entry stands for the whole group; choosing a member drops it
		chooseChild(p, 0, 0);
		// Group 0's first entry and then its member 1 leave only the member, so the count is 1,
		// not 2.
		chooseChild(p, 0, 1);
		assertEquals("选择岗位(1/3)", text(p, R.id.tab_title));
		chooseChild(p, 1, 1);
		chooseChild(p, 2, 1);
		chooseChild(p, 3, 1);
		// Groups 1 and 2 reach three, so group 3's member is refused.
		assertEquals("最多只能选择3项", TestSupport.toast());
		EditorsTest.pressSave(p);
		// Saving returns result code 1, not RESULT_OK, with the choices in selectedList.
		assertEquals(1, shadowOf(p).getResultCode());
		ArrayList<CodeInfo> out = (ArrayList<CodeInfo>) shadowOf(p).getResultIntent().getSerializableExtra("selectedList");
		assertEquals(3, out.size());
		// Codes come back in the order chosen, one member from each of groups 1 to 3.
		assertEquals("0101", out.get(0).Code);
		assertEquals("0201", out.get(1).Code);
		assertEquals("0301", out.get(2).Code);
	}
}

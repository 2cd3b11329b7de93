/*
 * Robolectric tests of the More tab: each settings row opens its screen, the guide replayed from
 * this tab closes itself, and feedback is stored with age, gender, device model and content. click
 * performs a row's click and returns the intent it started, or null when nothing started, and
 * assertPage checks a NavigateUrl intent's title and url extras. select turns on Robolectric's
 * real spinner selection, and tearDown clears that setting after every test.
 */
package com.hr1288.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.hr1288.android.activity.FeedBack;
import com.hr1288.android.activity.GuideActivity;
import com.hr1288.android.activity.MoreActivity;
import com.hr1288.android.activity.NavigateUrl;
import com.hr1288.android.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loggedOut();
	}

	static Intent click(MoreActivity more, int row) {
		// performClick returns true only when the view has a click listener, so a row without a
		// handler fails here.
		assertTrue(more.findViewById(row).performClick());
		return shadowOf(more).getNextStartedActivity();
	}

	static void assertPage(Intent intent, String title, String url) {
		assertEquals(NavigateUrl.class.getName(), intent.getComponent().getClassName());
		assertEquals(title, intent.getStringExtra("title"));
		assertEquals(url, intent.getStringExtra("url"));
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("更多", ((TextView) more.findViewById(R.id.tab_title)).getText().toString());
		assertEquals(FeedBack.class.getName(), click(more, R.id.feedback_setting_layout1).getComponent().getClassName());
		assertPage(click(more, R.id.help_setting_layout1), "使用帮助", Constants.Help_URL);
		assertPage(click(more, R.id.comintro_setting_layout2), "关于我们", Constants.AboutUs_URL);
		// the stand-in update agent finds no update: nothing opens
		assertNull(click(more, R.id.update_setting_layout2));

		Intent intent = click(more, R.id.help_setting_layout2);
		// The tab's intent carries no isFirst extra, and that missing extra is what makes the
		// guide close instead of opening home, as checked below.
		assertFalse(intent.hasExtra("isFirst"));
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		guide.nextPage(null);
		guide.nextPage(null);
		guide.findViewById(R.id.start_bang).performClick();
		// not the first run: the guide closes back to the tab instead of opening home
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@After
	public void tearDown() {
		// System properties are JVM-wide, so leaving this set would change spinner behaviour in
		// later tests.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Selects as the user does: the listener gets the row's view once the spinner is laid out. */
	static void select(FeedBack feedBack, int spinner, int position) {
		// Set before setSelection so the spinner hands the selected row's view to its listener;
		// idling the main looper then runs the posted selection callback.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		((Spinner) feedBack.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void feedbackIsStoredWithAgeGenderAndModel() throws Exception {
		FeedBack feedBack = Robolectric.buildActivity(FeedBack.class).setup().get();
		JsonArray stored = TestSupport.server.accounts.feedbacks;
		EditText content = (EditText) feedBack.findViewById(R.id.fb_content);
		select(feedBack, R.id.age_spinner, 2);
		select(feedBack, R.id.gender_spinner, 1);
		content.setText(" 很好用 ");
		feedBack.submitFeed(null);
		TestSupport.waitForToast("感谢您提的宝贵意见");
		// A successful submit empties the content box, and the second submit below relies on that
		// as its completion signal.
		assertEquals("", content.getText().toString());
		// The stored message joins age, gender, Build.MODEL and the content; " 很好用 " is stored
		// trimmed, as "很好用".
		String model = ",机型:" + Build.MODEL + ",反馈内容:";
		assertEquals("年龄:18-25岁,性别:男" + model + "很好用",
				stored.get(stored.size() - 1).getAsJsonObject().get("msg").getAsString());
		// Logged out, the feedback is filed under jobseekerID "0".
		assertEquals("0", stored.get(stored.size() - 1).getAsJsonObject().get("jobseekerID").getAsString());

		// the prompt entry is sent as 无
		select(feedBack, R.id.age_spinner, 0);
		content.setText("再来一条");
		feedBack.submitFeed(null);
		// Waits for the box to clear, which marks the completion of this second submit.
		TestSupport.waitFor(() -> content.getText().length() == 0);
		assertEquals("年龄:无,性别:男" + model + "再来一条",
				stored.get(stored.size() - 1).getAsJsonObject().get("msg").getAsString());
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		FeedBack feedBack = Robolectric.buildActivity(FeedBack.class).setup().get();
		// Whitespace-only content counts as empty; an unchanged size shows nothing reached the
		// server.
		int before = TestSupport.server.accounts.feedbacks.size();
		((EditText) feedBack.findViewById(R.id.fb_content)).setText("   ");
		feedBack.submitFeed(null);
		TestSupport.waitForToast("反馈内容不能为空");
		assertEquals(before, TestSupport.server.accounts.feedbacks.size());
	}
}

/*
 * Robolectric tests of the personal tab: logged out it shows a login form that logs in or opens
 * registration, and logged in it shows an eight-row dashboard whose counts come from the account's
 * server records. count reads one row's badge from a freshly built row view. Logging out goes
 * through a confirm dialog and brings the form back, a destroyed screen must drop out of
 * ResManager's private list, and each dashboard row either starts its screen or starts nothing.
 */
package com.hr1288.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hr1288.android.activity.ApplyRecordActivity;
import com.hr1288.android.activity.Goto_QR;
import com.hr1288.android.activity.JobCollectActivity;
import com.hr1288.android.activity.JoinedLocal;
import com.hr1288.android.activity.MyXingdaActivity;
import com.hr1288.android.activity.NotifyActivity;
import com.hr1288.android.activity.UserReg;
import com.hr1288.android.activity.WhoScanResume;
import com.hr1288.android.activity.rm.ResumeHome;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ResManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyXingdaTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loggedOut();
	}

	static String count(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.count)).getText().toString();
	}

	@Test
	public void loggedOutTheFormLogsInOrRegisters() throws Exception {
		MyXingdaActivity a = Robolectric.buildActivity(MyXingdaActivity.class).setup().get();
		assertEquals("我的兴达", TestSupport.text(a, R.id.tab_title));
		// The title's right area is empty while logged out and holds one view after login.
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.tab_title_right)).getChildCount());
		a.findViewById(R.id.reg_btn).performClick();
		assertEquals(UserReg.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		((EditText) a.findViewById(R.id.account_edit)).setText("demouser");
		((EditText) a.findViewById(R.id.pwd_edit)).setText("demo123");
		a.findViewById(R.id.logon_btn).performClick();
		// The title greeting, which carries the account's display name, is the sign that login
		// finished.
		TestSupport.waitFor(() -> "您好,王小明".equals(TestSupport.text(a, R.id.tab_title)));
		assertNotNull(a.findViewById(R.id.list));
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.tab_title_right)).getChildCount());
	}

	@Test
	public void dashboardCountsTheAccountsRowsAndLogsOut() throws Exception {
		TestSupport.newAccount();
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		ps.add(new BasicNameValuePair("jobguidlist", "7a1e0000-0000-4000-8000-000000000001"));
		ps.add(new BasicNameValuePair("AccountGuid", HrApplication.userid));
		// Collects one job through the SOAP call before the screen opens, so the favorites count
		// starts at one; doSoap returns the reply as a string, "1" here.
		assertEquals("1", Caller.doSoap(RuntimeEnvironment.getApplication(), ps, "JobSeeker.asmx", "CollectJob"));
		// a company's search found the account's résumé (company side, no app call makes it)
		TestSupport.server.records.of(HrApplication.userid, "searches").add(new JsonObject());

		MyXingdaActivity a = Robolectric.buildActivity(MyXingdaActivity.class).setup().get();
		// A new account's greeting differs from the named account's greeting in the first test.
		assertEquals("您好,求职朋友", TestSupport.text(a, R.id.tab_title));
		ListView list = (ListView) a.findViewById(R.id.list);
		// Row 4 counts favorites and row 6 counts the searches that found the résumé, so both read
		// 1, while rows 1 and 3 stay at 0 for a new account.
		assertEquals(8, list.getAdapter().getCount());
		// Counts arrive after the list itself, so the favorites badge is awaited before the others
		// are read.
		TestSupport.waitFor(() -> "1".equals(count(list, 4)));
		assertEquals("1", count(list, 6));
		assertEquals("0", count(list, 1));
		assertEquals("0", count(list, 3));

		a.doLogout(null);
		TestSupport.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> !HrApplication.isLogon);
		assertEquals("我的兴达", TestSupport.text(a, R.id.tab_title));
		assertNotNull(a.findViewById(R.id.logon_btn));
		// After logout the login form replaces the dashboard, so the list view is gone and the
		// login button is back.
		assertNull(a.findViewById(R.id.list));
	}

	@Test
	public void aClosedScreenIsNotKept() throws Exception {
		// Runs the whole lifecycle through destroy, then reads ResManager's private mList by
		// reflection to check that the activity was removed.
		MyXingdaActivity a = Robolectric.buildActivity(MyXingdaActivity.class).setup().pause().stop().destroy().get();
		java.lang.reflect.Field screens = ResManager.class.getDeclaredField("mList");
		screens.setAccessible(true);
		assertFalse(((List<?>) screens.get(ResManager.getInstance())).contains(a));
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		TestSupport.newAccount();
		MyXingdaActivity a = Robolectric.buildActivity(MyXingdaActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// Expected screen for each row in adapter order; null marks the row that starts nothing,
		// and comparing class names lets both sides be null.
		Class<?>[] screens = { ResumeHome.class, WhoScanResume.class, NotifyActivity.class, ApplyRecordActivity.class,
				JobCollectActivity.class, JoinedLocal.class, null, Goto_QR.class };
		for (int i = 0; i < screens.length; i++) {
			// Position and id are both i; each pass takes the next started intent, so a row that
			// starts nothing gives null.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i] == null ? null : screens[i].getName(),
					started == null ? null : started.getComponent().getClassName());
		}
	}
}

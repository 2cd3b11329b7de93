/*
 * Robolectric tests of the launch path. FirstActivity reads the "isFirstLaunch" preference: when
 * it is unset, the guide opens, and when it is true, the splash opens. Both paths end at
 * HomeActivity, whose grid and title are checked the same way.
 */
package com.hr1288.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.hr1288.android.activity.FirstActivity;
import com.hr1288.android.activity.GuideActivity;
import com.hr1288.android.activity.HomeActivity;
import com.hr1288.android.activity.SplashscreenActivity;
import com.hr1288.android.util.PreferencesUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loggedOut();
	}

	/**
	 * Home shows nine cells, the ninth labelled "更多", under the app name.
	 */
	static void assertHomeGrid(HomeActivity home) {
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		assertEquals(9, grid.getAdapter().getCount());
		TextView label = (TextView) grid.getAdapter().getView(8, null, grid).findViewById(R.id.grid_text);
		assertEquals("更多", label.getText().toString());
		assertEquals(home.getString(R.string.app_name), ((TextView) home.findViewById(R.id.tab_title)).getText().toString());
	}

	@Test
	public void firstLaunchGoesThroughTheGuideToHome() throws Exception {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertTrue(first.isFinishing());
		GuideActivity guide = TestSupport.next(first);
		// the start button shows on the last page only
		assertEquals(android.view.View.GONE, guide.findViewById(R.id.start_bang).getVisibility());
		// Two nextPage calls move to the page with the start button.
		guide.nextPage(null);
		guide.nextPage(null);
		guide.findViewById(R.id.start_bang).performClick();
		HomeActivity home = TestSupport.next(guide);
		assertHomeGrid(home);
		// Home records that the first launch is over
		assertTrue(PreferencesUtil.readBoolean(RuntimeEnvironment.getApplication(), "isFirstLaunch"));
	}

	@Test
	public void laterLaunchGoesThroughTheSplashToHome() throws Exception {
		// With the flag already true, FirstActivity opens the splash instead of the guide.
		PreferencesUtil.addBoolean(RuntimeEnvironment.getApplication(), "isFirstLaunch", true);
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		SplashscreenActivity splash = TestSupport.next(first);
		// Advancing the main looper by SPLASH_TIME runs the splash's delayed step, which finishes
		// it and starts home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashscreenActivity.SPLASH_TIME));
		assertTrue(splash.isFinishing());
		assertHomeGrid(TestSupport.next(splash));
	}
}

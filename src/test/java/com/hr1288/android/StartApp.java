package com.hr1288.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.hr1288.android.activity.FirstActivity;
import com.hr1288.android.activity.GuideActivity;
import com.hr1288.android.activity.SplashscreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the stand-in server on loopback, launches the app's launcher
 * under Robolectric twice (a first launch, then a later one), follows the started screens to the
 * home screen and prints what it shows.
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server: " + TestSupport.server().url());
		for (String launch : new String[] {"First launch", "Later launch"}) {
			System.out.println(launch + ":");
			Activity screen = Robolectric.buildActivity(FirstActivity.class).setup().get();
			while (true) {
				screen = TestSupport.next(screen);
				System.out.println("  started " + screen.getClass().getSimpleName());
				if (screen instanceof GuideActivity) {
					((GuideActivity) screen).doStart(null);
				} else if (screen instanceof SplashscreenActivity) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashscreenActivity.SPLASH_TIME));
				} else {
					break;
				}
			}
			System.out.println("  title: " + ((TextView) screen.findViewById(R.id.tab_title)).getText());
			GridView grid = (GridView) screen.findViewById(R.id.home_grid);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				System.out.println("  [" + ((TextView) grid.getAdapter().getView(i, null, grid)
						.findViewById(R.id.grid_text)).getText() + "]");
			}
		}
	}
}

/*
 * Opens a meter screen before each test, then checks the drawer toggle from the top bar's menu
 * icon and the links its items open, on that screen and on the settings screen.
 */
package com.tornebex.ble_geiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tornebex.ble_geiger.ux.IntegrationActivity;
import com.tornebex.ble_geiger.ux.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import meter.Host;

/** The drawer and the top bar. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
	private IntegrationActivity screen;

	@Before
	public void openMeter() {
		AppFlow.advertiseMeter();
		screen = AppFlow.openMeter();
	}

	@After
	public void closeApp() {
		Host.stopAll();
	}

	private static String link(Activity screen, int position) {
		AppFlow.tapDrawerItem(screen, position);
		// The link item starts an ACTION_VIEW intent; its data string is returned for comparison.
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		return opened.getDataString();
	}

	/** DrawerLayout slides in computeScroll, which runs only while the screen draws. */
	private static void slide(DrawerLayout drawer) {
		// Sixty frames of 16 ms, about one second, give the drawer time to finish sliding.
		for (int frame = 0; frame < 60; frame++) {
			drawer.computeScroll();
			AppFlow.idle(16, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void menuIconOpensAndClosesTheDrawer() {
		DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
		AppFlow.tapTopIcon(screen, R.id.iv_main_top_menu);
		slide(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
		AppFlow.tapTopIcon(screen, R.id.iv_main_top_menu);
		slide(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
	}

	@Test
	public void lastFourItemsOpenTheirLinks() {
		// Items 4 to 7 on the meter screen open the four links.
		assertEquals("market://search?q=vendor_example", link(screen, 4));
		assertEquals("http://www.radmeter.example", link(screen, 5));
		assertEquals("http://radmeter.example/notice/", link(screen, 6));
		assertEquals("http://radmeter.example/online-qa/", link(screen, 7));
	}

	@Test
	public void otherScreensShowOnlyTheLinksAndTheBackIconCloses() {
		// On the settings screen the drawer starts with the other-apps item, and the website link
		// sits at position 1.
		SettingActivity settings = Host.start(new Intent(screen, SettingActivity.class));
		assertEquals(screen.getString(R.string.action_bar_other_apps), AppFlow.drawerItem(settings, 0));
		assertEquals("http://www.radmeter.example", link(settings, 1));
		AppFlow.tapTopIcon(settings, R.id.iv_main_top_back);
		assertTrue(settings.isFinishing());
	}
}

/*
 * Tests the home tab against the test server. A connectivity broadcast reloads the carousel and
 * the order lists, and the dots follow the auto-rotating pager. A tapped page opens its details,
 * the rotation thread ends with the screen, and the home entries lead to login or to their
 * screens. The network is simulated by setting the active NetworkInfo on the shadow
 * ConnectivityManager and broadcasting CONNECTIVITY_ACTION. Rotation threads are counted by
 * scanning the stacks of all live threads for inner classes of MainPageActivity.
 */
package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.drabebex.logisticscar.activity.ChartFileActivity;
import com.drabebex.logisticscar.activity.ChestActivity;
import com.drabebex.logisticscar.activity.IntegralMallActivity;
import com.drabebex.logisticscar.activity.InvitationFriendActivity;
import com.drabebex.logisticscar.activity.LoginActivity;
import com.drabebex.logisticscar.activity.LookingCarActivity;
import com.drabebex.logisticscar.activity.LunboInfoActivity;
import com.drabebex.logisticscar.activity.MainActivity;
import com.drabebex.logisticscar.activity.MainPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The network coming back, the carousel, the home entries. */
public class HomeTest extends ServerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private MainPageActivity home() {
		// The home page runs as a tab inside MainActivity, so it is started through startTab with
		// a set-up MainActivity.
		return startTab(MainPageActivity.class, Robolectric.setupActivity(MainActivity.class));
	}

	private void setNetwork(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, and a connected Wi-Fi info makes it
		// online; the broadcast makes receivers check again.
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void networkBackReloadsCarouselAndOrderLists() throws Exception {
		signIn("13800138000");
		// OrderLists records the lists before changeOnServer alters the server data, so showChange
		// can tell when the lists have reloaded.
		OrderLists orders = new OrderLists();
		MainPageActivity home = home();
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.tabs);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		waitFor(() -> dots.getChildCount() == 3);
		View firstDot = dots.getChildAt(0);
		// The current page views are kept so the test can later check that every one was replaced.
		List<View> oldPages = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			oldPages.add(pager.getChildAt(i));
		}
		OrderLists.changeOnServer();

		// Going offline must not reload: after a pause and one pass of an at-once-true waitFor,
		// the first dot and the first list's rows are unchanged.
		setNetwork(false);
		Thread.sleep(500);
		waitFor(() -> true);
		assertSame(firstDot, dots.getChildAt(0));
		assertEquals(orders.before[0], orders.rows(0));

		setNetwork(true);
		// Back online, the dots and pages are rebuilt as new views and the order lists reload,
		// still with three carousel items.
		waitFor(() -> dots.getChildAt(0) != firstDot && orders.showChange());
		assertEquals(3, dots.getChildCount());
		assertEquals(3, pager.getAdapter().getCount());
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertFalse(oldPages.contains(pager.getChildAt(i)));
		}
	}

	private static boolean selected(ViewGroup dots, int dot) {
		// A dot counts as selected when its image was created from the selected drawable.
		return shadowOf(((ImageView) dots.getChildAt(dot)).getDrawable()).getCreatedFromResId() == R.drawable.round_selected;
	}

	@Test
	public void carouselShowsServerItemsRotatesAndOpensDetails() throws Exception {
		MainPageActivity home = home();
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.tabs);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		waitFor(() -> dots.getChildCount() == 3);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(selected(dots, 0) && !selected(dots, 1));

		// Only automatic rotation moves the pager to item 1, and the selected dot must move with
		// it.
		waitFor(() -> pager.getCurrentItem() == 1);
		assertTrue(selected(dots, 1) && !selected(dots, 0));
		// The details screen's WebView must load the content of carousel record 1 on the server.
		assertTrue(pager.getChildAt(0).performClick());
		LunboInfoActivity info = start(LunboInfoActivity.class, next(LunboInfoActivity.class));
		String content = server.table("carousel").get(1).getAsJsonObject().get("content").getAsString();
		assertEquals(content, shadowOf((WebView) info.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data);
	}

	/** Running carousel rotation threads. */
	private static long rotations() {
		// Counts threads whose stack holds any frame from an inner class of MainPageActivity;
		// callers compare with a count taken earlier.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(e -> e.getClassName().startsWith(MainPageActivity.class.getName() + "$"))).count();
	}

	@Test
	public void carouselRotationEndsWithTheScreen() throws Exception {
		// The baseline is taken first because threads from earlier screens may still be running.
		long before = rotations();
		ActivityController<MainPageActivity> home = Robolectric.buildActivity(MainPageActivity.class).setup();
		waitFor(() -> rotations() == before + 1);
		// Destroying the screen must end its rotation thread and bring the count back to the
		// baseline.
		home.pause().stop().destroy();
		waitFor(() -> rotations() == before);
	}

	@Test
	public void homeEntriesAskForLoginWhereNeededAndBackTwiceLeaves() throws Exception {
		MainPageActivity home = home();
		click(home, R.id.item1_layout);
		ChestActivity chest = start(ChestActivity.class, next(ChestActivity.class));
		click(chest, R.id.item1);
		next(ChartFileActivity.class);
		click(home, R.id.item4_layout);
		assertEquals("tel:4000000000", dialled(home));
		// These three entries start the login screen until an account is signed in; then they open
		// the mall, the invitations and the goods list, in this order.
		int[] entries = { R.id.item2_layout, R.id.item3_layout, R.id.item5 };
		for (int entry : entries) {
			click(home, entry);
			next(LoginActivity.class);
		}
		signIn("13800138000");
		Class<?>[] screens = { IntegralMallActivity.class, InvitationFriendActivity.class, LookingCarActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			next(screens[i]);
		}

		// Keys other than back are not consumed.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the exit toast, and the second finishes the screen.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再次点击返回键将退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}
}

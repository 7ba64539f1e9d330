/*
 * Robolectric tests of app start-up. The first waits until the province table has rows. It then
 * checks that each of the launcher's four tab tags opens the expected screen, and that the
 * RadioGroup bar holds four buttons with the expected labels. The second checks that, while no
 * user row is stored, the order and message tabs start LoginActivity and return the selection to
 * the user-centre tab. Once a user row exists, every tab opens normally.
 */
package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.drabebex.logisticscar.activity.LoginActivity;
import com.drabebex.logisticscar.activity.MainActivity;
import com.drabebex.logisticscar.activity.MainPageActivity;
import com.drabebex.logisticscar.activity.MyMessageActivity;
import com.drabebex.logisticscar.activity.OrderActivity;
import com.drabebex.logisticscar.activity.UserCenterActivity;
import com.drabebex.logisticscar.bean.RegisterBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The application seeds the region table from gbt.xls, and the launcher shows its four tabs. */
public class StartTest extends ServerTest {

	@Test
	public void appStartsWithRegionsAndFourTabs() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof PatientApplication);
		// The region rows appear only some time after start-up, so the test polls until the
		// province table has rows instead of asserting at once.
		waitFor(() -> !db().isTableNull("province"));

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TabHost tabHost = main.getTabHost();
		String[] tags = { "main_page", "order", "message", "user_center" };
		Class<?>[] screens = { MainPageActivity.class, OrderActivity.class, MyMessageActivity.class,
				UserCenterActivity.class };
		for (int i = 0; i < 4; i++) {
			// Each tab spec's content is an Intent, and the class name of its component shows
			// which activity that tag opens.
			assertEquals(screens[i].getName(), shadowOf(shadowOf(tabHost).getSpecByTag(tags[i]))
					.getContentAsIntent().getComponent().getClassName());
		}
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab);
		assertEquals(4, tabs.getChildCount());
		String[] labels = { "首页", "订单", "消息", "我" };
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
		}
	}

	@Test
	public void ordersAndMessagesTabsAskForLogin() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab);
		// Selecting user_center first gives the gated tabs below a known tab to fall back to.
		tabs.check(R.id.radio_button4);
		assertEquals("user_center", main.getTabHost().getCurrentTabTag());
		for (int tab : new int[] { R.id.radio_button2, R.id.radio_button3 }) {
			tabs.check(tab);
			// With no user row stored, each gated tab must start LoginActivity and leave both the
			// current tab and the checked button on user_center.
			next(LoginActivity.class);
			assertEquals("user_center", main.getTabHost().getCurrentTabTag());
			assertEquals(R.id.radio_button4, tabs.getCheckedRadioButtonId());
		}

		RegisterBean user = new RegisterBean();
		user.setUserId(1);
		// A stored row that has only its id set is enough to open the gated tabs.
		db().insertUserInfo(user);
		tabs.check(R.id.radio_button2);
		assertEquals("order", main.getTabHost().getCurrentTabTag());
		tabs.check(R.id.radio_button3);
		assertEquals("message", main.getTabHost().getCurrentTabTag());
		tabs.check(R.id.radio_button1);
		assertEquals("main_page", main.getTabHost().getCurrentTabTag());
	}
}

/*
 * Sends JPush notification broadcasts to the app as the SDK would and checks how the receiver
 * reacts. A received type 2 push makes the open order lists reload. An opened push starts the
 * screen its type names, or LoginActivity while no user is stored, except for type 6 notices. Type
 * 7, whether received or opened, signs the user out.
 */
package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.drabebex.logisticscar.activity.GoodsInfoActivity;
import com.drabebex.logisticscar.activity.LoginActivity;
import com.drabebex.logisticscar.activity.MessageInfoActivity;
import com.drabebex.logisticscar.activity.OrderInfoActivity;
import com.drabebex.logisticscar.activity.RealNameCertActivity;
import com.drabebex.logisticscar.activity.SysMessageInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** JPush broadcasts reaching MyReceiver, as the push SDK sends them. */
public class PushTest extends ServerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Sends the push broadcast with its extras JSON; answers the screen it started, or null. */
	private Intent push(String action, String extra) {
		Intent intent = new Intent(action);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		intent.putExtra(JPushInterface.EXTRA_MSG_ID, "1");
		app.sendBroadcast(intent);
		// Runs the main looper so the receiver handles the broadcast, and any screen it starts is
		// recorded before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private String opened(String extra) {
		// Class name of the screen an opened push starts; when none is started, this fails with a
		// NullPointerException.
		return push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra).getComponent().getClassName();
	}

	@Test
	public void receivedPushRefreshesOrderListsAndOpenedOneShowsTheOrder() throws Exception {
		signIn("13800138000");
		OrderLists orders = new OrderLists();
		// The orders change on the server after the lists have loaded. The received push, which
		// starts no screen, must then make them show the change.
		OrderLists.changeOnServer();
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"2\",\"oid\":\"16\"}"));
		waitFor(orders::showChange);

		Intent order = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"2\",\"oid\":\"16\"}");
		assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(16, order.getIntExtra("orderId", 0));
	}

	@Test
	public void openedPushNeedsLoginExceptNoticesAndTypeSevenLogsOut() throws Exception {
		// Types 2 to 5 pair with the screens below by index; while signed out, each of them opens
		// LoginActivity.
		String[] extras = { "{\"type\":\"2\",\"oid\":\"15\"}", "{\"type\":\"3\",\"commodityId\":\"501\",\"id\":\"9\"}",
				"{\"type\":\"4\",\"id\":\"1\"}", "{\"type\":\"5\"}" };
		Class<?>[] screens = { OrderInfoActivity.class, GoodsInfoActivity.class, MessageInfoActivity.class,
				RealNameCertActivity.class };
		for (String extra : extras) {
			assertEquals(LoginActivity.class.getName(), opened(extra));
		}
		// Type 6 opens the notice without a sign-in, and its JSON id is passed on as an int extra.
		Intent notice = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"6\",\"id\":\"2\"}");
		assertEquals(SysMessageInfoActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(2, notice.getIntExtra("id", 0));

		signIn("13800138000");
		for (int i = 0; i < extras.length; i++) {
			assertEquals(screens[i].getName(), opened(extras[i]));
		}
		// A received type 7 deletes the stored user and broadcasts a logout; an opened one also
		// leaves no user stored.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"7\"}");
		assertNull(db().selectUserInfo());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(intent -> "logout".equals(intent.getStringExtra("receiverString"))));
		signIn("13800138000");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"7\"}");
		assertNull(db().selectUserInfo());
	}
}

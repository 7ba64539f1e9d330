package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.drabebex.logisticscar.activity.OrderActivity;
import com.drabebex.logisticscar.activity.OrderListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Order states the driver's answers leave on the server (a fresh server, apart from OrdersTest's
 * accept): a refused offer is open for grabbing again.
 */
public class OrderStateTest extends DriverScreens {

	@Test
	public void refusedOfferReopens() throws Exception {
		signIn("13800138000");
		OrderActivity host = Robolectric.setupActivity(OrderActivity.class);
		OrderListActivity pending = startTab(OrderListActivity.class, host);
		ListView list = list(pending);
		waitFor(() -> rows(list) == 2);
		click(row(list, at(list, 14)), R.id.refused);
		waitToast("已拒绝接单");
		assertEquals(1, record("orders", 14).get("status").getAsInt());
		waitFor(() -> rows(list) == 1);
		assertEquals(-1, at(list, 14));
	}
}

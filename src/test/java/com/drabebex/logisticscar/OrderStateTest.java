package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.drabebex.logisticscar.activity.OngoingOrderActivity;
import com.drabebex.logisticscar.activity.OrderActivity;
import com.drabebex.logisticscar.activity.OrderListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Order states the driver's answers leave on the server (a fresh server, apart from OrdersTest's
 * accept): a refused offer is open for grabbing again; a wrong receipt code signs nothing.
 */
public class OrderStateTest extends DriverScreens {

	@Test
	public void refusedOfferReopensAndAWrongReceiptCodeSignsNothing() throws Exception {
		signIn("13800138000");
		OrderActivity host = Robolectric.setupActivity(OrderActivity.class);
		OrderListActivity pending = startTab(OrderListActivity.class, host);
		OngoingOrderActivity ongoing = startTab(OngoingOrderActivity.class, host);
		ListView list = list(pending);
		waitFor(() -> rows(list) == 2);
		tap(row(list, at(list, 14)), R.id.refused);
		waitToast("已拒绝接单");
		assertEquals(1, server.orderStatus(14));
		waitFor(() -> rows(list) == 1);
		assertEquals(-1, at(list, 14));

		ListView signing = list(ongoing);
		waitFor(() -> at(signing, 16) >= 0);
		tap(row(signing, at(signing, 16)), R.id.qianshou_layout);
		Dialog code = dialog();
		type(code, R.id.edit_goods_code, "000000");
		tap(code.getWindow().getDecorView(), R.id.sure_goods_code);
		waitToast("收货码错误");
		assertEquals(4, server.orderStatus(16));
		assertTrue(at(signing, 16) >= 0);
	}
}

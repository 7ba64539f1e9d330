package com.drabebex.logisticscar;

import android.app.Activity;

import com.drabebex.logisticscar.activity.HistoryOrderActivity;
import com.drabebex.logisticscar.activity.OngoingOrderActivity;
import com.drabebex.logisticscar.activity.OrderActivity;
import com.drabebex.logisticscar.activity.OrderListActivity;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.http.HttpClient;

import org.robolectric.Robolectric;

import java.util.function.Consumer;

/** The order tab's three lists (pending, in progress, history) for the reload tests, and an order change made elsewhere. */
class OrderLists {

	static final String HOST = "http://api.logistics.example:8888";

	final Activity[] lists;
	final int[] before = new int[3];

	/** Starts the three lists inside the order tab and waits until each shows more than one row. */
	OrderLists() throws Exception {
		Activity orders = Robolectric.setupActivity(OrderActivity.class);
		lists = new Activity[] { ServerTest.startTab(OrderListActivity.class, orders),
				ServerTest.startTab(OngoingOrderActivity.class, orders), ServerTest.startTab(HistoryOrderActivity.class, orders) };
		ServerTest.waitFor(() -> rows(0) > 1 && rows(1) > 1 && rows(2) > 1);
		for (int i = 0; i < 3; i++) {
			before[i] = rows(i);
		}
	}

	int rows(int list) {
		return DriverScreens.rows(DriverScreens.list(lists[list]));
	}

	/** True when the lists show the change: one more pending grab, one order moved from in progress to history. */
	boolean showChange() {
		return rows(0) == before[0] + 1 && rows(1) == before[1] - 1 && rows(2) == before[2] + 1;
	}

	/** The demo driver grabs goods 2 and signs order 16 off, as from another phone: the lists don't know yet. */
	static void changeOnServer() throws Exception {
		request(callback -> new HttpClient().rushOrder(callback, 1, 2, "5000", HOST + "/order/rushOrder"));
		request(callback -> new HttpClient().acceptance(callback, 1, 16, ServerTest.record("orders", 16).get("receiptCode").getAsString(),
				HOST + "/order/acceptance"));
	}

	private static void request(Consumer<JobCallback> send) throws Exception {
		BaseJob[] reply = new BaseJob[1];
		send.accept(job -> reply[0] = job);
		ServerTest.waitFor(() -> reply[0] != null);
	}
}

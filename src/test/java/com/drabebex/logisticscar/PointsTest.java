package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.drabebex.logisticscar.activity.DoexchangeActivity;
import com.drabebex.logisticscar.activity.IntegralMallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Point deduction: unit points times the count, up to the whole balance, and nothing when too few. */
public class PointsTest extends MeScreens {

	private static DoexchangeActivity exchange(ListView goods, int item, int count) {
		click(row(goods, item), R.id.duihuan);
		DoexchangeActivity exchange = open(DoexchangeActivity.class);
		for (int i = 1; i < count; i++) {
			click(exchange, R.id.add);
		}
		type(exchange, R.id.phone, "13800138000");
		type(exchange, R.id.address, "广州市天河区黄埔大道西100号");
		click(exchange, R.id.submit);
		return exchange;
	}

	@Test
	public void deductedUpToBalanceRefusedWhenTooFew() throws Exception {
		signIn("13900139000");
		IntegralMallActivity mall = Robolectric.setupActivity(IntegralMallActivity.class);
		ListView goods = (ListView) mall.findViewById(R.id.listView1);
		waitFor(() -> rows(goods) == 10);
		exchange(goods, 6, 1);
		assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());

		signIn("13800138000");
		int toasts = ShadowToast.shownToastCount();
		exchange(goods, 3, 1);
		toast(toasts, "积分不足");
		assertEquals(1500, server.points(1));
		exchange(goods, 0, 15);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pop_sure) != null);
		assertEquals(0, server.points(1));
		toasts = ShadowToast.shownToastCount();
		exchange(goods, 6, 1);
		toast(toasts, "积分不足");
		assertEquals(0, server.points(1));
		assertEquals(2, server.table("exchanges").size());
	}
}

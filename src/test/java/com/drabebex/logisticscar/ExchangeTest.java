/*
 * Drives the points mall from end to end against the test server. An unverified account is stopped
 * at submit. The verified account then goes from goods details to the exchange form, where it
 * adjusts the quantity and fails each form check in turn before a valid submit. The success dialog
 * and the server's points table are checked, then the exchange log is loaded and refreshed by a
 * pull after a second exchange made outside the screens.
 */
package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;

import com.drabebex.logisticscar.activity.DoexchangeActivity;
import com.drabebex.logisticscar.activity.ExchangeLogActivity;
import com.drabebex.logisticscar.activity.GoodsInfoActivity2;
import com.drabebex.logisticscar.activity.IntegralMallActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Mall goods details, an exchange with its form checks and success dialog, and the exchange records. */
public class ExchangeTest extends DriverScreens {

	@Test
	public void exchangeDeductsPointsAndIsRecorded() throws Exception {
		// This account is signed in only to reach the verification check; the mall screen stays
		// open when the account changes below.
		signIn("13900139000");
		IntegralMallActivity mall = Robolectric.setupActivity(IntegralMallActivity.class);
		ListView goods = (ListView) mall.findViewById(R.id.listView1);
		waitFor(() -> rows(goods) == 10);
		click(row(goods, 6), R.id.duihuan);
		click(open(mall, DoexchangeActivity.class), R.id.submit);
		// The unverified account is stopped at the verification toast, before any request is sent.
		assertEquals("请先进行实名认证", toast());

		signIn("13800138000");
		row(goods, 1).performClick();
		GoodsInfoActivity2 info = open(mall, GoodsInfoActivity2.class);
		waitFor(() -> "150积分".equals(text(info, R.id.price)));
		assertEquals("车载手机支架", text(info, R.id.goodsname));
		assertEquals("兑换后7个工作日内发货，不支持退换。", text(info, R.id.guize));

		click(info, R.id.submit);
		DoexchangeActivity exchange = open(info, DoexchangeActivity.class);
		assertEquals("王建国", text(exchange, R.id.name));
		// One item costs 150 points and the total follows the count: two adds give 3 items and
		// 450, one min gives 2 items and 300.
		assertEquals("150", text(exchange, R.id.point));
		click(exchange, R.id.add);
		click(exchange, R.id.add);
		assertEquals("450", text(exchange, R.id.point));
		click(exchange, R.id.min);
		assertEquals("2", text(exchange, R.id.goods_num));
		assertEquals("300", text(exchange, R.id.point));
		// The checks run in order (phone present, phone format, address), so each toast proves the
		// check before it passed.
		click(exchange, R.id.submit);
		assertEquals("请输入联系方式", toast());
		type(exchange, R.id.phone, "1380013800");
		click(exchange, R.id.submit);
		assertEquals("手机号码输入错误", toast());
		type(exchange, R.id.phone, "13800138000");
		click(exchange, R.id.submit);
		assertEquals("请填写收货地址", toast());
		type(exchange, R.id.address, "广州市天河区黄埔大道西100号");
		click(exchange, R.id.submit);
		// The success dialog is told apart by its confirm button, since the loading dialog is also
		// a latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pop_sure) != null);
		Dialog success = ShadowDialog.getLatestDialog();
		assertEquals(true, success.isShowing());
		// After the exchange, the points records of user 1 on the server sum to 1200.
		assertEquals(1200, server.table("points").asList().stream().map(JsonElement::getAsJsonObject)
				.filter(p -> p.get("userId").getAsInt() == 1).mapToInt(p -> p.get("point").getAsInt()).sum());
		success.findViewById(R.id.pop_sure).performClick();
		assertEquals(true, exchange.isFinishing());

		ExchangeLogActivity log = Robolectric.setupActivity(ExchangeLogActivity.class);
		ListView records = (ListView) log.findViewById(R.id.listView1);
		waitFor(() -> rows(records) == 2);
		assertEquals("车载手机支架", text(row(records, 0), R.id.reward_type));
		assertEquals("-300", text(row(records, 0), R.id.reward_value));
		assertEquals("保温杯", text(row(records, 1), R.id.reward_type));
		assertEquals("-100", text(row(records, 1), R.id.reward_value));
		// The log does not change until the pull reloads it; then the new record comes first and
		// the count rises to three.
		exchange(1);
		pull(records);
		waitFor(() -> rows(records) == 3);
		assertEquals("保温杯", text(row(records, 0), R.id.reward_type));
	}
}

/*
 * Walks the points mall against the backend server, first signed out and then signed in. Signed
 * out, the goods list pages from 10 to 11 rows, while the history tab and an exchange button start
 * LoginActivity instead. After signIn and a pause/resume, the test checks the balance, the point
 * history (newest first, refreshed by a pull after an exchange) and the rules and exchange-log
 * links. The goods and history lists share the screen, so switching tabs changes which one is
 * visible.
 */
package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.drabebex.logisticscar.activity.ExchangeLogActivity;
import com.drabebex.logisticscar.activity.IntegralMallActivity;
import com.drabebex.logisticscar.activity.LoginActivity;
import com.drabebex.logisticscar.activity.RulesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The points mall's goods, balance, point history and rules; exchanging asks for a login first. */
public class MallTest extends DriverScreens {

	@Test
	public void goodsBalanceHistoryAndRules() throws Exception {
		ActivityController<IntegralMallActivity> screen = Robolectric.buildActivity(IntegralMallActivity.class).setup();
		IntegralMallActivity mall = screen.get();
		ListView goods = (ListView) mall.findViewById(R.id.listView1);
		// The first page of goods holds 10 rows; waitFor runs the main looper until the reply has
		// filled the list.
		waitFor(() -> rows(goods) == 10);
		assertEquals("保温杯", text(row(goods, 0), R.id.goods_name));
		assertEquals("100", text(row(goods, 0), R.id.goods_price));
		assertEquals("304不锈钢，500ml", text(row(goods, 0), R.id.goods_dec));
		assertEquals("行车记录仪", text(row(goods, 3), R.id.goods_name));
		// With no stored user, the history tab starts LoginActivity and the goods list stays
		// visible.
		mall.findViewById(R.id.radio_button2).performClick();
		next(LoginActivity.class);
		waitReply();
		assertEquals(View.VISIBLE, goods.getVisibility());
		click(row(goods, 0), R.id.duihuan);
		next(LoginActivity.class);
		// The load-more control sits in the adapter's last row, so that row is built and clicked;
		// the next page adds one item, taking the list from 10 to 11 rows.
		goods.getAdapter().getView(goods.getCount() - 1, null, goods).findViewById(R.id.load_more_view).performClick();
		waitFor(() -> rows(goods) == 11);
		assertEquals("绑货绳（4根）", text(row(goods, 10), R.id.goods_name));

		signIn("13800138000");
		// After the sign-in, 0 is written to the stored points and the screen is paused and
		// resumed; the balance must still come to read 1500.
		db().updatePoint(0);
		screen.pause().resume();
		waitFor(() -> "1500".equals(text(mall, R.id.point)));
		mall.findViewById(R.id.radio_button2).performClick();
		ListView history = (ListView) mall.findViewById(R.id.listView2);
		waitFor(() -> rows(history) == 4);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(View.GONE, goods.getVisibility());
		assertEquals("运输之星奖励", text(row(history, 0), R.id.reward_type));
		assertEquals("+800", text(row(history, 0), R.id.reward_value));
		assertEquals("兑换保温杯", text(row(history, 1), R.id.reward_type));
		assertEquals("-100", text(row(history, 1), R.id.reward_value));
		exchange(5);
		pull(history);
		waitFor(() -> rows(history) == 5);
		assertEquals("兑换车载充电器", text(row(history, 0), R.id.reward_type));
		mall.findViewById(R.id.radio_button1).performClick();
		// Back on the goods tab, the list holds 10 rows again, down from 11, so switching tabs
		// reloads it from the first page.
		waitFor(() -> goods.getVisibility() == View.VISIBLE && rows(goods) == 10);

		// Signed in now, the exchange-log link opens its own screen rather than LoginActivity.
		click(mall, R.id.top_right);
		assertEquals("积分规则", text(open(mall, RulesActivity.class), R.id.title));
		click(mall, R.id.exchange_log);
		next(ExchangeLogActivity.class);
	}
}

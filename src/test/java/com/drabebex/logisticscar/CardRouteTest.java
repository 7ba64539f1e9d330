/*
 * Three tests drive the card and route screens against the class's shared server and then check
 * the server's tables directly through cardsOf, routesOf and record-style reads. The first two
 * tests sign in as 13800138000, whose data the checks read as user 1, but one changes bankCards
 * and the other changes routes. The third signs in as 13900139000, whose data is user 2.
 * chooseCity plays the city picker's round trip: start for result, pick twice, then hand the
 * result back.
 */
package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.drabebex.logisticscar.activity.AddCardActivity;
import com.drabebex.logisticscar.activity.AddRoadLineActivity;
import com.drabebex.logisticscar.activity.GoodsRecommendedActivity;
import com.drabebex.logisticscar.activity.LoginActivity;
import com.drabebex.logisticscar.activity.MyBankCardActivity;
import com.drabebex.logisticscar.activity.RoadAddressActivity;
import com.drabebex.logisticscar.activity.SelectCityActivity;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.bean.RoadLineBean;
import com.drabebex.logisticscar.http.HttpClient;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** Bank cards and routes, and the limits their screens keep (one card, ten routes). */
public class CardRouteTest extends DriverScreens {

	/**
	 * Reads a copy of the server's bankCards table, bypassing the app, and returns that user's
	 * bank names in table order.
	 */
	private static List<String> cardsOf(int userId) {
		return server.table("bankCards").asList().stream().map(JsonElement::getAsJsonObject)
				.filter(c -> c.get("userId").getAsInt() == userId).map(c -> c.get("bankName").getAsString())
				.collect(Collectors.toList());
	}

	private static long routesOf(int userId) {
		return server.table("routes").asList().stream().filter(l -> l.getAsJsonObject().get("userId").getAsInt() == userId).count();
	}

	/**
	 * The field's click starts SelectCityActivity for result. The same list first shows provinces
	 * and then, after the tap, cities, and pick waits for each row to appear. receiveResult then
	 * delivers the picker's result, and the returned text shows what the caller wrote back into
	 * the field.
	 */
	private static String chooseCity(AddRoadLineActivity add, int field, String province, String city) throws Exception {
		click(add, field);
		IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		SelectCityActivity select = start(SelectCityActivity.class, request.intent);
		ListView list = (ListView) select.findViewById(R.id.listView1);
		pick(list, province);
		pick(list, city);
		shadowOf(add).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		return text(add, field);
	}

	@Test
	public void bankCardListAddAndDelete() throws Exception {
		signIn("13800138000");
		ActivityController<MyBankCardActivity> screen = Robolectric.buildActivity(MyBankCardActivity.class).setup();
		MyBankCardActivity cards = screen.get();
		ListView list = (ListView) cards.findViewById(R.id.dragListView1);
		// The seed data gives this user one card.
		waitFor(() -> rows(list) == 1);
		assertEquals("中国工商银行", text(row(list, 0), R.id.bank_num));
		assertEquals("尾号4455", text(row(list, 0), R.id.bank_no));

		// The "尾号" row shows the card number's last four digits.
		click(cards, R.id.add_card);
		AddCardActivity add = open(cards, AddCardActivity.class);
		assertEquals("王建国", text(add, R.id.name));
		click(add, R.id.bank_list_icon);
		ListView banks = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		assertEquals(15, rows(banks));
		pick(banks, "招商银行");
		assertEquals("招商银行", text(add, R.id.bank_name));
		type(add, R.id.bank_num, "6225880012345678");
		click(add, R.id.add);
		// Without a code the screen refuses at once, so the toast is already there without
		// waiting.
		assertEquals("请输入验证码", toast());
		click(add, R.id.get_code);
		waitToast("验证码已下发到您的手机，请注意查收");
		assertFalse(add.findViewById(R.id.get_code).isEnabled());
		// The SMS code comes from the server's record of codes it issued, not from a phone.
		type(add, R.id.code, server.lastCode("13800138000"));
		// The 502 page never reaches the real server, so the code is not used up and the next
		// click can still succeed with it.
		onErrorPage(() -> {
			click(add, R.id.add);
			waitToast("添加失败");
		});
		click(add, R.id.add);
		waitFor(add::isFinishing);
		assertEquals("添加成功", toast());
		// The server keeps one card per user, so the seeded card has been replaced rather than
		// joined.
		assertEquals(List.of("招商银行"), cardsOf(1));

		// Pausing and resuming makes the list fetch again. 6225880012345678 then shows as
		// "尾号5678".
		screen.pause().resume();
		waitFor(() -> "尾号5678".equals(text(row(list, 0), R.id.bank_no)));
		// top_right switches the list into edit mode, which shows each row's delete icon.
		click(cards, R.id.top_right);
		View card = row(list, 0);
		assertEquals(View.VISIBLE, card.findViewById(R.id.del_icon).getVisibility());
		click(card, R.id.del_icon);
		waitFor(() -> rows(list) == 0);
		assertEquals("删除成功", toast());
		assertEquals(View.VISIBLE, cards.findViewById(R.id.empty).getVisibility());
		assertEquals(List.of(), cardsOf(1));
	}

	@Test
	public void routeListAddDeleteAndRecommendedGoods() throws Exception {
		signIn("13800138000");
		// The city picker reads provinces from the local database, so the test waits until sign-in
		// has filled that table.
		waitFor(() -> !db().isTableNull("province"));
		RoadAddressActivity routes = Robolectric.setupActivity(RoadAddressActivity.class);
		ListView list = (ListView) routes.findViewById(R.id.dragListView1);
		waitFor(() -> rows(list) == 3);
		// Each start city is prefixed with its 1-based row number, so the first row reads "1.广州市".
		assertEquals("1.广州市", text(row(list, 0), R.id.start_address));
		assertEquals("北京市", text(row(list, 1), R.id.end_address));
		// Tapping the second route opens the recommended goods for it, and the route travels as
		// the "obj" extra.
		list.performItemClick(row(list, 1), 1, 1);
		RoadLineBean.RoadLine line = (RoadLineBean.RoadLine) next(GoodsRecommendedActivity.class).getSerializableExtra("obj");
		assertEquals("深圳市", line.getStart());

		click(routes, R.id.add_address);
		AddRoadLineActivity add = open(routes, AddRoadLineActivity.class);
		// Saving checks the start city first and the end city second, so each toast appears only
		// once the earlier field is filled.
		click(add, R.id.save);
		assertEquals("请选择起点", toast());
		assertEquals("杭州市", chooseCity(add, R.id.start_address, "浙江省", "杭州市"));
		click(add, R.id.save);
		assertEquals("请选择终点", toast());
		assertEquals("苏州市", chooseCity(add, R.id.end_address, "江苏省", "苏州市"));
		// Removing the local user row signs the app out, so saving opens LoginActivity instead of
		// sending. After signing in again, the same screen saves with its chosen cities kept.
		db().delectTable("userInfo");
		click(add, R.id.save);
		next(LoginActivity.class);
		signIn("13800138000");
		click(add, R.id.save);
		waitFor(add::isFinishing);
		assertEquals("添加成功", toast());
		waitFor(() -> rows(list) == 4);
		// The new route is appended last and numbered 4.
		assertEquals("4.杭州市", text(row(list, 3), R.id.start_address));
		assertEquals("苏州市", text(row(list, 3), R.id.end_address));

		click(routes, R.id.top_right);
		assertEquals("完成", text(routes, R.id.top_right));
		View first = row(list, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.del_icon).getVisibility());
		click(first, R.id.del_icon);
		waitFor(() -> rows(list) == 3);
		// After the first row is deleted, the numbering restarts, so 深圳市 is now "1.".
		assertEquals("1.深圳市", text(row(list, 0), R.id.start_address));
		assertEquals(3, routesOf(1));
	}

	@Test
	public void cardNeedsNameTenRoutesAtMost() throws Exception {
		signIn("13900139000");
		MyBankCardActivity cards = Robolectric.setupActivity(MyBankCardActivity.class);
		// The list is loaded once the loading dialog closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, cards.findViewById(R.id.empty).getVisibility());
		// With no cards there is nothing to edit, so top_right is hidden.
		assertEquals(View.GONE, cards.findViewById(R.id.top_right).getVisibility());
		click(cards, R.id.add_card);
		click(open(cards, AddCardActivity.class), R.id.add);
		// The screen stops the add itself because this user has no real-name certification.
		assertEquals("请先进行实名认证", toast());

		RoadAddressActivity routes = Robolectric.setupActivity(RoadAddressActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, routes.findViewById(R.id.empty_layout).getVisibility());
		assertEquals(View.GONE, routes.findViewById(R.id.road_layout).getVisibility());
		// Adds ten routes for user 2 straight through HttpClient, as if from another device,
		// waiting for each reply before sending the next.
		for (int i = 0; i < 10; i++) {
			BaseJob[] reply = new BaseJob[1];
			new HttpClient().addRoadLine(job -> reply[0] = job, 2, "广州市", "城市" + i,
					"http://www.carrier-app.example:8888/user/line/save");
			waitFor(() -> reply[0] != null);
		}
		// The screen does not see changes made elsewhere; this broadcast makes it reload the
		// routes.
		routes.sendBroadcast(new android.content.Intent("com.aifeng.voiceim").putExtra("receiverString", "refrush_road_line"));
		ListView list = (ListView) routes.findViewById(R.id.dragListView1);
		waitFor(() -> rows(list) == 10);
		// At ten routes the add button is hidden, and deleting one (from ten to nine) shows it
		// again.
		assertEquals(View.GONE, routes.findViewById(R.id.add_address).getVisibility());
		assertEquals(View.VISIBLE, routes.findViewById(R.id.road_layout).getVisibility());
		click(routes, R.id.top_right);
		click(row(list, 9), R.id.del_icon);
		waitFor(() -> rows(list) == 9);
		assertEquals(View.VISIBLE, routes.findViewById(R.id.add_address).getVisibility());
		assertEquals(9, routesOf(2));

		BaseJob[] reply = new BaseJob[1];
		// Deletes the first route on the server while the list still shows it. Tapping its delete
		// icon then gets the server's "路线不存在", and the list keeps all 9 rows.
		new HttpClient().delRoad(job -> reply[0] = job, 2, ((RoadLineBean.RoadLine) list.getItemAtPosition(0)).getId(),
				"http://www.logistics-app.example:8888/user/line/del");
		waitFor(() -> reply[0] != null);
		click(row(list, 0), R.id.del_icon);
		waitToast("路线不存在");
		assertEquals(9, rows(list));
	}
}

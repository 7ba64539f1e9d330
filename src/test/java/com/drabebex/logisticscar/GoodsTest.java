/*
 * Exercises the driver's goods screens against the test server: the paged goods list and its
 * drawer filters, the city, car type, length, weight and goods type pickers, grabbing with a
 * price, the details and recommended screens, and the map and login redirects. Pickers are driven
 * as the system would drive them. The screen starts the picker, open takes it from the started
 * Intent, pick taps a row, and answer hands the result back. After each grab the server's rushes
 * table is read to confirm what was stored.
 */
package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.drabebex.logisticscar.activity.GoodsInfoActivity;
import com.drabebex.logisticscar.activity.GoodsRecommendedActivity;
import com.drabebex.logisticscar.activity.LoginActivity;
import com.drabebex.logisticscar.activity.LookingCarActivity;
import com.drabebex.logisticscar.activity.MapActivity;
import com.drabebex.logisticscar.activity.SelectCarLengthActivity;
import com.drabebex.logisticscar.activity.SelectCarTypeActivity;
import com.drabebex.logisticscar.activity.SelectCityActivity;
import com.drabebex.logisticscar.activity.SelectGoodsTypeActivity;
import com.drabebex.logisticscar.activity.SelectWeightActivity;
import com.drabebex.logisticscar.activity.ViewPagePhotoActivity;
import com.drabebex.logisticscar.bean.City;
import com.drabebex.logisticscar.bean.GoodsTypeBean;
import com.drabebex.logisticscar.bean.RoadLineBean;
import com.drabebex.logisticscar.bean.ViewGoodsBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;

/** The goods list with its filters, grabbing, details, recommended goods, map, goods type. */
public class GoodsTest extends DriverScreens {

	/**
	 * Returns only once the first page of ten rows has arrived, so callers can index rows 0 to 9
	 * at once.
	 */
	private LookingCarActivity goodsList() throws Exception {
		LookingCarActivity screen = Robolectric.setupActivity(LookingCarActivity.class);
		waitFor(() -> rows(list(screen)) == 10);
		return screen;
	}

	/**
	 * The province row and then the city row are tapped in the same list, which changes level
	 * after the first tap; the result goes back to the list screen.
	 */
	private static void city(LookingCarActivity screen, int field, String province, String city)
			throws Exception {
		// Provinces come from the local database, which fills in the background; before that there
		// is no row to pick.
		waitFor(() -> !db().isTableNull("province"));
		click(screen.findViewById(R.id.drawer_layout), field);
		SelectCityActivity picker = open(screen, SelectCityActivity.class);
		pick(list(picker), province);
		pick(list(picker), city);
		answer(screen, picker);
	}

	/**
	 * Same flow as city for pickers where one row decides the result.
	 */
	private static <T extends Activity> void choose(LookingCarActivity screen, int field,
			Class<T> pickerClass, String label) throws Exception {
		click(screen.findViewById(R.id.drawer_layout), field);
		T picker = open(screen, pickerClass);
		pick(list(picker), label);
		answer(screen, picker);
	}

	/**
	 * Blocks until the loading dialog of the query has closed, so the list then shows the new
	 * reply.
	 */
	private static void search(LookingCarActivity screen) throws Exception {
		click(screen, R.id.sure_search);
		waitReply();
	}

	/**
	 * The route is parsed from JSON and sent as the serializable extra "obj", so no route screen
	 * is needed.
	 */
	private static GoodsRecommendedActivity recommended() {
		RoadLineBean.RoadLine route = new Gson().fromJson("{\"id\":1,\"start\":\"广州市\",\"end\":\"上海市\"}",
				RoadLineBean.RoadLine.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsRecommendedActivity.class);
		return Robolectric.buildActivity(GoodsRecommendedActivity.class, intent.putExtra("obj", route)).setup().get();
	}

	/** Types the price into the open price dialog and confirms it. */
	private static void offer(String price) {
		// The price dialog must be the latest dialog, so callers first tap a grab button. The
		// confirm button is found through the window's decor view.
		Dialog dialog = dialog();
		type(dialog, R.id.edit_price, price);
		click(dialog.getWindow().getDecorView(), R.id.sure_price);
	}

	@Test
	public void goodsListPagesFiltersSwapsAndClears() throws Exception {
		signIn("13800138000");
		LookingCarActivity screen = goodsList();
		ListView list = list(screen);
		View drawer = screen.findViewById(R.id.drawer_layout);
		// With only the first page loaded, the header shows the total of 14 with the "more than"
		// wording.
		assertEquals("14", text(screen, R.id.car_num_t));
		assertEquals("找到了超过", text(screen, R.id.tishi_title));
		// With the server stopped, load-more fails with the network toast; after the restart the
		// same footer loads the last four rows and shows the no-more text.
		server.stop();
		loadMore(list);
		waitToast("网络连接异常");
		server.start();
		loadMore(list);
		waitFor(() -> rows(list) == 14);
		assertEquals("没有更多了", text(list, R.id.load_more_tv));

		click(screen, R.id.saixuan);
		city(screen, R.id.start_address, "山东省", "济南市");
		city(screen, R.id.end_address, "山东省", "青岛市");
		assertEquals("山东省 济南市", text(drawer, R.id.start_address));
		// Start and end together match one order; the header then uses the plain "found" wording.
		search(screen);
		assertEquals(1, rows(list));
		assertEquals("1", text(screen, R.id.car_num_t));
		assertEquals("找到了", text(screen, R.id.tishi_title));
		assertEquals("济南市", text(row(list, 0), R.id.start_address));
		assertEquals("青岛市", text(screen, R.id.end_address_t));

		// Change swaps start and end, so the next search finds the order that starts in the other
		// city.
		click(drawer, R.id.change);
		assertEquals("山东省 青岛市", text(drawer, R.id.start_address));
		search(screen);
		assertEquals(1, rows(list));
		assertEquals("青岛市", text(row(list, 0), R.id.start_address));
		assertEquals("青岛市", text(screen, R.id.start_address_t));

		// Clear resets the end field to its placeholder and the list header to nationwide.
		click(drawer, R.id.clear);
		assertEquals("终点", text(drawer, R.id.end_address));
		assertEquals("全国", text(screen, R.id.end_address_t));
		click(drawer, R.id.car_type_layout);
		SelectCarTypeActivity types = open(screen, SelectCarTypeActivity.class);
		// The "other" row opens a dialog for a typed car type instead of finishing. An empty
		// confirm gives a toast, and a typed value becomes the picker's result.
		pick(list(types), "其他");
		Dialog other = dialog();
		click(other.getWindow().getDecorView(), R.id.sure_edit_type);
		assertEquals("请输入车型", toast());
		type(other, R.id.edit_goods_code, "厢式");
		click(other.getWindow().getDecorView(), R.id.sure_edit_type);
		answer(screen, types);
		assertEquals("厢式", text(drawer, R.id.car_type));
		// The length picker is first opened inside onErrorPage and waited on until its loading
		// dialog closes; the real choice follows.
		onErrorPage(() -> {
			click(screen.findViewById(R.id.drawer_layout), R.id.car_length_layout);
			open(screen, SelectCarLengthActivity.class);
			waitReply();
		});
		choose(screen, R.id.car_length_layout, SelectCarLengthActivity.class, "9.6");
		assertEquals("9.6米", text(drawer, R.id.car_length));
		// The row reads with its unit, but the drawer keeps only the number.
		choose(screen, R.id.weight_layout, SelectWeightActivity.class, "8吨");
		assertEquals("8", text(drawer, R.id.weight));
		search(screen);
		// The 4-ton row still matches a weight of 8, so the filter does not require equal weights.
		assertEquals(2, rows(list));
		assertEquals("电子产品 8吨  厢式", text(row(list, 0), R.id.car_type));
		assertEquals("电子产品 4吨  厢式", text(row(list, 1), R.id.car_type));
		// Typing a weight straight into the field also filters; an empty reply shows the
		// no-more-goods toast.
		type(screen, R.id.weight, "3");
		search(screen);
		assertEquals(0, rows(list));
		assertEquals("没有更多货源了", toast());
	}

	/** Back, the screen's button or the key, steps up one level: areas, cities, provinces. */
	@Test
	public void cityPickerBackStepsUpOneLevel() throws Exception {
		waitFor(() -> !db().isTableNull("province"));
		SelectCityActivity picker = Robolectric.setupActivity(SelectCityActivity.class);
		ListView list = list(picker);
		pick(list, "广东省");
		pick(list, "广州市");
		// The screen's back button steps from areas to cities, so the same city can be picked
		// again.
		click(picker, R.id.back);
		pick(list, "广州市");
		// Two presses of the back key, each a down and an up, step to cities and then to provinces
		// without finishing.
		for (int i = 0; i < 2; i++) {
			picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		assertFalse(picker.isFinishing());
		pick(list, "广东省");
		pick(list, "广州市");
		pick(list, "天河区");
		// Picking an area finishes with a City under "city" whose two name fields give the city
		// and the area.
		City city = (City) shadowOf(picker).getResultIntent().getSerializableExtra("city");
		assertEquals("广州市 天河区", city.getCityName() + " " + city.getCity());
	}

	@Test
	public void goodsScreensOpenLoginWithoutAStoredUser() throws Exception {
		// With no stored user, each goods screen starts the login screen and leaves no loading
		// dialog showing.
		Robolectric.setupActivity(LookingCarActivity.class);
		next(LoginActivity.class);
		assertFalse(dialog().isShowing());
		start(GoodsInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class)
				.putExtra("id", 504).putExtra("ids", 4));
		next(LoginActivity.class);
		assertFalse(dialog().isShowing());
		recommended();
		next(LoginActivity.class);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void goodsReplyWithItsPageCanBeSerialized() throws Exception {
		// Writing must not throw, with the nested page and its content list inside the object.
		ViewGoodsBean goods = new Gson().fromJson("{\"suc\":1,\"page\":{\"content\":[{\"id\":1}]}}", ViewGoodsBean.class);
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(goods);
	}

	@Test
	public void grabFromTheListNeedsVerificationLoginAndAPrice() throws Exception {
		// This account is signed in but not verified, so grabbing stops at a toast before any
		// price dialog.
		signIn("13900139000");
		LookingCarActivity screen = goodsList();
		ListView list = list(screen);
		click(row(list, 1), R.id.qiang);
		assertEquals("请先完成认证", toast());
		// With the stored user removed, the same tap starts the login screen instead.
		db().delectTable("userInfo");
		click(row(list, 1), R.id.qiang);
		next(LoginActivity.class);

		signIn("13800138000");
		click(row(list, 1), R.id.qiang);
		assertTrue(dialog().isShowing());
		// An empty price only gives a toast; the dialog stays the latest, so the next offer reuses
		// it.
		offer("");
		assertEquals("请输入您的报价", toast());
		offer("5000");
		waitToast("已抢单");
		// The grabbed row switches to the taken icon, and the server stores the price for user 1
		// on order 2.
		assertEquals(R.drawable.qiangs, image(row(list, 1), R.id.qiang));
		assertEquals(5000.0, rush(1, 2).get("price").getAsDouble(), 0);
	}

	/** The grabbed row shows as taken, also after the list has scrolled, and cannot be grabbed. */
	@Test
	public void takenRowsCannotBeGrabbedAgain() throws Exception {
		signIn("13800138000");
		LookingCarActivity screen = goodsList();
		ListView list = list(screen);
		assertEquals(R.drawable.qiangs, image(row(list, 0), R.id.qiang));
		assertEquals(R.drawable.qiang_icon, image(row(list, 2), R.id.qiang));

		// At 300 pixels only a few rows fit, so selecting 9, 5 and then 0 scrolls row 0 away and
		// back, and the list rebinds a recycled view. The assertNotSame proves the taken icon
		// comes from the data, not from a kept view.
		View first = row(list, 0, 300);
		list.setSelection(9);
		row(list, 9, 300);
		list.setSelection(5);
		row(list, 5, 300);
		list.setSelection(0);
		View taken = row(list, 0, 300);
		assertNotSame(first, taken);
		assertEquals(R.drawable.qiangs, image(taken, R.id.qiang));
		taken.findViewById(R.id.qiang).performClick();
		assertFalse(dialog().isShowing());
	}

	@Test
	public void goodsDetailsShowGrabCallAndPhoto() throws Exception {
		signIn("13800138000");
		LookingCarActivity screen = goodsList();
		ListView list = list(screen);
		tapRow(list, 3);
		GoodsInfoActivity info = open(screen, GoodsInfoActivity.class);
		waitReply();
		// The expected date is formatted from the server's startDate in the default time zone.
		long start = record("orders", 4).get("startDate").getAsLong();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(start), text(info, R.id.date));
		assertEquals("杭州市萧山区钢材市场", text(info, R.id.start_address));
		assertEquals("南京市江宁区建材城", text(info, R.id.end_address));
		assertEquals("建材", text(info, R.id.goods_type));
		assertEquals("平板", text(info, R.id.car_type));
		assertEquals("13.0米", text(info, R.id.car_length));
		assertEquals("20吨", text(info, R.id.goods_weight));
		assertEquals("25方", text(info, R.id.goods_tiji));
		assertEquals("¥3800.00", text(info, R.id.price));
		assertEquals("钢材，需要篷布", text(info, R.id.remark));
		// Before a grab the phone is blank and calling only shows a toast.
		assertEquals("", text(info, R.id.phone));
		click(info, R.id.call);
		assertEquals("请先抢单", toast());

		click(info, R.id.goods_img);
		ViewPagePhotoActivity photo = open(info, ViewPagePhotoActivity.class);
		assertTrue(photo.getIntent().getStringExtra("url").endsWith("/images/goods2.png"));
		// open only peeks, so the photo Intent is taken off the queue here, leaving the call as
		// the next Intent the details screen starts.
		shadowOf(info).getNextStartedActivity();

		click(info, R.id.qiang);
		offer("3600");
		waitToast("已抢单");
		assertEquals(View.GONE, info.findViewById(R.id.qiang).getVisibility());
		assertEquals("13912340004", text(info, R.id.phone));
		assertNotNull(rush(1, 4));
		click(info, R.id.call);
		assertEquals("tel:13212345678", dialled(info));

		// Back finishes the details screen; answering its result to the list leads row 3 to show
		// the taken icon.
		click(info, R.id.back);
		answer(screen, info);
		waitFor(() -> image(row(list, 3), R.id.qiang) == R.drawable.qiangs);
	}

	@Test
	public void recommendedGoodsForARouteCanBeGrabbed() throws Exception {
		signIn("13800138000");
		GoodsRecommendedActivity screen = recommended();
		ListView list = list(screen);
		waitFor(() -> rows(list) == 2);
		assertEquals("广州市", text(screen, R.id.start_address));
		assertEquals("高栏", text(row(list, 1), R.id.car_type));
		tapRow(list, 1);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(520, details.getIntExtra("id", 0));
		assertEquals(20, details.getIntExtra("ids", 0));

		click(row(list, 1), R.id.qiang);
		offer("");
		assertEquals("请输入您的报价", toast());
		offer("5900");
		waitToast("已抢单");
		assertEquals(5900.0, rush(1, 20).get("price").getAsDouble(), 0);
		// Row 0 was already grabbed by this user, so the server answers with the duplicate-grab
		// toast.
		click(row(list, 0), R.id.qiang);
		offer("6200");
		waitToast("您已经抢过该单，请勿重复抢单");
	}

	@Test
	public void mapOpensFromTheGoodsList() throws Exception {
		signIn("13800138000");
		LookingCarActivity screen = goodsList();
		click(screen, R.id.top_right_img);
		// Built from the Intent the list started, then taken through pause, stop and destroy so
		// its lifecycle ends inside the test.
		ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup();
		assertEquals("地图", text(map.get(), R.id.title));
		click(map.get(), R.id.back);
		assertTrue(map.get().isFinishing());
		map.pause().stop().destroy();
	}

	@Test
	public void goodsTypePickerReturnsTheType() throws Exception {
		SelectGoodsTypeActivity picker = Robolectric.setupActivity(SelectGoodsTypeActivity.class);
		pick(list(picker), "建材");
		assertTrue(picker.isFinishing());
		assertEquals(1, shadowOf(picker).getResultCode());
		GoodsTypeBean.GoodsType type = (GoodsTypeBean.GoodsType) shadowOf(picker).getResultIntent()
				.getSerializableExtra("data");
		assertEquals("建材", type.getName());
	}

	/**
	 * Scans every grab on the server and returns the first for this user and order, or null when
	 * there is none.
	 */
	private static JsonObject rush(int userId, int orderId) {
		for (JsonElement e : server.table("rushes")) {
			JsonObject grab = e.getAsJsonObject();
			if (grab.get("userId").getAsInt() == userId && grab.get("orderId").getAsInt() == orderId) {
				return grab;
			}
		}
		return null;
	}
}

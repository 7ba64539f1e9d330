/*
 * Exercises the pending, in-progress and history tabs hosted by OrderActivity against the seeded
 * server, each test signing in first through host(). Rows are found by order id with at, which
 * answers -1 for an order not shown, so checks don't depend on list order. An action taken in one
 * tab (accept, sign off, evaluate) is checked both on the server record and in the tab the order
 * moves to, which must reload by itself. Error pages, missing input and the history date range are
 * checked along the way.
 */
package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.drabebex.logisticscar.activity.CommentActivity;
import com.drabebex.logisticscar.activity.HistoryOrderActivity;
import com.drabebex.logisticscar.activity.OngoingOrderActivity;
import com.drabebex.logisticscar.activity.OrderActivity;
import com.drabebex.logisticscar.activity.OrderInfoActivity;
import com.drabebex.logisticscar.activity.OrderListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/** The pending, in-progress and history tabs of OrderActivity, and order details. */
public class OrdersTest extends DriverScreens {

	/**
	 * Signs in before the host is created, so its tabs load this driver's orders.
	 */
	private OrderActivity host() throws Exception {
		signIn("13800138000");
		return Robolectric.setupActivity(OrderActivity.class);
	}

	/**
	 * The local day on which the order was signed off, taken from its epoch-millis finishDate in
	 * the JVM's default zone.
	 */
	private static LocalDate finished(int id) {
		return Instant.ofEpochMilli(record("orders", id).get("finishDate").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** Picks the day in the date field's picker dialog and confirms it. */
	private static void date(HistoryOrderActivity history, int field, LocalDate day) {
		click(history, field);
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// DatePicker months count from 0, so March (month value 3) is set as 2.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		assertTrue(picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// Runs the queued main-thread work, so the date listener has filled the field before the
		// test reads it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pendingOrdersCallTheOwnerAndAccept() throws Exception {
		OrderActivity host = host();
		OrderListActivity pending = startTab(OrderListActivity.class, host);
		OngoingOrderActivity ongoing = startTab(OngoingOrderActivity.class, host);
		ListView list = list(pending);
		waitFor(() -> rows(list) == 2);
		// Order 1 is a grab the driver joined: it shows a count of 2 and no accept/refuse buttons.
		// Order 14 is offered to the driver directly and has no call button.
		View joined = row(list, at(list, 1));
		View offered = row(list, at(list, 14));
		assertEquals("参与抢单", text(joined, R.id.status_tv));
		assertEquals("2", text(joined, R.id.num));
		assertEquals(View.GONE, joined.findViewById(R.id.agree_layout).getVisibility());
		assertEquals("待接单", text(offered, R.id.status_tv));
		assertEquals("深圳市", text(offered, R.id.start_address));
		assertEquals("日用百货 10吨 厢式", text(offered, R.id.car_type));
		assertEquals("剩余23小时", text(offered, R.id.time));
		assertEquals(View.GONE, offered.findViewById(R.id.call_layout).getVisibility());
		click(joined, R.id.call_layout);
		assertEquals("tel:13612345678", dialled(pending));

		// Accepting sets order 14 to status 3 on the server. It leaves the pending list (2 rows to
		// 1) and appears in the in-progress tab.
		click(offered, R.id.agree);
		waitToast("已接单");
		assertEquals(3, record("orders", 14).get("status").getAsInt());
		waitFor(() -> rows(list) == 1 && at(list(ongoing), 14) >= 0);
	}

	@Test
	public void ongoingOrdersRemindToPayCallAndSign() throws Exception {
		OrderActivity host = host();
		OngoingOrderActivity ongoing = startTab(OngoingOrderActivity.class, host);
		HistoryOrderActivity history = startTab(HistoryOrderActivity.class, host);
		ListView list = list(ongoing);
		waitFor(() -> at(list, 15) >= 0 && at(list, 16) >= 0);
		View unpaid = row(list, at(list, 15));
		assertEquals("待付款", text(unpaid, R.id.status));
		assertEquals("支付方式：线上支付", text(unpaid, R.id.payway));
		assertEquals("剩余付款时间:19小时", text(unpaid, R.id.shengyu_time));
		assertEquals(View.GONE, unpaid.findViewById(R.id.qianshou_layout).getVisibility());
		// Against the 502 error page, the payment reminder fails with a toast and a
		// pull-to-refresh still ends. Once the server is back, the list is pulled again before the
		// reminder is retried.
		onErrorPage(() -> {
			click(row(list, at(list, 15)), R.id.bt_layout);
			waitToast("通知失败");
			pull(list);
			waitFor(() -> "下拉刷新".equals(text(list, R.id.head_tipsTextView)));
		});
		pull(list);
		waitFor(() -> at(list, 15) >= 0);
		click(row(list, at(list, 15)), R.id.bt_layout);
		waitToast("已通知货主付款");
		// One successful reminder leaves the order's dunCount at 1.
		assertEquals(1, record("orders", 15).get("dunCount").getAsInt());

		View unsigned = row(list, at(list, 16));
		assertEquals("待签收", text(unsigned, R.id.status));
		assertEquals("支付方式：现金支付", text(unsigned, R.id.payway));
		assertEquals(View.GONE, unsigned.findViewById(R.id.bt_layout).getVisibility());
		click(unsigned, R.id.call_phone);
		assertEquals("tel:13312345678", dialled(ongoing));
		// Signing off asks for the receipt code. An empty code is refused, while the server's code
		// signs order 16 off (status 5) and moves it from in progress to history.
		click(unsigned, R.id.qianshou_layout);
		Dialog code = dialog();
		click(code.getWindow().getDecorView(), R.id.sure_goods_code);
		assertEquals("请填写收货码", toast());
		type(code, R.id.edit_goods_code, record("orders", 16).get("receiptCode").getAsString());
		click(code.getWindow().getDecorView(), R.id.sure_goods_code);
		waitToast("已签收");
		assertEquals(5, record("orders", 16).get("status").getAsInt());
		waitFor(() -> at(list, 16) < 0 && at(list(history), 16) >= 0);
	}

	@Test
	public void historyListsOrdersAndEvaluates() throws Exception {
		HistoryOrderActivity history = startTab(HistoryOrderActivity.class, host());
		ListView list = list(history);
		waitFor(() -> at(list, 17) >= 0 && at(list, 18) >= 0 && at(list, 19) >= 0);
		// Order 17 is signed off but not rated, so it offers the evaluate button. Order 18 shows
		// the finished icon. Order 19 was closed abnormally, so it shows its reason and no button.
		View unrated = row(list, at(list, 17));
		assertEquals("刘先生", text(unrated, R.id.name));
		assertTrue(text(unrated, R.id.finish_time).startsWith("签收时间:" + finished(17)));
		assertEquals(4, ((RatingBar) unrated.findViewById(R.id.star)).getNumStars());
		assertEquals(View.VISIBLE, unrated.findViewById(R.id.bt_layout).getVisibility());
		assertEquals(View.VISIBLE, row(list, at(list, 18)).findViewById(R.id.finish_icon).getVisibility());
		View abnormal = row(list, at(list, 19));
		assertEquals("货主取消发货，订单关闭", text(abnormal, R.id.reason));
		assertEquals(View.GONE, abnormal.findViewById(R.id.bt_layout).getVisibility());

		// Searching with no start date chosen is refused with a toast.
		click(history, R.id.search);
		assertEquals("请选择开始时间", toast());

		click(row(list, at(list, 17)), R.id.bt_layout);
		CommentActivity comment = open(history, CommentActivity.class);
		assertEquals(17, comment.getIntent().getIntExtra("id", 0));
		// Committing without a rating is refused. With 5 stars and some text, the evaluation is
		// stored as driverEva.level 5, the screen finishes and row 17 switches to the finished
		// icon.
		click(comment, R.id.commit);
		assertEquals("请选择评分", toast());
		((RatingBar) comment.findViewById(R.id.ratingBar1)).setRating(5);
		type(comment, R.id.content, "货主很守时");
		click(comment, R.id.commit);
		waitToast("评价成功");
		assertTrue(comment.isFinishing());
		assertEquals(5, record("orders", 17).getAsJsonObject("driverEva").get("level").getAsInt());
		waitFor(() -> row(list, at(list, 17)).findViewById(R.id.finish_icon).getVisibility() == View.VISIBLE);
	}

	@Test
	public void dateRangeMustBeCompleteAndOrderedAndIncludesBothDays() throws Exception {
		HistoryOrderActivity history = startTab(HistoryOrderActivity.class, host());
		ListView list = list(history);
		waitFor(() -> rows(list) >= 3);
		LocalDate day = finished(17);
		// A missing end date is reported before the date order is checked. A start one day after
		// the end is refused. Start equal to end, both on order 17's sign-off day, finds order 17
		// alone, so both end days are included.
		date(history, R.id.start_time, day.plusDays(1));
		assertEquals(day.plusDays(1).toString(), text(history, R.id.start_time));
		click(history, R.id.search);
		assertEquals("请选择结束时间", toast());
		date(history, R.id.end_time, day);
		assertEquals(day.toString(), text(history, R.id.end_time));
		click(history, R.id.search);
		assertEquals("结束时间要大于开始时间", toast());
		date(history, R.id.start_time, day);
		click(history, R.id.search);
		waitReply();
		assertEquals(1, rows(list));
		assertEquals(0, at(list, 17));
	}

	@Test
	public void orderDetailsOpenFromAList() throws Exception {
		OrderListActivity pending = startTab(OrderListActivity.class, host());
		ListView list = list(pending);
		waitFor(() -> at(list, 1) >= 0);
		tapRow(list, at(list, 1));
		OrderInfoActivity info = open(pending, OrderInfoActivity.class);
		waitReply();
		assertEquals("抢单中", text(info, R.id.status));
		assertEquals("广州市天河区黄埔大道西88号", text(info, R.id.start_address));
		assertEquals("上海市浦东新区张江路188号", text(info, R.id.end_address));
		assertEquals("电子产品 8吨", text(info, R.id.goods_type));
		assertEquals("厢式 9.6米", text(info, R.id.car_type));
		assertEquals("¥6500.00", text(info, R.id.price));
		assertEquals("线上支付", text(info, R.id.pay_way));
		assertEquals("需要带尾板，轻拿轻放", text(info, R.id.remark));
		// Takes the recorded start of the details screen, so that dialled next reads the dial
		// intent.
		shadowOf(pending).getNextStartedActivity();
		click(info, R.id.call);
		assertEquals("tel:13612345678", dialled(info));
	}
}

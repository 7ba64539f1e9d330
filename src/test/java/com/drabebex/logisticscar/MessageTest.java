/*
 * Checks the message screens against the seeded server. For the signed-in driver it covers the
 * message list with paging, read marking, deletion in edit mode, a message's details and a refresh
 * after sign-out. It also covers the public system notices with a notice's details, and the
 * favourites list. Rows are compared with the server records they come from, and dates are
 * formatted from those records' epoch millis.
 */
package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drabebex.logisticscar.activity.FavMineActivity;
import com.drabebex.logisticscar.activity.MainActivity;
import com.drabebex.logisticscar.activity.MessageInfoActivity;
import com.drabebex.logisticscar.activity.MyMessageActivity;
import com.drabebex.logisticscar.activity.OrderInfoActivity;
import com.drabebex.logisticscar.activity.SysMessageInfoActivity;
import com.drabebex.logisticscar.activity.SystemNotificationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;

/** My messages (read, delete, open the order, details), system notices, favourites. */
public class MessageTest extends DriverScreens {

	/**
	 * Formats an epoch-millis field of a server record to the minute in the JVM's default zone,
	 * the form the date views are expected to show.
	 */
	private static String time(JsonObject o, String key) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(o.get(key).getAsLong());
	}

	@Test
	public void myMessagesReadDeleteAndOpenOrder() throws Exception {
		signIn("13800138000");
		MyMessageActivity messages = startTab(MyMessageActivity.class, Robolectric.setupActivity(MainActivity.class));
		ListView list = (ListView) messages.findViewById(R.id.dragListView1);
		waitFor(() -> rows(list) == 10);
		View first = row(list, 0);
		assertEquals("货主已选择您承运该货源，请尽快确认接单", text(first, R.id.content));
		assertEquals("深圳市", text(first, R.id.start_addr));
		assertEquals("上海市", text(first, R.id.end_addr));
		assertEquals(time(record("messages", 1), "createDate"), text(first, R.id.date));
		// The unread first message shows the weidu icon, and the already-read second one shows the
		// plain message icon.
		assertEquals(R.drawable.weidu, image(first, R.id.left_icon));
		assertEquals(R.drawable.my_message_icon, image(row(list, 1), R.id.left_icon));
		loadMore(list);
		waitFor(() -> rows(list) == 11);
		assertEquals("订单已签收完成", text(row(list, 10), R.id.content));

		// Opening message 1 starts its order (id 14) and marks the message read on the server
		// (status "1"). The list then shows 10 rows, down from 11, so it was reloaded from the
		// first page.
		first.performClick();
		assertEquals(14, next(OrderInfoActivity.class).getIntExtra("orderId", 0));
		waitFor(() -> "1".equals(record("messages", 1).get("status").getAsString()));
		waitFor(() -> image(row(list, 0), R.id.left_icon) == R.drawable.my_message_icon);
		assertEquals(10, rows(list));

		// In edit mode the top-right button reads 完成 and rows show a delete icon. Deleting row 1
		// removes record 2 from the server, so record answers null.
		click(messages, R.id.top_right);
		assertEquals("完成", text(messages, R.id.top_right));
		View second = row(list, 1);
		assertEquals(View.VISIBLE, second.findViewById(R.id.del_icon).getVisibility());
		click(second, R.id.del_icon);
		waitFor(() -> rows(list) == 9);
		assertEquals(null, record("messages", 2));

		MessageInfoActivity info = start(MessageInfoActivity.class, new Intent().putExtra("id", 3));
		waitFor(() -> !text(info, R.id.content).isEmpty());
		assertEquals("您已接单，等待货主付款", text(info, R.id.content));
		assertEquals(time(record("messages", 3), "createDate"), text(info, R.id.date));
		// With a 502 HTML page answering in the server's place, the details text stays empty.
		onErrorPage(() -> {
			MessageInfoActivity error = start(MessageInfoActivity.class, new Intent().putExtra("id", 3));
			waitReply();
			assertEquals("", text(error, R.id.content));
		});

		db().delectTable("userInfo"); // signed out (as a "7" push does) with the tab open: a pull to refresh sends nothing and ends
		pull(list);
		// The header tip returning to 下拉刷新 marks the end of the refresh, and the 9 rows stay as
		// they were.
		waitFor(() -> "下拉刷新".equals(text(list, R.id.head_tipsTextView)));
		assertEquals(9, rows(list));
	}

	@Test
	public void systemNoticesAndDetails() throws Exception {
		// No sign-in is needed here, since the base class clears the user row before each test.
		// Newest notices come first: notice 11 is row 0 and notice 10 is row 1.
		SystemNotificationActivity notices = Robolectric.setupActivity(SystemNotificationActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.dragListView1);
		waitFor(() -> rows(list) == 10);
		assertEquals("客服时间调整", text(row(list, 0), R.id.content));
		assertEquals(time(record("notices", 11), "send_time"), text(row(list, 0), R.id.date));
		assertEquals("邀请好友", text(row(list, 1), R.id.content));
		loadMore(list);
		waitFor(() -> rows(list) == 11);
		assertEquals("平台上线公告", text(row(list, 10), R.id.content));

		row(list, 1).performClick();
		SysMessageInfoActivity info = open(notices, SysMessageInfoActivity.class);
		waitFor(() -> !text(info, R.id.content).isEmpty());
		assertEquals("邀请身边的司机和货主一起使用，共建诚信物流。", text(info, R.id.content));
		assertEquals(time(record("notices", 10), "send_time"), text(info, R.id.date));
	}

	@Test
	public void favourites() throws Exception {
		signIn("13800138000");
		FavMineActivity fav = Robolectric.setupActivity(FavMineActivity.class);
		ListView list = (ListView) fav.findViewById(R.id.dragListView1);
		waitFor(() -> rows(list) == 3);
		View first = row(list, 0);
		assertEquals("上海市", text(first, R.id.start_address));
		assertEquals("杭州市", text(first, R.id.end_address));
		assertEquals("食品饮料 5吨 冷藏", text(first, R.id.car_type));
		assertEquals("备注：全程冷链2-8℃", text(first, R.id.remark));
		// A favourite's time shows the goods' start date to the day only, in the default zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(record("orders", 3).get("startDate").getAsLong()),
				text(first, R.id.time));
		assertEquals("济南市", text(row(list, 1), R.id.start_address));
		// A favourite without a remark leaves the view empty, with no 备注： prefix.
		assertEquals("", text(row(list, 1), R.id.remark));
		assertEquals("北京市", text(row(list, 2), R.id.end_address));
	}
}

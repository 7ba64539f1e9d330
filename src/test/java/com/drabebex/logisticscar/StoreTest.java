/*
 * Tests LogisticsDBHelper directly. After two inserts, selectUserInfo returns the second user,
 * carrying the status, point, name and mobile updates made afterwards. Deleting the table makes
 * selectUserInfo return null. Once start-up has filled the region table, provinces, cities and
 * districts come back by code, in a fixed order.
 */
package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drabebex.logisticscar.bean.City;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The local store: the signed-in user's row and the regions seeded from gbt.xls. */
public class StoreTest extends ServerTest {

	private final LogisticsDBHelper db = db();

	private static List<String> names(ArrayList<City> regions) {
		return regions.stream().map(City::getCity).collect(Collectors.toList());
	}

	@Test
	public void userRowAndRegionQueries() throws Exception {
		RegisterBean user = new RegisterBean();
		user.setUserId(1);
		user.setPhone("13800138000");
		db.insertUserInfo(user);
		user.setUserId(2);
		user.setPhone("13900139000");
		db.insertUserInfo(user);
		// The update calls take no user id, so their effect is checked on whichever row
		// selectUserInfo returns.
		db.updateStatus(1);
		db.updatePoint(300);
		db.updateUserName("张三");
		db.updateMobile("13700137000");
		RegisterBean stored = db.selectUserInfo();
		assertEquals(2, stored.getUserId());
		assertEquals("13700137000", stored.getPhone());
		assertEquals("张三", stored.getName());
		assertEquals(1, stored.getStatus());
		assertEquals(300, stored.getPoint());
		db.delectTable("userInfo");
		assertNull(db.selectUserInfo());
		assertTrue(db.isTableNull("userInfo"));

		waitFor(() -> !db.isTableNull("province"));
		assertEquals(List.of("北京市", "上海市", "江苏省", "浙江省", "山东省", "广东省"), names(db.selectProvince()));
		// A two-digit province code selects its cities, and a six-digit city code selects its
		// districts, as these lookups show.
		assertEquals(List.of("北京市"), names(db.selectCity("11")));
		assertEquals(List.of("广州市", "深圳市", "佛山市"), names(db.selectCity("44")));
		assertEquals(List.of("荔湾区", "越秀区", "天河区"), names(db.selectArea("440100")));
		// Only the count is checked for this city's districts, not their names.
		assertEquals(4, db.selectArea("110100").size());
	}
}

package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.drabebex.logisticscar.activity.SelectCityActivity;
import com.drabebex.logisticscar.bean.City;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.util.Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** J38 local store: the signed-in user's row and the regions seeded from gbt.xls; and Tool's input checks. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private final LogisticsDBHelper db = LogisticsDBHelper.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void waitForRegions() throws Exception {
		for (int i = 0; i < 100 && db.isTableNull("province"); i++) {
			Thread.sleep(50);
		}
	}

	private static List<String> names(ArrayList<City> regions) {
		return regions.stream().map(City::getCity).collect(Collectors.toList());
	}

	private static void pick(SelectCityActivity screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((City) list.getAdapter().getItem(i)).getCity())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void placePickedFromStoredRegions() {
		SelectCityActivity screen = Robolectric.setupActivity(SelectCityActivity.class);
		pick(screen, "广东省");
		pick(screen, "广州市");
		pick(screen, "天河区");
		assertTrue(screen.isFinishing());
		City place = (City) shadowOf(screen).getResultIntent().getSerializableExtra("city");
		assertEquals(440106, place.getCityCode());
		assertEquals("广东省", place.getProvince());
		assertEquals("广州市", place.getCityName());
		assertEquals("23.135589", place.getLat());
	}

	@Test
	public void userRowAndRegionQueries() {
		RegisterBean user = new RegisterBean();
		user.setUserId(1);
		user.setPhone("13800138000");
		db.insertUserInfo(user);
		user.setUserId(2);
		user.setPhone("13900139000");
		db.insertUserInfo(user);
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

		assertEquals(List.of("北京市", "上海市", "江苏省", "浙江省", "山东省", "广东省"), names(db.selectProvince()));
		assertEquals(List.of("北京市"), names(db.selectCity("11")));
		assertEquals(List.of("广州市", "深圳市", "佛山市"), names(db.selectCity("44")));
		assertEquals(List.of("荔湾区", "越秀区", "天河区"), names(db.selectArea("440100")));
		assertEquals(4, db.selectArea("110100").size());
	}

	@Test
	public void phoneAndPasswordChecks() {
		for (String phone : new String[] { "13800138000", "19912345678" }) {
			assertTrue(phone, Tool.isMobileNO(phone));
		}
		for (String phone : new String[] { "12800138000", "1380013800", "138001380001", "1380013800a", "+8613800138000" }) {
			assertFalse(phone, Tool.isMobileNO(phone));
		}
		for (String password : new String[] { "abc123", "A1b2C3d4E5f6G7h" }) {
			assertTrue(password, Tool.isPasword(password));
		}
		for (String password : new String[] { "abc12", "A1b2C3d4E5f6G7h8", "123456", "abcdef", "abc 123", "abc_123" }) {
			assertFalse(password, Tool.isPasword(password));
		}
	}
}

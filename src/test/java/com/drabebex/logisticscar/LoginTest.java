package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.drabebex.logisticscar.activity.LoginActivity;
import com.drabebex.logisticscar.bean.RegisterBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J5: the demo driver signs in; a wrong password shows the server's message and stores nothing. */
public class LoginTest extends ServerTest {

	@Test
	public void demoDriverSignsIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.phone_num, "13800138000");
		type(login, R.id.password, "654321");
		click(login, R.id.login);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(db().selectUserInfo());
		assertFalse(login.isFinishing());

		type(login, R.id.password, "123456");
		click(login, R.id.login);
		waitFor(login::isFinishing);
		RegisterBean user = db().selectUserInfo();
		assertEquals(1, user.getUserId());
		assertEquals("13800138000", user.getPhone());
		assertEquals(1, user.getStatus());
	}
}

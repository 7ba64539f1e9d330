package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.drabebex.logisticscar.activity.AboutUsActivity;
import com.drabebex.logisticscar.activity.FeadBackActivity;
import com.drabebex.logisticscar.activity.ForgetPasswordActivity;
import com.drabebex.logisticscar.activity.LoginActivity;
import com.drabebex.logisticscar.activity.ModifyPasswordActivity;
import com.drabebex.logisticscar.activity.RegisterActivity;
import com.drabebex.logisticscar.activity.RegisterAgreementActivity;
import com.drabebex.logisticscar.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Register, login, forgotten password, and Settings: change password, log out, new version, feedback, about us. */
public class AccountTest extends ServerTest {

	/** Clicks and answers the toast that follows, the screen's own check or the server's reply. */
	private static String toastAfter(Activity activity, int id) throws Exception {
		int shown = ShadowToast.shownToastCount();
		click(activity, id);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks for the SMS code and checks the 60 s countdown on the button; answers the code sent. */
	private static String smsCode(Activity activity, String phone) throws Exception {
		type(activity, R.id.phone_num, phone);
		assertEquals("验证码已下发到您的手机，请注意查收", toastAfter(activity, R.id.get_code));
		assertEquals("59秒后重新获取", text(activity, R.id.get_code));
		assertFalse(activity.findViewById(R.id.get_code).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("58秒后重新获取", text(activity, R.id.get_code));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		assertEquals("重新获取", text(activity, R.id.get_code));
		assertTrue(activity.findViewById(R.id.get_code).isEnabled());
		return server.lastCode(phone);
	}

	@Test
	public void newDriverRegistersWithSmsCode() throws Exception {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		click(register, R.id.agreement);
		assertEquals("服务协议", text(start(RegisterAgreementActivity.class, next(RegisterAgreementActivity.class)), R.id.title));

		type(register, R.id.phone_num, "1350013500");
		assertEquals("手机号码输入有误", toastAfter(register, R.id.get_code));
		type(register, R.id.phone_num, "13800138000");
		assertEquals("该手机号已注册", toastAfter(register, R.id.get_code));
		type(register, R.id.code, smsCode(register, "13500135000"));
		type(register, R.id.password, "135000");
		assertEquals("密码必须是6-15位数字字母组合", toastAfter(register, R.id.register));
		type(register, R.id.password, "abc135");
		type(register, R.id.password_agin, "abc136");
		assertEquals("密码输入有误", toastAfter(register, R.id.register));
		type(register, R.id.password_agin, "abc135");
		assertEquals("注册成功", toastAfter(register, R.id.register));
		assertTrue(register.isFinishing());
		assertEquals("abc135", record("users", 5).get("password").getAsString());
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		ForgetPasswordActivity forget = Robolectric.setupActivity(ForgetPasswordActivity.class);
		assertEquals("请输入手机号", toastAfter(forget, R.id.sure));
		type(forget, R.id.phone_num, "13500135001");
		assertEquals("该手机号未注册", toastAfter(forget, R.id.get_code));
		type(forget, R.id.code, smsCode(forget, "13900139000"));
		type(forget, R.id.password, "abc139");
		assertEquals("修改成功", toastAfter(forget, R.id.sure));
		assertTrue(forget.isFinishing());
		assertEquals("abc139", record("users", 2).get("password").getAsString());
	}

	/** Opens a Settings entry and starts the screen it leads to. */
	private static <T extends Activity> T fromSettings(SettingActivity settings, int entry, Class<T> screen) {
		click(settings, entry);
		return start(screen, next(screen));
	}

	@Test
	public void changedPasswordLogsOut() throws Exception {
		signIn("13700137000");
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		ModifyPasswordActivity modify = fromSettings(settings, R.id.modify_password, ModifyPasswordActivity.class);
		type(modify, R.id.old_password, "654321");
		type(modify, R.id.new_password, "abc137");
		type(modify, R.id.new_password_agin, "abc137");
		assertEquals("原密码错误", toastAfter(modify, R.id.sure));
		type(modify, R.id.old_password, "123456");
		type(modify, R.id.new_password, "abcdef");
		assertEquals("密码必须是6-15位数字字母组合", toastAfter(modify, R.id.sure));
		type(modify, R.id.new_password, "abc137");
		onErrorPage(() -> assertEquals("修改失败", toastAfter(modify, R.id.sure)));
		assertEquals("修改成功", toastAfter(modify, R.id.sure));
		assertTrue(modify.isFinishing());
		assertNull(db().selectUserInfo());
		assertTrue(settings.isFinishing());
		assertEquals("abc137", record("users", 3).get("password").getAsString());
	}

	@Test
	public void settingsLogOut() throws Exception {
		signIn("13800138000");
		assertTrue(record("users", 1).get("online").getAsBoolean());
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		click(settings, R.id.logout);
		waitFor(settings::isFinishing);
		assertNull(db().selectUserInfo());
		assertFalse(record("users", 1).get("online").getAsBoolean());
	}

	@Test
	public void newVersionCheckFeedbackAndAboutUs() throws Exception {
		signIn("13800138000");
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		assertEquals("当前已是最新版本", toastAfter(settings, R.id.update));
		shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionName = "0.9";
		click(settings, R.id.update);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update2) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertTrue(update.findViewById(R.id.update2).performClick());
		assertFalse(update.isShowing());
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.server.example:8888/download/logisticscar.apk", download.getDataString());

		FeadBackActivity feedback = fromSettings(settings, R.id.feadback, FeadBackActivity.class);
		assertEquals("请输入反馈意见", toastAfter(feedback, R.id.top_right));
		type(feedback, R.id.content, "找货页面希望能按运价排序");
		assertEquals("反馈成功", toastAfter(feedback, R.id.top_right));
		assertTrue(feedback.isFinishing());
		assertEquals("找货页面希望能按运价排序", server.table("feedback").get(0).getAsJsonObject().get("content").getAsString());

		AboutUsActivity about = fromSettings(settings, R.id.about_us, AboutUsActivity.class);
		assertEquals("版本号：0.9", text(about, R.id.version));
	}

	@Test
	public void loginChecksPhoneAndRefreshesOrderLists() throws Exception {
		signIn("13800138000");
		OrderLists orders = new OrderLists();
		db().delectTable("userInfo");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("请输入手机号码", toastAfter(login, R.id.login));
		type(login, R.id.phone_num, "23600136000");
		assertEquals("手机号码输入有误", toastAfter(login, R.id.login));
		type(login, R.id.phone_num, "13600136000");
		type(login, R.id.password, "654321");
		assertEquals("密码错误", toastAfter(login, R.id.login));
		assertNull(db().selectUserInfo());
		assertFalse(login.isFinishing());
		type(login, R.id.password, "123456");
		assertEquals("登录成功", toastAfter(login, R.id.login));
		assertEquals("13600136000", db().selectUserInfo().getPhone());
		waitFor(() -> orders.rows(0) == 0 && orders.rows(1) == 0 && orders.rows(2) == 0);
	}
}

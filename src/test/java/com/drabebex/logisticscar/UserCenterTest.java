/*
 * Robolectric tests of the user-centre tab. Each test signs in a driver by phone, opens the tab
 * through MainActivity and waits until the summary from the server has filled the phone field. The
 * tests cover the summary and its reset on a logout broadcast, the profile screen with a
 * head-image pick and upload, the real-name form filled through EditMessageActivity results, and
 * the route tip and service-phone dial. Effects on the server side are read back with record on
 * the users table.
 */
package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;

import com.drabebex.logisticscar.activity.EditMessageActivity;
import com.drabebex.logisticscar.activity.LoginActivity;
import com.drabebex.logisticscar.activity.MainActivity;
import com.drabebex.logisticscar.activity.RealNameCertActivity;
import com.drabebex.logisticscar.activity.RoadAddressActivity;
import com.drabebex.logisticscar.activity.UserCenterActivity;
import com.drabebex.logisticscar.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The "我" tab's summary, profile with head image upload, real-name verification, tip and phone. */
public class UserCenterTest extends DriverScreens {

	/**
	 * The phone field starts empty, so waiting for it to fill shows that the summary load has
	 * finished; every assertion that follows relies on that.
	 */
	private static UserCenterActivity center(String phone) throws Exception {
		signIn(phone);
		UserCenterActivity center = startTab(UserCenterActivity.class, Robolectric.setupActivity(MainActivity.class));
		waitFor(() -> !text(center, R.id.phone_num).isEmpty());
		return center;
	}

	@Test
	public void summaryFromServerClearedOnLogout() throws Exception {
		UserCenterActivity center = center("13800138000");
		assertEquals("王建国", text(center, R.id.name));
		assertEquals("13800138000", text(center, R.id.phone_num));
		assertEquals("粤A12345", text(center, R.id.car_no));
		assertEquals("2", text(center, R.id.finish_order));
		assertEquals("100%", text(center, R.id.haoping));
		assertEquals("1500", text(center, R.id.jifen));
		assertEquals("已认证", text(center, R.id.renzheng_status));
		RatingBar stars = (RatingBar) center.findViewById(R.id.ratingBar1);
		assertEquals(View.VISIBLE, stars.getVisibility());
		assertEquals(5, stars.getNumStars());
		assertEquals(View.VISIBLE, center.findViewById(R.id.shi).getVisibility());
		assertEquals(View.VISIBLE, center.findViewById(R.id.shi2).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.tishi_tv).getVisibility());

		// The stored user row is removed before the logout broadcast is sent; the checks below
		// expect the summary fields blank and the stars and labels hidden.
		db().delectTable("userInfo");
		center.sendBroadcast(new Intent("com.aifeng.voiceim").putExtra("receiverString", "logout"));
		waitFor(() -> text(center, R.id.name).isEmpty());
		assertEquals("", text(center, R.id.car_no));
		assertEquals("", text(center, R.id.jifen));
		assertEquals("未认证", text(center, R.id.renzheng_status));
		assertEquals(View.GONE, stars.getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.shi).getVisibility());
		// Once signed out, the bank-card and settings rows lead to login, while the service phone
		// still dials.
		click(center, R.id.my_bank_card);
		next(LoginActivity.class);
		click(center, R.id.setting);
		next(LoginActivity.class);
		click(center, R.id.service_phone);
		dialled(center);
	}

	@Test
	public void profileShowsUserAndUploadsHeadImage() throws Exception {
		UserCenterActivity center = center("13800138000");
		click(center, R.id.user_info_layout);
		UserInfoActivity info = open(center, UserInfoActivity.class);
		assertEquals("王建国", text(info, R.id.name));
		assertEquals("13800138000", text(info, R.id.phone_num));
		assertEquals("粤A12345", text(info, R.id.car_no));

		click(info, R.id.photo_layout);
		// Tapping the photo row must start a pick activity for a result, and that intent is
		// captured here.
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File image = new File(info.getCacheDir(), "head.png");
		Files.copy(Paths.get("stubs/server/images/head1.png"), image.toPath());
		// The pick result is fed back as a file copied into the cache directory, as a gallery
		// would return it; the upload then runs and a toast reports success.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		waitToast("头像已更新");
		// The stored path contains the user id and a millisecond timestamp, so only its form is
		// matched, not an exact value.
		assertTrue(record("users", 1).get("image").getAsString().matches("/images/upload/head_1_\\d+\\.png"));
	}

	@Test
	public void realNameVerification() throws Exception {
		UserCenterActivity center = center("13900139000");
		assertEquals("未认证", text(center, R.id.renzheng_status));
		click(center, R.id.cert_layout);
		RealNameCertActivity cert = open(center, RealNameCertActivity.class);
		click(cert, R.id.commit);
		// Committing the empty form stops at the first missing field, the name.
		assertEquals("请填写姓名", toast());

		int[] rows = { R.id.name_layout, R.id.card_num_layout, R.id.car_num_layout };
		String[] values = { "李四", "110101199001011234", "京A54321" };
		for (int i = 0; i < 3; i++) {
			click(cert, rows[i]);
			IntentForResult edit = shadowOf(cert).getNextStartedActivityForResult();
			EditMessageActivity editor = start(EditMessageActivity.class, edit.intent);
			// Only the name editor is also tried empty, to check that it refuses with the same
			// prompt.
			if (i == 0) {
				click(editor, R.id.top_right);
				assertEquals("请填写姓名", toast());
			}
			// Spaces are typed around each value; the later checks expect the bare text, so the
			// spaces must be trimmed on the way back.
			type(editor, R.id.editText1, " " + values[i] + " ");
			click(editor, R.id.top_right);
			// The editor ends with result code 1, and the test passes that code and the editor's
			// result intent straight back to the certification screen.
			assertEquals(1, shadowOf(editor).getResultCode());
			shadowOf(cert).receiveResult(edit.intent, 1, shadowOf(editor).getResultIntent());
		}
		assertEquals("京A54321", text(cert, R.id.car_num));
		click(cert, R.id.commit);
		// The screen finishes only once the submission is accepted, so the test waits for that
		// before reading the toast.
		waitFor(cert::isFinishing);
		assertEquals("认证信息已提交", toast());
		// The second user began unverified, so these fields on its server record show that the
		// submission arrived.
		assertEquals(1, record("users", 2).get("status").getAsInt());
		assertEquals("李四", record("users", 2).get("name").getAsString());
		assertEquals("110101199001011234", record("users", 2).get("cardNum").getAsString());
	}

	@Test
	public void routeTipAndServicePhone() throws Exception {
		UserCenterActivity center = center("13900139000");
		// For this user the tip is visible, whereas for the first user it is GONE.
		assertEquals(View.VISIBLE, center.findViewById(R.id.tishi_tv).getVisibility());
		click(center, R.id.tishi_tv);
		next(RoadAddressActivity.class);
		click(center, R.id.service_phone);
		// The dial intent's data must equal tel: followed by the service_phone string resource.
		assertEquals("tel:" + center.getString(R.string.service_phone), dialled(center));
	}
}

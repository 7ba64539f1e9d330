package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.drabebex.logisticscar.activity.InvitationFriendActivity;
import com.drabebex.logisticscar.activity.InviteDriverActivity;
import com.drabebex.logisticscar.activity.InviteOwnerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

/** J32: inviting a driver (number checks, picked from contacts) and an owner (typed). */
public class InviteTest extends MeScreens {

	@Test
	public void inviteDriverFromContactsAndOwnerTyped() throws Exception {
		signIn("13800138000");
		InvitationFriendActivity friends = Robolectric.setupActivity(InvitationFriendActivity.class);
		click(friends, R.id.invite_driver);
		InviteDriverActivity driver = open(friends, InviteDriverActivity.class);
		click(driver, R.id.invite_button);
		assertEquals("请填写好友手机号码", ShadowToast.getTextOfLatestToast());
		type(driver, R.id.edit_num, "1381234");
		click(driver, R.id.invite_button);
		assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
		type(driver, R.id.edit_num, "13700137000");
		int toasts = ShadowToast.shownToastCount();
		click(driver, R.id.invite_button);
		toast(toasts, "该手机号已注册");

		Robolectric.setupContentProvider(Picked.class, ContactsContract.AUTHORITY);
		click(driver, R.id.search_contants);
		IntentForResult pick = shadowOf(driver).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		shadowOf(driver).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("139 1234 5678", text(driver.getWindow().getDecorView(), R.id.edit_num));
		click(driver, R.id.invite_button);
		waitFor(driver::isFinishing);
		assertEquals("邀请已发出", ShadowToast.getTextOfLatestToast());

		click(friends, R.id.invite_owner);
		InviteOwnerActivity owner = open(friends, InviteOwnerActivity.class);
		type(owner, R.id.edit_num, "13512340000");
		click(owner, R.id.invite_button);
		waitFor(owner::isFinishing);
		assertEquals("[1:13912345678:1, 1:13512340000:0]", server.table("invites").asList().stream().map(e -> e.getAsJsonObject())
				.map(e -> e.get("userId") + ":" + e.get("phone").getAsString() + ":" + e.get("type")).collect(Collectors.toList()).toString());
	}
}

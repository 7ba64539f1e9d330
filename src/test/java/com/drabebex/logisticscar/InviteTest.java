/*
 * Tests inviting a driver and an owner from the invitation screen. The driver form is tried with
 * an empty, a malformed and an already registered number, then filled from the contacts picker. A
 * ContentProvider registered under the contacts authority answers the app's queries, and the pick
 * result comes back as a contact URI. The owner is invited with a typed number, and the server's
 * invites table must then hold both records, with user, phone and a type that tells driver and
 * owner apart.
 */
package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.drabebex.logisticscar.activity.InvitationFriendActivity;
import com.drabebex.logisticscar.activity.InviteDriverActivity;
import com.drabebex.logisticscar.activity.InviteOwnerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.stream.Collectors;

/** Inviting a driver (number checks, picked from contacts) and an owner (typed). */
public class InviteTest extends DriverScreens {

	@Test
	public void inviteDriverFromContactsAndOwnerTyped() throws Exception {
		signIn("13800138000");
		InvitationFriendActivity friends = Robolectric.setupActivity(InvitationFriendActivity.class);
		click(friends, R.id.invite_driver);
		InviteDriverActivity driver = open(friends, InviteDriverActivity.class);
		click(driver, R.id.invite_button);
		assertEquals("请填写好友手机号码", toast());
		type(driver, R.id.edit_num, "1381234");
		click(driver, R.id.invite_button);
		assertEquals("手机号码有误", toast());
		type(driver, R.id.edit_num, "13700137000");
		click(driver, R.id.invite_button);
		waitToast("该手机号已注册");

		// Registering Picked under the contacts authority makes the app's contacts queries reach
		// it.
		Robolectric.setupContentProvider(Picked.class, ContactsContract.AUTHORITY);
		click(driver, R.id.search_contants);
		// The contacts button starts a pick on the contacts URI for a result; the reply hands back
		// the URI of contact 7.
		IntentForResult pick = shadowOf(driver).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		shadowOf(driver).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// The number is read through the provider and shown with its spaces; the server record
		// below holds it without them.
		assertEquals("139 1234 5678", text(driver, R.id.edit_num));
		click(driver, R.id.invite_button);
		waitFor(driver::isFinishing);
		// A successful invite finishes the form and shows a toast.
		assertEquals("邀请已发出", toast());

		click(friends, R.id.invite_owner);
		InviteOwnerActivity owner = open(friends, InviteOwnerActivity.class);
		type(owner, R.id.edit_num, "13512340000");
		click(owner, R.id.invite_button);
		waitFor(owner::isFinishing);
		// Each record renders as userId:phone:type; the driver invite has type 1 and the owner
		// invite 0, in the order they were sent.
		assertEquals("[1:13912345678:1, 1:13512340000:0]", server.table("invites").asList().stream().map(e -> e.getAsJsonObject())
				.map(e -> e.get("userId") + ":" + e.get("phone").getAsString() + ":" + e.get("type")).collect(Collectors.toList()).toString());
	}

	/** Contacts for the picker: contact 7 张三, 139 1234 5678. */
	public static class Picked extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor;
			if (uri.getPath().startsWith("/data/phones")) {
				cursor = new MatrixCursor(new String[] { "contact_id", "data1" });
				if ("7".equals(args[0])) {
					cursor.addRow(new Object[] { 7, "139 1234 5678" });
				}
			} else {
				cursor = new MatrixCursor(new String[] { "_id", "display_name" });
				cursor.addRow(new Object[] { 7, "张三" });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Type lookups and writes are not exercised; they return null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

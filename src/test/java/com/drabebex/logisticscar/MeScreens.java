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
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the "我" and mall tests: starting screens from the intents the app sent, toasts. */
public abstract class MeScreens extends DriverScreens {

	/** The next screen the app started, checked to be of this class. */
	static Intent next(Class<? extends Activity> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void click(View view, int id) {
		view.findViewById(id).performClick();
	}

	/** Waits for a toast with this text, shown after the count of toasts was shown. */
	static void toast(int before, String text) throws InterruptedException {
		waitFor(() -> ShadowToast.shownToastCount() > before);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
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

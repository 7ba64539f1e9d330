/*
 * Starts the backend replacement, builds MainActivity, then builds the home tab's MainPageActivity
 * from the Intent that the "main_page" tab holds, and moves the page's view into the host's
 * tabcontent so that the host's decor view shows the whole first screen. It lays that decor view
 * out at the display size and prints the visible text depth-first through print. It then draws the
 * view into a bitmap and saves it as a PNG. The server is stopped only after the screenshot has
 * been written.
 */
package com.drabebex.logisticscar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabebex.logisticscar.activity.MainActivity;
import com.drabebex.logisticscar.activity.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the app from its launcher,
 * PatientApplication and then MainActivity with its home tab, against the backend replacement
 * (stubs/server), prints what the first screen shows and writes a screenshot to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer server = new BackendServer();
		server.start();
		MainActivity host = Robolectric.setupActivity(MainActivity.class);
		// A TabHost shows its current tab's activity inside tabcontent, as on a phone.
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag("main_page")).getContentAsIntent();
		// buildActivity rather than setupActivity, so that the parent can be set before setup()
		// runs onCreate, and the page sees the host as its parent from the start.
		ActivityController<MainPageActivity> controller = Robolectric.buildActivity(MainPageActivity.class, intent);
		Activity home = controller.get();
		shadowOf(home).setParent(host);
		controller.setup();
		// The sleep gives background requests time to get their replies, and idleMainLooper then
		// runs the callbacks they posted, so the page is filled before it is moved.
		Thread.sleep(2000);
		ShadowLooper.idleMainLooper();
		// The page view has to leave home's content first, because addView on a view that still
		// has a parent throws IllegalStateException.
		ViewGroup content = (ViewGroup) home.findViewById(android.R.id.content);
		View page = content.getChildAt(0);
		content.removeView(page);
		((ViewGroup) host.findViewById(android.R.id.tabcontent)).addView(page);

		View root = host.getWindow().getDecorView();
		// Measures exactly at the display size given by the w360dp-h640dp qualifier, because
		// nothing else lays out this decor view.
		root.measure(View.MeasureSpec.makeMeasureSpec(host.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(host.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
		// Without layout, getWidth and getHeight stay 0 and createBitmap would throw on a zero
		// size.
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		System.out.println("== " + host.getString(R.string.app_name) + ": first screen ==");
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
		server.stop();
	}

	/**
	 * An invisible or gone view is skipped together with its whole subtree. A non-empty TextView,
	 * including subclasses such as buttons, prints its text, and children are visited in child
	 * order.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

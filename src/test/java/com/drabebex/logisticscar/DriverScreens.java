package com.drabebex.logisticscar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.bean.OrderBean;
import com.drabebex.logisticscar.http.HttpClient;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the goods, order, "我" and mall tests: list rows, pickers answered by result, dialogs, toasts. */
abstract class DriverScreens extends ServerTest {

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listView1);
	}

	/** Data rows, without the pull-to-refresh header and the load-more footer. */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row on screen for data index i, laid out at the given height as the list shows it. */
	static View row(ListView list, int i, int height) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, height);
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static View row(ListView list, int i) {
		return row(list, i, 20000);
	}

	/** The data index of the order's row, or -1. */
	static int at(ListView list, int orderId) {
		for (int i = 0; i < rows(list); i++) {
			if (((OrderBean.OrderItem) list.getItemAtPosition(i + list.getHeaderViewsCount())).getOrderId() == orderId) {
				return i;
			}
		}
		return -1;
	}

	static int image(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	/** Taps the list's load-more footer. */
	static void loadMore(ListView list) {
		row(list, 0);
		click(list, R.id.load_more_view);
	}

	/** Pulls the list down past its header and lets go, as a finger does. */
	static void pull(ListView list) {
		row(list, 0);
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 3000, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 3000, 0));
	}

	/** The demo driver exchanges one of the mall goods from another phone. */
	static void exchange(int goodsId) throws InterruptedException {
		BaseJob[] reply = new BaseJob[1];
		new HttpClient().doExchange(job -> reply[0] = job, 1, goodsId, "广州市天河区", "13800138000", "王建国", "",
				"", "1", "http://api.logistics.example:8888/mall/doExchange");
		waitFor(() -> reply[0] != null);
	}

	static void tapRow(ListView list, int i) {
		list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), i);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the loading dialog shown last has been closed by the reply. */
	static void waitReply() throws InterruptedException {
		Dialog loading = dialog();
		waitFor(() -> !loading.isShowing());
	}

	/** Waits for a toast with this text (shown after the last ShadowToast.reset()). */
	static void waitToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(toast()));
		ShadowToast.reset();
	}

	/** Starts the screen the caller started last, with the caller's own Intent. */
	static <T extends Activity> T open(Activity caller, Class<T> screen) {
		Intent intent = shadowOf(caller).peekNextStartedActivity();
		assertTrue(intent.getComponent().getClassName().equals(screen.getName()));
		return start(screen, intent);
	}

	/** Waits for the picker's row with this text and taps it. */
	static void pick(ListView list, String label) throws InterruptedException {
		waitFor(() -> list.getAdapter() != null && indexOf(list, label) >= 0);
		int i = indexOf(list, label);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static int indexOf(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(text(list.getAdapter().getView(i, null, list), R.id.item))) {
				return i;
			}
		}
		return -1;
	}

	/** Hands the finished picker's result to the caller, as the system does. */
	static void answer(Activity caller, Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(),
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}

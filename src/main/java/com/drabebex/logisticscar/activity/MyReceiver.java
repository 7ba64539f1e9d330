/*
 * Receives push SDK broadcasts and handles each by its action. Registration, custom message,
 * rich-push and connection-change events are only logged. A delivered notification has its extras
 * JSON checked: type "7" clears the stored user and broadcasts a logout. If a stored user remains,
 * three list-refresh requests are then broadcast on the "com.aifeng.voiceim" action. A tapped
 * notification uses the same JSON "type" to choose which screen to open, and most types send the
 * user to login when no stored user is found.
 */
package com.drabebex.logisticscar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	private static String messageId = "";

	private Context context = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		Bundle bundle = intent.getExtras();
		Log.i(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		// Each branch compares the intent action with one SDK action constant. Actions not matched
		// fall through to the final log.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.i(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {

			Log.i(TAG, "[MyReceiver] 接收到推送下来的通知");

			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

			Log.i(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			Log.i(TAG,
					"[MyReceiver] 接收到推送下来的通知的TITLE: "
							+ bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));

			Log.i(TAG,
					"[MyReceiver] 接收到推送下来的通知的CONTENT: "
							+ bundle.getString(JPushInterface.EXTRA_ALERT));

			Log.i(TAG,
					"[MyReceiver] 接收到推送下来的通知的EXTRA_MESSAGE: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			Log.i(TAG,
					"[MyReceiver] 接收到推送下来的通知的EXTRA_EXTRA: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

			// The message id is reported through the SDK on delivery here, and again in the
			// tapped-notification branch.
			JPushInterface.reportNotificationOpened(context,
					bundle.getString(JPushInterface.EXTRA_MSG_ID));

			String EXTRA_EXTRA = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.i(TAG, "EXTRA_EXTRA------>" + EXTRA_EXTRA);
			// The extras must parse as JSON with a string "type". If the extra is null or
			// malformed, or the key is missing, the exception is swallowed and the refresh step
			// below still runs.
			try {
				JSONObject json = new JSONObject(EXTRA_EXTRA);
				String type = json.getString("type");
				// The user table is deleted before the stored-user lookup below, so the lookup
				// sees the state left after the logout.
				if(type.equals("7")){
					LogisticsDBHelper.getInstance(context).delectTable("userInfo");
					Intent intent1 = new Intent();
					intent1.setAction("com.aifeng.voiceim");
					intent1.putExtra("receiverString", "logout");
					context.sendBroadcast(intent1);
				}
			}catch (Exception e){

			}
			RegisterBean info = LogisticsDBHelper.getInstance(context).selectUserInfo();
			// Each refresh target gets its own intent with one "receiverString" value, all on the
			// same action, so a single listener can tell them apart.
			if (info != null){
				// 接收新的推送信息，并更新ui。
				Intent intent1 = new Intent();
				intent1.setAction("com.aifeng.voiceim");
				intent1.putExtra("receiverString", "updateWaitOrderList");
				context.sendBroadcast(intent1);
				Intent intent2 = new Intent();
				intent2.setAction("com.aifeng.voiceim");
				intent2.putExtra("receiverString", "updateOnpressOrder");
				context.sendBroadcast(intent2);
				Intent intent3 = new Intent();
				intent3.setAction("com.aifeng.voiceim");
				intent3.putExtra("receiverString", "updateHistoryOrder");
				context.sendBroadcast(intent3);
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// 点击通知栏后，跳转特定界面
			Log.i(TAG, "[MyReceiver] 用户点击打开了通知");

			JPushInterface.reportNotificationOpened(context,
					bundle.getString(JPushInterface.EXTRA_MSG_ID));

			String EXTRA_EXTRA = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.i(TAG, "EXTRA_EXTRA------>" + EXTRA_EXTRA);
			// 打开自定义的Activity
			try {
				// Only JSONException is caught here. Integer.parseInt failures are
				// NumberFormatException and are not handled by this catch.
				JSONObject json = new JSONObject(EXTRA_EXTRA);
				String type = json.getString("type");
				Intent i = new Intent();
				// Type "1" matches but builds and starts nothing.
				if (type.equals("1")) {
				} else if (type.equals("2")) {
					RegisterBean info = LogisticsDBHelper.getInstance(context)
							.selectUserInfo();
					// With no stored user, the login screen opens instead, but the order id extra
					// is still attached. For example, "oid":"42" gives orderId 42 whichever screen
					// opens.
					if (info == null) {
						i.setClass(context, LoginActivity.class);
					} else {
						i.setClass(context, OrderInfoActivity.class);
					}
					i.putExtra("orderId",
							Integer.parseInt(json.getString("oid")));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (type.equals("3")) {
					RegisterBean info = LogisticsDBHelper.getInstance(context)
							.selectUserInfo();
					if (info == null) {
						i.setClass(context, LoginActivity.class);
					} else {
						i.setClass(context, GoodsInfoActivity.class);
					}
					// The JSON "commodityId" goes into extra "id", and the JSON "id" goes into
					// extra "ids". Both are strings parsed to int.
					i.putExtra("id",
							Integer.parseInt(json.getString("commodityId")));
					i.putExtra("ids", Integer.parseInt(json.getString("id")));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (type.equals("4")) {
					RegisterBean info = LogisticsDBHelper.getInstance(context)
							.selectUserInfo();
					// For types 4 and 5, the login path reuses the shared intent with no id extra,
					// while the logged-in path builds a fresh intent.
					if (info == null) {
						i.setClass(context, LoginActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					} else {
						Intent intent2 = new Intent();
						intent2.putExtra("id",
								Integer.parseInt(json.getString("id")));
						intent2.setClass(context, MessageInfoActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent2);
					}

				} else if (type.equals("5")) {
					RegisterBean info = LogisticsDBHelper.getInstance(context)
							.selectUserInfo();
					if (info == null) {
						i.setClass(context, LoginActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					} else {
						Intent intent2 = new Intent();

						intent2.setClass(context, RealNameCertActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent2);
					}
				} else if (type.equals("6")) {
					// Type 6 skips the stored-user check and always opens the system message
					// screen with the parsed "id".
					Intent intent2 = new Intent();
					intent2.putExtra("id", Integer.parseInt(json.getString("id")));
					intent2.setClass(context, SysMessageInfoActivity.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent2);
				}else if (type.equals("7")) {
					// Same logout handling as for a delivered type-7 notification: the stored user
					// is cleared, then the logout is broadcast.
					LogisticsDBHelper.getInstance(context).delectTable("userInfo");
					Intent intent1 = new Intent();
					intent1.setAction("com.aifeng.voiceim");
					intent1.putExtra("receiverString", "logout");
					context.sendBroadcast(intent1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.i(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// A missing connection extra is read as false, so it is logged as disconnected.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 只打印 intent extra 中 EXTRA_EXTRA 的数据
	private String printBundle(Bundle bundle) {
		Log.i(TAG, "printBundle---->");
		StringBuilder sb = new StringBuilder();
		// Only the EXTRA_EXTRA key is appended, under a "msg_id" label, and every other key is
		// skipped. The result is empty when that key is absent.
		Set<String> keySet = bundle.keySet();
		for (String key : keySet) {
			if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				sb.append("msg_id----------" + ">" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}

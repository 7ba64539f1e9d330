/*
 * Runs the settings screen: buttons open the password, feedback and about screens, check for a
 * newer app version, and log the user out. One SettingHandler serves two callbacks. jobCallback
 * posts what 1 for version replies, logOutCallback posts LOGOUT_SUCCESS, and both post -1 when the
 * reply is empty. A version reply with isUpdate 1 builds a dialog whose buttons come back through
 * onClick, reading versionBean for the download address. A successful logout clears the stored
 * user, broadcasts "logout", and closes the screen. The Receiver registered in findViewById also
 * closes this screen when such a broadcast arrives, and it is unregistered in onDestroy.
 */
package com.drabebex.logisticscar.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.bean.VersionBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.google.gson.Gson;

public class SettingActivity extends BaseActivity {
	private SettingHandler mHandler = new SettingHandler();
	/**
	 * Kept after the version reply is parsed, because the download button in the dialog reads its
	 * address later.
	 */
	private VersionBean versionBean;

	/**
	 * Assigned only when an update is offered. The update2 and unupdate buttons exist only inside
	 * this dialog, so it is set whenever those clicks arrive.
	 */
	private Dialog mUpdateDialog;
	/**
	 * Distinct from 1 and -1 so the shared handler can tell a logout reply from a version reply.
	 */
	private static final int LOGOUT_SUCCESS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		findViewById();
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.modify_password:
			Intent intent0 = new Intent();
			intent0.setClass(SettingActivity.this,
					ModifyPasswordActivity.class);
			startActivity(intent0);
			break;
		case R.id.feadback:
			Intent intent1 = new Intent();
			intent1.setClass(SettingActivity.this, FeadBackActivity.class);
			startActivity(intent1);
			break;
		case R.id.about_us:
			Intent intent2 = new Intent();
			intent2.setClass(SettingActivity.this, AboutUsActivity.class);
			startActivity(intent2);
			break;
		case R.id.update:
			show(SettingActivity.this, "请稍等...");
			HttpClient httpClient2 = new HttpClient();
			// getVersion supplies the current version, which is sent to the server with the
			// request.
			httpClient2.updateVersion(
					jobCallback,
					getVersion(),
					"http://www.server.example:8888/basedata/version");
			break;
		case R.id.logout:
			// The user id sent to the server comes from the locally stored user record.
			RegisterBean registerBean = LogisticsDBHelper.getInstance(
					SettingActivity.this).selectUserInfo();
			show(SettingActivity.this, "注销登录...");
			HttpClient httpClient = new HttpClient();
			httpClient.logOUt(logOutCallback, registerBean.getUserId(),
					"http://www.server.example:8888/user/signOut");
			break;
		case R.id.update2:
			this.mUpdateDialog.dismiss();
			try {
				// open the download address in a browser
				Intent intent = new Intent();
				// Opens the update address with the system VIEW action. Any failure, such as an
				// unparsable address or no app to handle it, is swallowed and the click simply
				// does nothing more.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(versionBean.getAddr());
				intent.setData(content_url);
				startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case R.id.unupdate:
			this.mUpdateDialog.dismiss();
			break;
		case R.id.back:
			this.finish();
			break;
		}
	}

	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView mTitle = (TextView) findViewById(R.id.title);
		TextView logout = (TextView) findViewById(R.id.logout);
		TextView feadBack = (TextView) findViewById(R.id.feadback);
		TextView aboutUs = (TextView) findViewById(R.id.about_us);
		TextView update = (TextView) findViewById(R.id.update);
		TextView modifyPassword = (TextView) findViewById(R.id.modify_password);
		mTitle.setText("设置");
		logout.setOnClickListener(this);
		modifyPassword.setOnClickListener(this);
		feadBack.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		update.setOnClickListener(this);
		// The receiver is registered here and must be unregistered in onDestroy. Calling
		// findViewById a second time would register another instance.
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.aifeng.voiceim");
		registerReceiver(mReceiver, intentFilter);
	}

	public Dialog createUpdateDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.update_version, null);
		TextView view = (TextView) v.findViewById(R.id.content);
		// The dialog can be dismissed with the back key as well as with its two buttons.
		Dialog loadingDialog = new Dialog(context, R.style.MyDialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	private class SettingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SettingActivity.this.cancle(SettingActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(SettingActivity.this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Gson gson = new Gson();
				try {
					versionBean = gson.fromJson((String) msg.obj,
							VersionBean.class);
				} catch (Exception e) {
					// An unreadable reply is no proof of the latest version.
					Toast.makeText(SettingActivity.this, R.string.connect_error,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Only isUpdate equal to 1 offers an update; a null bean or any other value falls
				// through to the up-to-date toast.
				if (versionBean != null && versionBean.getIsUpdate() == 1) {
					mUpdateDialog = createUpdateDialog(SettingActivity.this,
							"");
					TextView mUpdate = (TextView) mUpdateDialog
							.findViewById(R.id.update2);
					TextView mUnUpdate = (TextView) mUpdateDialog
							.findViewById(R.id.unupdate);
					mUnUpdate.setOnClickListener(SettingActivity.this);
					mUpdate.setOnClickListener(SettingActivity.this);
					mUpdateDialog.show();
				} else {
					Toast.makeText(SettingActivity.this, "当前已是最新版本",
							Toast.LENGTH_SHORT).show();
				}
				break;

			// Any non-empty logout reply reaches here; its content is not read.
			case LOGOUT_SUCCESS:
				// The local user data is removed before the broadcast, so receivers that react to
				// "logout" no longer find a stored user.
				LogisticsDBHelper.getInstance(SettingActivity.this).delectTable(
						"userInfo");
				Intent intent0 = new Intent();
				intent0.setAction("com.aifeng.voiceim");
				intent0.putExtra("receiverString", "logout");
				// This activity's own Receiver matches this action too and also calls finish.
				sendBroadcast(intent0);
				SettingActivity.this.finish();
				break;
			}
		}

	}

	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	private JobCallback logOutCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// An empty reply shares what -1 with a failed version check, so both show the same
			// connection error.
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = LOGOUT_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in findViewById; leaving it out would leak the receiver once
		// the activity is gone.
		unregisterReceiver(mReceiver);
	}

	private Receiver mReceiver;

	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String receiverStr = intent.getAction();
			// The broadcast must carry extras; only a "receiverString" of "logout" closes the
			// screen, and other values are ignored.
			String receiverString = intent.getExtras().getString(
					"receiverString");
			if ("logout".equals(receiverString)) {
				SettingActivity.this.finish();
			}
		}
	}
}

/*
 * Resets a password in two requests: one sends a check code to a phone number, the other submits
 * the phone number, code and new password. The two requests use separate callbacks.
 * getCodeCallback tags a non-empty reply GET_CODE_SUCCESS and jobCallback tags one 1, and both use
 * -1 for an empty reply, so the single ForgetPasswordHandler can tell the replies apart on the
 * main thread. A successful code reply starts countDownRunnable, which disables the get-code
 * button and counts down from NUMBER once a second. onDestroy removes any pending tick.
 */
package com.drabebex.logisticscar.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.util.Tool;
import com.google.gson.Gson;

/**
 * 忘记密码
 * 
 */
public class ForgetPasswordActivity extends BaseActivity {

	private ForgetPasswordHandler mHandler = new ForgetPasswordHandler();
	private EditText mPhoneNum;
	private EditText mCode;
	private Button mGetCode;
	private EditText mPassword;
	private Button mSure;
	/**
	 * Code replies are told apart from reset replies (1) and failures (-1) by this value in the
	 * shared handler, so it must stay different from both.
	 */
	private static final int GET_CODE_SUCCESS = 2;
	/**
	 * Holds the seconds left in the countdown and is shared with countDownRunnable; it is reset to
	 * NUMBER when a countdown ends, so each new countdown starts from 60.
	 */
	private int countDownTime = NUMBER;
	private static final int NUMBER = 60;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);

		findViewById();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending tick keeps countDownRunnable from updating mGetCode after the
		// activity is destroyed.
		countDownHandler.removeCallbacks(countDownRunnable);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.get_code:
			String phoneNumString = mPhoneNum.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNumString)) {
				Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The empty case is checked first so it gets its own message before the format check
			// by Tool.isMobileNO.
			if (!Tool.isMobileNO(phoneNumString)) {
				Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
				return;
			}
			show(this, "发送中...");
			HttpClient httpClient = new HttpClient();
			httpClient.getCode(getCodeCallback, phoneNumString,2,
					"http://www.freight.example:8888/basedata/sendCheckCode");
			break;
		case R.id.sure:
			String phoneNum = mPhoneNum.getText().toString().trim();
			String code = mCode.getText().toString().trim();
			String password = mPassword.getText().toString().trim();
			// Fields are checked in the order phone, code, password, and only the first missing
			// one is reported. Unlike the get-code branch, the phone format is not checked here.
			if (TextUtils.isEmpty(phoneNum)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			show(this, "请稍等...");
			HttpClient httpClient1 = new HttpClient();
			httpClient1.forgetPassword(jobCallback, phoneNum, code, password,
					"http://www.freight.example:8888/user/noPwd");
			break;

		default:
			break;
		}
	}
		
	@Override
	protected void findViewById() {
		super.findViewById();
		
		ImageView back =  (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView title =(TextView) findViewById(R.id.title);
		title.setText("忘记密码");
		
		mPhoneNum = (EditText) findViewById(R.id.phone_num);
		mCode = (EditText) findViewById(R.id.code);
		mGetCode = (Button) findViewById(R.id.get_code);
		mPassword = (EditText) findViewById(R.id.password);
		mSure = (Button) findViewById(R.id.sure);

		back.setOnClickListener(this);
		mGetCode.setOnClickListener(this);
		mSure.setOnClickListener(this);
		
	}

		// 再次获取验证码的等待
		Handler countDownHandler = new Handler();
		/**
		 * Each run decrements first and then reposts itself 1000 ms later while the count is still
		 * positive. Starting from 60, the first run shows 59 and disables the button, run 59 shows
		 * 1, and run 60 reaches 0. That run takes the else branch, which re-enables the button,
		 * shows the re-get text and restores 60.
		 */
		Runnable countDownRunnable = new Runnable() {

			@Override
			public void run() {
				countDownTime--;
				if (countDownTime > 0) {
					mGetCode.setText(getString(R.string.refresh_code1,
							countDownTime));
					mGetCode.setEnabled(false);
					countDownHandler.postDelayed(this, 1000);
				} else {
					mGetCode.setText(R.string.reget_code);
					mGetCode.setEnabled(true);
					countDownTime = NUMBER;
				}
			}
		};

		private class ForgetPasswordHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The progress indicator is closed for every message kind, so it never stays up
				// after a reply or a failure.
				cancle(ForgetPasswordActivity.this);
				switch (msg.what) {
				case -1:
					Toast.makeText(ForgetPasswordActivity.this,
							R.string.connect_error, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					String json = (String) msg.obj;
					Gson gson = new Gson();
					RegisterBean registerBean = null;
					// A parse exception is swallowed and leaves registerBean null, so malformed
					// JSON leads to the failure toast instead of an exception in the handler.
					try {
						registerBean = gson.fromJson(json,
								RegisterBean.class);
					} catch (Exception e) {
					}
					if (registerBean != null) {
						// suc "1" marks success; any other value shows the server's mes and keeps
						// the form open.
						if (registerBean.getSuc().equals("1")) {
							Toast.makeText(ForgetPasswordActivity.this, "修改成功",
									Toast.LENGTH_SHORT).show();
							finish();

						} else {
							Toast.makeText(ForgetPasswordActivity.this,
									registerBean.getMes(), Toast.LENGTH_SHORT)
									.show();
							return;
						}
					} else {
						Toast.makeText(ForgetPasswordActivity.this, "密码修改失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case GET_CODE_SUCCESS:
					String json1 = (String) msg.obj;
					Gson gson1 = new Gson();
					RegisterBean codeBean = null;
					try {
						codeBean = gson1.fromJson(json1,
								RegisterBean.class);
					} catch (Exception e) {
					}
					// Only a successful code reply starts the countdown; after a failure the
					// button stays enabled so the user can ask again at once.
					if (codeBean != null && codeBean.getSuc().equals("1")) {
						Toast.makeText(ForgetPasswordActivity.this, "验证码已下发到您的手机，请注意查收",
								Toast.LENGTH_SHORT).show();
						// post rather than postDelayed makes the first tick run right away, so the
						// button is disabled and shows 59 immediately.
						countDownHandler.post(countDownRunnable);
					} else {
						if (codeBean != null) {
							Toast.makeText(ForgetPasswordActivity.this,
									codeBean.getMes(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ForgetPasswordActivity.this, "发送失败",
									Toast.LENGTH_SHORT).show();
						}

					}
					break;
				default:
					break;
				}
			}
		}

		// 获取验证码回调
		private JobCallback getCodeCallback = new JobCallback() {
			@Override
			public void asyncJobForResult(BaseJob job) {
				Message msg = new Message();
				// null and "" both count as no reply and become what -1, the same connection-error
				// toast used for the reset request.
				if (TextUtils.isEmpty(job.jsonString)) {
					msg.what = -1;
				} else {
					msg.what = GET_CODE_SUCCESS;
					msg.obj = job.jsonString;
				}
				mHandler.sendMessage(msg);
			}
		};
		
		/**
		 * Reports the password reset request with what 1 on a non-empty reply, which the handler
		 * parses separately from code replies.
		 */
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
		
	

}

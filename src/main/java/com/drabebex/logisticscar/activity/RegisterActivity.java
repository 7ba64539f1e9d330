/*
 * Registers a new account by phone number. The screen checks the input, asks for an SMS
 * verification code, then sends the registration form with this device's push registration ID.
 * Both requests reply through a JobCallback that wraps the JSON in a Message and sends it to
 * mHandler, so parsing and all UI updates happen in RegisterHandler. A what value of -1 means an
 * empty reply, 1 is the registration result and GET_CODE_SUCCESS is the code request result. A
 * successful code request starts the countdown runnable, which re-posts itself each second until
 * onDestroy removes it.
 */
package com.drabebex.logisticscar.activity;

import android.content.Intent;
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

import cn.jpush.android.api.JPushInterface;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.util.Tool;
import com.google.gson.Gson;

public class RegisterActivity extends BaseActivity{
	
	private EditText mPhoneNum;
	private EditText mCode;
	private TextView mGetCode;
	private EditText mPassword;
	private EditText mPasswordAgin;
	private EditText mTuiguangCode;
	private Button mRegister;
	
	/**
	 * Built during field initialisation, which runs on the UI thread where the activity is
	 * created, so messages sent from the callbacks are handled on that thread's Looper.
	 */
	private RegisterHandler mHandler = new RegisterHandler();
	
	/**
	 * Number of seconds to wait before another code may be requested.
	 */
	private static final int NUMBER = 60;
	
	private int countDownTime = NUMBER;
	
	Handler countDownHandler = new Handler();
	/**
	 * Each run lowers countDownTime by one. Starting from 60, the label shows 59 down to 1, one
	 * step per second. The run that reaches 0 re-enables the button and resets the counter to 60,
	 * so the next successful request starts over.
	 */
	Runnable countDownRunnable = new Runnable() {
		
		@Override
		public void run() {
			countDownTime = countDownTime-1;
			if(countDownTime > 0){
				mGetCode.setText(getString(R.string.refresh_code1,countDownTime));
				mGetCode.setEnabled(false);
				// Re-posting this same runnable keeps the count going; removeCallbacks in
				// onDestroy stops it.
				countDownHandler.postDelayed(this, 1000);
			} else {
				mGetCode.setText(R.string.reget_code);
				mGetCode.setEnabled(true);
				countDownTime = NUMBER;
			}
		}
	};
	
	/**
	 * Kept apart from 1, the registration result, so one handler can tell the two replies apart.
	 */
	private static final int GET_CODE_SUCCESS = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		findViewById();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the runnable does not update mGetCode after the screen is
		// gone.
		countDownHandler.removeCallbacks(countDownRunnable);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.get_code: {
			// Only the phone number is checked here: no request is sent unless it is non-empty and
			// passes Tool.isMobileNO.
			String phoneNumString = mPhoneNum.getText().toString().trim();
			if(TextUtils.isEmpty(phoneNumString)){
				Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!Tool.isMobileNO(phoneNumString)){
				Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
				return;
			}
			show(RegisterActivity.this,"发送中...");
			HttpClient httpClient = new HttpClient();
			httpClient.getCode(getCodeCallback, phoneNumString, 1,"http://www.logistics-app.example:8888/basedata/sendCheckCode");
			break;
		}
		case R.id.register: {
			String phoneNum = mPhoneNum.getText().toString().trim();
			String code = mCode.getText().toString().trim();
			String password = mPassword.getText().toString().trim();
			String passwordAgin = mPasswordAgin.getText().toString().trim();
			String tuiguangCode = mTuiguangCode.getText().toString().trim();
			// Checks run in form order and stop at the first failure, each with its own toast. The
			// referral code in tuiguangCode is not checked and is sent even when empty. All values
			// are trimmed, so the two passwords are compared without leading or trailing spaces.
			if(TextUtils.isEmpty(phoneNum)){
				Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!Tool.isMobileNO(phoneNum)){
				Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(code)){
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(password)){
				Toast.makeText(this, "请设置您的登录密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!Tool.isPasword(password)){
				Toast.makeText(this, "密码必须是6-15位数字字母组合", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(passwordAgin)){
				Toast.makeText(this, "请确认您的登录密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!password.equals(passwordAgin)){
				Toast.makeText(this, "密码输入有误", Toast.LENGTH_SHORT).show();
				return;
			}
			show(RegisterActivity.this,"注册中...");
			HttpClient httpClient = new HttpClient();
			// Also sends the fixed platform string and the registration ID that JPushInterface
			// reports for this device.
			httpClient.register(registCallback, phoneNum, code, password, tuiguangCode, 1,"android",JPushInterface.getRegistrationID(this),"http://www.logistics-app.example:8888/user/create");
			break;
		}
		case R.id.agreement: {
			Intent intent = new Intent();
			intent.setClass(this,RegisterAgreementActivity.class);
			startActivity(intent);
			break;
		}
		}
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("注册");
		mPhoneNum = (EditText)findViewById(R.id.phone_num);
		mCode = (EditText)findViewById(R.id.code);
		mGetCode = (TextView)findViewById(R.id.get_code);
		mPassword = (EditText)findViewById(R.id.password);
		mPasswordAgin = (EditText)findViewById(R.id.password_agin);
		mTuiguangCode = (EditText)findViewById(R.id.tuiguang_code);
		mRegister = (Button)findViewById(R.id.register);
		TextView mAgreement = (TextView)findViewById(R.id.agreement);
		back.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mGetCode.setOnClickListener(this);
		mAgreement.setOnClickListener(this);
	}
	
	private JobCallback getCodeCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg= new Message();
			if(TextUtils.isEmpty(job.jsonString)){
				msg.what = -1;
			}else{
				msg.what = GET_CODE_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	private JobCallback registCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg= new Message();
			if(TextUtils.isEmpty(job.jsonString)){
				msg.what = -1;
			}else{
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	private class RegisterHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so cancle is called for every result, pairing with the show
			// call made before each request.
			cancle(RegisterActivity.this);
			switch (msg.what) {
			case 1:
				Gson gson = new Gson();
				RegisterBean registerBean = null;
				try {
					// A reply that is not valid JSON for RegisterBean leaves registerBean null,
					// and this case then returns without any message.
					registerBean = gson.fromJson((String)msg.obj, RegisterBean.class);
				} catch (Exception e) {
				}
				if(registerBean==null){
					return;
				}
				// A suc of "1" means success; any other value shows the server's mes text.
				if(registerBean.getSuc().equals("1")){
					Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(RegisterActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
				}
				
				break;
			case GET_CODE_SUCCESS:
				Gson gson1 = new Gson();
				RegisterBean registerBean1 = null;
				try {
					registerBean1 = gson1.fromJson((String)msg.obj, RegisterBean.class);
				} catch (Exception e) {
				}
				// Unlike the registration case, an unparseable code reply gets a failure toast.
				if(registerBean1 == null){
					Toast.makeText(RegisterActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if(registerBean1.getSuc().equals("1")){
					Toast.makeText(RegisterActivity.this, "验证码已下发到您的手机，请注意查收", Toast.LENGTH_SHORT).show();
					// post runs the first tick at once, so the label shows 59 right after the
					// success toast.
					countDownHandler.post(countDownRunnable);
				}else {
					Toast.makeText(RegisterActivity.this, registerBean1.getMes(), Toast.LENGTH_SHORT).show();
				}
				break;

			case -1:
				Toast.makeText(RegisterActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}

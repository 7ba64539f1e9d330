/*
 * Signs a user in with phone number and password and keeps the returned profile on the device.
 * onClick routes the register, forgot-password, back and login views; login checks the input,
 * shows a progress dialog and calls HttpClient.login with loginCallback. The callback posts the
 * JSON reply to LoginHandler on the main thread. On success the handler saves the profile through
 * LogisticsDBHelper, sends four broadcasts so other parts of the app can refresh their order lists
 * and learn that login succeeded, then closes the screen.
 */
package com.drabebex.logisticscar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.util.Tool;
import com.google.gson.Gson;

public class LoginActivity extends BaseActivity {
    private EditText mPhoneNum;
    private EditText mPassword;
    private Button mLogin;
    private TextView mForgetPassword;
    private TextView mRegister;
    /**
     * Created as a field while the activity is built on the main thread, so loginCallback's
     * results are handled where UI calls are allowed.
     */
    private LoginHandler mHandler = new LoginHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        findViewById();
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        ImageView backImageView = (ImageView) findViewById(R.id.back);
        backImageView.setImageResource(R.drawable.back);
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText("登录");
        mPhoneNum = (EditText) findViewById(R.id.phone_num);
        mPassword = (EditText) findViewById(R.id.password);
        mLogin = (Button) findViewById(R.id.login);
        mForgetPassword = (TextView) findViewById(R.id.forget_password);
        mRegister = (TextView) findViewById(R.id.register);
        // Underlines the register link, and setAntiAlias(true) smooths the text drawn with that
        // paint.
        mRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRegister.getPaint().setAntiAlias(true);
        backImageView.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        mRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.register :
                intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.forget_password :
                intent = new Intent();
                intent.setClass(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.back :
                // Hides the soft keyboard through the window token of the clicked back view before
                // the screen closes.
                hideIM(v);
                finish();
                break;
            case R.id.login :
                // Only leading and trailing spaces are trimmed here, unlike the invite screens, so
                // inner spaces reach Tool.isMobileNO unchanged.
                String phoneNum = mPhoneNum.getText().toString().trim();
                String password = mPassword.getText().toString().trim();
                // Checks run in order: empty number, invalid number, then empty password; the
                // first failure shows its toast and no request is sent.
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    break;
                } else if (!Tool.isMobileNO(phoneNum)) {
                    Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请输入登录密码", Toast.LENGTH_SHORT).show();
                    break;
                }
                show(this, "登录中...");
                HttpClient httpClient = new HttpClient();
                // Sends the credentials with 1, the platform string "android" and the JPush
                // registration ID for this device; the reply comes back through loginCallback, not
                // as a return value.
                httpClient.login(loginCallback, phoneNum, password, 1, "android", JPushInterface.getRegistrationID(this),
                                "http://api.logistics.example:8888/user/signIn");
                break;
            default :
                break;
        }
    }

    /**
     * Best effort: a view that is not attached has no window token and is skipped, and any
     * exception is swallowed.
     */
    private void hideIM(View edt) {
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = edt.getWindowToken();
            if (windowToken != null) {
                im.hideSoftInputFromWindow(windowToken, 0);
            }

        } catch (Exception e) {
        }
    }

    private class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog opened in onClick is closed for every message, before the reply
            // is examined.
            cancle(LoginActivity.this);
            switch (msg.what) {
                case -1 :
                    Toast.makeText(LoginActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1 :
                    RegisterBean registerBean = null;
                    try {
                        // A parse error is swallowed and leaves registerBean null.
                        registerBean = new Gson().fromJson((String) msg.obj, RegisterBean.class);
                    } catch (Exception e) {
                    }
                    if (registerBean != null) {
                        if (registerBean.getSuc().equals("1")) {
                            // Stores the returned profile; the invite screens read it back with
                            // selectUserInfo to get the user ID.
                            LogisticsDBHelper.getInstance(LoginActivity.this).insertUserInfo(registerBean);
                            Intent intent = new Intent();
                            // All four broadcasts share one action and differ only in the
                            // receiverString extra: three ask for the waiting, in-progress and
                            // history order lists to refresh, and the last reports loginSuccess.
                            intent.setAction("com.aifeng.voiceim");
                            intent.putExtra("receiverString", "updateWaitOrderList");
                            sendBroadcast(intent);
                            intent = new Intent();
                            intent.setAction("com.aifeng.voiceim");
                            intent.putExtra("receiverString", "updateOnpressOrder");
                            sendBroadcast(intent);
                            intent = new Intent();
                            intent.setAction("com.aifeng.voiceim");
                            intent.putExtra("receiverString", "updateHistoryOrder");
                            sendBroadcast(intent);
                            intent = new Intent();
                            intent.setAction("com.aifeng.voiceim");
                            intent.putExtra("receiverString", "loginSuccess");
                            sendBroadcast(intent);
                            // The server's mes text is shown on success as well as on failure.
                            Toast.makeText(LoginActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Any suc other than "1" keeps the screen open so the user can correct
                            // the input.
                            Toast.makeText(LoginActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // When the reply cannot be parsed, nothing is shown beyond closing the dialog,
                    // unlike the invite screens' failure toast.
                    break;
            }
        }
    }

    /**
     * Runs when the login job ends; it does no UI work and only passes the reply to mHandler.
     */
    private JobCallback loginCallback = new JobCallback() {

        @Override
        public void asyncJobForResult(BaseJob job) {
            Message msg = new Message();
            // A null or empty body becomes code -1, which LoginHandler shows as a connection
            // error.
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

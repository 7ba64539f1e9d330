/*
 * Lets a signed-in user change the login password. onClick hides the keyboard and checks the three
 * fields in order. It then shows a wait dialog and sends the user id, the old password and the new
 * password twice to the server. jobCallback hands the reply to ModifyPasswordHandler, which on suc
 * "1" deletes the local userInfo table, broadcasts "logout" and closes; otherwise it shows the
 * server's message or a failure toast.
 */
package com.drabebex.logisticscar.activity;

import android.content.Context;
import android.content.Intent;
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

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.util.Tool;
import com.google.gson.Gson;

/**
 * 修改密码页面
 */
public class ModifyPasswordActivity extends BaseActivity
{
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mNewPasswrodAgin;
    /**
     * Created on the main thread with the activity, so reply handling runs on the UI thread.
     */
    private ModifyPasswordHandler mHandler = new ModifyPasswordHandler();

    private class ModifyPasswordHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Dismisses the wait dialog for every reply, including errors.
            cancle(ModifyPasswordActivity.this);
            switch (msg.what)
            {
                case -1:
                    Toast.makeText(ModifyPasswordActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    RegisterBean registerBean = null;
                    try
                    {
                        registerBean = new Gson().fromJson(msg.obj.toString(), RegisterBean.class);
                    }
                    catch (Exception e)
                    {
                    }
                    if (registerBean != null)
                    {
                        // suc is compared as the string "1" here.
                        if (registerBean.getSuc().equals("1"))
                        {
                            Toast.makeText(ModifyPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            // The stored user row is deleted before the "logout" broadcast, so
                            // listeners on the app action already see the user signed out.
                            LogisticsDBHelper.getInstance(ModifyPasswordActivity.this).delectTable("userInfo");
                            Intent intent = new Intent();
                            intent.setAction("com.aifeng.voiceim");
                            intent.putExtra("receiverString", "logout");
                            sendBroadcast(intent);
                            finish();
                        }
                        else
                        {
                            // Any suc other than "1" shows the server-provided mes text.
                            Toast.makeText(ModifyPasswordActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // A reply that fails to parse gets a generic failure toast.
                        Toast.makeText(ModifyPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    private JobCallback jobCallback = new JobCallback()
    {
        @Override
        public void asyncJobForResult(BaseJob job)
        {
            Message msg = new Message();
            // A null or empty reply becomes -1 (connection toast); otherwise code 1 carries the
            // raw JSON.
            if (TextUtils.isEmpty(job.jsonString))
            {
                msg.what = -1;
            }
            else
            {
                msg.what = 1;
                msg.obj = job.jsonString;
            }
            mHandler.sendMessage(msg);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password);
        findViewById();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // The keyboard is hidden on every click, before the view id is checked.
        hideIM(v);
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.sure:
                String newPassword = mNewPassword.getText().toString().trim();
                String oldPassword = mOldPassword.getText().toString().trim();
                String newPasswordAgin = mNewPasswrodAgin.getText().toString().trim();
                // Checks stop at the first failing rule through break, so only one toast appears:
                // old empty, new empty, new rejected by Tool.isPasword, repeat empty, repeat
                // differs.
                if (TextUtils.isEmpty(oldPassword))
                {
                    Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(newPassword))
                {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!Tool.isPasword(newPassword))
                {
                    Toast.makeText(this, "密码必须是6-15位数字字母组合", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(newPasswordAgin))
                {
                    Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Both values were trimmed, so leading and trailing spaces do not count toward a
                // mismatch.
                if (!newPassword.equals(newPasswordAgin))
                {
                    Toast.makeText(this, "密码输入有误", Toast.LENGTH_SHORT).show();
                    break;
                }
                show(this, "请稍等...");
                // The user id comes from the locally stored row and is sent as a string.
                RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
                HttpClient httpclient = new HttpClient();
                httpclient.modifyPassword(jobCallback, registerBean.getUserId() + "", oldPassword, newPassword,
                        newPasswordAgin, "http://www.api-host.example:8888/user/havePwd");
                break;
            default:
                break;
        }
    }

    @Override
    protected void findViewById()
    {
        super.findViewById();
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("修改登录密码");
        back.setImageResource(R.drawable.back);
        mOldPassword = (EditText) findViewById(R.id.old_password);
        mNewPassword = (EditText) findViewById(R.id.new_password);
        mNewPasswrodAgin = (EditText) findViewById(R.id.new_password_agin);
        Button sure = (Button) findViewById(R.id.sure);
        back.setOnClickListener(this);
        sure.setOnClickListener(this);
    }
    
    /**
     * Hides the keyboard using the clicked view's window token; a view without a token does
     * nothing, and exceptions are swallowed so click handling continues.
     */
    private void hideIM(View edt)
    {
        try
        {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = edt.getWindowToken();
            if (windowToken != null)
            {
                im.hideSoftInputFromWindow(windowToken, 0);
            }
        }
        catch (Exception e)
        {
        }
    }
}

/*
 * Shows one message's date and text. onCreate shows a loading dialog and reads the stored user
 * from the local database. It then requests the message by that user's id and the "id" extra.
 * jobCallback forwards the reply to MessageInfoHandler, which closes the dialog and fills the
 * views when suc is 1.
 */
package com.drabebex.logisticscar.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.MessageInfoBean;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;

public class MessageInfoActivity extends BaseActivity
{
    private TextView mDate;
    private TextView mContent;
    /**
     * Created with the activity on the main thread, so replies are handled where the views live.
     */
    private MessageInfoHandler mHandler = new MessageInfoHandler();
    
    private class MessageInfoHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The dialog is closed first on every outcome, errors included.
            cancle(MessageInfoActivity.this);
            switch (msg.what)
            {
                case -1:
                    Toast.makeText(MessageInfoActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    MessageInfoBean messageInfoBean = null;
                    try
                    {
                        // A parse error leaves the bean null, so nothing is shown and no toast
                        // appears.
                        messageInfoBean = new Gson().fromJson(msg.obj.toString(), MessageInfoBean.class);
                    }
                    catch (Exception e)
                    {
                    }
                    if (messageInfoBean != null)
                    {
                        if (messageInfoBean.getSuc() == 1)
                        {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            // createDate is read as epoch milliseconds via Long.valueOf and
                            // formatted to the minute in the device's default time zone.
                            mDate.setText(df.format(Long.valueOf(messageInfoBean.getMessage().getCreateDate())));
                            mContent.setText(messageInfoBean.getMessage().getMessage());
                        }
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
        setContentView(R.layout.message_info);
        findViewById();
        show(this, "努力加载中...");
        RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
        HttpClient httpclient = new HttpClient();
        // The launching intent must carry an int "id" extra; the user id comes from the locally
        // stored row.
        httpclient.messageInfo(jobCallback, registerBean.getUserId(), getIntent().getExtras().getInt("id"),
                    "http://www.api-host.example:8888/user/message/info");
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.back:
                finish();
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
        back.setImageResource(R.drawable.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("消息详情");
        
        mDate = (TextView) findViewById(R.id.date);
        mContent = (TextView) findViewById(R.id.content);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops pending messages so a reply arriving after the screen closes is not handled.
        mHandler.removeCallbacksAndMessages(null);
    }
}

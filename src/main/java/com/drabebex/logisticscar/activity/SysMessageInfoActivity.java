/*
 * Loads and shows one system message, chosen by the integer "id" extra of the starting intent.
 * onCreate shows a wait indicator and requests the message. jobCallback posts what -1 for an empty
 * reply or what 1 with the JSON to mHandler. The handler fills the date and content views only
 * when the parsed reply has suc equal to 1.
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
import com.drabebex.logisticscar.http.HttpClient;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;

public class SysMessageInfoActivity extends BaseActivity {

	private TextView mDate;
	private TextView mContent;
	private MessageInfoHandler mHandler = new MessageInfoHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_info);
		findViewById();
		show(SysMessageInfoActivity.this, "努力加载中...");
		HttpClient httpClient = new HttpClient();
		httpClient.messageInfo(
				jobCallback,
				getIntent().getExtras().getInt("id"),
				"http://www.server.example:8888/basedata/sysMessage/info");
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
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
		mTitle.setText("消息详情");
		mDate = (TextView) findViewById(R.id.date);
		mContent = (TextView) findViewById(R.id.content);
	}

	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// Only an empty or null reply is treated as failure; other text is handed on for
			// parsing.
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};

	private class MessageInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, before the outcome is examined.
			SysMessageInfoActivity.this.cancle(SysMessageInfoActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(SysMessageInfoActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Gson gson = new Gson();
				MessageInfoBean messageInfoBean = gson.fromJson(
						(String) msg.obj, MessageInfoBean.class);
				if (messageInfoBean != null) {
					// Any suc other than 1 leaves both views unchanged and shows nothing.
					if (messageInfoBean.getSuc() == 1) {
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						// send_time is turned into a Long and formatted as epoch milliseconds in
						// the device's default time zone. A value of 60000 is one minute past the
						// epoch, shown as that minute in local time.
						mDate.setText(df.format(Long.valueOf(messageInfoBean
								.getMessage().getSend_time())));
						mContent.setText(messageInfoBean.getMessage()
								.getContent());
					}
				}
				break;
			}
		}
	}
}

/*
 * Collects feedback text, sends it to the server with the id of the locally stored user, and
 * reports the reply. Tapping the top-right view checks that the text is not empty, shows a
 * progress indicator and calls HttpClient.feadBack with jobCallback. The callback wraps the job's
 * jsonString in a Message and sends it to mHandler. The handler closes the indicator and parses
 * the reply as a RegisterBean. It finishes the screen when suc is "1" and otherwise shows a
 * message while the screen stays open.
 */
package com.drabebex.logisticscar.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.google.gson.Gson;

/**
 * 意见反馈
 * 
 */
public class FeadBackActivity extends BaseActivity {

	private EditText mContent;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so handleMessage can touch views whichever thread calls jobCallback.
	 */
	private FeadbackHandler mHandler = new FeadbackHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fead_back);

		findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right:
			// Trimming makes whitespace-only input count as empty, so such input is refused before
			// any request is made.
			String content = mContent.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入反馈意见", Toast.LENGTH_SHORT).show();
				return;
			}
			// The indicator opened by show is closed by cancle at the top of handleMessage, which
			// runs for every message kind, including the -1 connection failure.
			show(this, "请稍等...");
			// The user id comes from the locally stored user record, not from the form.
			RegisterBean registerBean = LogisticsDBHelper.getInstance(this)
					.selectUserInfo();
			HttpClient httpClient = new HttpClient();
			httpClient.feadBack(jobCallback, registerBean.getUserId(), content,
					"http://www.freight.example:8888/user/feedback");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		
		ImageView back =  (ImageView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		mContent = (EditText) findViewById(R.id.content);
		TextView commit = (TextView) findViewById(R.id.top_right);
		
		commit.setText("提交");
		title.setText("意见反馈");
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		commit.setOnClickListener(this);
		
	}
	
	private class FeadbackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(FeadBackActivity.this);
			switch (msg.what) {
			// -1 is set by jobCallback when the job produced no reply text.
			case -1:
				Toast.makeText(FeadBackActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String json = (String) msg.obj;
				Gson gson = new Gson();
				RegisterBean registerBean = gson.fromJson(json,
						RegisterBean.class);
				// When suc is not "1", the server's own mes text is shown and the screen stays
				// open so the user can submit again.
				if (registerBean != null) {
					if (registerBean.getSuc().equals("1")) {
						Toast.makeText(FeadBackActivity.this, "反馈成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(FeadBackActivity.this,
								registerBean.getMes(), Toast.LENGTH_SHORT)
								.show();
						return;
					}
				} else {
					Toast.makeText(FeadBackActivity.this, "反馈失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
	
	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// TextUtils.isEmpty treats null and "" alike, so both become what -1; any non-empty
			// text, even text that is not JSON, is passed on as what 1.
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

/*
 * Lets the user rate an order and add a text review. Commit reads the star rating, shows the
 * shared loading dialog and posts the rating with the stored user's id and the order id from the
 * "id" extra. The job callback turns the reply into a message for CommentHandler, which closes the
 * dialog and reports the outcome. On success it broadcasts a request to refresh the history order
 * list and closes the screen.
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
import android.widget.RatingBar;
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
 * 评价订单
 */
public class CommentActivity extends BaseActivity {

	private RatingBar mRatingBar;
	private EditText mContent;
	private CommentHandler mHandler = new CommentHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_order);
		findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.commit:
			// The rating is cast to int, so 2.5 becomes 2 and 0.5 becomes 0; a value of 0 is
			// refused just below.
			int level = (int) mRatingBar.getRating();
			if (level <= 0) {
				Toast.makeText(this, "请选择评分", Toast.LENGTH_SHORT).show();
				return;
			}
			show(this, "请稍等...");
			RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
			HttpClient httpClient = new HttpClient();
			// The review text is trimmed, and an empty review is still sent as long as a rating is
			// given.
			httpClient.evaluate(jobCallback, registerBean.getUserId(), getIntent().getExtras().getInt("id"), level,
					mContent.getText().toString().trim(), "http://www.logistics.example:8888/order/evaluate");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("评价");
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar1);
		mContent = (EditText) findViewById(R.id.content);
		Button commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(this);
	}

	private class CommentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(CommentActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(CommentActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				RegisterBean registerBean = new Gson().fromJson(msg.obj.toString(), RegisterBean.class);
				// The server marks success with suc equal to "1". Any other value shows its mes
				// text and keeps the screen open so the user can try again.
				if (registerBean != null && registerBean.getSuc().equals("1")) {
					Toast.makeText(CommentActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setAction("com.aifeng.voiceim");
					intent.putExtra("receiverString", "updateHistoryOrder");
					sendBroadcast(intent);
					finish();
				} else if (registerBean != null) {
					Toast.makeText(CommentActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs when the job finishes. An empty reply means the request failed (what -1); otherwise the
	 * raw JSON goes on as what 1. Sending through mHandler moves the handling onto the thread that
	 * created the handler.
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

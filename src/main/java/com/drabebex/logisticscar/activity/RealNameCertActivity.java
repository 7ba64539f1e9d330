/*
 * Collects three certification fields (name, driving licence number and plate number), each typed
 * on a separate edit screen, and submits them. Tapping a row starts EditMessageActivity for a
 * result with its own request code, and onActivityResult stores the returned text in the matching
 * field and label. Commit checks that all three are filled, shows the loading dialog and sends
 * them with the stored user's id. RealNameCertHandler then closes the dialog and shows the
 * outcome.
 */
package com.drabebex.logisticscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * 实名认证：姓名、驾驶证号、车牌号
 */
public class RealNameCertActivity extends BaseActivity {

	/**
	 * Request codes that tie each edit screen's result back to its field in onActivityResult.
	 */
	private static final int NAME = 1, CARD_NUM = 2, CAR_NUM = 3;
	private TextView mNameTv, mCardNum, mCarNum;
	/**
	 * Hold the values to submit; they stay null until an edit screen returns, which the commit
	 * checks rely on.
	 */
	private String name, cardNum, carNo;
	private RealNameCertHandler mHandler = new RealNameCertHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_cert);
		findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.name_layout:
			Intent intent = new Intent();
			// The type extra is sent along with the request, but the result is matched to a field
			// by the request code alone.
			intent.putExtra("type", "name");
			intent.setClass(RealNameCertActivity.this, EditMessageActivity.class);
			startActivityForResult(intent, NAME);
			break;
		case R.id.card_num_layout:
			Intent intent2 = new Intent();
			intent2.putExtra("type", "cardNum");
			intent2.setClass(RealNameCertActivity.this, EditMessageActivity.class);
			startActivityForResult(intent2, CARD_NUM);
			break;
		case R.id.car_num_layout:
			Intent intent3 = new Intent();
			intent3.putExtra("type", "orgName");
			intent3.setClass(RealNameCertActivity.this, EditMessageActivity.class);
			startActivityForResult(intent3, CAR_NUM);
			break;
		case R.id.commit:
			// The checks run in order and stop at the first empty field, so with only the name
			// filled, the toast asks for the licence number.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(cardNum)) {
				Toast.makeText(this, "请填写驾驶证号", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(carNo)) {
				Toast.makeText(this, "请填写车牌号", Toast.LENGTH_SHORT).show();
			} else {
				show(this, "提交中...");
				RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
				HttpClient httpClient = new HttpClient();
				httpClient.userCert(jobCallback, registerBean.getUserId(), name, cardNum, carNo,
						"http://www.logistics.example:8888/user/cert");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// EditMessageActivity returns result code 1 with the text under "message".
		if (resultCode != 1) {
			return;
		}
		// An empty string returned here is stored as an empty value, which commit then rejects as
		// unfilled.
		String message = data.getStringExtra("message");
		switch (requestCode) {
		case NAME:
			name = message;
			mNameTv.setText(message);
			break;
		case CARD_NUM:
			cardNum = message;
			mCardNum.setText(message);
			break;
		case CAR_NUM:
			carNo = message;
			mCarNum.setText(message);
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
		title.setText("实名认证");
		RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
		RelativeLayout cardNumLayout = (RelativeLayout) findViewById(R.id.card_num_layout);
		RelativeLayout carNumLayout = (RelativeLayout) findViewById(R.id.car_num_layout);
		mNameTv = (TextView) findViewById(R.id.name_tv);
		mCardNum = (TextView) findViewById(R.id.card_num);
		mCarNum = (TextView) findViewById(R.id.car_num);
		Button commit = (Button) findViewById(R.id.commit);
		nameLayout.setOnClickListener(this);
		cardNumLayout.setOnClickListener(this);
		carNumLayout.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	private class RealNameCertHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(RealNameCertActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(RealNameCertActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				RegisterBean registerBean = new Gson().fromJson(msg.obj.toString(), RegisterBean.class);
				// Success is suc equal to "1", and the screen closes after the toast. Any other
				// value shows the server's mes and keeps the entered values so the user can retry.
				if (registerBean != null && registerBean.getSuc().equals("1")) {
					Toast.makeText(RealNameCertActivity.this, "认证信息已提交", Toast.LENGTH_SHORT).show();
					finish();
				} else if (registerBean != null) {
					Toast.makeText(RealNameCertActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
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
			// An empty reply means the request failed. mHandler runs the result on the thread that
			// created it, which is the one that built this activity.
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

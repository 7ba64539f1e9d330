/*
 * A screen for adding a route between a start city and an end city. The start text is filled from
 * Contant.startAddress; either city can be picked in SelectCityActivity, whose result (code 1)
 * carries a City under "city". Saving sends the text of both views for the stored user, or opens
 * login if no user is stored. A successful reply broadcasts "refrush_road_line" on the shared
 * "com.aifeng.voiceim" action and closes the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.City;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.util.Contant;
import com.google.gson.Gson;

public class AddRoadLineActivity  extends BaseActivity{

	private TextView mStartAddress,mEndAddress;
	private Button mSave;
	private AddRoadLineHandler mHandler = new AddRoadLineHandler();
	private City startCity,endCity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_road_line);
		findViewById();	
		mStartAddress.setText(Contant.startAddress);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// One Intent is made per click and filled in by whichever branch needs it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Request codes 1 and 2 tell onActivityResult whether the chosen city is the start or the
		// end.
		case R.id.start_address:			
			intent.putExtra("type", 1);
			intent.setClass(AddRoadLineActivity.this, SelectCityActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.end_address:
			intent.putExtra("type", 1);
			intent.setClass(AddRoadLineActivity.this, SelectCityActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.save:
			// The start is checked by its text, not by startCity, so the prefilled start address
			// is enough without picking; the end must have been picked this session.
			if(TextUtils.isEmpty(mStartAddress.getText().toString())){
				Toast.makeText(this, "请选择起点", Toast.LENGTH_SHORT).show();
				break;
			}
			if(endCity==null){
				Toast.makeText(this, "请选择终点", Toast.LENGTH_SHORT).show();
				break;
			}
			RegisterBean bean = LogisticsDBHelper.getInstance(this).selectUserInfo();
			if(bean == null){
				intent.setClass(AddRoadLineActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			}
			show(this,"请稍等...");
			HttpClient httpClient = new HttpClient();
			// The server gets the displayed city names; the City objects themselves are not sent.
			httpClient.addRoadLine(jobCallback, bean.getUserId(), mStartAddress.getText().toString().trim(), 
					mEndAddress.getText().toString().trim(), "http://www.carrier-app.example:8888/user/line/save");
			break;
		}
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		TextView title = (TextView) findViewById(R.id.title);
		mStartAddress = (TextView)findViewById(R.id.start_address);
		mEndAddress = (TextView)findViewById(R.id.end_address);
		mSave = (Button)findViewById(R.id.save);
		title.setText("添加路线");
		back.setOnClickListener(this);	
		mSave.setOnClickListener(this);
		mStartAddress.setOnClickListener(this);
		mEndAddress.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==1) {
			// Only result code 1 carries a city; any other result code leaves the current choice
			// and text unchanged.
			if (resultCode==1) {
				startCity = (City)data.getExtras().get("city");
				mStartAddress.setText(startCity.getCityName());
			}
		}
		if (requestCode==2) {
			if (resultCode==1) {
				endCity = (City)data.getExtras().get("city");
				mEndAddress.setText(endCity.getCityName());
			}
		}
	}
	private class AddRoadLineHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Closes the progress indicator opened before the request, whatever the reply.
			cancle(AddRoadLineActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(AddRoadLineActivity.this,R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;			
			case 1:
				RegisterBean bean = null;
				try {
					bean = new Gson().fromJson((String)msg.obj,RegisterBean.class);
				} catch (Exception e) {
				}
				if (bean != null) {
					// On success, screens listening for the "com.aifeng.voiceim" action reload
					// their route lists, then this screen closes.
					if (bean.getSuc().equals("1")) {						
						Intent input = new Intent();
						input.setAction("com.aifeng.voiceim");
						input.putExtra("receiverString", "refrush_road_line");
						sendBroadcast(input);
						Toast.makeText(AddRoadLineActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(AddRoadLineActivity.this, bean.getMes(), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(AddRoadLineActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	
	private JobCallback jobCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();	
			// An empty or null reply is reported as a connection error (-1); otherwise the handler
			// parses the JSON as a RegisterBean.
			if(TextUtils.isEmpty(job.jsonString)){
				msg.what=-1;
			}else{
				msg.what = 1;
				msg.obj = job.jsonString;
				}
			mHandler.sendMessage(msg);
		}
	};

}

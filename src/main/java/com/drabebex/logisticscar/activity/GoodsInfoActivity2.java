/*
 * Shows one mall item that can be exchanged for points. onCreate takes the item object passed as
 * the "obj" extra, shows a wait dialog and requests the item's details by its id. jobCallback
 * posts the reply to GoodsInfoHandler, which closes the dialog and fills the name, point price,
 * rules, title and image. The submit button forwards the same item object to the exchange screen,
 * or to the login screen when no user is stored.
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
import com.drabebex.logisticscar.bean.GoodsInfoBean2;
import com.drabebex.logisticscar.bean.MallGoodsInfoBean;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.util.Tool;
import com.google.gson.Gson;

public class GoodsInfoActivity2 extends BaseActivity {

	private ImageView mGoodsImg;
	private TextView mGoodsName;
	private TextView mGoodsPrice;
	private TextView mGoodsGuize;
	private Button mSubmit;
	private TextView title;
	/**
	 * Item passed in by the caller; its id drives the details request and the whole object is
	 * forwarded on submit.
	 */
	private GoodsInfoBean2.GoodsInfo2 mGoodsInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info2);
		mGoodsInfo = (GoodsInfoBean2.GoodsInfo2)getIntent().getExtras().get("obj");
		this.findViewById();
		show(this, "请稍等...");
		HttpClient httpClient = new HttpClient();
		httpClient.mallGoodsInfo(jobCallback, mGoodsInfo.getId(), "http://www.freight.example:8888/mall/goods/info");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			Intent intent2 = new Intent();
			// The item object is attached before the target is chosen, so the login screen
			// receives it as well.
			intent2.putExtra("obj", mGoodsInfo);
			RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
			if(null == registerBean){
				intent2.setClass(this, LoginActivity.class);
			}else{
				intent2.setClass(this, DoexchangeActivity.class);
			}
			startActivity(intent2);
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		title = (TextView) findViewById(R.id.title);
		title.setText("商品详情");
		mGoodsImg = (ImageView) findViewById(R.id.goods_img);
		mGoodsName = (TextView) findViewById(R.id.goodsname);
		mGoodsPrice = (TextView) findViewById(R.id.price);
		mGoodsGuize = (TextView) findViewById(R.id.guize);
		mSubmit = (Button) findViewById(R.id.submit);
		
		back.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}

	private class GoodsInfoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			cancle(GoodsInfoActivity2.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(GoodsInfoActivity2.this,R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Views are filled only when the reply parses to a bean whose suc equals 1; any
				// other reply leaves them as they were after the wait dialog closes.
				MallGoodsInfoBean mallGoodsInfoBean = new Gson().fromJson(((String)msg.obj), MallGoodsInfoBean.class);
				if(null != mallGoodsInfoBean && mallGoodsInfoBean.getSuc() == 1){
					mGoodsPrice.setText(mallGoodsInfoBean.getGoods().getPoint()+"积分");
					mGoodsName.setText(mallGoodsInfoBean.getGoods().getGoods_name());
					mGoodsGuize.setText(mallGoodsInfoBean.getGoods().getGoods_rule());
					// The title is replaced by the item name once details arrive.
					title.setText(mallGoodsInfoBean.getGoods().getGoods_name());
					// The image path from the reply is appended to the server host before loading.
					Tool.getImage(mGoodsImg, "http://www.freight.example:8888"+mallGoodsInfoBean.getGoods().getGoods_img(), null);
				}

				break;
			}
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * that thread.
	 */
	private GoodsInfoHandler mHandler = new GoodsInfoHandler();
	/**
	 * Tags an empty reply -1 and any other reply 1 with its JSON, then hands it to mHandler so the
	 * views are updated in handleMessage.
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

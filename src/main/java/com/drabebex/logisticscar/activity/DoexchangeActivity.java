/*
 * Lets a logged-in user redeem a goods item for points. onCreate takes the item from the "obj"
 * intent extra, binds the views and fills the name from the locally stored user record. The add
 * and min buttons change the quantity in goodsNum and recompute the total shown in point as item
 * point times quantity. Submit checks the name, phone and address, shows a progress dialog and
 * sends the exchange through HttpClient with jobCallback. The callback posts a Message to
 * mHandler, which closes the progress dialog and then shows either SuccessDialog or a toast; the
 * dialog's confirm view comes back through onClick to close the screen.
 */
package com.drabebex.logisticscar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.GoodsInfoBean2;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.util.Tool;
import com.google.gson.Gson;

/**
 * 兑换
 *
 */
public class DoexchangeActivity extends BaseActivity {
	
	private TextView point,name,goodsNum;
	private ImageView min,add;
	private EditText phone,address,remark;
	private Button submit;
	
	private GoodsInfoBean2.GoodsInfo2 mGoodsInfo;
	
	private SuccessDialog mSuccessDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doexchange);
		// mGoodsInfo must be set before findViewById runs, because that method reads the item's
		// name and point from it.
		mGoodsInfo = (GoodsInfoBean2.GoodsInfo2) getIntent().getExtras().get("obj");
		findViewById();
		
		// name is a TextView, so this is the only place it gets a value. With no stored user or an
		// empty name, submit stops at its empty-name check.
		RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		if(registerBean != null && !TextUtils.isEmpty(registerBean.getName())){
			name.setText(registerBean.getName());
		}
		
	}
	
	/**
	 * The handler is built during construction on the main thread, so handleMessage runs on the UI
	 * thread and can touch views.
	 */
	private DoexchangeHandler mHandler = new DoexchangeHandler();
	@SuppressLint("HandlerLeak")
	private class DoexchangeHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the progress dialog opened on submit before either outcome is shown.
			cancle(DoexchangeActivity.this);
			switch (msg.what) {
			case 1:
				// The reply is read as a RegisterBean, and only a suc of "1" counts as success;
				// any other value shows the server's mes text.
				RegisterBean registerBean = new Gson().fromJson((String) msg.obj, RegisterBean.class);
				if(registerBean != null){
					if(registerBean.getSuc().equals("1")){
						mSuccessDialog.show();
					}else{
						Toast.makeText(DoexchangeActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(DoexchangeActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(DoexchangeActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private JobCallback jobCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			// Views are not touched here; the result goes to mHandler instead. An empty jsonString
			// is treated as a connection failure (what -1).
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			
			// The stored user is read again here. Without one, the login screen opens and no
			// request is sent.
			RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
			if(registerBean == null){
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			
			String nameString = name.getText().toString().trim();
			String phoneString = phone.getText().toString().trim();
			String adressString = address.getText().toString().trim();
			String remarkString = remark.getText().toString().trim();
			// The point and quantity are sent as they are displayed. For example, an item point of
			// 50 with quantity 3 sends "150" and "3".
			String pointString = point.getText().toString().trim();
			String numString = goodsNum.getText().toString().trim();
			if(TextUtils.isEmpty(nameString)){
				Toast.makeText(this, "请先进行实名认证", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(phoneString)){
				Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!Tool.isMobileNO(phoneString)){
				Toast.makeText(this, "手机号码输入错误", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(adressString)){
				Toast.makeText(this, "请填写收货地址", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The progress dialog stays up until mHandler calls cancle on the reply.
			show(this, "兑换中...");
			HttpClient httpClient = new HttpClient();
			httpClient.doExchange(jobCallback, registerBean.getUserId(), mGoodsInfo.getId(), adressString,
					phoneString, nameString, remarkString, pointString, numString,
					"http://api.logistics.example:8888/mall/doExchange");
			
			break;
		case R.id.add:
			// There is no upper limit. For example, quantity "2" with an item point of 50 becomes
			// 3, and the total shows 150.
			int goodsNumInt = Integer.parseInt(goodsNum.getText().toString().trim());
			goodsNumInt++;
			goodsNum.setText(goodsNumInt + "");
			int momey = mGoodsInfo.getPoint()*goodsNumInt;
			point.setText(momey + "");
			break;
		case R.id.min:
			int goodsNumInt2 = Integer.parseInt(goodsNum.getText().toString().trim());
			// The quantity never goes below 1. At 1 the total is still recomputed but does not
			// change.
			if(goodsNumInt2 > 1  ){
				goodsNumInt2--;
				goodsNum.setText(goodsNumInt2 + "");
			}
			int momey2 = mGoodsInfo.getPoint()*goodsNumInt2;
			point.setText(momey2 + "");
			break;
		// pop_sure sits in the success dialog, which registers this activity as its click listener
		// in its own onCreate.
		case R.id.pop_sure:
			mSuccessDialog.dismiss();
			finish();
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
		title.setText(mGoodsInfo.getGoods_name());
		point = (TextView) findViewById(R.id.point);
		point.setText(mGoodsInfo.getPoint()+"");
		min = (ImageView) findViewById(R.id.min);
		goodsNum = (TextView) findViewById(R.id.goods_num);
		add = (ImageView) findViewById(R.id.add);
		name = (TextView) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		address = (EditText) findViewById(R.id.address);
		remark = (EditText) findViewById(R.id.remark);
		submit = (Button) findViewById(R.id.submit);
		
		// The dialog is created once per activity and stretched to full width. Its layout is only
		// inflated when it is first shown.
		mSuccessDialog = new SuccessDialog(this, R.style.MyDialog);
		mSuccessDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		min.setOnClickListener(this);
		add.setOnClickListener(this);
		submit.setOnClickListener(this);

	}
	
	
	
	private class SuccessDialog extends Dialog {
		Context context;

		public SuccessDialog(Context context) {
			super(context);
			this.context = context;
		}

		public SuccessDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		/**
		 * Runs on the first show and hands the confirm view's clicks to the activity's onClick.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.doexchange_success_pop);
			TextView sure = (TextView) findViewById(R.id.pop_sure);
			sure.setOnClickListener(DoexchangeActivity.this);
		}
	}

}

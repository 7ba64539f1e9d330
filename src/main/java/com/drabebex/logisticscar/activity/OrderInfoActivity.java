/*
 * Loads one order's details from the server and fills the detail fields. onCreate shows the
 * loading dialog and requests the order using the "orderId" extra and the stored user's id. The
 * job callback turns the reply into a message, and OrderInfoHandler closes the dialog, parses the
 * JSON and fills in status, addresses, goods, car, price, payment and note. The loaded bean is
 * kept so the call button can dial the goods owner's phone.
 */
package com.drabebex.logisticscar.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.drabebex.logisticscar.bean.OrderInfoBean;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.google.gson.Gson;

import java.text.DecimalFormat;

/**
 * 订单详情
 */
public class OrderInfoActivity extends BaseActivity {

	private TextView mStatus, mStartAddress, mEndAddress, mGoodsType, mCarType, mPrice, mPayWay, mRemark;
	/**
	 * Set only after a reply that contains an order; it stays null until then, so the call button
	 * does nothing before loading succeeds.
	 */
	private OrderInfoBean mOrderInfoBean;
	private OrderInfoHandler mHandler = new OrderInfoHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info);
		findViewById();
		show(this, "努力加载中...");
		RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		HttpClient httpClient = new HttpClient();
		httpClient.orderInfo(jobCallback, registerBean.getUserId(), getIntent().getExtras().getInt("orderId"),
				"http://www.logistics.example:8888/order/info");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.call:
			if (mOrderInfoBean != null) {
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mOrderInfoBean.getOrder().getGoodser_phone()));
				startActivity(intent);
			}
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
		title.setText("订单详情");
		mStatus = (TextView) findViewById(R.id.status);
		mStartAddress = (TextView) findViewById(R.id.start_address);
		mEndAddress = (TextView) findViewById(R.id.end_address);
		mGoodsType = (TextView) findViewById(R.id.goods_type);
		mCarType = (TextView) findViewById(R.id.car_type);
		mPrice = (TextView) findViewById(R.id.price);
		mPayWay = (TextView) findViewById(R.id.pay_way);
		mRemark = (TextView) findViewById(R.id.remark);
		Button call = (Button) findViewById(R.id.call);
		call.setOnClickListener(this);
	}

	/**
	 * 订单状态：1 抢单中，2 待接单，3 待付款，4 待签收，5 已完成，-2 异常
	 */
	private String statusText(int status) {
		// Any code not listed, such as 0 or 6, gives an empty status line.
		switch (status) {
		case 1:
			return "抢单中";
		case 2:
			return "待接单";
		case 3:
			return "待付款";
		case 4:
			return "待签收";
		case 5:
			return "已完成";
		case -2:
			return "订单异常";
		default:
			return "";
		}
	}

	private class OrderInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(OrderInfoActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(OrderInfoActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				OrderInfoBean orderInfoBean = new Gson().fromJson(msg.obj.toString(), OrderInfoBean.class);
				if (orderInfoBean != null && orderInfoBean.getOrder() != null) {
					mOrderInfoBean = orderInfoBean;
					OrderInfoBean.OrderInfo order = orderInfoBean.getOrder();
					mStatus.setText(statusText(order.getStatus()));
					// The area and the detailed address are joined with no separator between them.
					mStartAddress.setText(order.getPickup_addr() + order.getPickup_fulladdr());
					mEndAddress.setText(order.getDelivery_addr() + order.getDelivery_full_addr());
					// Goods type and weight are joined with a space and a tonne suffix; the car
					// line below does the same with metres.
					mGoodsType.setText(order.getType() + " " + order.getWeight() + "吨");
					mCarType.setText(order.getCar_type() + " " + order.getCar_length() + "米");
					// A price of exactly zero means there is no fixed price. Otherwise two
					// decimals are kept, so 1250.5 shows as ¥1250.50 and 80 as ¥80.00.
					if (order.getPrice() == 0.0) {
						mPrice.setText("面议");
					} else {
						mPrice.setText("¥" + new DecimalFormat("0.00").format(order.getPrice()));
					}
					// Pay way 1 is online and 2 is cash; every other value, including 0, reads as
					// agreed with the owner.
					if (order.getPay_way() == 1) {
						mPayWay.setText("线上支付");
					} else if (order.getPay_way() == 2) {
						mPayWay.setText("现金支付");
					} else {
						mPayWay.setText("与货主协商");
					}
					mRemark.setText(order.getNote());
				} else {
					Toast.makeText(OrderInfoActivity.this, "订单不存在", Toast.LENGTH_SHORT).show();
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
			// An empty reply from the job counts as a connection error (what -1). Otherwise the
			// JSON string is passed on as what 1, and the handler parses it on its own thread.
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

/*
 * Shows the details of one freight listing and lets a logged-in, verified user bid on it. onCreate
 * reads the listing ids from the launching intent, shows a wait dialog and requests the details.
 * Both network callbacks turn the JSON reply into a Message for the shared GoodsInfoHandler, which
 * closes the wait dialog and then either fills the views or reports the bid outcome. A bid goes
 * through EditPriceDialog, whose confirm button routes back to onClick, which sends the entered
 * price. The loaded goodsInfoBean is shared by the handler and the click paths, and its rush flag
 * controls both the contact phone and the call button.
 */
package com.drabebex.logisticscar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.GoodsInfoBean;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.util.Tool;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * @describe 货源详情
 */
public class GoodsInfoActivity extends BaseActivity{

	private TextView date,startAddress,endAddress,goods_type,goods_weight,remark,car_length,car_type,phone,price,type,goods_tiji;
	private Button mCall, mQiang;
	/**
	 * id selects the listing for the details request, while ids is what the bid request sends;
	 * both come from intent extras and are 0 if the extra is absent.
	 */
	private int id,ids; 
	/**
	 * Null until a details reply parses; the click handlers check it before use.
	 */
	private GoodsInfoBean goodsInfoBean;
	private ImageView goods_img;
	private boolean mIsShowQ;
	/**
	 * Message code for a bid reply, used alongside -1 for an empty reply and 1 for a details
	 * reply.
	 */
	private final static int RUSH_ORDER_SUCCESS = 2;
	private EditPriceDialog mEditPriceDialog;
	/**
	 * Input field inside EditPriceDialog; it stays null until the dialog's onCreate runs on its
	 * first show.
	 */
	private EditText edit_price;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info);
		findViewById();
    	// The handler closes this wait dialog when any reply arrives.
    	show(this,"请稍等...");
    	id = getIntent().getExtras().getInt("id");
    	ids = getIntent().getExtras().getInt("ids");
    	mIsShowQ = getIntent().getExtras().getBoolean("isShowQ");
    	RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
    	// Without a stored user the details are never requested: the wait dialog is closed and the
    	// login screen is opened instead.
    	if(null == registerBean){
    		cancle(this);
    		Intent intent = new Intent();
    		intent.setClass(this, LoginActivity.class);
    		startActivity(intent);
    		return;
    	}
    	HttpClient httpClient = new HttpClient();
    	httpClient.goodsInfo(jobCallback,registerBean.getUserId(),id, "http://www.freight.example:8888/goods/info");
	}
	/**
	 * Turns the details reply into message 1 carrying the JSON, or -1 when the reply is empty, and
	 * posts it so the view updates happen in handleMessage.
	 */
	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if(TextUtils.isEmpty(job.jsonString)){
				msg.what = -1;
			}else{
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Same as jobCallback, but a non-empty reply is tagged RUSH_ORDER_SUCCESS so the handler
	 * parses it as a bid result; the tag alone does not mean the bid succeeded.
	 */
	private JobCallback rushOrderCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if(TextUtils.isEmpty(job.jsonString)){
				msg.what = -1;
			}else{
				msg.what = RUSH_ORDER_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	private class GoodsInfoHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply closes the wait dialog first, whichever case follows.
			cancle(GoodsInfoActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(GoodsInfoActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				try {
					// A parse failure is swallowed and goodsInfoBean keeps its previous value, so
					// the null check below decides whether the views are filled.
					goodsInfoBean = new Gson().fromJson(((String)msg.obj), GoodsInfoBean.class);
				} catch (Exception e) {
				}
				if(null != goodsInfoBean && null != goodsInfoBean.getCommodity()){
					try{
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						// startDate is parsed as epoch milliseconds and shown as year-month-day; a
						// non-numeric value is caught and leaves the date text unchanged.
						date.setText(df.format(Long.valueOf(goodsInfoBean.getCommodity().getStartDate())));
					}catch(Exception ex){
						
					}
					Tool.getImage2(goods_img, goodsInfoBean.getCommodity().getScalingImage(), null);
					startAddress.setText(goodsInfoBean.getCommodity().getPickupAddr() + goodsInfoBean.getCommodity().getPickupFulladdr());
					endAddress.setText(goodsInfoBean.getCommodity().getDeliveryAddr() + goodsInfoBean.getCommodity().getDeliveryFullAddr());
					goods_type.setText(goodsInfoBean.getCommodity().getType());
					car_type.setText(goodsInfoBean.getCommodity().getCarType());
					// A length of exactly the string "0.0" shows the fixed placeholder text; any
					// other value, e.g. "9.6", is shown with a unit suffix.
					if(goodsInfoBean.getCommodity().getCarLength().equals("0.0")){
						car_length.setText("面议");
					}else{
						car_length.setText(goodsInfoBean.getCommodity().getCarLength() + "米");
					}
					goods_weight.setText(goodsInfoBean.getCommodity().getWeight()+"吨");
					goods_tiji.setText(goodsInfoBean.getCommodity().getWeight1()+"方");
					remark.setText(goodsInfoBean.getCommodity().getNote());
					// Two fixed decimals: a hope price of 12.5 shows as ¥12.50, while exactly 0.0
					// shows the placeholder text.
					DecimalFormat df = new DecimalFormat("0.00");
					if(goodsInfoBean.getCommodity().getHopePrice() == 0.0){
						price.setText("面议");
					}else{
						price.setText("¥"+df.format(goodsInfoBean.getCommodity().getHopePrice()));
					}
					// The contact phone is shown only when a user is stored and the listing is
					// already rushed, meaning isRush is non-zero.
					RegisterBean registerBean = LogisticsDBHelper.getInstance(GoodsInfoActivity.this).selectUserInfo();
					if(null == registerBean){
						phone.setText("");
					}else{
						if(goodsInfoBean.getIsRush() == 0){
							phone.setText("");
						}else{
							phone.setText(goodsInfoBean.getCommodity().getAcceptancePhone());
						}
					}
					// This only reveals the bid button for an unrushed listing; hiding it happens
					// in the bid-success branch.
					if(goodsInfoBean.getIsRush() == 0) {
						mQiang.setVisibility(View.VISIBLE);
					}
				}
				break;
			case RUSH_ORDER_SUCCESS:
				RegisterBean bean = null;
				try {
					bean = new Gson().fromJson(((String)msg.obj), RegisterBean.class);
				} catch (Exception e) {
				}
				if(null != bean){
					// suc equal to "1" marks a successful bid: the bid button is hidden, the local
					// copy is marked rushed so the call button works, the phone is revealed and
					// result code 1 is returned to the caller.
					if(bean.getSuc().equals("1") ){
						Toast.makeText(GoodsInfoActivity.this, "已抢单", Toast.LENGTH_SHORT).show();
						mQiang.setVisibility(View.GONE);
						if(null != goodsInfoBean) {
							goodsInfoBean.setIsRush(1);
							phone.setText(goodsInfoBean.getCommodity().getAcceptancePhone());
						}
						GoodsInfoActivity.this.setResult(1);
						
					}else{
						// Any other suc value shows the server's message as-is.
						Toast.makeText(GoodsInfoActivity.this, bean.getMes(), Toast.LENGTH_SHORT).show();
					}
				}else{
					// Reached when the reply could not be parsed at all.
					Toast.makeText(GoodsInfoActivity.this, "抢单失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	private GoodsInfoHandler mHandler = new GoodsInfoHandler();
    @Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.cancel_price:
			// Clearing the field before dismissing means the dialog opens empty next time.
			if(null != edit_price) {
				edit_price.setText("");
			}
			mEditPriceDialog.dismiss();
			break;
		case R.id.sure_price:
			String price = edit_price.getText().toString().trim();
			// An empty or whitespace-only price keeps the dialog open with a prompt; otherwise the
			// field is cleared and the dialog closed before the bid is sent.
			if(TextUtils.isEmpty(price)) {
				Toast.makeText(this, "请输入您的报价", Toast.LENGTH_SHORT).show();
			} else {
				if(null != edit_price) {
					edit_price.setText("");
				}
				mEditPriceDialog.dismiss();
				RegisterBean registerBean2 = LogisticsDBHelper.getInstance(this).selectUserInfo();
				if(null != registerBean2) {
					show(this, "请稍等...");
					HttpClient httpClient = new HttpClient();
					// The bid uses ids rather than id, and its reply goes to rushOrderCallback.
					httpClient.rushOrder(rushOrderCallback, registerBean2.getUserId(), ids, price, "http://www.freight.example:8888/order/rushOrder");
				}else{
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;	
		case R.id.goods_img:
			// Opens the image viewer only once details have loaded with a non-empty image URL.
			if(null != goodsInfoBean && null != goodsInfoBean.getCommodity() && !TextUtils.isEmpty(goodsInfoBean.getCommodity().getImageUrl())){
				Intent intent = new Intent();
				intent.putExtra("url", goodsInfoBean.getCommodity().getImageUrl());
				intent.setClass(this, ViewPagePhotoActivity.class);
				startActivity(intent);
			}
			break;	
		case R.id.call:
			if(null != goodsInfoBean){
				RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
				if(null == registerBean){
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);				
				}else{
					// Dialing needs a rushed listing; ACTION_DIAL only opens the dialer with the
					// number filled in and does not place the call.
					if(goodsInfoBean.getIsRush() == 0){
						Toast.makeText(this, "请先抢单", Toast.LENGTH_SHORT).show();
						break;
					}
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+goodsInfoBean.getGoodser_phone()));
					startActivity(intent); 
				}
			}
			break;
		case R.id.qiang:
			RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
			// Bidding needs a stored user whose status is above 0; a status of 0 or below only
			// prompts for verification.
			if(null == registerBean) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else if(registerBean.getStatus() > 0) {
				// 点击抢单
				mEditPriceDialog.show();
			} else {
				Toast.makeText(this, "请先完成认证", Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText("货源详情");
		date = (TextView)findViewById(R.id.date);
		startAddress = (TextView)findViewById(R.id.start_address);
		endAddress = (TextView)findViewById(R.id.end_address);
		goods_type = (TextView)findViewById(R.id.goods_type);
		goods_weight = (TextView)findViewById(R.id.goods_weight);
		remark = (TextView)findViewById(R.id.remark);
		car_length = (TextView)findViewById(R.id.car_length);
		car_type = (TextView)findViewById(R.id.car_type);
		phone = (TextView)findViewById(R.id.phone);
		price = (TextView)findViewById(R.id.price);
		mCall = (Button)findViewById(R.id.call);
		mQiang = (Button)findViewById(R.id.qiang);
		goods_img = (ImageView)findViewById(R.id.goods_img);
		type = (TextView)findViewById(R.id.type);
		goods_tiji = (TextView)findViewById(R.id.goods_tiji);
		// Created once per activity and reused for every bid; its content is only inflated when it
		// is first shown.
		mEditPriceDialog = new EditPriceDialog(this, R.style.MyDialog);
		// 宽度铺满屏幕，高度自适应
		mEditPriceDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mCall.setOnClickListener(this);
		mQiang.setOnClickListener(this);
		goods_img.setOnClickListener(this);
	}
	/**
	 * @describe 编辑报价框
	 */
	private class EditPriceDialog extends Dialog {
		
		Context context;
		
		public EditPriceDialog(Context context) {
			super(context);
			this.context = context;
			
		}
		public EditPriceDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.edit_price_pop);
			edit_price = (EditText)findViewById(R.id.edit_price);
			TextView cancel_pay = (TextView)findViewById(R.id.cancel_price);
			TextView sure_pay = (TextView) findViewById(R.id.sure_price);
			cancel_pay.setOnClickListener(GoodsInfoActivity.this);
			sure_pay.setOnClickListener(GoodsInfoActivity.this);
		}

		
	}
}

/*
 * A form for adding a bank card to the user's account. It fills in the name and phone number of
 * the locally stored user, lets the user pick a bank from a fixed list in a dialog, requests an
 * SMS verification code for that phone, and submits the card. Both network callbacks turn the JSON
 * reply into a Message for mHandler, which closes the progress indicator, parses a RegisterBean
 * and shows a toast. A successful code request starts a countdown that keeps the code button
 * disabled until it finishes.
 */
package com.drabebex.logisticscar.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.util.Tool;
import com.google.gson.Gson;

public class AddCardActivity extends BaseActivity{

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * network callbacks are handled on the main thread, where views can be touched.
	 */
	private AddCardHandler mHandler = new AddCardHandler();
	private BankListDialog mDialog;
    private ListView mListView;
    private ListAdapter mListAdapter;
    private AutoCompleteTextView mBankName;
    private EditText mBankNum,code;
    private TextView mName,phone;
    private ImageView bank_list_icon;
    private Button getCode;
    /**
     * Message codes used by mHandler: -1 means an empty reply, 1 is the add-card reply, and
     * GET_CODE_SUCCESS is the verification-code reply.
     */
    private static final int GET_CODE_SUCCESS = 2;
	private static final int NUMBER = 60;             //设置倒计时60秒
	private int countDownTime = NUMBER;
	Handler countDownHandler = new Handler();
    
   /**
    * Entries that end in a space keep it in the text field, but the add branch trims the bank name
    * before sending it.
    */
   private String arr[] = { "中国银行", "中国农业银行 ", "中国建设银行", "中国工商银行 ", "招商银行", "兴业银行","平安银行" ,"华夏银行","广东发展银行","浦东发展银行","中国民生银行","中国光大银行","交通银行","中信银行","中国邮政储蓄"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_card);
		findViewById();
		RegisterBean bean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		// The name is filled in only when the stored user has one; if it stays empty, the add
		// button refuses to submit and asks for real-name verification first.
		if (!TextUtils.isEmpty(bean.getName())) {
			mName.setText(bean.getName());
		}
		phone.setText(bean.getPhone());
		// Built after findViewById has created the dialog; this works because the dialog's
		// onCreate, which reads mListAdapter, does not run until the dialog is first shown.
		mListAdapter = new ListAdapter(this, arr);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a countdown that is still running, so the runnable no longer posts itself and
		// updates the button after the screen is gone.
		countDownHandler.removeCallbacks(countDownRunnable);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		TextView title = (TextView) findViewById(R.id.title);	
		mName = (TextView)findViewById(R.id.name);
		title.setText("添加银行卡");
		back.setOnClickListener(this);
		Button add = (Button) findViewById(R.id.add);
		add.setOnClickListener(this);
		mBankName = (AutoCompleteTextView)findViewById(R.id.bank_name);
		mBankNum = (EditText)findViewById(R.id.bank_num);
		phone = (TextView)findViewById(R.id.phone);
		code = (EditText)findViewById(R.id.code);
		getCode = (Button)findViewById(R.id.get_code);
		bank_list_icon = (ImageView)findViewById(R.id.bank_list_icon);
		getCode.setOnClickListener(this);
		bank_list_icon.setOnClickListener(this);

		mDialog = new BankListDialog(this, R.style.MyDialog);
		// Makes the bank list dialog as wide as the screen and only as tall as its content.
		mDialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bank_list_icon:
            mDialog.show();        
			break;
		case R.id.get_code:
			// The number comes from the read-only phone view that onCreate filled from the stored
			// user, not from anything the user types.
			String myphoneNum = phone.getText().toString().trim();
			if (TextUtils.isEmpty(myphoneNum)) {
				Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			// 验证手机号码格式
			if (!Tool.isMobileNO(myphoneNum)) {
				Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
				break;
			}
			show(this,"发送中...");
			HttpClient httpClient = new HttpClient();
			httpClient.getCode(getCodeCallback, myphoneNum,3, "http://www.carrier-app.example:8888/basedata/sendCheckCode");
			
			break;
		case R.id.add:
			String name = mName.getText().toString().trim();
			String bank_name = mBankName.getText().toString().trim();
			String bank_num = mBankNum.getText().toString().trim();
			String bank_code = code.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请先进行实名认证", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(bank_name)) {
				Toast.makeText(this, "请输入银行名称", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(bank_num)) {
				Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(bank_code)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			show(this,"请稍等...");
			RegisterBean bean = LogisticsDBHelper.getInstance(this).selectUserInfo();
			HttpClient httpClient2 = new HttpClient();
			// The numeric user id is turned into a String by appending "".
			httpClient2.addBankCard(jobCallback, bean.getUserId()+"", 
					bank_name, bank_num, name, bank_code, "http://www.carrier-app.example:8888/user/bankcard/save");
			break;
		}
	}
	
	/**
	 * An empty or null reply is treated as a connection failure (-1); otherwise the raw JSON goes
	 * to the handler for parsing.
	 */
	private JobCallback getCodeCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();	
			if(TextUtils.isEmpty(job.jsonString)){
				msg.what=-1;
			}else{
				msg.what = GET_CODE_SUCCESS;
				msg.obj = job.jsonString;
				}
			mHandler.sendMessage(msg);
		}
	};	
   
	/**
	 * The first post runs at once and drops 60 to 59, so the button shows 59 and is disabled. It
	 * then reposts itself every 1000 ms, and once the count reaches 0 it re-enables the button and
	 * resets the count to 60 so the next request starts again from 60.
	 */
	Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			countDownTime -= 1;
			if (countDownTime > 0) {
				getCode.setText(getString(R.string.refresh_code1, countDownTime));
				getCode.setEnabled(false);
				countDownHandler.postDelayed(this, 1000);
			} else {
				getCode.setText(R.string.reget_code);
				getCode.setEnabled(true);
				countDownTime = NUMBER;
			}
		}
	};
	
	private class AddCardHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Closes what the show call before each request opened; it runs first, before any
			// branch, so the progress indicator is gone before a result toast appears.
			cancle(AddCardActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(AddCardActivity.this,R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;			
			case 1:
				RegisterBean bean = null;
				try {
					// If the JSON cannot be parsed, the exception is ignored and bean stays null,
					// which leads to the generic "添加失败" toast below.
					bean = new Gson().fromJson((String)msg.obj,RegisterBean.class);
				} catch (Exception e) {
				}
				if (bean != null) {
					// Only a suc value of "1" counts as success; any other value shows the
					// server's mes text and leaves the form open.
					if (bean.getSuc() != null&&bean.getSuc().equals("1")) {
						Toast.makeText(AddCardActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(AddCardActivity.this, bean.getMes(), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(AddCardActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case GET_CODE_SUCCESS:
				RegisterBean bean2 = null;
				try {
					bean2 = new Gson().fromJson((String)msg.obj,RegisterBean.class);
				} catch (Exception e) {
				}
				if(bean2!=null){
					if(bean2.getSuc() != null&&bean2.getSuc().equals("1")){
						Toast.makeText(AddCardActivity.this, "验证码已下发到您的手机，请注意查收", Toast.LENGTH_SHORT).show();
						// The countdown starts only after the server confirms the code was sent,
						// so a failed request leaves the button enabled.
						countDownHandler.post(countDownRunnable);
					}else{
						Toast.makeText(AddCardActivity.this, bean2.getMes(), Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(AddCardActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
	             break;	
			}
		}
	}
	
	/**
	 * Uses the MyDialog style; its onCreate runs on the first show() and reads the outer class's
	 * adapter and fields.
	 */
	private class BankListDialog extends Dialog {		
		Context context;
		public BankListDialog(Context context) {
			super(context);
			this.context = context;
		}

		public BankListDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.select_bank_pop);
			mListView= (ListView) findViewById(R.id.listView1);
			mListView.setAdapter(mListAdapter);
		    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// Choosing a row closes the dialog and copies the bank name into the text
					// field, where it can still be edited.
					mDialog.dismiss();
					mBankName.setText(mListAdapter.getItem(position));
				}
			});
		}
	}
	
	/**
	 * Lists the fixed bank names; an item's id is its position in the array.
	 */
	private class ListAdapter extends BaseAdapter{
		private String vector[]; // 银行名称
		private LayoutInflater listContainer;
		private Context context ;
		
		public ListAdapter(Context context,String vector[]){
			
			this.context = context;
			this.listContainer=LayoutInflater.from(context);
			this.vector= vector;

		}

		/**
		 * 获得列表中条目的总数
		 */@Override
		public int getCount() {
			return vector.length;
		}

		/**
		 * 获得列表中的某个条目（一条记录）
		 */@Override
		public String getItem(int position) {

			return vector[position];
		}

		/**
		 * 获得某个列表条目的ID
		 */@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * 获得某个列表条目的显示视窗
		 */@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 获得缓存的列表项
			ListItemView listItemView = new ListItemView();
			// New rows are inflated once and keep their holder as a tag, so a recycled row skips
			// the findViewById lookup.
			if (convertView == null) {
				// 从布局文件加载列表项
				convertView = listContainer.inflate(R.layout.city_list_item, null);
				// 获取标题栏窗体对象
				listItemView.title = (TextView) convertView.findViewById(R.id.item);
				// 设置标签对象
				convertView.setTag(listItemView);
			} else {
				// 取出缓存的列表项
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.title.setText(vector[position]);
			return convertView;
		}

		public class ListItemView { // 自定义控件集合   

			private TextView title;	
		}
	}
	
	/**
	 * Same empty-or-JSON split as getCodeCallback, but a successful reply is tagged 1 so the
	 * handler treats it as the add-card result.
	 */
	private JobCallback jobCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();	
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

/*
 * Shows the signed-in user's in-progress orders in a paged, pull-to-refresh list that HttpClient
 * fetches from a server and ListAdapter renders. Three JobCallbacks turn each server reply into a
 * Message for OngoingOrderHandler, which parses the JSON with Gson and then updates the list or
 * shows a toast. The shared page counter drives paging: refresh and broadcasts reset it to 1,
 * load-more raises it, and a failed list request moves it back. Rows in status 3 send a dunning
 * request, and rows in status 4 open a receipt-code dialog whose confirm button goes through
 * onClick to the acceptance request. A broadcast receiver registered in onCreate reloads page 1 on
 * update or network broadcasts and is unregistered in onDestroy.
 */
package com.drabebex.logisticscar.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.OrderBean;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.myview.DragListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 进行中的订单
 */
public class OngoingOrderActivity extends BaseActivity {
	/**
	 * List view with pull-to-refresh and load-more callbacks; its footer and refresh state are
	 * driven from the handler.
	 */
	private DragListView mListView;
	/**
	 * 1-based page number sent with every list request; refresh, load-more, the receiver, the
	 * acceptance result and the error rollback all read or change it.
	 */
	private int page = 1;
	private ListAdapter mListAdapter;
	/**
	 * Created during field initialisation on the main thread, so messages posted from the job
	 * callbacks are handled on the UI thread, where views may be touched.
	 */
	private OngoingOrderHandler mHandler = new OngoingOrderHandler();
	/**
	 * Accumulated orders: replaced when page 1 arrives and appended to for later pages.
	 */
	private ArrayList<OrderBean.OrderItem> mAllList = new ArrayList<OrderBean.OrderItem>();
	private Dialog mPayDialog;
	private Dialog mGoodsCodeDialog;
	/**
	 * Payment choice from the pay dialog's radio group: 0 until a button is checked, then 1 or 2.
	 */
	private int mPayType;
	/**
	 * Order whose receipt row was tapped; the confirm button of the code dialog sends its id.
	 */
	private OrderBean.OrderItem mSelectOrder;
	/**
	 * Bound only when the code dialog's onCreate runs on its first show, so it is null before
	 * that, hence the null check before clearing it.
	 */
	private EditText mGoodsCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_lists);
		findViewById();
		// The loading indicator uses the parent activity as context; the handler closes it with
		// cancle when any result message arrives.
		show(OngoingOrderActivity.this.getParent(), "努力加载中...");
		// The adapter starts empty; the handler later swaps in the server list through its vector
		// field.
		mListAdapter = new ListAdapter(OngoingOrderActivity.this, new ArrayList<OrderBean.OrderItem>());
		mListView.setAdapter(mListAdapter);
		// Footer stays hidden until a page with content arrives and setFooterViewVisible is
		// called.
		mListView.hintFooterView();

		mListView.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {

			@Override
			public void onRefresh() {
				page = 1;
				loadData();
			}

			@Override
			public void onLoadMore() {
				// Raised before the request; if the request returns nothing, the handler lowers it
				// again so the same page is retried next time.
				page++;
				loadData();
			}
		});
		loadData();
		// Listens on the same action that this activity broadcasts after a successful acceptance,
		// though only the update and network keys trigger a reload.
		mReceiver = new Receiver();
		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter("com.aifeng.voiceim");
		// 注册广播
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Does nothing when no user is stored locally; otherwise requests the current page for the
	 * stored user id, with results going to jobCallback.
	 */
	private void loadData() {
		RegisterBean bean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		if (bean != null) {
			HttpClient client = new HttpClient();
			client.getOrder(jobCallback, bean.getUserId() + "", page, 1, "http://www.logistics-app.example:8888/order/progressList");
		}
	}

	/**
	 * Handles the cancel and confirm buttons of both dialogs, which register this activity as
	 * their listener in their own onCreate.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancel_goods_code:
			mGoodsCodeDialog.dismiss();
			break;
		case R.id.sure_goods_code:
			// A blank or whitespace-only code keeps the dialog open and shows a prompt instead of
			// sending anything.
			String code = mGoodsCode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请填写收货码", Toast.LENGTH_SHORT).show();
				return;
			}
			mGoodsCodeDialog.dismiss();
			RegisterBean bean = LogisticsDBHelper.getInstance(this).selectUserInfo();
			// Without a stored user the acceptance is not sent and the login screen opens instead.
			if (bean == null) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			show(OngoingOrderActivity.this, "请稍等...");
			HttpClient client = new HttpClient();
			// Uses mSelectOrder, which the row's receipt button set just before showing this
			// dialog; the reply goes to accptanceCallback.
			client.acceptance(accptanceCallback, bean.getUserId(), mSelectOrder.getOrderId(),code, "http://www.logistics-app.example:8888/order/acceptance");

			break;
		case R.id.cancel_pay:
			mPayDialog.dismiss();
			break;
		case R.id.sure_pay:
			// 0 means no method chosen, so the dialog stays open; 1 opens the bank card screen, 2
			// only closes the dialog.
			switch (mPayType) {
			case 0:
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				return;
			case 1:// 线上支付
				mPayDialog.dismiss();
				Intent mIntent = new Intent();
				mIntent.setClass(OngoingOrderActivity.this, MyBankCardActivity.class);
				startActivity(mIntent);

				break;
			case 2:// 现金支付
				mPayDialog.dismiss();

				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mListView = (DragListView) findViewById(R.id.listView1);
		// Both dialogs are built once with the parent activity as context and stretched to full
		// width; their layouts are inflated on first show.
		mPayDialog = new PayDialog(this.getParent(), R.style.MyDialog);
		mPayDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mGoodsCodeDialog = new EditGoodsCodeDialog(this.getParent(), R.style.MyDialog);
		mGoodsCodeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Payment dialog: the radio group writes mPayType directly, and both text buttons are handled
	 * by the activity's onClick.
	 */
	private class PayDialog extends Dialog {
		Context context;

		public PayDialog(Context context) {
			super(context);
			this.context = context;
		}

		public PayDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.pay_pop);
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.radiobutton1:
						mPayType = 1;
						break;
					case R.id.radiobutton2:
						mPayType = 2;
						break;
					}
				}
			});
			TextView cancel_pay = (TextView) findViewById(R.id.cancel_pay);
			TextView sure_pay = (TextView) findViewById(R.id.sure_pay);
			cancel_pay.setOnClickListener(OngoingOrderActivity.this);
			sure_pay.setOnClickListener(OngoingOrderActivity.this);
		}
	}

	/**
	 * Receipt-code dialog: binds the activity's mGoodsCode field to its edit box when created.
	 */
	private class EditGoodsCodeDialog extends Dialog {
		Context context;

		public EditGoodsCodeDialog(Context context) {
			super(context);
			this.context = context;
		}

		public EditGoodsCodeDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.setContentView(R.layout.edit_goods_code);
			mGoodsCode = (EditText) findViewById(R.id.edit_goods_code);
			TextView cancel_pay = (TextView) findViewById(R.id.cancel_goods_code);
			TextView sure_pay = (TextView) findViewById(R.id.sure_goods_code);
			cancel_pay.setOnClickListener(OngoingOrderActivity.this);
			sure_pay.setOnClickListener(OngoingOrderActivity.this);
		}
	}

	/**
	 * Both recognised keys reset to page 1 and reload; any other key is ignored.
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String receiverString = bundle.getString("receiverString");
			if ("updateOnpressOrder".equals(receiverString)) {
				// 订单更新 重新刷新列表
				page = 1;
				loadData();
			} else if ("changeNet".equals(receiverString)) {
				// 网络回复 重新刷新列表
				page = 1;
				loadData();
			}
		}
	}

	private Receiver mReceiver;

	/**
	 * An empty reply becomes an error with arg1 set to 1, which tells the handler it was a list
	 * request and page may be rolled back.
	 */
	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message message = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				message.what = JOB_READ_ERROR;
				message.arg1 = 1;// 列表请求失败
			} else {
				message.what = JOB_READ_SUCCESS;
				message.obj = job.jsonString;
			}
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Errors here leave arg1 at 0, so a failed dunning request never changes the page counter.
	 */
	private JobCallback dunningCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message message = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				message.what = JOB_READ_ERROR;
			} else {
				message.what = DUNNING_SUCCESS;
				message.obj = job.jsonString;
			}
			mHandler.sendMessage(message);
		}
	};
	/**
	 * Same shape as the other callbacks; a non-empty reply is passed on as ACCEPTANCE_SUCCESS with
	 * the raw JSON.
	 */
	private JobCallback accptanceCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message message = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				message.what = JOB_READ_ERROR;
			} else {
				message.what = ACCEPTANCE_SUCCESS;
				message.obj = job.jsonString;
			}
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Message codes shared by the callbacks and the handler; error and success codes are distinct
	 * values.
	 */
	private final static int JOB_READ_ERROR = -1;
	private final static int JOB_READ_SUCCESS = 1;
	private final static int ACCEPTANCE_SUCCESS = 3;
	private final static int DUNNING_SUCCESS = 4;

	/**
	 * Every message first stops the refresh animation and closes the loading dialog, then branches
	 * on its code.
	 */
	private class OngoingOrderHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mListView.onRefreshComplete();
			cancle(OngoingOrderActivity.this);

			switch (msg.what) {
			case JOB_READ_ERROR:
				// Example: load-more moves page from 2 to 3 and the reply is empty, so page
				// returns to 2 and the next load-more asks for 3 again; page 1 is never lowered.
				if (msg.arg1 == 1 && page > 1) {
					page--;
				}
				Toast.makeText(OngoingOrderActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case JOB_READ_SUCCESS: {
				OrderBean allList = null;
				try {
					// A parse failure leaves allList null, which falls into the page-1 clear or
					// end-of-list branches below.
					allList = new Gson().fromJson((String) msg.obj, OrderBean.class);
				} catch (Exception e) {
				}
				if (allList != null && allList.getSuc() == 1) {
					if (allList.getPage() != null && allList.getPage().getContent() != null) {
						mListView.setFooterViewVisible();

						// Page 1 takes the server list object itself as mAllList, so later pages
						// append into that same list.
						if (page == 1) {
							mAllList = allList.getPage().getContent();
						} else {
							mAllList.addAll(allList.getPage().getContent());
						}
						// The server's last-page flag tells the list view whether further
						// load-more calls are allowed.
						mListView.onLoadMoreComplete(allList.getPage().isLastPage());
						mListAdapter.vector = mAllList;
						mListAdapter.notifyDataSetChanged();
					} else if (page == 1) {

						// A successful reply with no content on page 1 empties the list; on later
						// pages it marks the end instead.
						mListAdapter.vector = new ArrayList<OrderBean.OrderItem>();
						mListAdapter.notifyDataSetChanged();
					} else {
						mListView.onLoadMoreComplete(true);
					}
				} else if (page == 1) {

					mListAdapter.vector = new ArrayList<OrderBean.OrderItem>();
					mListAdapter.notifyDataSetChanged();
				} else {
					mListView.onLoadMoreComplete(true);
				}
				break;
			}

			case ACCEPTANCE_SUCCESS:
				try {

					// On suc "1" the list reloads from page 1 and a broadcast with
					// updateHistoryOrder goes out; any other suc shows the server's message, and a
					// parse exception shows a failure toast.
					RegisterBean registerBean = new Gson().fromJson((String) msg.obj, RegisterBean.class);
					if (registerBean != null) {
						if (registerBean.getSuc() != null && registerBean.getSuc().equals("1")) {
							page = 1;
							loadData();
							Intent intent = new Intent();
							intent.setAction("com.aifeng.voiceim");
							intent.putExtra("receiverString", "updateHistoryOrder");// 历史订单
							OngoingOrderActivity.this.sendBroadcast(intent);
							Toast.makeText(OngoingOrderActivity.this, "已签收", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(OngoingOrderActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(OngoingOrderActivity.this, "签收失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(OngoingOrderActivity.this, "签收失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case DUNNING_SUCCESS:

				// Parse errors are swallowed and leave registerBean null, which shows the failure
				// toast; suc is compared with "1" null-safely.
				RegisterBean registerBean = null;
				try {
					registerBean = new Gson().fromJson((String) msg.obj, RegisterBean.class);
				} catch (Exception e) {
				}
				if (registerBean != null) {
					if ("1".equals(registerBean.getSuc())) {
						Toast.makeText(OngoingOrderActivity.this, "已通知货主付款", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(OngoingOrderActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(OngoingOrderActivity.this, "通知失败", Toast.LENGTH_SHORT).show();
				}

				break;
			}

		}
	}

	private class ListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<OrderBean.OrderItem> vector;
		private LayoutInflater listContainer;

		/**
		 * Keyed by list position; only the first view returned for a position is stored.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		public ListAdapter(Context context, ArrayList<OrderBean.OrderItem> vector) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public OrderBean.OrderItem getItem(int arg0) {
			return vector.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// View-holder pattern: a fresh holder is filled on inflation, otherwise the recycled
			// view's tagged holder replaces it.
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.ongoing_order_item, null);
				listItemView.status = (TextView) convertView.findViewById(R.id.status);
				listItemView.bt_layout = (RelativeLayout) convertView.findViewById(R.id.bt_layout);
				listItemView.qianshou_layout = (RelativeLayout) convertView.findViewById(R.id.qianshou_layout);
				listItemView.name = (TextView) convertView.findViewById(R.id.name);
				listItemView.carNo = (TextView) convertView.findViewById(R.id.car_no);
				listItemView.startAddress = (TextView) convertView.findViewById(R.id.start_address);
				listItemView.endAddress = (TextView) convertView.findViewById(R.id.end_address);
				listItemView.carTypeLength = (TextView) convertView.findViewById(R.id.car_length_type);
				listItemView.remark = (TextView) convertView.findViewById(R.id.remark);
				listItemView.payway = (TextView) convertView.findViewById(R.id.payway);
				listItemView.call_phone = (RelativeLayout) convertView.findViewById(R.id.call_phone);
				listItemView.shengyu_time = (TextView) convertView.findViewById(R.id.shengyu_time);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			final OrderBean.OrderItem orderItem = vector.get(position);
			// pay_way 1 is online, 2 is cash, and any other value asks the driver to agree payment
			// with the cargo owner.
			if (orderItem.getPay_way() == 1) {
				listItemView.payway.setText("支付方式：线上支付");
			} else if (orderItem.getPay_way() == 2) {
				listItemView.payway.setText("支付方式：现金支付");
			} else {
				listItemView.payway.setText("请与货主联系，协商支付方式");
			}
			listItemView.name.setText(orderItem.getName());
			listItemView.carNo.setText("");
			listItemView.startAddress.setText(orderItem.getPickup_addr());
			listItemView.endAddress.setText(orderItem.getDelivery_addr());
			// Example: type "A", weight 10 and car type "B" give "A 10吨 B".
			listItemView.carTypeLength.setText(orderItem.getType() + " " + orderItem.getWeight() + "吨" + " " + orderItem.getCarType());
			if (TextUtils.isEmpty(orderItem.getNote())) {
				listItemView.remark.setText("");
			} else {
				listItemView.remark.setText("备注：" + orderItem.getNote());
			}

			// Status 3 shows remaining payment time and the dunning button; status 4 hides both
			// and shows the receipt button.
			if (orderItem.getStatus() == 3) {
				listItemView.shengyu_time.setVisibility(View.VISIBLE);
				try {
					// start_date is read as a whole number of hours; a non-numeric value leaves
					// the text blank.
					listItemView.shengyu_time.setText(overTime(Integer.parseInt(orderItem.getStart_date())));
				} catch (Exception e) {
					listItemView.shengyu_time.setText("");
				}
				listItemView.status.setText("待付款");
				listItemView.bt_layout.setVisibility(View.VISIBLE);
				listItemView.qianshou_layout.setVisibility(View.GONE);
				listItemView.status.setBackgroundResource(R.drawable.red_button);
			} else if (orderItem.getStatus() == 4) {
				listItemView.status.setText("待签收");
				listItemView.shengyu_time.setVisibility(View.GONE);
				listItemView.bt_layout.setVisibility(View.GONE);
				listItemView.qianshou_layout.setVisibility(View.VISIBLE);
				listItemView.status.setBackgroundResource(R.drawable.blue_button);
			}
			// Listeners are set on every bind so each one captures the order currently shown in
			// this recycled view.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("orderId", orderItem.getOrderId());
					i.setClass(OngoingOrderActivity.this, OrderInfoActivity.class);
					startActivity(i);
				}
			});
			listItemView.call_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderItem.getGoodsPhone()));
					startActivity(intent);
				}
			});
			// Dunning needs a stored user; otherwise the login screen opens and no request is
			// sent.
			listItemView.bt_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RegisterBean bean = LogisticsDBHelper.getInstance(OngoingOrderActivity.this).selectUserInfo();
					if (bean == null) {
						Intent intent = new Intent();
						intent.setClass(OngoingOrderActivity.this, LoginActivity.class);
						startActivity(intent);
						return;
					}
					show(OngoingOrderActivity.this, "请稍等...");
					HttpClient client = new HttpClient();
					client.dunning(dunningCallback, bean.getUserId(), orderItem.getOrderId(), "http://www.logistics-app.example:8888/order/dunning");
				}
			});
			listItemView.qianshou_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records the order and clears any code left from a previous entry before the
					// dialog opens.
					mSelectOrder = orderItem;
					if (mGoodsCode != null) {
						mGoodsCode.setText("");
					}
					mGoodsCodeDialog.show();
				}
			});

			if (!hashMap.containsKey(position)) {
				hashMap.put(position, convertView);
			}
			return convertView;
		}

		public class ListItemView {
			private TextView status;
			private TextView time;
			private TextView name;
			private TextView carNo;
			private TextView startAddress;
			private TextView endAddress;
			private TextView carTypeLength;
			private TextView remark;
			private TextView payway;
			private RelativeLayout bt_layout;
			private RelativeLayout qianshou_layout;
			private RelativeLayout call_phone;
			// 剩余付款时间
			private TextView shengyu_time;
			private ImageView imageView;
		}
	}

	/**
	 * Below 24 only hours are shown; otherwise whole days plus leftover hours, e.g. 50 gives 2天2小时
	 * and 24 gives 1天0小时.
	 */
	private String overTime(int overTime) {
		String w = "";
		if (overTime < 24) {
			w = overTime + "小时";
		} else {
			w = (overTime / 24) + "天" + (overTime % 24) + "小时";
		}
		return "剩余付款时间:" + w;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver is removed when the activity is
		// destroyed.
		unregisterReceiver(mReceiver);
	}

}

/*
 * Shows a driver's pending orders in a paged pull-to-refresh list, where each row can dial the
 * shipper or accept or refuse the order. Every network reply comes back through one of three
 * JobCallbacks, which wrap it in a Message for OrderListHandler. The handler closes the progress
 * dialog, parses the JSON with Gson, and then replaces or extends mAllList depending on page. The
 * page field is shared state: refresh resets it to 1, load-more increments it, and a failed list
 * request rolls it back. A broadcast receiver, registered in onCreate and removed in onDestroy,
 * reloads page 1 on specific signals.
 */
package com.drabebex.logisticscar.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.OrderBean;
import com.drabebex.logisticscar.bean.OrderBean.OrderItem;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.myview.DragListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class OrderListActivity extends BaseActivity {

	private DragListView mListView;
	private ListAdapter mListAdapter;
	/**
	 * One-based page of the pending list; it is lowered again only when a list request for a page
	 * above 1 fails.
	 */
	private int page = 1;
	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and can
	 * touch views even though the callbacks fire from background jobs.
	 */
	private OrderListHandler mHandler = new OrderListHandler();
	/**
	 * After the first page loads, the adapter's vector points to this same list, so appending
	 * later pages changes what the adapter shows.
	 */
	private ArrayList<OrderItem> mAllList = new ArrayList<OrderItem>();
	/**
	 * Message codes: 1 is a list reply, -1 any failure, and these two are the replies to accept
	 * and refuse.
	 */
	private static final int AGREE_SUCCESS = 2, REFUSED_SUCCESS = 3;
	private Receiver mReceiver;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		findViewById();
		// The handler dismisses this dialog on every message it receives.
		show(getParent(), "努力加载中...");
		mListAdapter = new ListAdapter(this, new ArrayList<OrderItem>());
		mListView.setAdapter(mListAdapter);
		// The footer stays hidden until the first successful list reply makes it visible.
		mListView.hintFooterView();
		mListView.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {

			@Override
			public void onRefresh() {
				page = 1;
				loadData();
			}

			@Override
			public void onLoadMore() {
				page++;
				loadData();
			}

		});
		loadData();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is offset by the list's header view
				Intent intent = new Intent();
				// The header takes position 0, so tapping the first order gives position 1, which
				// maps to item 0.
				intent.putExtra("orderId",  mListAdapter.getItem(position-1).getOrderId());
				intent.setClass(OrderListActivity.this, OrderInfoActivity.class);
				startActivity(intent);
			}
		});
		
		
		mReceiver = new Receiver();
		// sendBroadcast in the handler uses this same action, so the receiver also gets the
		// "updateOnpressOrder" signal; Receiver ignores that value.
		IntentFilter intentFilter = new IntentFilter("com.aifeng.voiceim");
		this.registerReceiver(mReceiver, intentFilter);
	}

	private JobCallback jobCallback = new JobCallback() {
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// A null or empty reply counts as failure; arg1 = 1 marks it as a list request so the
			// handler rolls back page.
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
				msg.arg1 = 1;// 列表请求失败
			} else {
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		};
	};

	private JobCallback agreeCallback = new JobCallback() {
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				// No arg1 is set here, so a failed accept or refuse leaves page unchanged.
				msg.what = -1;
			} else {
				msg.what = AGREE_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	private JobCallback reFusedCallback = new JobCallback() {
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = REFUSED_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};

	private class OrderListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every outcome, including failure, ends the dialog and the refresh animation before
			// the switch runs.
			cancle(OrderListActivity.this);
			mListView.onRefreshComplete();
			switch (msg.what) {
			case -1:
				// Example: load-more moves page from 2 to 3; if that request fails, page returns
				// to 2, so the next load-more asks for 3 again. A failure on page 1 leaves it at
				// 1.
				if (msg.arg1 == 1 && page > 1) {
					page--;
				}
				Toast.makeText(OrderListActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case AGREE_SUCCESS:
				RegisterBean registerBean2 = null;
				try {
					// A parse error is swallowed and leaves the bean null, which falls through to
					// the failure toast.
					registerBean2 = new Gson().fromJson(msg.obj.toString(), RegisterBean.class);
				} catch (Exception e) {
				}
				// Success requires suc to equal the string "1". The list then reloads from page 1
				// so the accepted order's new state appears, and a broadcast notifies other
				// listeners.
				if (registerBean2 != null && registerBean2.getSuc().equals("1")) {
					page = 1;
					loadData();
					Intent intent = new Intent();
					intent.setAction("com.aifeng.voiceim");
					intent.putExtra("receiverString", "updateOnpressOrder");
					sendBroadcast(intent);
					Toast.makeText(OrderListActivity.this, "已接单", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderListActivity.this, "接单失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case REFUSED_SUCCESS:
				RegisterBean registerBean3 = null;
				try {
					registerBean3 = new Gson().fromJson(msg.obj.toString(), RegisterBean.class);
				} catch (Exception e) {
				}
				// Same handling as accept, but nothing is broadcast after a refusal.
				if (registerBean3 != null && registerBean3.getSuc().equals("1")) {
					page = 1;
					loadData();
					Toast.makeText(OrderListActivity.this, "已拒绝接单", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				OrderBean orderBean = null;
				try {
					orderBean = new Gson().fromJson(msg.obj.toString(), OrderBean.class);
				} catch (Exception e) {
				}
				// In the list bean, suc is compared as a number. A null bean or any other value
				// changes nothing beyond the dialog and refresh reset done above.
				if (orderBean != null && orderBean.getSuc() == 1) {
					if (orderBean.getPage() != null && orderBean.getPage().getContent() != null ) {
						mListView.setFooterViewVisible();
						if (page == 1) {
							// Page 1 replaces the whole list, so a refresh drops old rows; later
							// pages are appended.
							mAllList = orderBean.getPage().getContent();
						} else {
							mAllList.addAll(orderBean.getPage().getContent());
						}
						// The last-page flag tells the list view whether further load-more calls
						// are allowed.
						mListView.onLoadMoreComplete(orderBean.getPage().isLastPage());
						// The adapter is pointed at the shared list before it is notified, so the
						// redraw reads the new rows.
						mListAdapter.vector = mAllList;
						mListAdapter.notifyDataSetChanged();
					}
				} 
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the logged-in user from the local database and requests the current page; the reply
	 * goes to jobCallback. If anything here throws, such as when no user is stored, no request
	 * starts and no message is sent.
	 */
	private void loadData() {
		try {
			LogisticsDBHelper mLogisticsDBHelper = LogisticsDBHelper.getInstance(this);
			RegisterBean registerBean = mLogisticsDBHelper.selectUserInfo();

			HttpClient httpClient = new HttpClient();
			httpClient.getOrder(jobCallback, registerBean.getUserId() + "", page, "http://logistics.example:8888/order/driverPendingList");
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mListView = (DragListView) findViewById(R.id.listView1);
	}

	private class ListAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<OrderItem> vector;
		private LayoutInflater listContainer;
		/**
		 * Keeps the first view returned for each position and exposes it through the getter and
		 * setter. Later views for a position already present are not stored.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		public ListAdapter(Context context, ArrayList<OrderItem> vector) {
			this.context = context;
			this.vector = vector;
			listContainer = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public OrderItem getItem(int position) {
			return vector.get(position);
		}

		@SuppressWarnings("static-access")
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new holder is created on each call but is replaced by the tagged holder when a
			// view is recycled.
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.wait_order_list_item, null);
				listItemView.num = (TextView) convertView.findViewById(R.id.num);
				listItemView.time = (TextView) convertView.findViewById(R.id.time);
				listItemView.start_address = (TextView) convertView.findViewById(R.id.start_address);
				listItemView.end_address = (TextView) convertView.findViewById(R.id.end_address);
				listItemView.carType = (TextView) convertView.findViewById(R.id.car_type);
				listItemView.remark = (TextView) convertView.findViewById(R.id.remark);
				listItemView.callLayout = (RelativeLayout) convertView.findViewById(R.id.call_layout);
				listItemView.agreeLayout = (LinearLayout) convertView.findViewById(R.id.agree_layout);
				listItemView.agree = (RelativeLayout) convertView.findViewById(R.id.agree);
				listItemView.refused = (RelativeLayout) convertView.findViewById(R.id.refused);
				listItemView.status_tv = (TextView)convertView.findViewById(R.id.status_tv);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// Every field is rebound because a recycled convertView still shows the previous row's
			// data.
			final OrderItem orderItem = vector.get(position);
			listItemView.num.setText(orderItem.getRushCount() + "");
			listItemView.start_address.setText(orderItem.getPickupAddr());
			listItemView.end_address.setText(orderItem.getDeliveryAddr());
			listItemView.carType.setText(orderItem.getType() + " " + orderItem.getWeight() + "吨" + " " + orderItem.getCarType());
			if (TextUtils.isEmpty(orderItem.getNote())) {
				listItemView.remark.setText("");
			} else {
				listItemView.remark.setText("备注：" + orderItem.getNote());
			}
			
			try {
				// start_date is read as a whole number of hours. For example, "50" becomes 2 days
				// 2 hours. Text that does not parse blanks the field.
				listItemView.time.setText("剩余" + overTime(Integer.parseInt(orderItem.getStart_date())));
			} catch (Exception e) {
				listItemView.time.setText("");
			}
			// Status 0 shows only the dial button; any other status shows the accept/refuse pair
			// instead.
			if (orderItem.getStatus() == 0) {
				listItemView.agreeLayout.setVisibility(View.GONE);
				listItemView.callLayout.setVisibility(View.VISIBLE);
				listItemView.status_tv.setText("参与抢单");
			} else {
				listItemView.agreeLayout.setVisibility(View.VISIBLE);
				listItemView.callLayout.setVisibility(View.GONE);
				listItemView.status_tv.setText("待接单");
			}
			listItemView.callLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// ACTION_DIAL opens the dialer with the number filled in; the user still has
					// to place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderItem.getPhone()));
					startActivity(intent);
				}
			});

			listItemView.agree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					LogisticsDBHelper mLogisticsDBHelper = LogisticsDBHelper.getInstance(OrderListActivity.this);
					RegisterBean registerBean = mLogisticsDBHelper.selectUserInfo();
					// Without a stored user the login screen opens and no request is sent.
					if (registerBean == null) {
						Intent intent = new Intent();
						intent.setClass(OrderListActivity.this, LoginActivity.class);
						startActivity(intent);
						return;
					}
					show(OrderListActivity.this, "请稍等...");
					HttpClient httpClient = new HttpClient();
					// Action code 1 means accept and 2 means refuse; both go to the same endpoint
					// but report to different callbacks.
					httpClient.driverHandle(agreeCallback, registerBean.getUserId(), orderItem.getRushId(), 1, "http://logistics.example:8888/order/driverHandle");
				}
			});
			listItemView.refused.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					LogisticsDBHelper mLogisticsDBHelper = LogisticsDBHelper.getInstance(OrderListActivity.this);
					RegisterBean registerBean = mLogisticsDBHelper.selectUserInfo();
					if (registerBean == null) {
						Intent intent = new Intent();
						intent.setClass(OrderListActivity.this, LoginActivity.class);
						startActivity(intent);
						return;
					}
					show(OrderListActivity.this, "请稍等...");
					HttpClient httpClient = new HttpClient();
					// Uses the refusal code 2 and reFusedCallback, so the handler reports the
					// reply under REFUSED_SUCCESS.
					httpClient.driverHandle(reFusedCallback, registerBean.getUserId(), orderItem.getRushId(), 2, "http://logistics.example:8888/order/driverHandle");
				}
			});

			if (!hashMap.containsKey(position)) {
				hashMap.put(position, convertView);
			}
			return convertView;
		}

		public final class ListItemView {
			private TextView num, time, start_address, end_address, carType, remark, status_tv;
			private ImageView imageView;
			private RelativeLayout callLayout, agree, refused;
			private LinearLayout agreeLayout;
		}
	}
	
	// Formats a number of hours as "N hours" or "D days H hours"
	private String overTime(int overTime) {
		String content;
		// Examples: 23 stays in the hours-only form, 24 gives 1 day 0 hours, and 50 gives 2 days 2
		// hours.
		if (overTime < 24) {
			content = overTime + "小时";
		} else {
			content = (overTime / 24) + "天" + (overTime % 24) + "小时";
		}
		return content;
	}
	
	private class Receiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String receiverString = bundle.getString("receiverString");
			// Only these two signals reload page 1; any other receiverString is ignored.
			if ("changeNet".equals(receiverString) || "updateWaitOrderList".equals(receiverString)) {
				page = 1;
				loadData();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		this.unregisterReceiver(mReceiver);
	}

}

/*
 * Shows a points shop screen with two tabs: a paged list of redeemable goods and a paged log of
 * the user's point changes. Both tabs send requests through HttpClient with mallListCallback,
 * which posts the raw JSON to IntegralMallHandler; the handler parses it according to the shared
 * type field and either replaces or appends to the list depending on the page counters. onResume
 * separately fetches user info through jobCallback, which stores name and points in
 * LogisticsDBHelper, and the handler then shows the stored point total. The point log, exchange
 * log and exchange buttons need a stored user; without one the login screen opens.
 */
package com.drabebex.logisticscar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.GoodsInfoBean2;
import com.drabebex.logisticscar.bean.GoodsInfoBean2.GoodsInfo2;
import com.drabebex.logisticscar.bean.PointLogBean;
import com.drabebex.logisticscar.bean.PointLogBean.PointLog;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.bean.UserInfo;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.myview.DragListView;
import com.drabebex.logisticscar.myview.DragListView.OnRefreshLoadingMoreListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class IntegralMallActivity extends BaseActivity {
	private DragListView mListView, mListView2;
	private RadioGroup mRadioGroup;
	private ListAdapter mListAdapter;
	private PointListAdapter mPointListAdapter;
	/**
	 * page counts goods pages and page2 counts point log pages; a value of 1 makes the next reply
	 * replace its list, and any higher value makes it append.
	 */
	private int page = 1, page2 = 1;
	/**
	 * Code 3 keeps the user info reply apart from the list replies, which use 1 for data and -1
	 * for an empty response.
	 */
	private final static int UPDATE_SUCCESS = 3;
	private IntegralMallHandler mHandler = new IntegralMallHandler();
	private ArrayList<GoodsInfo2> mAllGoodsList = new ArrayList<GoodsInfo2>();
	private ArrayList<PointLog> mPointLogList = new ArrayList<PointLog>();
	private DisplayImageOptions options;
	private TextView point;
	/**
	 * The name and points are written to the database before the message is posted, so the
	 * handler's read sees the new total. An empty response leaves msg.what at 0, so the handler
	 * only hides the dialog and ends refreshing. A parse failure still sends UPDATE_SUCCESS, and
	 * the old stored total is shown again.
	 */
	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (!TextUtils.isEmpty(job.jsonString)) {
				msg.what = UPDATE_SUCCESS;
				msg.obj = job.jsonString;
				try {
					UserInfo data = new Gson().fromJson(job.jsonString,
							UserInfo.class);
					LogisticsDBHelper.getInstance(IntegralMallActivity.this)
							.updateUserName(data.getName());
					LogisticsDBHelper.getInstance(IntegralMallActivity.this)
							.updatePoint(data.getMemPoint());
				} catch (Exception e) {
				}
			}
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Both list requests share this callback, and the message carries no tab marker. The handler
	 * decides how to parse by reading type when the message arrives, not when the request was
	 * sent.
	 */
	private JobCallback mallListCallback = new JobCallback() {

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
	/**
	 * 0 selects the goods tab and 1 the point log tab; the refresh listener, the handler and
	 * ListAdapter all branch on it.
	 */
	private int type;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_mall);
		findViewById();
		// The handler dismisses this dialog on any reply, whatever its code.
		show(this, "请稍等...");
		loadMallList();
		// The adapter holds the list object itself; because the handler may swap mAllGoodsList for
		// a new list, it also reassigns adapter.vector each time.
		mListAdapter = new ListAdapter(this, mAllGoodsList);
		mListView.setAdapter(mListAdapter);
		// This listener resets or advances page in both tabs, but when type is 1 it calls
		// pointLog, which sends page2.
		mListView.setOnRefreshListener(new OnRefreshLoadingMoreListener() {

			@Override
			public void onRefresh() {
				page = 1;
				if (type == 0) {
					loadMallList();
				} else {
					pointLog();
				}
			}

			@Override
			public void onLoadMore() {
				page++;
				if (type == 0) {
					loadMallList();
				} else {
					pointLog();
				}
			}
		});
		mListView2.setOnRefreshListener(new OnRefreshLoadingMoreListener() {

			@Override
			public void onRefresh() {
				page2 = 1;
				pointLog();
			}

			@Override
			public void onLoadMore() {
				page2++;
				pointLog();
			}
		});

		// Each tab switch resets that tab's page counter to 1 and installs a fresh adapter, so the
		// first reply replaces the list.
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_button1:
							type = 0;
							page = 1;
							show(IntegralMallActivity.this, "努力加载中...");
							mListView2.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							mListAdapter = new ListAdapter(
									IntegralMallActivity.this, mAllGoodsList);
							mListView.setAdapter(mListAdapter);
							loadMallList();
							break;
						case R.id.radio_button2:
							type = 1;
							page2 = 1;
							show(IntegralMallActivity.this, "努力加载中...");
							// Only mListView is hidden here; the handler makes mListView2 visible
							// once a point log reply with suc "1" arrives.
							mListView.setVisibility(View.GONE);
							mPointListAdapter = new PointListAdapter(
									IntegralMallActivity.this, mPointLogList);
							mListView2.setAdapter(mPointListAdapter);
							pointLog();
							break;
						default:
							break;
						}
					}
				});
	}

	// 获取商品列表
	private void loadMallList() {
		// Sends the current page value, so onRefresh and onLoadMore must set page before calling
		// this.
		HttpClient httpClient = new HttpClient();
		httpClient.mallList(mallListCallback, page,
				"http://www.server.example:8888" + "/mall/list");
	}

	// 获取积分日志
	private void pointLog() {
		RegisterBean data = LogisticsDBHelper
				.getInstance(IntegralMallActivity.this).selectUserInfo();
		// Without a stored user, the login screen opens, no request is sent and the goods tab is
		// checked again.
		if (data == null) {
			cancle(IntegralMallActivity.this);
			// Checking the first button fires the change listener, which sets type to 0 and loads
			// the goods list.
			mRadioGroup.check(R.id.radio_button1);
			Intent intent = new Intent();
			intent.setClass(IntegralMallActivity.this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		HttpClient httpClient = new HttpClient();
		httpClient
				.pointLog(mallListCallback, data.getUserId(), page2,
						"http://www.server.example:8888"
								+ "/user/memPoint/mine");
	}

	/**
	 * The base class handles the click first; this switch then handles only the back, rules and
	 * exchange log ids.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right:
			Intent intent2 = new Intent();
			intent2.setClass(IntegralMallActivity.this, RulesActivity.class);
			startActivity(intent2);
			break;
		case R.id.exchange_log:
			RegisterBean data = LogisticsDBHelper
					.getInstance(IntegralMallActivity.this).selectUserInfo();
			Intent intent = new Intent();
			// Without a stored user, the login screen opens instead of the exchange log.
			if (data == null) {
				intent.setClass(IntegralMallActivity.this, LoginActivity.class);
			} else {
				intent.setClass(IntegralMallActivity.this,
						ExchangeLogActivity.class);
			}
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		((TextView) findViewById(R.id.title)).setText("积分商城");
		ImageView back = (ImageView) IntegralMallActivity.this
				.findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		TextView right = (TextView) findViewById(R.id.top_right);
		right.setText("规则");
		mListView = (DragListView) findViewById(R.id.listView1);
		mListView2 = (DragListView) findViewById(R.id.listView2);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		TextView exchangeLog = (TextView) findViewById(R.id.exchange_log);
		point = (TextView) findViewById(R.id.point);
		RegisterBean data = LogisticsDBHelper.getInstance(this)
				.selectUserInfo();
		// The point total comes from the stored user; with no stored user, the text keeps its
		// layout value until a user info reply arrives.
		if (data != null) {
			point.setText(data.getPoint() + "");
		}
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		exchangeLog.setOnClickListener(this);
		// The same placeholder is shown while loading, for an empty URI and on failure. Images are
		// cached on disk only, and corners are rounded with radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.jifen_default)
				.showImageForEmptyUri(R.drawable.jifen_default)
				.showImageOnFail(R.drawable.jifen_default).cacheInMemory(false)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.considerExifParams(true).build();
	}

	private class IntegralMallHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message hides the dialog and ends refreshing on both lists, even when its code
			// matches no case.
			cancle(IntegralMallActivity.this);
			mListView.onRefreshComplete();
			mListView2.onRefreshComplete();
			switch (msg.what) {
			case 1:
				if (type == 0) {
					GoodsInfoBean2 data = null;
					try {
						data = new Gson().fromJson(
								(String) msg.obj, GoodsInfoBean2.class);
					} catch (Exception e) {
					}

					// A null result, from empty or unparsable JSON, leaves the list and its paging
					// state unchanged.
					if (data != null) {
						mListView.setVisibility(View.VISIBLE);
						// For example, after three successful pages of 10 goods each, the list
						// holds 30 entries; a refresh sets page to 1 and the next reply cuts it
						// back to that page's content.
						if (page == 1) {
							mAllGoodsList = data.getContent();
						} else {
							mAllGoodsList.addAll(data.getContent());
						}
						mListAdapter.vector = mAllGoodsList;
						// isLast tells the list whether to keep offering load more.
						mListView.onLoadMoreComplete(data.isLast());
						mListAdapter.notifyDataSetChanged();
					}
				} else {
					PointLogBean data = null;
					try {
						data = new Gson().fromJson((String) msg.obj,
								PointLogBean.class);
					} catch (Exception e) {
					}
					// Point log data is used only when suc equals "1"; any other value is dropped
					// without a message.
					if (data != null && data.getSuc() != null
							&& data.getSuc().equals("1")) {
						mListView2.setVisibility(View.VISIBLE);
						if (page2 == 1) {
							mPointLogList = data.getPage().getContent();
						} else {
							mPointLogList.addAll(data.getPage().getContent());
						}
						mListView2.onLoadMoreComplete(data.getPage().isLast());
						mPointListAdapter.vector = mPointLogList;
						mPointListAdapter.notifyDataSetChanged();
					}
				}
				break;
			case -1:
				Toast.makeText(IntegralMallActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			// Reads back the points jobCallback stored before posting this message.
			case UPDATE_SUCCESS:
				RegisterBean data = LogisticsDBHelper.getInstance(
						IntegralMallActivity.this).selectUserInfo();
				point.setText(data.getPoint() + "");
				break;
			}
		}
	}

	/**
	 * Rows are cached per position in hashMap and convertView is ignored. A cached row is bound
	 * again to the entry now at its position.
	 */
	private class PointListAdapter extends BaseAdapter {
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		private Context context;
		private ArrayList<PointLog> vector;
		private LayoutInflater listContainer;

		public PointListAdapter(Context context,
				ArrayList<PointLog> vector) {
			this.context = context;
			this.vector = vector;
			this.listContainer = LayoutInflater.from(context);
		}

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public PointLogBean.PointLog getItem(int position) {
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are looked up by position first; a new view is inflated only when none is
			// cached for that position.
			View view = hashMap.get(position);
			ListItemView listItemView = new ListItemView();
			if (view == null) {
				view = listContainer.inflate(R.layout.integral_item, null);
				listItemView.rewardType = (TextView) view
						.findViewById(R.id.reward_type);
				listItemView.rewardTime = (TextView) view
						.findViewById(R.id.reward_time);
				listItemView.rewardValue = (TextView) view
						.findViewById(R.id.reward_value);
				view.setTag(listItemView);
				if (!hashMap.containsKey(position)) {
					hashMap.put(position, view);
				}
			} else {
				listItemView = (ListItemView) view.getTag();
			}
			PointLog data = vector.get(position);
			// createDate is read as epoch milliseconds and formatted in the device's default time
			// zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			listItemView.rewardType.setText(data.getType());
			listItemView.rewardTime.setText(df.format(Long.valueOf(data.getCreateDate())));
			// Positive values get a plus sign, so 5 shows as "+5"; zero and negatives show as they
			// are, such as "0" or "-20".
			if (data.getPoint() > 0) {
				listItemView.rewardValue.setText("+" + data.getPoint());
			} else {
				listItemView.rewardValue.setText(data.getPoint() + "");
			}
			return view;
		}

		public class ListItemView { // 自定义控件集合
			private TextView goodsName;
			private TextView goodsPrice;
			private TextView goodsDec;
			private TextView rewardType;
			private TextView rewardTime;
			private TextView rewardValue;
			private Button duihuan;
			private ImageView goods_img;
		}
	}

	/**
	 * Goods adapter: it reuses convertView and keeps the row's views in a holder stored in the
	 * view tag.
	 */
	private class ListAdapter extends BaseAdapter {
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		private Context context;
		private ArrayList<GoodsInfoBean2.GoodsInfo2> vector;
		private LayoutInflater listContainer;

		public ListAdapter(Context context,
				ArrayList<GoodsInfo2> vector) {
			this.context = context;
			this.vector = vector;
			this.listContainer = LayoutInflater.from(context);
		}

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		@Override
		public int getCount() {
			// Returns 0 when vector is null, which can happen if a parsed page has no content and
			// replaces the list.
			return vector == null ? 0 : vector.size();
		}

		@Override
		public GoodsInfoBean2.GoodsInfo2 getItem(int position) {
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {
				// The layout is chosen by type only when a view is first inflated; a recycled view
				// keeps its holder from that first pass.
				if (type == 0) {
					convertView = listContainer
							.inflate(R.layout.goods_item, null);
					listItemView.goods_img = (ImageView) convertView
							.findViewById(R.id.goods_img);
					listItemView.goodsName = (TextView) convertView
							.findViewById(R.id.goods_name);
					listItemView.goodsPrice = (TextView) convertView
							.findViewById(R.id.goods_price);
					listItemView.goodsDec = (TextView) convertView
							.findViewById(R.id.goods_dec);
					listItemView.duihuan = (Button) convertView
							.findViewById(R.id.duihuan);
				} else {
					convertView = listContainer.inflate(
							R.layout.integral_item, null);
					listItemView.rewardType = (TextView) convertView
							.findViewById(R.id.reward_type);
					listItemView.rewardTime = (TextView) convertView
							.findViewById(R.id.reward_time);
					listItemView.rewardValue = (TextView) convertView
							.findViewById(R.id.reward_value);
				}
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			final GoodsInfo2 data = vector.get(position);
			if (type == 0) {
				// getGoods_img is treated as a path and appended to the server host to build the
				// image URL.
				imageLoader
						.displayImage("http://www.server.example:8888"
								+ data.getGoods_img(), listItemView.goods_img,
								options);
				listItemView.goodsName.setText(data.getGoods_name());
				listItemView.goodsPrice.setText(data.getPoint() + "");
				listItemView.goodsDec.setText(data.getRemark());
				// The exchange button opens DoexchangeActivity, or the login screen with no stored
				// user; the item goes in the "obj" extra either way.
				listItemView.duihuan.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						RegisterBean registerBean = LogisticsDBHelper.getInstance(
								IntegralMallActivity.this).selectUserInfo();
						Intent intent = new Intent();
						if (registerBean == null) {
							intent.setClass(IntegralMallActivity.this,
									LoginActivity.class);
						} else {
							intent.setClass(IntegralMallActivity.this,
									DoexchangeActivity.class);
						}
						intent.putExtra("obj", data);
						startActivity(intent);
					}
				});
			} else {
				// This formatter is created but never used in this branch.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			}
			// Tapping the row opens the goods detail screen only when type is 0.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (type == 0) {
						Intent intent = new Intent();
						intent.putExtra("obj", data);
						intent.setClass(IntegralMallActivity.this,
								GoodsInfoActivity2.class);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		public class ListItemView { // 自定义控件集合
			private TextView goodsName;
			private TextView goodsPrice;
			private TextView goodsDec;
			private TextView rewardType;
			private TextView rewardTime;
			private TextView rewardValue;
			private Button duihuan;
			private ImageView goods_img;
		}
	}

	@Override
	protected void onResume() {
		// The user info is fetched again on every resume, including after returning from login or
		// an exchange, but only when a user is stored.
		super.onResume();
		RegisterBean data = LogisticsDBHelper.getInstance(
				IntegralMallActivity.this).selectUserInfo();
		HttpClient httpClient = new HttpClient();
		if (data != null)
			httpClient.getUserInfo(jobCallback, data.getUserId() + "",
					"http://www.server.example:8888" + "/user/userInfo");
	}
}

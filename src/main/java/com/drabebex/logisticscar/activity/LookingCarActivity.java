/*
 * Shows a paged, pull-to-refresh list of goods from a server search and lets a verified user grab
 * one by bidding a price. Filters (start and end city, car type, car length, weight) are picked in
 * a side drawer and in selection screens whose answers come back through onActivityResult by
 * request code. Every request goes through HttpClient to a JobCallback, which wraps the JSON in a
 * Message for LookingCarHandler; the handler hides the progress dialog, then replaces or extends
 * the list, or marks the grabbed item. The handler reads page to choose between replacing and
 * appending, so page must be set before loadData is called.
 */
package com.drabebex.logisticscar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.CarLengthBean;
import com.drabebex.logisticscar.bean.CarType;
import com.drabebex.logisticscar.bean.City;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.bean.ViewGoodsBean;
import com.drabebex.logisticscar.bean.WeightBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.myview.DragListView;
import com.drabebex.logisticscar.util.Contant;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/** 
 * @ClassName: LookingCarActivity
 * @Description: 抢单
 */
public class LookingCarActivity extends BaseActivity implements
		DrawerLayout.DrawerListener {
	/**
	 * Log tag, used only by the drawer callbacks.
	 */
	private String tag = "MainActivity";
	private ListAdapter mListAdapter;
	private DragListView mListView;
	private LinearLayout drawerLayout;
	/**
	 * Kept in step by onDrawerOpened and onDrawerClosed; read by the filter toggle, the cancel
	 * button and the back key.
	 */
	private boolean drawIsOpened = false;
	private LinearLayout contentLayout;
	private DrawerLayout mainLayout;
	private TextView start_address, end_address;
	/**
	 * Set only in onActivityResult, so the swap button does nothing until both cities were picked
	 * here.
	 */
	private City mStartCity, mEndCity;
	private TextView car_type, car_length, start_address_t, end_address_t,
			car_num_t, tishi_title;
	private EditText weightTextView;
	/**
	 * Passed as they stand to viewGoods on every load. start begins as Contant.startAddress; the
	 * others stay null until chosen, or become empty strings after clear.
	 */
	private String start, end, weight, carType, carLength;
	/**
	 * Message code for a grab result; list results use 1 and every failure uses -1.
	 */
	private static final int RUSH_ORDER_SUCCESS = 2;// 抢单结果

	/**
	 * One-based page. Refresh, search and a changed goods detail reset it to 1, load-more raises
	 * it, and a failed load-more lowers it again.
	 */
	private int page = 1;// 当前页数
	/** 定义Handler对象 */
	private LookingCarHandler mHandler = new LookingCarHandler();
	/**
	 * Pages merged so far; after a successful load the adapter's vector is this same list.
	 */
	private ArrayList<ViewGoodsBean.ViewGoods> mAllList = new ArrayList<ViewGoodsBean.ViewGoods>();
	private EditText edit_price;
	/**
	 * Android runs the dialog's onCreate on its first show, so edit_price stays null until then.
	 */
	private EditPriceDialog mEditPriceDialog;
	/**
	 * Row whose grab button opened the price dialog; both sure_price and the grab result read it.
	 */
	private ViewGoodsBean.ViewGoods mViewGoods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.looking_car);
		// Must run before the adapter is set, because it assigns mListView.
		findViewById();
		start = Contant.startAddress;
		// Starts empty; the handler later swaps the adapter's vector directly.
		mListAdapter = new ListAdapter(this, new ArrayList<ViewGoodsBean.ViewGoods>());
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The clicked position is reduced by one to get the adapter index, so list
				// position 1 reads item 0.
				intent.putExtra("id", mListAdapter.getItem(position - 1)
						.getCommodityId());
				intent.putExtra("ids", mListAdapter.getItem(position - 1)
						.getId());
				intent.setClass(LookingCarActivity.this, GoodsInfoActivity.class);
				// Request code 8; a result code of 1 makes onActivityResult reload from page 1.
				startActivityForResult(intent, 8);
			}

		});
		mListView.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {

			@Override
			public void onRefresh() {
				page = 1;
				// Page 1 also clears the cached row views, and the handler then replaces mAllList
				// rather than appending.
				mListAdapter.hashMap.clear();
				loadData();
			}

			@Override
			public void onLoadMore() {
				page++;
				// The handler appends this page, or on failure lowers page again.
				loadData();
			}
		});

		// The handler dismisses this dialog on every message it gets.
		show(this, "请稍等...");

		loadData();
	}

	/**
	 * Refreshes the summary labels, then needs a stored user. Without one it dismisses the
	 * progress dialog and opens login without sending anything. Otherwise it sends the search with
	 * the current page and filters, and the answer arrives in lookingCarCallback.
	 */
	private void loadData() {
		if (!TextUtils.isEmpty(start)) {
			start_address_t.setText(start);
		}

		if (!TextUtils.isEmpty(end)) {
			end_address_t.setText(end);
		}
		RegisterBean registerBean = LogisticsDBHelper.getInstance(
				LookingCarActivity.this).selectUserInfo();
		if (registerBean == null) {
			cancle(LookingCarActivity.this);
			Intent intent = new Intent();
			intent.setClass(LookingCarActivity.this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		HttpClient httpClient = new HttpClient();
		httpClient.viewGoods(lookingCarCallback, registerBean.getUserId(),
				page, start, end, weight, carType, carLength, 2,
				"http://www.logistics.example:8888/goods/search");
	}

	/**
	 * One handler for the header, the drawer and the price dialog buttons; the keyboard is hidden
	 * first for any click.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right_img:
			Intent intent1 = new Intent();
			intent1.setClass(LookingCarActivity.this, MapActivity.class);
			startActivity(intent1);
			break;
		case R.id.start_address:
			Intent intent = new Intent();
			intent.setClass(LookingCarActivity.this, SelectCityActivity.class);
			intent.putExtra("type", 1);
			// Both city pickers open the same screen; request codes 1 and 2 tell onActivityResult
			// which end to fill.
			startActivityForResult(intent, 1);
			break;
		case R.id.end_address:
			Intent intent2 = new Intent();
			intent2.setClass(LookingCarActivity.this, SelectCityActivity.class);
			intent2.putExtra("type", 1);
			startActivityForResult(intent2, 2);
			break;
		case R.id.cancel_price:
			if (edit_price != null) {
				// The typed price is cleared so the dialog opens empty next time.
				edit_price.setText("");
			}
			mEditPriceDialog.dismiss();
			break;
		case R.id.sure_price:
			// An empty price only shows a toast and leaves the dialog open. Otherwise the dialog
			// closes and rushOrder is sent for mViewGoods at that price; the answer goes to
			// rushOrderCallback.
			String price = edit_price.getText().toString().trim();
			if (TextUtils.isEmpty(price)) {
				Toast.makeText(this, "请输入您的报价", Toast.LENGTH_SHORT).show();
			} else {
				if (edit_price != null) {
					edit_price.setText("");
				}
				mEditPriceDialog.dismiss();

				// The grab button opens this dialog only after it found a stored user.
				RegisterBean registerBean = LogisticsDBHelper.getInstance(
						LookingCarActivity.this).selectUserInfo();
				show(this, "请稍等...");

				HttpClient httpClient = new HttpClient();
				httpClient.rushOrder(rushOrderCallback, registerBean.getUserId(),
						mViewGoods.getId(), price,
						"http://www.logistics.example:8888/order/rushOrder");
			}
			break;
		case R.id.saixuan:
			if (drawIsOpened) {
				mainLayout.closeDrawer(drawerLayout);
			} else {
				mainLayout.openDrawer(drawerLayout);
			}
			break;
		case R.id.cancel:
			if (drawIsOpened) {
				mainLayout.closeDrawer(drawerLayout);
			}
			break;
		case R.id.change:
			// The two labels and the cities the search sends are exchanged, but only after both
			// cities have been picked in this screen.
			if (mStartCity != null && mEndCity != null) {
				String startS = end_address.getText().toString();
				String endS = start_address.getText().toString();
				start_address.setText(startS);
				end_address.setText(endS);
				String city = start;
				start = end;
				end = city;
			}
			break;
		case R.id.car_type_layout:
			Intent intent3 = new Intent();
			intent3.setClass(LookingCarActivity.this, SelectCarTypeActivity.class);
			startActivityForResult(intent3, 3);
			break;
		case R.id.car_length_layout:
			Intent intent4 = new Intent();
			intent4.setClass(LookingCarActivity.this,
					SelectCarLengthActivity.class);
			startActivityForResult(intent4, 4);
			break;
		case R.id.weight_layout:
			Intent intent5 = new Intent();
			intent5.setClass(LookingCarActivity.this, SelectWeightActivity.class);
			startActivityForResult(intent5, 5);
			break;
		case R.id.clear:
			// Resets the filters and labels to their starting state without reloading; a new
			// search needs sure_search.
			start = Contant.startAddress;
			end = "";
			weight = "";
			carLength = "";
			carType = "";
			end_address.setText(end);
			if (!TextUtils.isEmpty(start)) {
				start_address.setText(start);
				start_address_t.setText(start);
			}
			end_address_t.setText("全国");
			end_address.setText("终点");
			car_type.setText("");
			car_length.setText("");
			weightTextView.setText("");

			break;
		case R.id.sure_search:
			show(this, "努力加载中...");
			// Restarts at page 1 so the handler replaces the list with the new results.
			mainLayout.closeDrawer(drawerLayout);
			page = 1;
			// Weight is read from the text field, whether it was typed or filled in from the
			// weight picker (request 5).
			weight = weightTextView.getText().toString().trim();
			loadData();
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("货源列表");
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		ImageView top_right_img = (ImageView) findViewById(R.id.top_right_img);
		top_right_img.setImageResource(R.drawable.map_icon);
		mainLayout = (DrawerLayout) findViewById(R.id.main_layout);
		// The listener keeps drawIsOpened in step with the drawer.
		mainLayout.setDrawerListener(this);
		mainLayout.setOnClickListener(this);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		drawerLayout = (LinearLayout) findViewById(R.id.drawer_layout);
		TextView saixuan = (TextView) findViewById(R.id.saixuan);
		TextView cancel = (TextView) findViewById(R.id.cancel);
		mListView = (DragListView) findViewById(R.id.listView1);
		start_address = (TextView) findViewById(R.id.start_address);
		end_address = (TextView) findViewById(R.id.end_address);
		// Shows the same default start city that onCreate puts into start.
		if (!TextUtils.isEmpty(Contant.startAddress)) {
			start_address.setText(Contant.startAddress);
		}
		RelativeLayout car_type_layout = (RelativeLayout) findViewById(R.id.car_type_layout);
		RelativeLayout car_length_layout = (RelativeLayout) findViewById(R.id.car_length_layout);
		RelativeLayout weight_layout = (RelativeLayout) findViewById(R.id.weight_layout);
		ImageView change = (ImageView) findViewById(R.id.change);
		car_type = (TextView) findViewById(R.id.car_type);
		car_length = (TextView) findViewById(R.id.car_length);
		Button sure_search = (Button) findViewById(R.id.sure_search);
		start_address_t = (TextView) findViewById(R.id.start_address_t);
		end_address_t = (TextView) findViewById(R.id.end_address_t);
		car_num_t = (TextView) findViewById(R.id.car_num_t);
		Button clear = (Button) findViewById(R.id.clear);
		weightTextView = (EditText) findViewById(R.id.weight);
		tishi_title = (TextView) findViewById(R.id.tishi_title);
		mEditPriceDialog = new EditPriceDialog(this, R.style.MyDialog);
		// Full width and wrapped height for the price dialog's window.
		mEditPriceDialog.getWindow()
				.setLayout(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
		saixuan.setOnClickListener(this);
		back.setOnClickListener(this);
		top_right_img.setOnClickListener(this);
		cancel.setOnClickListener(this);
		end_address.setOnClickListener(this);
		start_address.setOnClickListener(this);
		car_type_layout.setOnClickListener(this);
		car_length_layout.setOnClickListener(this);
		weight_layout.setOnClickListener(this);
		change.setOnClickListener(this);
		sure_search.setOnClickListener(this);
		clear.setOnClickListener(this);
	}

	/**
	 * Draws ViewGoods rows through a view holder. The handler replaces vector directly and then
	 * calls notifyDataSetChanged.
	 */
	private class ListAdapter extends BaseAdapter {
		private Context context;// 运行上下文
		private ArrayList<ViewGoodsBean.ViewGoods> vector;// 信息集合
		private LayoutInflater listContainer; // 视图容器
		/**
		 * Keeps the first view returned for each position; the activity clears it on refresh, on a
		 * new page 1 and after a grab.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		public ListAdapter(Context context, ArrayList<ViewGoodsBean.ViewGoods> vector) {
			listContainer = LayoutInflater.from(context);
			this.context = context;
			this.vector = vector;

		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public ViewGoodsBean.ViewGoods getItem(int position) {
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new holder is made on every call but only kept when a view is inflated; a recycled
			// view brings its own holder in the tag.
			ListItemView listItemView = new ListItemView();

			if (convertView == null) {
				// 获取list_item布局文件的视图
				convertView = listContainer
						.inflate(R.layout.looking_car_item, null);
				// 获取控件对象
				listItemView.start_address = (TextView) convertView
						.findViewById(R.id.start_address);

				listItemView.end_address = (TextView) convertView
						.findViewById(R.id.end_address);
				listItemView.car_type = (TextView) convertView
						.findViewById(R.id.car_type);

				listItemView.remark = (TextView) convertView
						.findViewById(R.id.remark);

				listItemView.qiang = (ImageView) convertView
						.findViewById(R.id.qiang);
				listItemView.date = (TextView) convertView.findViewById(R.id.time);

				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			final ViewGoodsBean.ViewGoods viewGoods = vector.get(position);
			listItemView.start_address.setText(viewGoods.getPickup_addr());
			listItemView.end_address.setText(viewGoods.getDelivery_addr());
			// Joins type, weight with a tonne suffix, and car type into one line.
			listItemView.car_type.setText(viewGoods.getType() + " "
					+ viewGoods.getWeight() + "吨" + "  "
					+ viewGoods.getCar_type());
			listItemView.remark.setText(viewGoods.getNote());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM.dd");// 设置日期格式
			// Long.valueOf turns the start date into epoch milliseconds, which are formatted in
			// the device time zone with the pattern yyyy-MM.dd.
			listItemView.date.setText(df.format(Long.valueOf(viewGoods.getStart_date())));
			// isResh 0 means the goods are still open. Otherwise the done icon is shown and the
			// listener removed, so a recycled row cannot keep an earlier row's grab listener.
			if (viewGoods.getIsResh() == 0) {
				listItemView.qiang.setImageResource(R.drawable.qiang_icon);
				listItemView.qiang.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The check is repeated inside the click because a successful grab later
						// sets isResh to 1 on this same object.
						if (viewGoods.getIsResh() == 0) {
							RegisterBean registerBean = LogisticsDBHelper
									.getInstance(LookingCarActivity.this)
									.selectUserInfo();
							if (registerBean == null) {
								Intent intent = new Intent();
								intent.setClass(LookingCarActivity.this,
										LoginActivity.class);
								startActivity(intent);
							} else {
								// A status of 0 or less means the user is not yet verified, so a
								// toast asks them to finish verification.
								if (registerBean.getStatus() <= 0) {
									Toast.makeText(LookingCarActivity.this,
											"请先完成认证", Toast.LENGTH_SHORT).show();
								} else {
									mEditPriceDialog.show();
									// Records the row the price will be sent for when sure_price
									// is clicked.
									mViewGoods = viewGoods;
								}
							}
						}

					}
				});
			} else {
				listItemView.qiang.setImageResource(R.drawable.qiangs);
				listItemView.qiang.setOnClickListener(null);
			}

			// A later view for the same position does not replace the stored one.
			if (!hashMap.containsKey(position)) {
				hashMap.put(position, convertView);
			}

			return convertView;
		}

		/**
		 * Holder kept as the row's tag so that recycled rows skip findViewById.
		 */
		public class ListItemView { // 自定义控件集合

			private TextView start_address, end_address, car_type, remark,
					date, juli;

			private ImageView qiang;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open drawer and goes no further. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && drawIsOpened) {
			mainLayout.closeDrawer(drawerLayout);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDrawerClosed(View view) {
		Log.i(tag, "drawer close");
		// Cleared here so that back and cancel stop trying to close the drawer.
		drawIsOpened = false;
	}

	@Override
	public void onDrawerOpened(View arg0) {
		Log.i(tag, "drawer open");
		drawIsOpened = true;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// Only logs; the open state is tracked by the opened and closed callbacks.
		Log.i(tag, "draw slide");
		Log.i(tag, slideOffset + "");
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		Log.i(tag, "draw state change to " + newState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 means something was selected. Request codes 1 and 2 are the start and end
		// cities, 3 the car type, 4 the car length, and 5 the weight.
		if (requestCode == 1 && resultCode == 1) {
			mStartCity = (City) data.getExtras().get("city");
			start_address.setText(mStartCity.getProvince() + " "
					+ mStartCity.getCityName());
			// The label shows province and city, but only the city name goes into the search.
			start = mStartCity.getCityName();
		}

		if (requestCode == 2 && resultCode == 1) {
			mEndCity = (City) data.getExtras().get("city");
			end_address.setText(mEndCity.getProvince() + " "
					+ mEndCity.getCityName());
			end = mEndCity.getCityName();
		}

		if (requestCode == 3 && resultCode == 1) {
			CarType carTypeObject = (CarType) data.getExtras().get("data");
			car_type.setText(carTypeObject.getType());
			// The same type text is both shown and used as the filter.
			carType = carTypeObject.getType();
		}

		if (requestCode == 4 && resultCode == 1) {
			CarLengthBean.CarLength carLengthObject = (CarLengthBean.CarLength) data.getExtras().get("data");
			car_length.setText(carLengthObject.getLength() + "米");
			// The label gets a metre suffix; the filter gets the same length without it.
			carLength = carLengthObject.getLength() + "";
		}

		if (requestCode == 5 && resultCode == 1) {
			WeightBean.Weight weightObject = (WeightBean.Weight) data.getExtras().get("data");
			// Only fills the weight field; sure_search reads it from there.
			weightTextView.setText(weightObject.getWeight());
		}
		if (requestCode == 8 && resultCode == 1) {
			page = 1;
			loadData();
		}
	}

	/**
	 * 抢单回调
	 */
	private JobCallback rushOrderCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = RUSH_ORDER_SUCCESS;
				msg.obj = job.jsonString;
			}

			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 货源列表回调
	 */
	private JobCallback lookingCarCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
				msg.arg1 = 1;// 货源列表请求失败
			} else {
				msg.what = 1;
				msg.obj = job.jsonString;
			}

			mHandler.sendMessage(msg);
		}
	};

	/**
	 * @ClassName: LookingCarHandler
	 * @Description: 抢单Handler
	 */
	@SuppressLint("HandlerLeak")
	private class LookingCarHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(LookingCarActivity.this);
			mListView.onRefreshComplete();
			switch (msg.what) {
			case -1:

				// 提示网络连接异常
				Toast.makeText(LookingCarActivity.this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				// A failed load-more gives its page back, so the next load-more asks for it again.
				if (msg.arg1 == 1 && page > 1) {
					// For example, a failed page 3 sets page to 2, so the next load-more asks for
					// 3 again; a failure on page 1 leaves page at 1.
					page--;
					mListView.onLoadMoreComplete(false);
				}

				break;
			case 1:
				// 解析返回的数据
				Gson gson = new Gson();
				ViewGoodsBean viewGoodsBean = null;
				// A parse error is swallowed and leaves null, which is handled below like a
				// response with no content.
				try {
					viewGoodsBean = gson.fromJson((String) msg.obj,
							ViewGoodsBean.class);
				} catch (Exception e) {
				}
				if (viewGoodsBean != null && viewGoodsBean.getPage() != null
						&& viewGoodsBean.getPage().getContent() != null) {
					// Page 1 takes the server's list object as mAllList; later pages are appended
					// to it.
					if (page == 1) {
						mListAdapter.hashMap.clear();
						mAllList = viewGoodsBean.getPage().getContent();
					} else {
						mAllList.addAll(viewGoodsBean.getPage().getContent());
					}

					// true stops further load-more; false allows it.
					if (viewGoodsBean.getPage().isLastPage()) {
						mListView.onLoadMoreComplete(true);
					} else {
						mListView.onLoadMoreComplete(false);
					}
					// The adapter now shares mAllList, so later appends go straight into its data.
					mListAdapter.vector = mAllList;
					car_num_t.setText(viewGoodsBean.getPage()
							.getTotalElements() + "");
					mListAdapter.notifyDataSetChanged();

					// Totals above 10 switch the label prefix; 11 gets the first text and 10 the
					// second.
					if (viewGoodsBean.getPage()
							.getTotalElements() > 10) {
						tishi_title.setText("找到了超过");
					} else {
						tishi_title.setText("找到了");
					}
					if (mAllList.size() == 0) {
						Toast.makeText(LookingCarActivity.this,
								"没有更多货源了", Toast.LENGTH_SHORT).show();
					}
				} else {
					// The adapter is emptied and load-more is ended, but mAllList is left as it
					// is; the next page-1 load replaces it.
					mListAdapter.vector = new ArrayList<ViewGoodsBean.ViewGoods>();
					mListAdapter.notifyDataSetChanged();
					mListView.onLoadMoreComplete(true);
				}
				break;
			case RUSH_ORDER_SUCCESS:// 抢单回调
				// 解析返回的数据
				Gson gson1 = new Gson();
				RegisterBean registerBean = null;
				try {
					registerBean = gson1.fromJson((String) msg.obj,
							RegisterBean.class);
				} catch (Exception e) {
				}
				if (registerBean != null) {
					// suc "1" means the grab was accepted; any other value shows the server's mes,
					// and an unparsable reply shows a generic failure toast.
					if (registerBean.getSuc().equals("1")) {
						Toast.makeText(LookingCarActivity.this, "已抢单",
								Toast.LENGTH_SHORT).show();

						ViewGoodsBean.ViewGoods viewGoods = mViewGoods;
						// mViewGoods is the object held in the adapter's list, so it is marked in
						// place. Clearing the row cache and redrawing shows the done icon and
						// removes that row's listener.
						viewGoods.setIsResh(1);
						ArrayList<ViewGoodsBean.ViewGoods> list = mListAdapter.vector;

						if (list.contains(mViewGoods)) {
							list.set(list.indexOf(mViewGoods), viewGoods);
						}
						mListAdapter.vector = list;
						mListAdapter.hashMap.clear();
						mListAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(LookingCarActivity.this,
								registerBean.getMes(), Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(LookingCarActivity.this, "抢单失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	};

	/**
	 * Price entry dialog. On its first show it inflates its layout, hands its text field to the
	 * activity's edit_price, and sends both buttons to the activity's onClick, where cancel_price
	 * and sure_price are handled.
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
			edit_price = (EditText) findViewById(R.id.edit_price);
			TextView cancel_pay = (TextView) findViewById(R.id.cancel_price);
			TextView sure_pay = (TextView) findViewById(R.id.sure_price);
			cancel_pay.setOnClickListener(LookingCarActivity.this);
			sure_pay.setOnClickListener(LookingCarActivity.this);
		}

	}
}

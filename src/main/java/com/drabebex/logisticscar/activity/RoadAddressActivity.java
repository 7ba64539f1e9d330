/*
 * Lists the current user's frequent routes and lets the user delete them or add new ones. loadData
 * asks the server for the user's lines, and the JSON reply comes back through jobCallback as a
 * Message to RoadAddressHandler. The handler fills ListAdapter and switches the empty, list, add
 * and edit views. The edit button flips isDel, which shows a delete icon on each row. Tapping that
 * icon stores the row in roadLine and sends a delete request; its reply comes through delCallback
 * and removes the row from the list. A broadcast carrying "refrush_road_line" resets page to 1 and
 * reloads, and tapping a row opens GoodsRecommendedActivity for that line.
 */
package com.drabebex.logisticscar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.bean.RoadLineBean;
import com.drabebex.logisticscar.bean.RoadLineBean.RoadLine;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.swipemenulistview.SwipeMenu;
import com.drabebex.logisticscar.swipemenulistview.SwipeMenuItem;
import com.drabebex.logisticscar.swipemenulistview.SwipeMenuListView;
import com.drabebex.logisticscar.util.Tool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class RoadAddressActivity extends BaseActivity {

	private Button add_address;
	private LinearLayout empty_layout;
	private LinearLayout road_layout;
	private SwipeMenuListView mSwipeMenuListView;
	private RoadAddressHandler mHandler = new RoadAddressHandler();
	private ListAdapter mListAdapter;
	/**
	 * Page number sent with each list request; on page 1 the reply replaces the list, and on any
	 * other page it is appended.
	 */
	private int page = 1;
	private Receiver mReceiver;
	/**
	 * Rows the adapter shows after a load; after a page 1 load this is the same list object that
	 * roadLineBean holds.
	 */
	private ArrayList<RoadLine> mAllList = new ArrayList<RoadLine>();
	/**
	 * Last parsed list reply; the delete case removes items from its list.
	 */
	private RoadLineBean roadLineBean;
	/**
	 * Row whose delete icon was last tapped, read when the delete reply arrives.
	 */
	private RoadLine roadLine;
	/**
	 * Edit mode flag read by getView to show or hide each row's delete icon.
	 */
	private boolean isDel;
	private TextView topRight;

	/**
	 * Distinct from 1, the list reply, so one handler serves both callbacks.
	 */
	private static final int DEL_SUCCESS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.road);
		findViewById();
		// The adapter starts with an empty list so the list view can be attached before the first
		// reply arrives.
		mListAdapter = new ListAdapter(this, new ArrayList<RoadLine>());
		mSwipeMenuListView.setAdapter(mListAdapter);
		show(RoadAddressActivity.this, "请稍等...");
		loadData();

		mReceiver = new Receiver();
		// Registered here and unregistered in onDestroy, so reload broadcasts are received only
		// while this activity exists.
		IntentFilter intentFilter = new IntentFilter("com.aifeng.voiceim");
		this.registerReceiver(mReceiver, intentFilter);
		mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent = new Intent();
				// putExtra with an object compiles only if RoadLine is Serializable or Parcelable;
				// the next screen reads it back under the key "obj".
				intent.putExtra("obj", mListAdapter.getItem(position));
				intent.setClass(RoadAddressActivity.this,
						GoodsRecommendedActivity.class);
				startActivity(intent);
				
			}
					
		});
	}


	private void createMenu2(SwipeMenu menu) {
		SwipeMenuItem item2 = new SwipeMenuItem(this);
		item2.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
		item2.setWidth(dp2px(100));
		item2.setIcon(R.drawable.ic_action_discard);
		menu.addMenuItem(item2);
	}

	/**
	 * Converts dp to pixels using the screen density; for example, 100 dp at density 2.0 gives 200
	 * px, truncated to an int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void loadData() {
		// The user id comes from the locally stored user record and is sent as a string together
		// with page.
		RegisterBean registerBean = LogisticsDBHelper.getInstance(
				RoadAddressActivity.this).selectUserInfo();
		HttpClient httpClient = new HttpClient();
		httpClient.roadLine(jobCallback, registerBean.getUserId() + "", page,
				"http://www.logistics-app.example:8888/user/line/mine");
	}

	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the value "refrush_road_line" triggers a reload; any other receiverString is
			// ignored.
			String receiverString = intent.getExtras()
					.getString("receiverString");
			if ("refrush_road_line".equals(receiverString)) {
				page = 1;
				loadData();
			}
		}
	}

	// 回调接口实现类
	private JobCallback jobCallback = new JobCallback() {

		// Maps an empty reply to -1 and any other reply to 1 with the raw JSON attached; parsing
		// is left to the handler.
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
	
	private JobCallback delCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = DEL_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};

	private class RoadAddressHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Called for every result, pairing with the show call made before each request.
			cancle(RoadAddressActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(RoadAddressActivity.this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Gson gson = new Gson();
				try {
					roadLineBean = gson.fromJson((String) msg.obj,
							RoadLineBean.class);
				} catch (Exception e) {
				}
				// A parsed reply that is null, has no list or has an empty list returns here and
				// leaves the views as they were.
				if (roadLineBean == null
						|| roadLineBean.getList() == null
						|| (roadLineBean.getList() != null && roadLineBean
								.getList().size() <= 0)) {
					return;
				}
				if (page == 1) {
					mAllList = roadLineBean.getList();
				} else {
					mAllList.addAll(roadLineBean.getList());
				}
				// The adapter shares mAllList rather than a copy, so changes to that list appear
				// after the next notify.
				mListAdapter.vector = mAllList;
				mListAdapter.notifyDataSetChanged();
				// Recomputes the list view's height from its rows through
				// Tool.setListViewHeightBasedOnChildren once the rows have changed.
				Tool.setListViewHeightBasedOnChildren(mSwipeMenuListView);
				// The add button is hidden only when exactly ten lines are shown: 10 hides it,
				// while 9 or 11 show it.
				if(mAllList.size() == 10){
					add_address.setVisibility(View.GONE);
				}else{
					add_address.setVisibility(View.VISIBLE);
				}
				topRight.setVisibility(View.VISIBLE);
				empty_layout.setVisibility(View.GONE);
				road_layout.setVisibility(View.VISIBLE);
				break;
			case DEL_SUCCESS:
				RegisterBean delBean = null;
				try {
					delBean = new Gson().fromJson((String) msg.obj, RegisterBean.class);
				} catch (Exception e) {
				}
				// A reply that fails to parse, or whose suc is not "1", shows a toast and leaves
				// the list unchanged.
				if (delBean == null || !"1".equals(delBean.getSuc())) {
					Toast.makeText(RoadAddressActivity.this, delBean == null ? "删除失败" : delBean.getMes(),
							Toast.LENGTH_SHORT).show();
					break;
				}
				ArrayList<RoadLine> list = roadLineBean.getList();
				// remove(Object) drops the first element equal to roadLine, the row whose delete
				// icon was tapped.
				list.remove(roadLine);
				// When the last line is removed, the empty layout replaces the list and the edit
				// button is hidden.
				if(list.size() == 0){
					empty_layout.setVisibility(View.VISIBLE);
					road_layout.setVisibility(View.GONE);
					topRight.setVisibility(View.GONE);
				}
				if(list.size() == 10){
					add_address.setVisibility(View.GONE);
				}else{
					add_address.setVisibility(View.VISIBLE);
				}
				mListAdapter.vector = list;
				mListAdapter.notifyDataSetChanged();
				Tool.setListViewHeightBasedOnChildren(mSwipeMenuListView);
				break;
			}
		}

	}
	
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right:
				// Toggles edit mode; notifyDataSetInvalidated makes the list rebind every row so
				// getView applies the new isDel value.
				isDel = !isDel;
				if(isDel){
					topRight.setText("完成");
				}else {
					topRight.setText("编辑");
				}
				mListAdapter.notifyDataSetInvalidated();
			
			break;

		case R.id.add_address:
			Intent intent = new Intent();
			intent.setClass(RoadAddressActivity.this,
					AddRoadLineActivity.class);
			startActivity(intent);
			break;

		 default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("常跑路线");
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		add_address = (Button) findViewById(R.id.add_address);
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
		road_layout = (LinearLayout) findViewById(R.id.road_layout);
		mSwipeMenuListView = (SwipeMenuListView) findViewById(R.id.dragListView1);
		topRight = (TextView)findViewById(R.id.top_right);
		topRight.setText("编辑");
		back.setOnClickListener(this);
		add_address.setOnClickListener(this);
		topRight.setOnClickListener(this);
		// Stays hidden until a list reply with at least one line arrives.
		topRight.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	private class ListAdapter extends BaseAdapter {

		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		private ArrayList<RoadLine> vector;
		// 自定义适配器必须的，用来显示每一行的数据
		private LayoutInflater listContainer;

		// 上下文对象
		private Context context;

		public ListAdapter(Context context, ArrayList<RoadLine> vector) {
			this.context = context;
			this.vector = vector;
			listContainer = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public RoadLine getItem(int position) {
			// A negative position returns null instead of throwing an index exception.
			if (position < 0) {
				return null;
			}
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// A freshly inflated view gets this new holder as its tag, while a recycled view
			// reuses the holder from its tag, so the findViewById lookups run once per inflated
			// row.
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.road_item, null);
				listItemView.start_address = (TextView) convertView
						.findViewById(R.id.start_address);
				listItemView.end_address = (TextView) convertView
						.findViewById(R.id.end_address);
				listItemView.num = (TextView) convertView.findViewById(R.id.num);
				listItemView.del_icon = (ImageView) convertView.findViewById(R.id.del_icon);
				
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			final RoadLine roadLineItem = vector.get(position);
			if(isDel){
				listItemView.del_icon.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout
				// in both modes.
				listItemView.del_icon.setVisibility(View.INVISIBLE);
			}
			// Positions are shown one-based, so the row at position 0 shows "1." before its start
			// address and "1" in num.
			listItemView.start_address.setText((position+1)+"."+roadLineItem.getStart());
			listItemView.end_address.setText(roadLineItem.getEnd());
			listItemView.num.setText((position+1)+"");
			listItemView.del_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					show(RoadAddressActivity.this, "删除中...");
					RegisterBean registerBean = LogisticsDBHelper.getInstance(
							RoadAddressActivity.this).selectUserInfo();
					// Stores the tapped row so the DEL_SUCCESS case knows which item to remove.
					roadLine = roadLineItem;
					HttpClient httpClient = new HttpClient();
					// The delete request carries the stored user id and the line's own id.
					httpClient.delRoad(delCallback, registerBean.getUserId(),roadLine.getId(), "http://www.logistics-app.example:8888/user/line/del");
				}
			});

			if (!hashMap.containsKey(position)) {
				hashMap.put(position, convertView);
			}

			return convertView;
		}

		/**
		 * ListItemView 自定义控件集合
		 */
		public class ListItemView {
			/**
			 * Views of one row, held by the row view's tag so a recycled view needs no lookups.
			 */
			private TextView start_address;
			private TextView end_address;
			private TextView num;
			private ImageView del_icon;
		}
	}
}

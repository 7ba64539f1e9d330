/*
 * Shows the user's favorited orders as a paged DragListView. loadData asks for the current page,
 * and jobCallback passes the reply to mHandler. The handler ends the list indicators, gives a page
 * back on failure, and replaces or extends mAllList with the reply's content. Pull-to-refresh
 * resets page to 1, and load-more raises page before the request. Unlike the exchange log, a reply
 * only counts when suc is 1 and the page content is present.
 */
package com.drabebex.logisticscar.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏
 *
 */
public class FavMineActivity extends BaseActivity {
	
	private DragListView mDragListView;
	private ListAdapter mListAdapter;
	private ArrayList<OrderBean.OrderItem> mAllList = new ArrayList<OrderBean.OrderItem>();
	/**
	 * Pages start at 1. The listener raises this before a load-more request, and the handler
	 * lowers it after a failed one.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_mine);
		findViewById();
		show(this, "努力加载中...");
		// The adapter starts with its own empty list, not mAllList. The first successful reply
		// points adapter.vector at mAllList.
		mListAdapter = new ListAdapter(this, new ArrayList<OrderBean.OrderItem>());
		mDragListView.setAdapter(mListAdapter);
		mDragListView.hintFooterView();
		mDragListView.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {
			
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
		
		// The first load only starts after the refresh listener is attached.
		loadData();
		
	}
	
	private void loadData(){
		RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		HttpClient httpClient = new HttpClient();
		// The stored user id is sent as a string along with the current page.
		httpClient.favMine(jobCallback, registerBean.getUserId() +"", page, "http://api.logistics.example:8888/favorites/mine");
	}
	
	
	private class ListAdapter extends BaseAdapter{
		
		private Context context;
		private LayoutInflater listContainer;
		private ArrayList<OrderBean.OrderItem> vector;
		
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		
		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		public ListAdapter(Context context, ArrayList<OrderBean.OrderItem> vector) {
			super();
			this.context = context;
			this.vector = vector;
			listContainer = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public OrderBean.OrderItem getItem(int position) {
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are cached by position, as in the exchange log adapter. A position is inflated
			// once and then bound again to its current item on each call.
			View view = hashMap.get(position);
			ListItemView  listItemView = new ListItemView();
			
			if(view == null){
				view = listContainer.inflate(R.layout.fav_list_item,null);
				listItemView.num = (TextView) view.findViewById(R.id.num);
				listItemView.carType = (TextView) view.findViewById(R.id.car_type);
				listItemView.start_address = (TextView) view.findViewById(R.id.start_address);
				listItemView.end_address = (TextView) view.findViewById(R.id.end_address);
				listItemView.remark = (TextView) view.findViewById(R.id.remark);
				listItemView.time = (TextView) view.findViewById(R.id.time);
				view.setTag(listItemView);
				if(!hashMap.containsKey(position)){
					hashMap.put(position, view);
				}
				
			}else{
				listItemView = (ListItemView) view.getTag();
			}
			OrderBean.OrderItem orderItem = vector.get(position);
			listItemView.num.setText(orderItem.getRushCount() + "");
			// Joins the type, the weight with the ton suffix, and the car type, separated by
			// spaces.
			listItemView.carType.setText(orderItem.getType() + " " + orderItem.getWeight() + "吨" + " " + orderItem.getCarType());
			listItemView.start_address.setText(orderItem.getPickup_addr());
			listItemView.end_address.setText(orderItem.getDelivery_addr());
			// An empty note clears the text, because a cached row may still hold the previous
			// item's note.
			if (TextUtils.isEmpty(orderItem.getNote())) {
				listItemView.remark.setText("");
			} else {
				listItemView.remark.setText("备注：" + orderItem.getNote());
			}
			// start_date is read as epoch milliseconds. Any parse or format failure leaves the
			// time blank instead of breaking the row.
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				listItemView.time.setText(df.format(Long.valueOf(orderItem.getStart_date())));
			} catch (Exception e) {
				listItemView.time.setText("");
			}
			return view;
		}

		public class ListItemView{
			private ImageView imageView;
			private TextView num;
			private TextView carType;
			private TextView start_address;
			private TextView end_address;
			private TextView remark;
			private TextView time;
		}

		
	}

	
	/**
	 * The handler is built on the main thread during construction, so its handleMessage can update
	 * the list and toasts.
	 */
	private FavMineHandler mHandler = new FavMineHandler();
	@SuppressLint("HandlerLeak")
	private class FavMineHandler extends Handler{
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			cancle(FavMineActivity.this);
			mDragListView.onRefreshComplete();
			// Both indicators are reset on every message. A successful reply then sets the real
			// last-page flag.
			mDragListView.onLoadMoreComplete(false);
			// A connection failure (what == -1) shows the connect_error toast, and a failed
			// load-more gives its page back.
			switch (msg.what) {
			case -1:
				if (page > 1) {
					page--;
				}
				Toast.makeText(FavMineActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				OrderBean orderBean = null;
				try {
					orderBean = new Gson().fromJson(msg.obj.toString(), OrderBean.class);
				} catch (Exception e) {
				}
				// suc is an int in this bean. A reply that fails to parse or has suc other than 1
				// leaves the list as it was and shows no toast.
				if (orderBean != null && orderBean.getSuc() == 1) {
					if (orderBean.getPage() != null && orderBean.getPage().getContent() != null) {
						// The footer is shown whenever content arrives. The later
						// onLoadMoreComplete call tells the list whether more pages exist.
						mDragListView.setFooterViewVisible();
						if (page == 1) {
							// Page 1 replaces the whole list, and later pages are appended to it.
							mAllList = orderBean.getPage().getContent();
						} else {
							mAllList.addAll(orderBean.getPage().getContent());
						}
						mDragListView.onLoadMoreComplete(orderBean.getPage().isLastPage());
						// Points the adapter at the current list, because page 1 swaps mAllList
						// for a new object.
						mListAdapter.vector = mAllList;
						mListAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
		
	}
	
	
	
	private JobCallback jobCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			// Views are not touched here; the reply goes to mHandler. An empty jsonString counts
			// as a connection failure (what -1).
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

		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		TextView title = (TextView) findViewById(R.id.title);
		ImageView back = (ImageView) findViewById(R.id.back);
		title.setText("我的收藏");
		mDragListView = (DragListView) findViewById(R.id.dragListView1);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
	}

}

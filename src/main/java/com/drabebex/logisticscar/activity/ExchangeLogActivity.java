/*
 * Shows the user's exchange history as a paged DragListView. loadData asks for the current page,
 * and jobCallback passes the reply to mHandler. The handler ends the refresh and load-more
 * indicators, replaces the list on page 1 or appends to it on later pages, and updates the
 * adapter. Pull-to-refresh resets page to 1, and load-more raises page before the request. page
 * and mAllList are shared between the listener and the handler.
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
import com.drabebex.logisticscar.bean.ExchangeLogBean;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.myview.DragListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 兑换记录
 *
 */
public class ExchangeLogActivity extends BaseActivity {
	
	private DragListView mListView;
	/**
	 * Pages start at 1. onLoadMore raises this before the request, and the handler lowers it again
	 * if the load fails.
	 */
	private int page = 1;
	private ListAdapter mListAdapter;
	private ArrayList<ExchangeLogBean.ExchangeLogItem> mAllList = new ArrayList<ExchangeLogBean.ExchangeLogItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_log);
		findViewById();
		
		// The adapter starts out holding mAllList itself. A page-1 reply replaces mAllList, so the
		// handler assigns adapter.vector again each time.
		mListAdapter = new ListAdapter(this, mAllList);
		mListView.setAdapter(mListAdapter);
		// The footer stays hidden until a reply says more pages exist.
		mListView.hintFooterView();
		show(this, "请稍等...");
		loadData();
		
		mListView.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				loadData();
				
			}
			
			@Override
			public void onLoadMore() {
				page = page + 1;
				loadData();
			}
		});
		
	}
	
	private void loadData(){
		// The stored user is read on every request to get the user id, and the current page is
		// sent as it is.
		RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		HttpClient httpClient = new HttpClient();
		httpClient.exchangeLog(jobCallback, registerBean.getUserId(), page, "http://api.logistics.example:8888/mall/exchange");
	}
	
	
	private ExchangeLogHandler mHandler = new ExchangeLogHandler();
	@SuppressLint("HandlerLeak")
	private class ExchangeLogHandler extends Handler{
		@Override
		public void handleMessage(android.os.Message msg) {

			cancle(ExchangeLogActivity.this);
			// Both indicators are reset on every message, success or failure. On success, the
			// later onLoadMoreComplete call sets the real last-page flag.
			mListView.onRefreshComplete();
			mListView.onLoadMoreComplete(false);

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				ExchangeLogBean exchangeLogBean = null;
				// If parsing fails, exchangeLogBean stays null and the list is left as it was.
				try {
					exchangeLogBean = new Gson().fromJson((String) msg.obj, ExchangeLogBean.class);
				} catch (Exception e) {
				}
				if (exchangeLogBean != null) {
					if (page == 1) {
						// Page 1 replaces the whole list, which drops any pages loaded before it.
						mAllList = exchangeLogBean.getContent();
					} else {
						mAllList.addAll(exchangeLogBean.getContent());
					}

					// For example, if page 2 is not the last, the footer is shown so the user can
					// load page 3.
					mListView.onLoadMoreComplete(exchangeLogBean.isLast());
					if (!exchangeLogBean.isLast()) {
						mListView.setFooterViewVisible();
					}
					// Points the adapter at the current list, since mAllList may now be a
					// different object.
					mListAdapter.vector = mAllList;
					mListAdapter.notifyDataSetChanged();
				}
				break;
			case -1:
				// A failed load-more gives its page back, so the next one asks for it again.
				if (page > 1) {
					page--;
				}
				Toast.makeText(ExchangeLogActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	private JobCallback jobCallback = new JobCallback() {
		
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
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		TextView title = (TextView) findViewById(R.id.title);
		mListView = (DragListView) findViewById(R.id.listView1);
		title.setText("兑换记录");
		back.setOnClickListener(this);
	}

	private class ListAdapter extends BaseAdapter{
		
		private Context context;
		private LayoutInflater listContainer;
		private ArrayList<ExchangeLogBean.ExchangeLogItem> vector;
		
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		
		
		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		public ListAdapter(Context context, ArrayList<ExchangeLogBean.ExchangeLogItem> vector) {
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
		public Object getItem(int position) {
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are cached by position. A position is inflated only the first time; each call
			// binds it to the item now at that position.
			View view = hashMap.get(position);
			// A fresh holder is made on each call but is replaced by the cached row's tag when the
			// row already exists.
			ListItemView  listItemView = new ListItemView();
			
			if(view == null){
				view = listContainer.inflate(R.layout.integral_item,null);
				listItemView.name = (TextView) view.findViewById(R.id.reward_type);
				listItemView.time = (TextView) view.findViewById(R.id.reward_time);
				listItemView.point = (TextView) view.findViewById(R.id.reward_value);
				view.setTag(listItemView);
				
				if(!hashMap.containsKey(position)){
					hashMap.put(position, view);
				}
				
			}else{
				listItemView = (ListItemView) view.getTag();
			}
			// The row is bound again on every call, so a cached row shows whatever item is now at
			// its position.
			ExchangeLogBean.ExchangeLogItem exchangeLogItem = vector.get(position);
			listItemView.name.setText(exchangeLogItem.getGoods_name());
			// Exchanges spend points, so the value gets a minus sign. For example, a point of 150
			// shows as "-150".
			listItemView.point.setText("-" + exchangeLogItem.getPoint());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// create_date is parsed as epoch milliseconds and formatted to the minute in the
			// device's time zone.
			listItemView.time.setText(df.format(Long.valueOf(exchangeLogItem.getCreate_date())));
	
			return view;
		}

		public class ListItemView{
			private TextView name;
			private ImageView imageView;
			private TextView time;
			private TextView point;
		}

		
	}
}

/*
 * Shows the signed-in user's history orders as a paged, pull-to-refresh list, filtered by a start
 * and end date. loadData reads the two date fields and the locally stored user, then asks
 * HttpClient for the current page. jobCallback turns the reply into a Message for
 * HistoryOrderHandler, which parses it with Gson and either replaces or extends mAllList before
 * the adapter redraws. The field page is shared by refresh, load-more, search and the broadcast
 * receiver, and failed load-mores step it back. findViewById must run before loadData, since it
 * creates the views and date dialogs that loadData and onClick use.
 */
package com.drabebex.logisticscar.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.drabebex.logisticscar.myview.DragListView.OnRefreshLoadingMoreListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryOrderActivity extends BaseActivity {

	private DragListView mListView;
	/**
	 * One-based page number sent by loadData. It is reset to 1 for refresh, search and broadcasts,
	 * and raised by one for load-more.
	 */
	private int page = 1;
	/**
	 * Built during field initialisation, so it handles messages on the thread that creates the
	 * activity; this lets job results reach the views.
	 */
	private HistoryOrderHandler mHandler = new HistoryOrderHandler();
	/**
	 * Rows gathered across pages. On page 1 it becomes the server's list object, and later pages
	 * are appended to that object.
	 */
	private ArrayList<OrderItem> mAllList = new ArrayList<OrderBean.OrderItem>();
	private ListAdapter mListAdapter;
	private TextView mStartTime,mEndTime;
	private Button search;
	private EditText mGoodsCode;
	private	int mPayType;
	/**
	 * The order whose comment button was tapped last.
	 */
	private OrderItem mSelectOrder;
	private Receiver mReceiver;
	
	/**
	 * An empty or null JSON string becomes what -1; anything else becomes what 1 with the string
	 * in obj, so all parsing happens in the handler.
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
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_order);
		findViewById();
		// The handler dismisses this dialog through cancle whenever any result arrives.
		show(HistoryOrderActivity.this,"努力加载中...");
		
		
		
		// The adapter starts empty; the handler later points it at mAllList.
		mListAdapter = new ListAdapter(HistoryOrderActivity.this, new ArrayList<OrderBean.OrderItem>());
		mListView.setAdapter(mListAdapter);
		// The footer stays hidden until the first successful response shows it.
		mListView.hintFooterView();
		mListView.setOnRefreshListener(new OnRefreshLoadingMoreListener() {

			@Override
			public void onRefresh() {
				page = 1;
				loadData();
			}
			
			@Override
			public void onLoadMore() {
				// The page is advanced before the request is sent; if the request fails, the
				// handler takes it back.
				page = page+1;
				loadData();
			}
		});
		// The first load uses whatever the date fields hold, possibly empty strings.
		loadData();
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter("com.aifeng.voiceim");
		// Matched by unregisterReceiver in onDestroy.
		this.registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * If no user is stored locally, no request is sent and the callback never fires.
	 */
	private void loadData(){
		String start = mStartTime.getText().toString().trim();
		String end = mEndTime.getText().toString().trim();
		RegisterBean mRegisterBean = LogisticsDBHelper.getInstance(HistoryOrderActivity.this).selectUserInfo();
		if(mRegisterBean!=null){
			HttpClient httpClient = new HttpClient();
			// Arguments are the user id as a string, the current page, the constant 1, the two
			// date strings and the endpoint.
			httpClient.getHistoryOrder(jobCallback, mRegisterBean.getUserId()+"", page, 1, start, end, "http://www.freight-app.example:8888/order/historyList");
		}
	}

	/**
	 * vector is replaced directly by the handler rather than copied.
	 */
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater listContainer; 
		private ArrayList<OrderItem> vector;
		private Context context;
		/**
		 * Maps each position to the first row view returned for it; the handler clears it when
		 * page 1 is reloaded.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		
		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		public ListAdapter(Context context,ArrayList<OrderItem> vector) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public OrderItem getItem(int position) {
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		/**
		 * Rows are recycled: a row is inflated once and its views are cached in the tag. Every
		 * field is set or hidden on each bind so that a reused row shows none of its previous
		 * order.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {	
			// A new holder is made on every call, but it is replaced by the cached one when
			// convertView is reused.
			ListItemView listItemView = new ListItemView();
	        if (convertView == null) {
	        	convertView = listContainer.inflate(R.layout.history_order_item, null);
	        	listItemView.bt_layout = (RelativeLayout)convertView.findViewById(R.id.bt_layout);
	        	listItemView.status = (TextView)convertView.findViewById(R.id.status); 
	        	listItemView.name = (TextView)convertView.findViewById(R.id.name);
	        	listItemView.type = (TextView)convertView.findViewById(R.id.type);
	        	listItemView.startAddress = (TextView)convertView.findViewById(R.id.start_address);
	        	listItemView.endAddress = (TextView)convertView.findViewById(R.id.end_address);
	        	listItemView.remark = (TextView)convertView.findViewById(R.id.remark);
	        	listItemView.car_type = (TextView)convertView.findViewById(R.id.car_type);
	        	listItemView.star = (RatingBar)convertView.findViewById(R.id.star);
	        	listItemView.finishIcon = (ImageView)convertView.findViewById(R.id.finish_icon);
	        	listItemView.finish_time = (TextView)convertView.findViewById(R.id.finish_time);
	        	listItemView.yichang_icon = (ImageView)convertView.findViewById(R.id.yichang_icon);
	        	listItemView.reason = (TextView)convertView.findViewById(R.id.reason);
	        	convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
	        final OrderItem orderItem = vector.get(position);
	        listItemView.name.setText(orderItem.getName());
	        // If car type and weight are both empty, the text is cleared, so a recycled row does not
	        // keep its old type text. Example output: type "A" with weight "5" gives "A 5吨".
	        if(!TextUtils.isEmpty(orderItem.getCarType()) && !TextUtils.isEmpty(orderItem.getWeight())){
	        	listItemView.type.setText(orderItem.getType()+" "+orderItem.getWeight()+"吨");
	        }else if(!TextUtils.isEmpty(orderItem.getCarType()) && TextUtils.isEmpty(orderItem.getWeight())){
	        	listItemView.type.setText(orderItem.getType());
	        }else if(TextUtils.isEmpty(orderItem.getCarType()) && !TextUtils.isEmpty(orderItem.getWeight())){
				listItemView.type.setText(orderItem.getWeight()+"吨");
			}else{
				listItemView.type.setText("");
			}
	        listItemView.startAddress.setText(orderItem.getPickup_addr());
	        listItemView.endAddress.setText(orderItem.getDelivery_addr());  
	        if(TextUtils.isEmpty(orderItem.getNote())){
	        	listItemView.remark.setText("");
	        }else{
	        	listItemView.remark.setText("备注："+orderItem.getNote());
	        }
	        // Unlike the type line above, this text is joined without checking for empty values.
	        listItemView.car_type.setText(orderItem.getType()+" "+orderItem.getWeight()+"吨"+" "+orderItem.getCarType());
	        // An order without a finish date clears the finish time a recycled row may hold.
	        if(!TextUtils.isEmpty(orderItem.getFinishDate())){
	        	listItemView.finish_time.setText("签收时间:"+orderItem.getFinishDate());
	        }else{
	        	listItemView.finish_time.setText("");
	        }
	        // The star count equals the user level, so level 3 shows three stars; level 0 or below
	        // hides the bar.
	        if(orderItem.getUserLevel()>0){
	        	listItemView.star.setVisibility(View.VISIBLE);
	        	listItemView.star.setNumStars(orderItem.getUserLevel());
	        }else{
	        	listItemView.star.setVisibility(View.GONE);
	        }
	        
	        // When isEva is 0, the comment button and status are shown and the finish icon is
	        // hidden; any other value does the reverse.
	        if(orderItem.getIsEva()==0){
	        	listItemView.finishIcon.setVisibility(View.GONE);
	        	listItemView.bt_layout.setVisibility(View.VISIBLE);
	        	listItemView.status.setVisibility(View.VISIBLE);
	        }else{
	        	listItemView.finishIcon.setVisibility(View.VISIBLE);
	        	listItemView.bt_layout.setVisibility(View.GONE);
	        	listItemView.status.setVisibility(View.GONE);
	        }
	        
	        // This check runs after the isEva block, so status -2 hides the button and status even
	        // when isEva is 0.
	        if(orderItem.getStatus()==-2){
	        	//订单异常
	        	listItemView.yichang_icon.setVisibility(View.VISIBLE);
	        	listItemView.bt_layout.setVisibility(View.GONE);
	        	listItemView.status.setVisibility(View.GONE);
	        	listItemView.reason.setVisibility(View.VISIBLE);
	        	listItemView.reason.setText(orderItem.getException_reason());
	        }else{
	        	listItemView.yichang_icon.setVisibility(View.GONE);
	        	listItemView.reason.setVisibility(View.GONE);

	        }
	        
	        // The listeners are set again on every bind so that the captured orderItem matches the
	        // position the recycled row now shows.
	        convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent();
					// OrderInfoActivity reads the id under "orderId", while CommentActivity below
					// gets it under "id".
					mIntent.putExtra("orderId", orderItem.getOrderId());
					mIntent.setClass(HistoryOrderActivity.this, OrderInfoActivity.class);
					startActivity(mIntent);
				}
			});
	        listItemView.bt_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSelectOrder = orderItem;
					Intent mIntent = new Intent();
					mIntent.putExtra("id", orderItem.getOrderId());
					mIntent.setClass(HistoryOrderActivity.this, CommentActivity.class);
					startActivity(mIntent);
				}
			});
	        // Only the first view bound at each position is kept; later binds leave that entry in
	        // place.
	        if(!hashMap.containsKey(position)){
	        	hashMap.put(position, convertView);
	        }
	        return convertView;
		}
		
		public class ListItemView{
			private TextView name,status;
			private TextView type;
			private TextView startAddress;
			private TextView endAddress;
			private TextView remark;
			private TextView car_type;
			private RatingBar star;
			private ImageView finishIcon,yichang_icon;
			private TextView finish_time,reason;
			private ImageView imageView;
			private RelativeLayout bt_layout;
		}
	}
	
	private class HistoryOrderHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both the refresh state and the dialog end before the switch, so this happens for
			// errors, ignored replies and successes alike.
			mListView.onRefreshComplete(); // 刷新完成
			cancle(HistoryOrderActivity.this);
			switch (msg.what) {
			case -1://api异常
				// A failed load-more (page > 1) takes its page back.
				if(page>1){
					page--;
				}
				Toast.makeText(HistoryOrderActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1://api返回
				Gson gson = new Gson();
				OrderBean orderBean = null;
				try {
					// A parse failure is swallowed and leaves orderBean null, so the list stays
					// unchanged and no toast is shown.
					orderBean = gson.fromJson((String)msg.obj, OrderBean.class);
				} catch (Exception e) {
				}
				// The list changes only when suc is 1 and the page has content; any other reply is
				// dropped without a message.
				if(orderBean!=null && orderBean.getSuc()==1){
					if(orderBean.getPage()!=null && orderBean.getPage().getContent()!=null){
						mListView.setFooterViewVisible();
						if(page==1){
							mListAdapter.hashMap.clear();
							mAllList = orderBean.getPage().getContent();
						}else{
							mAllList.addAll(orderBean.getPage().getContent());
						}
						int sum = mAllList.size();
						// isLastPage lets the list view stop offering load-more after the final
						// page.
						mListView.onLoadMoreComplete(orderBean.getPage().isLastPage()); // 加载更多完成
						// The adapter now shares the same list object, and notifyDataSetChanged
						// redraws it.
						mListAdapter.vector = mAllList;
						mListAdapter.notifyDataSetChanged();

					}
				}
				break;
			}

		}
		
	}

	
	/** 点击前时间控件 */  
    private DatePickerDialog mStartTimeDialog,mEndTimeDialog;  
    /** 所选日期 */  
    private int mYear = 2015,mMonth = 10,mDay = 19;  
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.search:
			String startTime = mStartTime.getText().toString().trim();
			String endTime = mEndTime.getText().toString().trim();
            // The pattern matches the text the date listeners write. For example, start 2015-10-20
            // with end 2015-10-19 shows the toast, while equal dates pass; a parse error is caught
            // below and does nothing.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
				if(TextUtils.isEmpty(startTime)){
					Toast.makeText(HistoryOrderActivity.this, "请选择开始时间", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(endTime)){
					Toast.makeText(HistoryOrderActivity.this, "请选择结束时间", Toast.LENGTH_SHORT).show();
				}else if(df.parse(startTime).getTime()>df.parse(endTime).getTime()){
					Toast.makeText(HistoryOrderActivity.this, "结束时间要大于开始时间", Toast.LENGTH_SHORT).show();
				}else{
					show(HistoryOrderActivity.this,"努力加载中...");
					page = 1;
					// The handler later ends this refresh state through onRefreshComplete.
					mListView.onRefreshing();
					loadData();
				}
			} catch (Exception e) {
				
			}
			break;
		case R.id.start_time:
			// The dialog is created in findViewById.
			mStartTimeDialog.show();
			break;
		case R.id.end_time:
			mEndTimeDialog.show();
			break;		
		default:
			break;
		}
		
	}
	 /** 点击时间控件的监听事件 */      
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {  
    	// The padded parts are kept as fields of the listener between calls.
    	String mm,dd;
        public void onDateSet(DatePicker view , int year , int monthOfYear , int dayOfMonth) {  
            // Both listeners write the same mYear, mMonth and mDay fields.
            mYear = year;  
            // monthOfYear is zero-based, so values up to 8 are months 1 to 9 and need a leading
            // zero. monthOfYear 2 gives "03", and 10 gives "11".
            if(monthOfYear<=8){
                mMonth = monthOfYear+1;
            	mm = "0"+mMonth;
            }else{
            	mMonth = monthOfYear+1;
            	mm = String.valueOf(mMonth);
            }
            // Day 5 gives "05", so the result, such as 2015-03-05, has the fixed width the search
            // parser expects.
            if(dayOfMonth<=9){
            	mDay = dayOfMonth;
            	dd = "0"+mDay;
            }else{
            	mDay = dayOfMonth;
            	dd = String.valueOf(mDay);
            }
            mDay = dayOfMonth;  
            mStartTime.setText(mYear+"-" + mm + "-" + dd);  
        }  
    };  
    
    /** 点击时间控件的监听事件 */      
    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {  
    	String mm,dd;
        // This listener works like the start-date one but writes to the end field.
        public void onDateSet(DatePicker view , int year , int monthOfYear , int dayOfMonth) {  
            mYear = year;  
            if(monthOfYear<=8){
                mMonth = monthOfYear+1;
            	mm = "0"+mMonth;
            }else{
            	mMonth = monthOfYear+1;
            	mm = String.valueOf(mMonth);
            }
            if(dayOfMonth<=9){
            	mDay = dayOfMonth;
            	dd = "0"+mDay;
            }else{
            	mDay = dayOfMonth;
            	dd = String.valueOf(mDay);
            }
            mDay = dayOfMonth;  
            mEndTime.setText(mYear+"-" + mm + "-" + dd);  
        }  
    };


	@Override
	protected void findViewById() {
		super.findViewById();
		mListView = (DragListView) findViewById(R.id.listView1);
		mStartTime = (TextView) findViewById(R.id.start_time);
	    mEndTime = (TextView) findViewById(R.id.end_time);
	    search = (Button) findViewById(R.id.search);
	    mStartTime.setOnClickListener(this);
	    mEndTime.setOnClickListener(this);
	    search.setOnClickListener(this);
	    
	    // Today's date in GMT+8 is the first selection in both dialogs; Time's month is
	    // zero-based, as DatePickerDialog expects.
	    Time t=new Time("GMT+8"); 
	    t.setToNow(); 
	    // The parent activity is used as the dialog context, with the Holo light theme.
	    mStartTimeDialog = new DatePickerDialog(getParent(), AlertDialog.THEME_HOLO_LIGHT,mDateSetListener,  
	    		t.year , t.month , t.monthDay); 
	    mEndTimeDialog = new DatePickerDialog(getParent(), AlertDialog.THEME_HOLO_LIGHT,mEndDateSetListener,  
	    		t.year , t.month , t.monthDay); 
	}
	
	/**
	 * Reloads page 1 when the "receiverString" extra is one of two values; other values are
	 * ignored.
	 */
	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle b = intent.getExtras();
			String optionType = b.getString("receiverString");
			// Unlike search, this reload shows no progress dialog, though the handler still calls
			// cancle.
			if("updateHistoryOrder".equals(optionType)||"changeNet".equals(optionType)){
				page = 1;
				loadData();
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes the registration made in onCreate.
		unregisterReceiver(mReceiver);
	}
	
}

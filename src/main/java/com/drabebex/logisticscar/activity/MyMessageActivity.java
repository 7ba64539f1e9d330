/*
 * Shows the signed-in user's messages in a list that supports pull-to-refresh and load-more.
 * Tapping a row opens OrderInfoActivity for its order and marks the message read, and edit mode
 * reveals a delete icon on each row. Refresh sets page to 1 and load-more increments it before
 * calling loadData. Replies pass through JobCallbacks into MyMessageHandler, which replaces
 * mAllList on page 1, appends to it on later pages, and points the adapter's vector at it. A
 * mark-read reply restarts from page 1, and a delete reply removes the row remembered in
 * delMessageItem.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.MyMessageBean;
import com.drabebex.logisticscar.bean.MyMessageBean.MessageItem;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.myview.DragListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @see 我的消息
 */
public class MyMessageActivity extends BaseActivity {
	
	/**
	 * Handler code for a delete reply, kept apart from 1 (list data), -1 (empty reply) and 0 (no
	 * stored user).
	 */
	private static final int DEL_SUCCESS = 3;
	/**
	 * Current list page, starting at 1; load-more raises it and the handler lowers it again when a
	 * load-more request fails.
	 */
	private int page = 1;
	private DragListView mDragListView;
	private MyMessageHandler mHandler = new MyMessageHandler();
	/**
	 * Rows gathered across pages. Page 1 replaces this reference, so the handler has to reassign
	 * the adapter's vector after each load.
	 */
	private ArrayList<MessageItem> mAllList = new ArrayList<MyMessageBean.MessageItem>();
	private TextView topRight;
	private boolean isDel;
	private ListAdapter mListAdapter;
	/**
	 * Row whose delete request is in flight, set before the request so the DEL_SUCCESS branch
	 * knows what to remove.
	 */
	private MessageItem delMessageItem;
	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob result) {
			// arg1 set to 1 marks a failed list request so the handler can undo the page
			// increment; failed deletes leave arg1 at 0.
			Message msg = new Message();
			if(TextUtils.isEmpty(result.jsonString)){
				msg.what = -1;
				msg.arg1 = 1;//列表请求失败
			}else{
				msg.what = 1;
				msg.obj = result.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Any non-empty reply to the mark-read request reloads from page 1 so the tapped message's
	 * icon changes; an empty reply does nothing.
	 */
	private JobCallback setReadCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob result) {
			if(!TextUtils.isEmpty(result.jsonString)){
				page = 1;
				loadData();
			}
		}
	};
	
	/**
	 * Every non-empty body becomes DEL_SUCCESS whatever it says; the handler does not parse it.
	 */
	private JobCallback delCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob result) {
			Message msg = new Message();
			if(TextUtils.isEmpty(result.jsonString)){
				msg.what = -1;
			}else{
				msg.what = DEL_SUCCESS;
				msg.obj = result.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_mine);
        findViewById();
        // Shown once before the first load; refresh and load-more do not call show again.
        show(MyMessageActivity.this, "努力加载中...");
        mListAdapter = new ListAdapter(MyMessageActivity.this,mAllList);
        mDragListView.setAdapter(mListAdapter);
        // Pull-down restarts at page 1 and load-more asks for the next page; both reuse loadData,
        // and the handler chooses between replacing and appending by the value of page.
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
        loadData();
    }

    private void loadData(){
    	RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		if(registerBean != null){
			HttpClient httpClient = new HttpClient();
			httpClient.favMine(jobCallback, registerBean.getUserId()+"",page,"http://www.logistics.example:8888/user/message/mine");
		}else{
			mHandler.sendEmptyMessage(0);//未登录：只关闭加载框并结束刷新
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
			// The label is swapped before isDel flips, so it reads 完成 while delete icons are shown
			// and 编辑 otherwise.
			if(isDel){
				topRight.setText("编辑");
			}else{
				topRight.setText("完成");
			}
			isDel = !isDel;
			mListAdapter.notifyDataSetInvalidated();
			break;
		}
    	
    }
    
    @Override
    protected void findViewById() {
    	super.findViewById();
    	TextView title = (TextView) findViewById(R.id.title);
    	title.setText("我的消息");
    	mDragListView = (DragListView)findViewById(R.id.dragListView1);
    	topRight = (TextView) findViewById(R.id.top_right);
    	topRight.setText("编辑");
    	topRight.setOnClickListener(this);
    	topRight.setVisibility(View.VISIBLE);
    }
    

    
	private class MyMessageHandler extends Handler{
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		cancle(MyMessageActivity.this);
    		// Both list indicators are reset for every reply, errors included; a successful load
    		// then passes the real isLast value.
    		mDragListView.onLoadMoreComplete(false);
			mDragListView.onRefreshComplete();
    		switch (msg.what) {
			case -1:
				// Undo the load-more increment only for failed list requests: if page 3 fails,
				// page drops back to 2, so the next load-more asks for 3 again. Page 1 is never
				// lowered.
				if(msg.arg1 == 1 && page > 1){
					page--;
				}
				Toast.makeText(MyMessageActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
		 		Gson gson = new Gson();
		 		MyMessageBean tmp = null;
		 		try {
		 			tmp = gson.fromJson((String)msg.obj, MyMessageBean.class);
		 		} catch (Exception e) {
		 		}
		 		if(tmp != null && tmp.getPage() != null && tmp.getPage().getContent() != null){
		 			// Page 1 (first load, refresh or after mark-read) replaces the rows and later
		 			// pages append, e.g. 20 shown rows plus a 20-row second page give 40.
		 			if(page == 1){
		 				mAllList = tmp.getPage().getContent(); 
		 			}else{
		 				mAllList.addAll(tmp.getPage().getContent()); 
		 			}
		 			mDragListView.onLoadMoreComplete(tmp.getPage().isLast());
		 			// Needed because page 1 assigns a new list object to mAllList, which the
		 			// adapter would not otherwise see.
		 			mListAdapter.vector = mAllList;
		 			mListAdapter.notifyDataSetChanged();
		 			if(mAllList.size() > 0){
		 				topRight.setVisibility(View.VISIBLE);
		 			}
		 		}
				break;
				
			case DEL_SUCCESS:
				// Removes by equals on the remembered item, and nothing changes if it is no longer
				// in the list; emptying the list hides the toggle and leaves edit mode.
				mListAdapter.vector.remove(delMessageItem);
				mListAdapter.notifyDataSetChanged();
				if(mListAdapter.vector.size() == 0){
					topRight.setVisibility(View.GONE);
					isDel = false;
				}
				break;
    		}
    	};
    }
    

	private class ListAdapter extends BaseAdapter {
		private Context context;					//运行上下文
		/**视图容器**/
		private LayoutInflater listContainer;
		private ArrayList<MessageItem> vector;
		/**
		 * Holds the first view returned for each position; an existing entry is never replaced.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		public ListAdapter(Context context,ArrayList<MessageItem> vector) {
			this.context = context;			//设置上下文
			listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
			this.vector = vector;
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
		public MessageItem getItem(int arg0) {
			return vector.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			  ListItemView  listItemView = new ListItemView();
			  // Only a new row looks up its children; recycled rows reuse the ListItemView stored
			  // in their tag.
			  if (convertView == null) {
	    			convertView = listContainer.inflate(R.layout.my_message_item, null);
	    			listItemView.content = (TextView) convertView.findViewById(R.id.content);
					listItemView.date = (TextView) convertView.findViewById(R.id.date);
					listItemView.start_addr = (TextView) convertView.findViewById(R.id.start_addr);
					listItemView.end_addr = (TextView) convertView.findViewById(R.id.end_addr);
					listItemView.left_icon = (ImageView) convertView.findViewById(R.id.left_icon);
					listItemView.del_icon = (ImageView) convertView.findViewById(R.id.del_icon);
					convertView.setTag(listItemView);	//设置控件集到convertView
	    		}else {
	    			listItemView = (ListItemView)convertView.getTag();
	    		}
			  	final MessageItem messageItem = vector.get(position);
			  	if(isDel){
			  		listItemView.del_icon.setVisibility(View.VISIBLE);
			  	}else{
			  		// GONE, unlike INVISIBLE, also removes the icon's space from the row.
			  		listItemView.del_icon.setVisibility(View.GONE);
			  	}
	    		//设置文字
			  	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
			  	// Status "1" gets my_message_icon; any other value, null included, gets weidu, and
			  	// calling equals on the literal avoids a null check.
			  	if("1".equals(messageItem.getStatus())){
			  		listItemView.left_icon.setImageResource(R.drawable.my_message_icon);
			  	}else{
			  		listItemView.left_icon.setImageResource(R.drawable.weidu);
			  	}
			  	listItemView.content.setText(messageItem.getMessage());
			  	// createDate is parsed as epoch milliseconds and formatted in the device time
			  	// zone; a non-numeric value makes Long.valueOf throw NumberFormatException.
			  	listItemView.date.setText(df.format(Long.valueOf(messageItem.getCreateDate())));  
			  	listItemView.start_addr.setText(messageItem.getStart());
			  	listItemView.end_addr.setText(messageItem.getEnd());
	    		// Opens the order first, then sends mark-read only if a user is stored;
	    		// setReadCallback then reloads page 1.
	    		convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("orderId",messageItem.getOrderId());
						intent.setClass(MyMessageActivity.this, OrderInfoActivity.class);
						startActivity(intent);
						RegisterBean registerBean = LogisticsDBHelper.getInstance(MyMessageActivity.this).selectUserInfo();
						if(registerBean != null){
							HttpClient httpClient = new HttpClient();
							httpClient.setRead(setReadCallback, registerBean.getUserId(),messageItem.getId(),"http://www.logistics.example:8888/user/message/setRead");
						}
					}
				});
	    		
	    		// Delete is sent only with a stored user, and delMessageItem is set before the
	    		// request so a later DEL_SUCCESS removes this row.
	    		listItemView.del_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RegisterBean registerBean = LogisticsDBHelper.getInstance(MyMessageActivity.this).selectUserInfo();
						if(registerBean != null){
							show(MyMessageActivity.this, "删除中...");
							delMessageItem = messageItem;
							HttpClient httpClient = new HttpClient();
							httpClient.delMyMessage(delCallback, registerBean.getUserId(),messageItem.getId(),"http://www.logistics.example:8888/user/message/del");
						}
					}
				});
	    		
			  	//缓存每个位置第一次生成的convertView
			  	if(!hashMap.containsKey(position)){
			  		hashMap.put(position, convertView);
			  	}
			  	return convertView;
		}
		
		public final class ListItemView{
			private TextView content;
			private TextView date;
			private TextView start_addr;
			private TextView end_addr;
			
			private ImageView left_icon;
			private ImageView del_icon;
		}
		
    } 

}

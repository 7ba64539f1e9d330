/*
 * Shows the signed-in user's bank cards in a swipe-menu list, with an edit toggle that reveals a
 * delete icon on each row and a button that opens AddCardActivity. Each onResume shows a loading
 * prompt and requests the card list for the user id read from LogisticsDBHelper. The list and
 * delete requests report through two JobCallbacks that wrap the response in a Message for
 * MyBankCardHandler, so all view updates happen in handleMessage. The activity and its ListAdapter
 * share isDel, which decides whether rows show their delete icon, and the adapter's vector, which
 * the handler replaces after each load or successful delete.
 */
package com.drabebex.logisticscar.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.MyBankCardBean;
import com.drabebex.logisticscar.bean.MyBankCardBean.BankCardItem;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.swipemenulistview.SwipeMenu;
import com.drabebex.logisticscar.swipemenulistview.SwipeMenuItem;
import com.drabebex.logisticscar.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @see 我的银行卡
 */
public class MyBankCardActivity extends BaseActivity {
	
	/**
	 * Message code for a delete reply, kept apart from 1 (card list) and -1 (empty reply) so the
	 * handler can tell the three apart.
	 */
	private static final int DEL_SUCCESS = 3;
	/**
	 * Page number sent with the list request; nothing here changes it from 1.
	 */
	private int page = 1;
	private SwipeMenuListView mSwipeMenuListView;
	private MyBankCardHandler mHandler = new MyBankCardHandler();
	private TextView topRight;
	/**
	 * When true, getView shows every row's delete icon; the top-right button flips it and a
	 * successful delete clears it.
	 */
	private boolean isDel;
	private LinearLayout empty;
	private ListAdapter mListAdapter;
	
	/**
	 * Receives the card-list reply: an empty or null body becomes what -1, which shows a
	 * connection-error toast; otherwise what 1 carries the raw JSON to the handler for parsing.
	 */
	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob result) {
			Message msg = new Message();
			if(TextUtils.isEmpty(result.jsonString)){
				msg.what = -1;
			}else{
				msg.what = 1;
				msg.obj = result.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Same shape as jobCallback, but a non-empty body is tagged DEL_SUCCESS so the handler parses
	 * it as a delete result, not a card list.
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
        setContentView(R.layout.my_bank_card);
        findViewById();
        // Starts with an empty list, so getCount returns 0 until the first reply arrives.
        mListAdapter = new ListAdapter(MyBankCardActivity.this,new ArrayList<MyBankCardBean.BankCardItem>());
        mSwipeMenuListView.setAdapter(mListAdapter);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every return to the foreground, so a card added in AddCardActivity shows up
    	// after going back.
    	show(MyBankCardActivity.this, "努力加载中...");
    	loadData();
    }

    /**
     * @see 创建带删除图标的SwipeMenu
     * @param menu
     */
    private void createMenu2(SwipeMenu menu) {
        SwipeMenuItem item2 = new SwipeMenuItem(this);
        item2.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
        item2.setWidth(dp2px(100));
        item2.setIcon(R.drawable.ic_action_discard);
        menu.addMenuItem(item2);
    }
    
    private int dp2px(int dp) {
        // For COMPLEX_UNIT_DIP this multiplies by the display density, and the cast drops any
        // fraction: 100 dp at density 2.0 gives 200 px, and 33 dp at 1.5 (49.5) gives 49.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    
    private void loadData(){
    	RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		HttpClient httpClient = new HttpClient();
		// The user id goes out as a string together with page; the reply returns through
		// jobCallback.
		httpClient.myBankCard(jobCallback, registerBean.getUserId()+"",page,"http://www.logistics.example:8888/user/bankcard/mine");
    }
    
    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right:
			// Invalidating makes the list redraw its rows, and getView reads isDel to show or hide
			// each delete icon; the label text stays unchanged.
			mListAdapter.notifyDataSetInvalidated();
			isDel = !isDel;
			break;
		case R.id.add_card:
			Intent intent = new Intent();
			intent.setClass(MyBankCardActivity.this, AddCardActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
    	
    }
    
    @Override
    protected void findViewById() {
    	super.findViewById();
    	ImageView back = (ImageView) findViewById(R.id.back);
    	back.setOnClickListener(this);
    	TextView title = (TextView) findViewById(R.id.title);
    	back.setImageResource(R.drawable.back);
    	title.setText("我的银行卡");
    	Button addCard = (Button) findViewById(R.id.add_card);
    	addCard.setOnClickListener(this);
    	empty = (LinearLayout) findViewById(R.id.empty);
    	mSwipeMenuListView = (SwipeMenuListView)findViewById(R.id.dragListView1);
    	topRight = (TextView) findViewById(R.id.top_right);
    	topRight.setOnClickListener(this);
    	topRight.setText("编辑");
    	// Stays hidden until a reply with at least one card arrives, so an empty list offers no
    	// edit toggle.
    	topRight.setVisibility(View.GONE);
    }
    

	private class MyBankCardHandler extends Handler{
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		// Called first for every message kind, before the switch.
    		cancle(MyBankCardActivity.this);
    		switch (msg.what) {
			case -1:
				Toast.makeText(MyBankCardActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
			 	try {
			 		Gson gson = new Gson();
			 		MyBankCardBean tmp = gson.fromJson((String)msg.obj, MyBankCardBean.class);
			 		// Each level is checked because Gson leaves fields that are absent from the
			 		// JSON as null.
			 		if(tmp != null && tmp.getPage() != null && tmp.getPage().getContent() != null){
			 			// A non-empty list hides the empty view and shows the toggle; an empty but
			 			// present list still replaces the adapter data and leaves both views as
			 			// they were.
			 			if(tmp.getPage().getContent().size() > 0){
			 				empty.setVisibility(View.GONE);
			 				topRight.setVisibility(View.VISIBLE);
			 			}
			 			mListAdapter.vector = tmp.getPage().getContent();
			 			mListAdapter.notifyDataSetChanged();
			 		}else{
			 			empty.setVisibility(View.VISIBLE);
			 			topRight.setVisibility(View.GONE);
			 		}
				} catch (Exception err) {

				}
				break;
				
			case DEL_SUCCESS:
				RegisterBean registerBean = null;
				try {
					registerBean = new Gson().fromJson((String)msg.obj, RegisterBean.class);
				} catch (Exception e) {
				}
				// A parse failure leaves registerBean null, and the message is then dropped
				// without a toast.
				if(registerBean != null){
					if(registerBean.getSuc().equals("1")){
						// On suc "1" the whole local list is cleared, edit mode ends and the
						// toggle is hidden; any other value shows the server's mes text instead.
						empty.setVisibility(View.VISIBLE);
						mListAdapter.vector = new ArrayList<MyBankCardBean.BankCardItem>();
			 			mListAdapter.notifyDataSetChanged();
			 			Toast.makeText(MyBankCardActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
			 			isDel = false;
			 			topRight.setVisibility(View.INVISIBLE);
					}else{
						Toast.makeText(MyBankCardActivity.this,registerBean.getMes(),Toast.LENGTH_SHORT).show();
					}
				}
				break;
    		}
    	};
    }
    


    
    private class ListAdapter extends BaseAdapter {
		private Context context;	
		/**视图容器**/
		private LayoutInflater listContainer;
		private ArrayList<BankCardItem> vector;
		
		/**
		 * getView neither reads nor fills this map; only its getter and setter touch it.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		public ListAdapter(Context context,ArrayList<BankCardItem> vector) {
			this.context = context;			//设置上下文
			this.vector = vector;
			
			listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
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
		public BankCardItem getItem(int arg0) {
			// A negative position returns null instead of throwing.
			return arg0 < 0 ? null : vector.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			  ListItemView  listItemView = new ListItemView();
			  // Only a newly inflated row looks up its child views; a recycled row gets its
			  // ListItemView back from the tag, and the holder built just above is dropped.
			  if (convertView == null) {
	    			convertView = listContainer.inflate(R.layout.bank_card_item, null);
	    			listItemView.bank_name = (TextView) convertView.findViewById(R.id.bank_num);
	    			listItemView.bank_no = (TextView) convertView.findViewById(R.id.bank_no);
	    			listItemView.del_icon = (ImageView) convertView.findViewById(R.id.del_icon);
					convertView.setTag(listItemView);	//设置控件集到convertView
	    		}else {
	    			listItemView = (ListItemView)convertView.getTag();
	    		}
			  	final BankCardItem bankCard = vector.get(position);
			  	// INVISIBLE keeps the icon's space, so the row text does not shift when edit mode
			  	// toggles.
			  	if(isDel){
			  		listItemView.del_icon.setVisibility(View.VISIBLE);
			  	}else{
			  		listItemView.del_icon.setVisibility(View.INVISIBLE);
			  	}
	    		//设置文字
			  	listItemView.bank_name.setText(bankCard.getBankName());
			  	// Shows only the last four characters: "6222021234567890" (16 characters) gives
			  	// substring(12, 16) = "7890", shown as 尾号7890. A number of four or fewer
			  	// characters is shown whole.
			  	if(bankCard.getCardNo().length()>4){
			  		listItemView.bank_no.setText("尾号"+bankCard.getCardNo().substring(bankCard.getCardNo().length()-4,bankCard.getCardNo().length()));
			  	}else{
			  		listItemView.bank_no.setText("尾号"+bankCard.getCardNo());
			  	}
	    		// A new listener is set on every bind. The request carries the user id but none of
	    		// this card's data, and the result reaches the handler through delCallback.
	    		listItemView.del_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						show(MyBankCardActivity.this, "删除中...");
				    	RegisterBean registerBean = LogisticsDBHelper.getInstance(MyBankCardActivity.this).selectUserInfo();
						HttpClient httpClient = new HttpClient();
						httpClient.delBrankCard(delCallback, registerBean.getUserId(),"http://www.logistics.example:8888/user/bankcard/del");
					}
				});
			  	return convertView;
		}
		
		public final class ListItemView{
			private ImageView del_icon;
			private TextView bank_name;
			private TextView bank_no;
		}
		
    }

}

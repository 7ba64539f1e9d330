/*
 * Shows the goods listed for one route taken from the launching intent, loads them page by page
 * from a search service and lets the user grab an order by entering a price. Both network
 * callbacks wrap the raw JSON into a Message for one Handler, which closes the waiting indicator,
 * parses the reply and updates the list or shows a toast. The shared field page decides whether a
 * result replaces or extends the list, and mViewGoods remembers the item whose grab button was
 * tapped so the later price confirmation knows which order to send. Loading and grabbing both need
 * a stored user, and without one the login screen is opened instead.
 */
package com.drabebex.logisticscar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.bean.RoadLineBean;
import com.drabebex.logisticscar.bean.ViewGoodsBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.myview.DragListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsRecommendedActivity extends BaseActivity {
	
	/**
	 * Message code for a grab-order reply. Goods results use 1, and failed requests use -1.
	 */
	private static final int RUSH_ORDER_SUCCESS = 2;
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private GoodsRecommendedHandler mHandler=new GoodsRecommendedHandler();
	
	private DragListView mListView;
	private EditPriceDialog mEditPriceDialog;
	
	private ListAdapter mListAdapter;
	
	private String start;
	private String end;
	/**
	 * One-based page of the search. Refresh resets it to 1, load-more raises it before the
	 * request, and a failed load-more lowers it again.
	 */
	private int page=1;
	/**
	 * A page-1 result replaces this list. Later pages are appended to it, and the adapter reads
	 * from it.
	 */
	private ArrayList<ViewGoodsBean.ViewGoods> mAllList=new ArrayList<ViewGoodsBean.ViewGoods>();
	private TextView startAddress;
	private TextView endAddress;
	/**
	 * Stays null until the dialog is first shown, because it is looked up in the dialog's
	 * onCreate.
	 */
	private EditText edit_price;
	
	/**
	 * Set by a row's grab button just before the price dialog opens, then read when the price is
	 * confirmed.
	 */
	private ViewGoodsBean.ViewGoods mViewGoods;
	
	/**
	 * 初始化化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_recommended);
		findViewById();
		// The extras must carry a RoadLine under "obj". Its start and end are sent with every
		// search.
		RoadLineBean.RoadLine roadLine=(RoadLineBean.RoadLine) getIntent().getExtras().get("obj");
		
		start=roadLine.getStart();
		end=roadLine.getEnd();
		
		startAddress.setText(start);
		endAddress.setText(end);
		
		// The adapter starts empty. The handler later points its vector at the loaded list.
		mListAdapter=new ListAdapter(GoodsRecommendedActivity.this, new ArrayList<ViewGoodsBean.ViewGoods>());
		mListView.setAdapter(mListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// List positions are one ahead of adapter indexes, so a tap at position 1 opens
				// item 0.
				intent.putExtra("id", mListAdapter.getItem(position-1).getCommodityId());
				intent.putExtra("ids", mListAdapter.getItem(position-1).getId());
				intent.setClass(GoodsRecommendedActivity.this, GoodsInfoActivity.class);
				startActivity(intent);
			}
		});
		
		mListView.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {
			@Override
			public void onRefresh() {
				page=1;
				loadData();
			}
			
			@Override
			public void onLoadMore() {
				// The page is raised before loading, so the handler sees the page that was
				// requested.
				page=page+1;
				loadData();
			}
		});
		
		// The handler's cancle call closes this indicator when any reply arrives.
		show(GoodsRecommendedActivity.this, "请稍等...");
		loadData();
	}
	
	/**
	 * 这就是重写了父类的onClick方法，利用了时间传递来处理的
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();// 关闭此界面
			break;
		case R.id.cancel_price:// 取消报价
			if (edit_price!=null) {
				edit_price.setText("");
			}
			mEditPriceDialog.dismiss();
			break;
		case R.id.sure_price:{// 确认报价
			// The price is trimmed, so input of only spaces counts as empty and the dialog stays
			// open with a hint.
			String price=edit_price.getText().toString().trim();
			if (TextUtils.isEmpty(price)) {
				Toast.makeText(GoodsRecommendedActivity.this, "请输入您的报价", Toast.LENGTH_SHORT).show();
				break;
			}
			// The field is cleared before dismissing so the next opening starts blank. The price
			// is already copied.
			if (edit_price!=null) {
				edit_price.setText("");
			}
			mEditPriceDialog.dismiss();
			RegisterBean registerBean=LogisticsDBHelper.getInstance(GoodsRecommendedActivity.this).selectUserInfo();
			if (registerBean!=null) {
				show(GoodsRecommendedActivity.this, "请稍等...");
				HttpClient httpClient=new HttpClient();
				// Sends the user id, the item's id (not its commodity id) and the price. The reply
				// goes to rushOrderCallback.
				httpClient.rushOrder(rushOrderCallback, registerBean.getUserId(),mViewGoods.getId(), price, "http://www.freight.example:8888/order/rushOrder");
			}else {
				Intent intent=new Intent();
				intent.setClass(GoodsRecommendedActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * rushOrderCallback 抢单请求回调
	 */
	private JobCallback rushOrderCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			// A missing reply becomes code -1 with arg1 left at 0, so the handler's page rollback
			// does not apply to grab failures.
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
	
	private void loadData(){
		RegisterBean registerBean=LogisticsDBHelper.getInstance(GoodsRecommendedActivity.this).selectUserInfo();
		// Without a stored user no request is sent. The indicator is closed here because no reply
		// will close it.
		if (registerBean==null) {
			cancle(GoodsRecommendedActivity.this);
			Intent intent=new Intent();
			intent.setClass(GoodsRecommendedActivity.this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		HttpClient httpClient=new HttpClient();
		// Searches the current page for the route's start and end, with the other filters left
		// empty.
		httpClient.viewGoods(lookingCarCallback, registerBean.getUserId(),page, start, end, "", "", "", 2, "http://www.freight.example:8888/goods/search");
	}
	
	/**
	 * lookingCarCallback 货源查询请求回调
	 */
	private JobCallback lookingCarCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
				msg.arg1 = 1;// 货源查询失败
			} else {
				// Code 1 carries the raw JSON, which the handler parses into a ViewGoodsBean.
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView main_title=(TextView) findViewById(R.id.title);
		main_title.setText("推荐货源");
		mListView=(DragListView) findViewById(R.id.listView1);
		startAddress=(TextView) findViewById(R.id.start_address);
		endAddress=(TextView) findViewById(R.id.end_address);
		
		// Only the dialog object is made here. Its content and the price field are set up in its
		// onCreate on first show.
		mEditPriceDialog=new EditPriceDialog(GoodsRecommendedActivity.this, R.style.MyDialog);
		// The dialog spans the full width of the screen and is as tall as its content.
		mEditPriceDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	
	private class ListAdapter extends BaseAdapter{
		/**
		 * A cache of inflated rows by position. The handler clears it when a page-1 result
		 * arrives, so refreshed rows are built again.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		private Context context;
		private LayoutInflater listContainer;
		private ArrayList<ViewGoodsBean.ViewGoods> vector;
		
		
		public ListAdapter(Context context, ArrayList<ViewGoodsBean.ViewGoods> vector) {
			super();
			this.context = context;
			this.vector = vector;
			listContainer= LayoutInflater.from(context);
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
		public ViewGoodsBean.ViewGoods getItem(int arg0) {
			return vector.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			// The row id is simply its position.
			return arg0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// Rows are cached per position in hashMap, and any recycled convertView is ignored. A
			// row's text and its grab target are bound only when that position is first inflated.
			// Later calls return the cached view unchanged, until a page-1 result clears the cache.
			convertView = hashMap.get(position);
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.looking_car_item,null);
				listItemView.start_address=(TextView) convertView.findViewById(R.id.start_address);
				listItemView.end_address=(TextView) convertView.findViewById(R.id.end_address);
				listItemView.car_type=(TextView) convertView.findViewById(R.id.car_type);
				listItemView.remark=(TextView) convertView.findViewById(R.id.remark);
				listItemView.qiang=(ImageView) convertView.findViewById(R.id.qiang);
				convertView.setTag(listItemView);
				// The item is captured here, so the grab button of a cached row always refers to
				// the item it was built for.
				final ViewGoodsBean.ViewGoods viewGoods=vector.get(position);
				listItemView.start_address.setText(viewGoods.getPickup_addr());
				listItemView.end_address.setText(viewGoods.getDelivery_addr());
				listItemView.car_type.setText(viewGoods.getCar_type());
				listItemView.remark.setText(viewGoods.getNote());
				listItemView.qiang.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RegisterBean registerBean=LogisticsDBHelper.getInstance(GoodsRecommendedActivity.this).selectUserInfo();
						if (registerBean==null) {
							Intent intent=new Intent();
							intent.setClass(GoodsRecommendedActivity.this, LoginActivity.class);
							startActivity(intent);
						}else {
							// The selected item must be stored before the dialog opens, because
							// the confirm click reads it.
							mViewGoods=viewGoods;
							mEditPriceDialog.show();
						}
					}
				});
				if (!hashMap.containsKey(position)) {
					hashMap.put(position, convertView);
				}
			}else{
				listItemView=(ListItemView) convertView.getTag();
			}
			return convertView;
		}

		/**
		 * Holds a row's widgets and is stored as the row view's tag.
		 */
		public class ListItemView {
			/**
			 * 装货地
			 */
			private TextView start_address;
			/**
			 * 卸货地
			 */
			private TextView end_address;
			/**
			 * 车类型
			 */
			private TextView car_type;
			/**
			 * 备注
			 */
			private TextView remark;
			/**
			 * 距离
			 */
			private TextView juli;
			/**
			 * 抢
			 */
			private ImageView qiang;
		}
		
	}
	
	/**
	 * A price entry dialog. Its cancel and confirm buttons are handled by the activity's onClick.
	 */
	private class EditPriceDialog extends Dialog{
		Context context;
		public EditPriceDialog(Context context) {
			super(context);
			this.context = context;
		}
		public EditPriceDialog(Context context, int theme) {
			super(context, theme);
			this.context=context;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.edit_price_pop);
			// Fills the activity's field, which onClick reads and clears.
			edit_price=(EditText) findViewById(R.id.edit_price);
			TextView cancel_pay=(TextView) findViewById(R.id.cancel_price);
			TextView sure_pay=(TextView) findViewById(R.id.sure_price);
			cancel_pay.setOnClickListener(GoodsRecommendedActivity.this);
			sure_pay.setOnClickListener(GoodsRecommendedActivity.this);
		}
	}
	
	/**
	 * 拿到网络请求的数据后，交给handle
	 */
	private class GoodsRecommendedHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, including grab replies, closes the waiting indicator and ends the
			// pull-to-refresh state.
			cancle(GoodsRecommendedActivity.this);
			mListView.onRefreshComplete();
			switch (msg.what) {
			case -1:{
				Toast.makeText(GoodsRecommendedActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				// A failed load-more gives its page back, so the next load-more asks for it again.
				if (msg.arg1==1&&page>1) {
					page=page-1;
					mListView.onLoadMoreComplete(false);
				}
			}break;
			case 1:{
				ViewGoodsBean viewGoodsBean = null;
				try {
					// A parse failure leaves the bean null, and it is then handled like an empty
					// page.
					viewGoodsBean = new Gson().fromJson((String)msg.obj, ViewGoodsBean.class);
				} catch (Exception e) {
				}
				if (viewGoodsBean!=null&&viewGoodsBean.getPage()!=null&&viewGoodsBean.getPage().getContent()!=null&&viewGoodsBean.getPage().getContent().size()>0) {
					if (page==1) {
						// Only page 1 clears the cache. Later pages add new positions, so the
						// cached rows stay valid.
						mListAdapter.hashMap.clear();
						mAllList=viewGoodsBean.getPage().getContent();
					}else{
						mAllList.addAll(viewGoodsBean.getPage().getContent());
					}
					// The server's last-page flag tells the list whether more pages may be
					// requested.
					mListView.onLoadMoreComplete(viewGoodsBean.getPage().isLastPage());
					// The adapter shares mAllList itself, so later appends go into the same list
					// it reads.
					mListAdapter.vector=mAllList;
					mListAdapter.notifyDataSetChanged();
				}else{
					// An empty or unparsable result on page 1 clears the list. On a later page the
					// items loaded so far stay. Either way further loading stops.
					if (page==1) {
						mListAdapter.vector=new ArrayList<ViewGoodsBean.ViewGoods>();
					}
					mListAdapter.notifyDataSetChanged();
					mListView.onLoadMoreComplete(true);
				}
			}break;
			case RUSH_ORDER_SUCCESS:{
				RegisterBean registerBean = null;
				try {
					registerBean = new Gson().fromJson((String)msg.obj, RegisterBean.class);
				} catch (Exception e) {
				}
				if (registerBean!=null) {
					// A suc value of "1" means the order was grabbed. Otherwise the server's
					// message is shown.
					if (registerBean.getSuc().equals("1")) {
						Toast.makeText(GoodsRecommendedActivity.this, "已抢单", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(GoodsRecommendedActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
					}
				}else {
					// Reached when the reply could not be parsed.
					Toast.makeText(GoodsRecommendedActivity.this, "抢单失败", Toast.LENGTH_SHORT).show();
				}
			}
				break;
			default:
				break;
			}
		}
	}
}

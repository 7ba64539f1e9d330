/*
 * Fetches a list of goods types from the server and returns the one the user taps to the calling
 * activity. onCreate builds the views, opens a wait indicator and starts the request. jobCallback
 * wraps the reply in a Message: what -1 for an empty reply, or 1 with the JSON text. It posts that
 * Message to mHandler. The handler parses the text with Gson and, only for a non-empty list,
 * attaches a ListAdapter, which is what makes rows appear and become clickable.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.GoodsTypeBean;
import com.drabebex.logisticscar.http.HttpClient;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SelectGoodsTypeActivity extends BaseActivity {
	private ListAdapter mListAdapter;

	/**
	 * Built during field initialisation, so this Handler binds to the looper of the thread that
	 * constructs the activity, the main thread. That lets handleMessage update views.
	 */
	private SelectGoodsTypeHandler mHandler = new SelectGoodsTypeHandler();
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		findViewById();
		show(SelectGoodsTypeActivity.this, "请稍等...");
		HttpClient httpClient = new HttpClient();
		httpClient
				.getCarType(
						jobCallback,
						"http://www.server.example:8888/basedata/goodsType");
		// mListAdapter is set only after a non-empty list arrives. Until then the ListView has no
		// rows, so this listener cannot run against a null adapter.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GoodsTypeBean.GoodsType goodsType = mListAdapter.getItem(position);
				Intent intent = new Intent();
				// putExtra accepts the bean only if it is Serializable or Parcelable. The caller
				// receives result code 1 and finds the choice under the "data" key.
				intent.putExtra("data", goodsType);
				SelectGoodsTypeActivity.this.setResult(1, intent);
				SelectGoodsTypeActivity.this.finish();

			}
		});
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		}
	}

	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("选择货物类型");
		mListView = (ListView) findViewById(R.id.listView1);
	}

	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// Only a null or empty jsonString counts as failure. Any other text, even text Gson
			// cannot map, goes on as what 1.
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			// Posting instead of touching views here moves the work onto the handler's thread,
			// whatever thread calls asyncJobForResult.
			mHandler.sendMessage(msg);
		}
	};

	private class SelectGoodsTypeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// cancle is called for every message before the switch, so it runs on failure and
			// success alike.
			SelectGoodsTypeActivity.this.cancle(SelectGoodsTypeActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(SelectGoodsTypeActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Gson gson = new Gson();
				GoodsTypeBean goodsTypeBean = gson.fromJson((String) msg.obj,
						GoodsTypeBean.class);
				// A null bean, or a null or empty goods list, leaves the ListView without an
				// adapter and shows no message.
				if (goodsTypeBean != null) {
					if (goodsTypeBean.getGoodsType() != null
							&& goodsTypeBean.getGoodsType().size() > 0) {
						mListAdapter = new ListAdapter(
								SelectGoodsTypeActivity.this,
								goodsTypeBean.getGoodsType());
						mListView.setAdapter(mListAdapter);
					}
				}
				break;
			}
		}
	}

	/**
	 * Read-only adapter over the list passed in. Each position is used directly as the list index
	 * and as the row id.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private ArrayList<GoodsTypeBean.GoodsType> vector;
		private Context context;

		public ListAdapter(Context context, ArrayList<GoodsTypeBean.GoodsType> vector) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}

		public int getCount() {
			return vector.size();
		}

		public GoodsTypeBean.GoodsType getItem(int position) {
			return vector.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public class ListItemView {
			private TextView title;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = new ListItemView();
			// A row is inflated only when the ListView offers no recycled view. Its TextView is
			// cached in the tag, so the else branch can reuse it without another lookup.
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.city_list_item,
						null);
				// 获取控件对象
				listItemView.title = (TextView) convertView
						.findViewById(R.id.item);
				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			GoodsTypeBean.GoodsType goodsType = vector.get(position);
			// 设置文字
			listItemView.title.setText(goodsType.getName());
			return convertView;
		}
	}
}

/*
 * Fetches the car lengths from the server, lists them, and returns the tapped one to the caller.
 * onCreate shows a wait dialog and starts the request through HttpClient. jobCallback wraps the
 * outcome in a Message for SelectCarLengthHandler, which closes the dialog and then shows a
 * connection-error toast or parses the JSON with Gson and installs a ListAdapter. Tapping a row
 * returns that entry under "data" with result code 1; the back image only finishes.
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
import com.drabebex.logisticscar.bean.CarLengthBean;
import com.drabebex.logisticscar.http.HttpClient;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * @Des 选择车长
 */
public class SelectCarLengthActivity extends BaseActivity {
	private ListView mListView;
	private ListAdapter mListAdapter;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main looper; that lets handleMessage update views wherever the job callback runs.
	 */
	private SelectCarLengthHandler mHandler = new SelectCarLengthHandler();
	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			// Two outcomes: what -1 for a null or empty response text, what 1 with the JSON string
			// carried in obj.
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			}else {
				msg.what= 1;
				msg.obj =job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the select_city layout, which supplies the back, title and listView1 views this
		// screen looks up.
		setContentView(R.layout.select_city);
		// Has to run before the list listener below is set, because it is what assigns mListView.
		findViewById();
		// The wait dialog stays up until SelectCarLengthHandler calls cancle, which it does for both
		// the error and the success message.
		show(this, "请稍等...");
		HttpClient httpClient = new HttpClient();
		httpClient.getCarType(jobCallback, "http://www.logistics.example:8888/basedata/carLength");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// mListAdapter is set whenever rows exist to be tapped, since the list has no
				// adapter until a non-empty response arrives; arg2 is the tapped row's position.
				CarLengthBean.CarLength carLength = mListAdapter.getItem(arg2);
					Intent intent = new Intent();
					intent.putExtra("data", carLength);
					// Result code 1 with the entry under "data"; the back button finishes without
					// calling setResult, so the caller sees the default canceled result.
					setResult(1, intent);
					SelectCarLengthActivity.this.finish();
			};
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			SelectCarLengthActivity.this.finish();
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
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("选择车长");
		mListView = (ListView) findViewById(R.id.listView1);
	}

	private class ListAdapter extends BaseAdapter {

		private Context context; // 运行上下文
		/**
		 * Every adapter method indexes straight into this list, so it must be non-null and is
		 * never changed after construction.
		 */
		private ArrayList<CarLengthBean.CarLength> vector; // 信息集合
		private LayoutInflater listContainer; // 视图容器

		public ListAdapter(Context context, ArrayList<CarLengthBean.CarLength> vector) {

			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public CarLengthBean.CarLength getItem(int arg0) {
			return vector.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row inflates city_list_item and keeps its holder as the
			// view tag, while a reused row takes its holder back from that tag.
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {

				convertView = listContainer.inflate(R.layout.city_list_item,
						null);
				listItemView.title = (TextView) convertView
						.findViewById(R.id.item);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			CarLengthBean.CarLength carLength = vector.get(position);
			// Concatenating with "" turns the length into text, so a numeric value is shown as
			// digits rather than going to the setText(int) resource-id overload.
			listItemView.title.setText(carLength.getLength()+"");
			return convertView;
		}

		public class ListItemView { // 自定义控件集合
			private TextView title;
		}
	}
	private class SelectCarLengthHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(SelectCarLengthActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(SelectCarLengthActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// A response that does not parse, or parses to null, to no list or to an empty list,
				// leaves the screen unchanged and shows no message.
				CarLengthBean carLengthBean = null;
				try {
					carLengthBean =new Gson().fromJson((String)msg.obj, CarLengthBean.class);
				} catch (Exception e) {
				}
				if (carLengthBean!=null&&carLengthBean.getCarLength()!=null&&carLengthBean.getCarLength().size()>0) {
					// A fresh adapter replaces any earlier one; mListAdapter must be reassigned
					// too, since the row click listener reads entries from it.
					mListAdapter =	new ListAdapter(SelectCarLengthActivity.this, carLengthBean.getCarLength());
					mListView.setAdapter(mListAdapter);
				}
				break;
			}
		}
	}
}

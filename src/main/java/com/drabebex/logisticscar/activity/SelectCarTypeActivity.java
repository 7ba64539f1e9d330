/*
 * Fetches the car types from the server, lists them, and returns the chosen type to the caller,
 * with a dialog for typing one that is not listed. The flow from request to wait dialog, Message,
 * handler and Gson parsing matches the car length screen. A row whose type contains 其他 opens
 * EditCarTypeDialog instead of returning. Confirming that dialog returns a new CarType holding
 * only the typed text. onClick serves the back image and both dialog buttons, telling them apart
 * by view id.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.CarType;
import com.drabebex.logisticscar.bean.CarTypeBean;
import com.drabebex.logisticscar.http.HttpClient;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * @Des 选择车型
 */
public class SelectCarTypeActivity extends BaseActivity {
	private ListView mListView;
	/**
	 * Created once in findViewById and reused on every show; since a Dialog runs onCreate only
	 * once, text typed earlier is still there when it reopens.
	 */
	private Dialog mEditCarTypeDialog;
	private ListAdapter mListAdapter;
	/**
	 * Assigned only inside the dialog's onCreate.
	 */
	private EditText mEditCarType;
	private SelectCarTypeHandler mHandler = new SelectCarTypeHandler();
	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			// Same two outcomes as the length screen: what -1 for an empty response, what 1 with
			// the JSON in obj.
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
		setContentView(R.layout.select_city);
		findViewById();
		show(this, "请稍等...");
		HttpClient httpClient = new HttpClient();
		// Same HttpClient call as the length screen; only the endpoint differs.
		httpClient.getCarType(jobCallback, "http://www.logistics.example:8888/basedata/carType");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CarType carType = mListAdapter.getItem(arg2);
				// contains rather than equals, so any label with 其他 anywhere in it opens the
				// dialog; no result is set and the screen stays open until the dialog is
				// confirmed.
				if (carType.getType().contains("其他")) {
					mEditCarTypeDialog.show();
				}else {
					Intent intent = new Intent();
					intent.putExtra("data", carType);
					setResult(1, intent);
					SelectCarTypeActivity.this.finish();
				}
			};
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			SelectCarTypeActivity.this.finish();
			break;
		case R.id.cancel_edit_type:
			// Dismissing keeps the dialog and its text for the next show.
			mEditCarTypeDialog.dismiss();
			break;
		case R.id.sure_edit_type:
			// trim makes input of only spaces count as empty, which shows the toast and leaves the
			// dialog open.
			String type =mEditCarType.getText().toString().trim();
			if (TextUtils.isEmpty(type)) {
				Toast.makeText(SelectCarTypeActivity.this, "请输入车型", Toast.LENGTH_SHORT).show();
				return;
			}
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// The window token comes from the clicked confirm button, which sits in the dialog's
			// window where the text field has focus.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			Intent intent = new Intent();
			// The returned CarType carries only the typed text; its other fields keep whatever
			// CarType defaults to.
			CarType carType = new CarType();
			carType.setType(type);
			intent.putExtra("data", carType);
			setResult(1, intent);
			SelectCarTypeActivity.this.finish();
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
		title.setText("选择车型");
		mListView = (ListView) findViewById(R.id.listView1);
		// The dialog only sets its content, and so mEditCarType, in its onCreate, which runs on the
		// first show. The confirm button lives in that dialog, so mEditCarType is already set when
		// its click arrives.
		mEditCarTypeDialog = new EditCarTypeDialog(this, R.style.MyDialog);
		// Makes the dialog span the full screen width while wrapping its height.
		mEditCarTypeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	private class EditCarTypeDialog extends Dialog {
		Context context;

		public EditCarTypeDialog(Context context) {
			super(context);
			this.context = context;
		}

		public EditCarTypeDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.edit_cartype_pop);
			// The only place mEditCarType gets its value.
			mEditCarType = (EditText) findViewById(R.id.edit_goods_code);
			TextView cancel_pay = (TextView) findViewById(R.id.cancel_edit_type);
			TextView sure_pay = (TextView) findViewById(R.id.sure_edit_type);
			// Both buttons use the activity as listener, so their clicks land in the activity's
			// onClick.
			cancel_pay.setOnClickListener(SelectCarTypeActivity.this);
			sure_pay.setOnClickListener(SelectCarTypeActivity.this);
		}

	}

	/**
	 * Same recycling adapter as the length screen, typed to CarType.
	 */
	private class ListAdapter extends BaseAdapter {

		private Context context; // 运行上下文
		private ArrayList<CarType> vector; // 信息集合
		private LayoutInflater listContainer; // 视图容器

		public ListAdapter(Context context, ArrayList<CarType> vector) {

			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public CarType getItem(int arg0) {
			return vector.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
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
			CarType carType = vector.get(position);
			// The type string is shown exactly as the server sent it.
			listItemView.title.setText(carType.getType());
			return convertView;
		}

		public class ListItemView { // 自定义控件集合
			private TextView title;
		}
	}
	private class SelectCarTypeHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(SelectCarTypeActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(SelectCarTypeActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Gson maps the JSON onto CarTypeBean; rows are installed only for a non-empty
				// list, otherwise the list stays blank with no message.
				CarTypeBean carTypeBean =new Gson().fromJson((String)msg.obj, CarTypeBean.class);
				if (carTypeBean!=null&&carTypeBean.getCarType()!=null&&carTypeBean.getCarType().size()>0) {
					mListAdapter =	new ListAdapter(SelectCarTypeActivity.this, carTypeBean.getCarType());
					mListView.setAdapter(mListAdapter);
				}
				break;
			}
		}
	}
}

/*
 * Lets the user pick a place by walking down province, city and district lists read from
 * LogisticsDBHelper, all in one ListView. The isProvince and isCity flags track the level. Both
 * true means provinces, isProvince false with isCity true means cities, and isCity false means
 * districts. A tap moves down one level by swapping the adapter's list, and both the back image
 * and the back key move up one level the same way. The chosen City goes back under "city" with
 * result code 1.
 */
package com.drabebex.logisticscar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.bean.City;
import com.drabebex.logisticscar.db.LogisticsDBHelper;

import java.util.ArrayList;

/**
 * @Des 选择城市
 */
public class SelectCityActivity extends BaseActivity {
	private ListView mListView;
	private ImageView mBack;
	private TextView mTitle;
	private boolean isProvince = true;
	private boolean isCity = true;
	private ListAdapter listAdapter;
	private ArrayList<City> mProvinceList;
	private ArrayList<City> mCityList;
	private ArrayList<City> mAreaList;
	private City mProvince;
	private City mCity;
	private int type;// 为1时选到市一级即返回，不再选区县

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		findViewById();
		// Starting without extras makes getExtras return null; the exception is swallowed and type
		// stays 0, so districts are offered.
		try {
		    type  = getIntent().getExtras().getInt("type");
		} catch (Exception e) {
		}
		mProvinceList = LogisticsDBHelper.getInstance(this).selectProvince();
		listAdapter = new ListAdapter(this, mProvinceList);
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (isProvince) {
					isProvince = false;
					isCity = true;
					mProvince =mProvinceList.get(position);
					// The province code is turned into text and its first two characters are the
					// prefix selectCity searches by; for example a code of 440000 gives "44".
					String codeString = mProvinceList.get(position).getCityCode()+"";
					mCityList = LogisticsDBHelper.getInstance(SelectCityActivity.this).selectCity(codeString.substring(0, 2));
					if (mCityList!=null&&mCityList.size()>0) {
						listAdapter.vector = mCityList;
						listAdapter.notifyDataSetChanged();
					}else {
						// A province with no cities is itself returned, with its own name set as
						// both province and city name.
						mCity = mProvinceList.get(position);
						Intent intent = new Intent();
						mCity.setProvince(mProvince.getCity());
						mCity.setCityName(mProvince.getCity());
						intent.putExtra("city", mCity);
						setResult(1, intent);
						SelectCityActivity.this.finish();
					}
				}else if (isCity) {
					isCity = false;
					mCity = mCityList.get(position);
					// With type 1 the city is returned at once, carrying its province name, and no
					// district list is loaded.
					if (type==1) {
						Intent intent = new Intent();
						mCity.setProvince(mProvince.getCity());
						mCity.setCityName(mCity.getCity());
						intent.putExtra("city", mCity);
						setResult(1, intent);
						SelectCityActivity.this.finish();
					}else {
						// The full city code goes to selectArea, unlike the two-character prefix
						// used for cities.
						String codeString = mCityList.get(position).getCityCode()+"";
						mAreaList = LogisticsDBHelper.getInstance(SelectCityActivity.this).selectArea(codeString);
						listAdapter.vector = mAreaList;
						listAdapter.notifyDataSetChanged();
					}
				}else {
					// District level: the returned City gets the province, city and district names
					// filled in from the three levels picked. Any exception is swallowed, so a
					// failing tap just leaves the list open.
					try {
						Intent intent = new Intent();
						City city =mAreaList.get(position);
						city.setProvince(mProvince.getCity());
						city.setCityName(mCity.getCity());
						city.setAreaName(city.getCity());
						intent.putExtra("city", city);
						setResult(1, intent);
						SelectCityActivity.this.finish();
					} catch (Exception e) {
					}
				}
			};
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			// At city level go back to provinces; at district level go back to the cities kept in
			// mCityList; at province level close the screen.
			if (!isProvince && isCity) {
				isProvince = true;
				listAdapter.vector = mProvinceList;
				listAdapter.notifyDataSetChanged();
			}else if (!isCity) {
				isCity = true;
				listAdapter.vector = mCityList;
				listAdapter.notifyDataSetChanged();
			}else {
				SelectCityActivity.this.finish();
			}
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back image; returning true consumes the key, so the system's default back
		// action never runs and the screen closes only from the province level.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isProvince && isCity) {
				isProvince = true;
				listAdapter.vector = mProvinceList;
				listAdapter.notifyDataSetChanged();
			}else if (!isCity) {
				isCity = true;
				listAdapter.vector = mCityList;
				listAdapter.notifyDataSetChanged();
			}else {
				SelectCityActivity.this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.listView1);
		mBack.setImageResource(R.drawable.back);
		mTitle.setText("选择城市");
		mBack.setOnClickListener(this);
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// JPush's resume hook, paired with the onPause hook below.
		JPushInterface.onResume(SelectCityActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(SelectCityActivity.this);
	}


	private class ListAdapter extends BaseAdapter {

		private Context context; // 运行上下文
		/**
		 * The click and back handlers swap this list in place and then call notifyDataSetChanged
		 * so the rows redraw.
		 */
		private ArrayList<City> vector; // 信息集合
		private LayoutInflater listContainer; // 视图容器

		public ListAdapter(Context context, ArrayList<City> vector) {

			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public Object getItem(int arg0) {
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
			City city = vector.get(position);
			// getCity supplies the displayed name at all three levels.
			listItemView.title.setText(city.getCity());
			return convertView;
		}

		public class ListItemView { // 自定义控件集合
			private TextView title;
		}
	}
}

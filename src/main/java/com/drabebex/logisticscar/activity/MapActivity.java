/*
 * Shows a full-screen map under a title bar with a back arrow.
 */
package com.drabebex.logisticscar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.drabebex.logisticscar.R;

/**
 * 地图
 */
public class MapActivity extends BaseActivity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmap);
		findViewById();
	}

	@Override
	protected void onResume() {
		// The map view is told of each resume, pause and destroy of the activity so it can start
		// and stop its own work. These calls need mMapView, which findViewById sets in onCreate.
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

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
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("地图");
		// The view comes from the bmap layout, so it exists before the first onResume.
		mMapView = (MapView) findViewById(R.id.bmapView);
	}
}

/*
 * Shows the toolbox screen, whose single item opens the chart file screen. The back arrow closes
 * the screen, and both clicks reach the onClick that findViewById sets up.
 */
package com.drabebex.logisticscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabebex.logisticscar.R;

/**
 * 百宝箱
 */
public class ChestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chest);
		findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The chart screen opens on top of this one without finishing it, so back returns here.
		case R.id.item1:
			Intent intent = new Intent();
			intent.setClass(ChestActivity.this, ChartFileActivity.class);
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
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("百宝箱");
		TextView item1 = (TextView) findViewById(R.id.item1);
		item1.setOnClickListener(this);
	}
}

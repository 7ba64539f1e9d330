/*
 * Shows the points rules layout under a fixed title; the back icon is the only registered control
 * and closes the screen.
 */
package com.drabebex.logisticscar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabebex.logisticscar.R;

public class RulesActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rules);
		findViewById();
	}
	
	/**
	 * Only back is wired to this listener in findViewById, so any other id falls through to
	 * default.
	 */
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
		ImageView back  = (ImageView)findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("积分规则");
		back.setOnClickListener(this);
	}
}

/*
 * Shows the service agreement layout under a fixed title; a back icon is the only control and
 * closes the screen.
 */
package com.drabebex.logisticscar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabebex.logisticscar.R;

public class RegisterAgreementActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_agreement);
		findViewById();
	}
	
	/**
	 * Only the back view is registered with this listener, so R.id.back is the only id handled.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView mTitle = (TextView)findViewById(R.id.title);
		mTitle.setText("服务协议");
	}
}

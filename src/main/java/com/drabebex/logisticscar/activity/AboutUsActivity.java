/*
 * Shows the about screen: a back arrow that closes it, a fixed title, and the app's version name,
 * which the base class reads from the package manager.
 */
package com.drabebex.logisticscar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabebex.logisticscar.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		findViewById();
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
		title.setText("关于我们");
		TextView version = (TextView) findViewById(R.id.version);
		// getVersion returns an empty string when the package lookup fails, so the label then
		// shows only its prefix.
		version.setText("版本号：" + getVersion());
	}
}

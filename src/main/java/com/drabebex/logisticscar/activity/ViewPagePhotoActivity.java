/*
 * Shows one image full screen under a title bar with a back arrow, loaded from the address passed
 * in the "url" extra.
 */
package com.drabebex.logisticscar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.util.Tool;

/**
 * 查看大图
 */
public class ViewPagePhotoActivity extends BaseActivity {

	private ImageView mPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pic);
		findViewById();
		// findViewById runs first, so mPhoto is set before Tool.getImage2 receives it together
		// with the url and a null third argument.
		Tool.getImage2(mPhoto, getIntent().getStringExtra("url"), null);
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
		title.setText("查看图片");
		mPhoto = (ImageView) findViewById(R.id.img);
	}
}

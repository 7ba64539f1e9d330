/*
 * Shows the detail page of a carousel item by rendering the HTML passed in the "content" extra in
 * a web view.
 */
package com.drabebex.logisticscar.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabebex.logisticscar.R;

/**
 * 轮播图详情
 */
public class LunboInfoActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lunbo_info);
		findViewById();
		String content = getIntent().getStringExtra("content");
		// With a null base URL, relative links in the HTML have no page to resolve against. The
		// content is read as UTF-8 text/html, and findViewById must run first so that mWebView is
		// set.
		mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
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
		title.setText("详情");
		mWebView = (WebView) findViewById(R.id.webView1);
	}
}

/*
 * Shows the order screen as three nested tabs (waiting, ongoing and history), each its own
 * activity, and switches between them when a button in the order_tab radio group is checked. The
 * first tab added is the one shown until a button is checked.
 */
package com.drabebex.logisticscar.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabebex.logisticscar.R;

/**
 * 订单：待接单、进行中、历史订单 三个标签
 */
@SuppressWarnings("deprecation")
public class OrderActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		findViewById();
	}

	private void findViewById() {
		TextView title = (TextView) findViewById(R.id.title);
		// The title is set here because this screen extends TabActivity rather than BaseActivity.
		title.setText("订单");
		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec("wait").setIndicator("待接单")
				.setContent(new Intent(this, OrderListActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("ongoing").setIndicator("进行中")
				.setContent(new Intent(this, OngoingOrderActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("history").setIndicator("历史订单")
				.setContent(new Intent(this, HistoryOrderActivity.class)));
		RadioGroup orderTab = (RadioGroup) findViewById(R.id.order_tab);
		orderTab.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio id maps to one tab tag given in findViewById; an unknown id leaves the
		// current tab as it is.
		switch (checkedId) {
		case R.id.order_tab1:
			mTabHost.setCurrentTabByTag("wait");
			break;
		case R.id.order_tab2:
			mTabHost.setCurrentTabByTag("ongoing");
			break;
		case R.id.order_tab3:
			mTabHost.setCurrentTabByTag("history");
			break;
		default:
			break;
		}
	}
}

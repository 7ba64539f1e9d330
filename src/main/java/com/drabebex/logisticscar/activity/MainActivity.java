/*
 * Hosts the four bottom tabs, each its own activity inside the TabHost, and switches between them
 * from a radio group. The order and message tabs need a stored user. Without one, the login screen
 * opens and the radio selection goes back to the last shown tab, which mCheckedId tracks.
 */
package com.drabebex.logisticscar.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.db.LogisticsDBHelper;

/**
 * 主界面：底部四个标签 首页、订单、消息、我
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private TabHost mTabHost;
	private RadioGroup mMainTab;
	/** 当前显示的标签 */
	private int mCheckedId = R.id.radio_button1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById();
	}

	private void findViewById() {
		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec("main_page").setIndicator("首页")
				.setContent(new Intent(this, MainPageActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("order").setIndicator("订单")
				.setContent(new Intent(this, OrderActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("message").setIndicator("消息")
				.setContent(new Intent(this, MyMessageActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("user_center").setIndicator("我")
				.setContent(new Intent(this, UserCenterActivity.class)));
		mMainTab = (RadioGroup) findViewById(R.id.main_tab);
		mMainTab.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button1:
			mTabHost.setCurrentTabByTag("main_page");
			break;
		case R.id.radio_button2:
		case R.id.radio_button3:
			// 订单和消息需要先登录，未登录时打开登录页并停留在当前标签
			if (LogisticsDBHelper.getInstance(this).selectUserInfo() == null) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				// Checking the previous button re-enters onCheckedChanged with that id, which
				// shows its tab again. For example, on the home tab, tapping orders while logged
				// out opens login and checks radio_button1 again, so mCheckedId stays
				// radio_button1.
				group.check(mCheckedId);
				return;
			}
			mTabHost.setCurrentTabByTag(checkedId == R.id.radio_button2 ? "order" : "message");
			break;
		case R.id.radio_button4:
			mTabHost.setCurrentTabByTag("user_center");
			break;
		default:
			break;
		}
		// The early return above skips this line, so a refused tab is never recorded.
		mCheckedId = checkedId;
	}
}

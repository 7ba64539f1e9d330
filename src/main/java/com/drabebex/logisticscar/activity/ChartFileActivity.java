/*
 * Displays the chat_file layout and adds no behaviour of its own; view lookup and click handling
 * simply defer to BaseActivity.
 */
package com.drabebex.logisticscar.activity;

import android.os.Bundle;
import android.view.View;

import com.drabebex.logisticscar.R;

public class ChartFileActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_file);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

}

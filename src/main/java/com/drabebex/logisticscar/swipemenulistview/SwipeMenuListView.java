package com.drabebex.logisticscar.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可侧滑菜单的ListView, declared in layouts my_bank_card and road. The screens build their
 * SwipeMenu in createMenu2 but never hand it to the list, so the rows show no menu and the
 * list works as a plain ListView.
 */
public class SwipeMenuListView extends ListView {

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Stand-in for the Baidu map SDK's MapView: a plain View with the lifecycle calls MapActivity
 * makes. A map renderer is not rebuilt here; on a phone the real SDK jar replaces this file.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}

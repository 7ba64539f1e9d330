/*
 * Stand-in for the Baidu map SDK's SDKInitializer (the real SDK can't be had here): initialize is
 * the one call the app makes, and there is no native map engine to start. On a phone the real SDK
 * jar replaces this file.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}

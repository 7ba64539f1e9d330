package com.drabebex.logisticscar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.drabebex.logisticscar.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 所有界面的父类: screen size, the shared image loader and the loading dialog.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/** 屏幕宽度 (px) */
	protected int mScreenWith;
	/** 屏幕高度 (px) */
	protected int mScreenHeight;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** 加载框, one at a time for this screen */
	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWith = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	/**
	 * Looks up the views after setContentView; each screen overrides it for its own views.
	 */
	protected void findViewById() {
	}

	/**
	 * Each screen handles its own views; nothing is common to all of them.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * 显示加载框
	 * @param context the activity to show it on (a tab's parent, or the screen itself)
	 * @param message 提示文字
	 */
	public void show(Context context, String message) {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			((TextView) mLoadingDialog.findViewById(R.id.pd_tips)).setText(message);
			return;
		}
		mLoadingDialog = new Dialog(context, R.style.loading_dialog);
		mLoadingDialog.setContentView(R.layout.progress_dialog_layout);
		((TextView) mLoadingDialog.findViewById(R.id.pd_tips)).setText(message);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.show();
	}

	/**
	 * 关闭加载框 shown by show(), whichever activity it was shown on; nothing happens when none
	 * is up.
	 */
	public void cancle(Context context) {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		mLoadingDialog = null;
	}

	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}

/*
 * Shows the user's profile passed in the "info" extra and lets the user replace the head photo.
 * Tapping the photo row opens the gallery picker. The chosen image's file path is sent with the
 * stored user id as a multipart upload through the async queue. UserInfoHandler then closes the
 * loading dialog and, on success, shows the new image returned by the server.
 */
package com.drabebex.logisticscar.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.AsyncQueue;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.ModifyHeadImgManager;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.bean.UserInfo;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.util.Tool;
import com.google.gson.Gson;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;

/**
 * 个人信息查看和修改头像
 */
public class UserInfoActivity extends BaseActivity {

	private static final int PICK_PHOTO = 1;
	private UserInfo mUserInfo;
	private ImageView mPhoto;
	private UserInfoHandler mHandler = new UserInfoHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// This must be read before findViewById, which fills the name, phone, plate and photo from
		// it.
		mUserInfo = (UserInfo) getIntent().getSerializableExtra("info");
		findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.photo_layout:
			// ACTION_PICK on the external images URI lets the user choose one image from the
			// gallery; the result comes back with request code PICK_PHOTO.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PICK_PHOTO);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a picked photo is handled; a cancelled pick returns without showing the dialog.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK) {
			return;
		}
		try {
			Uri uri = data.getData();
			String path;
			// Asking the media store for the DATA column turns a content URI into a file path that
			// FileBody can read.
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
				cursor.close();
			} else {
				// 文件地址直接给出路径
				path = uri.getPath();
			}
			RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("userId", new StringBody(registerBean.getUserId() + ""));
			entity.addPart("file", new FileBody(new File(path)));
			// The dialog is shown only after the entity is built, so an exception while building
			// it leaves no dialog open, and the catch below only logs it.
			show(this, "上传中...");
			AsyncQueue.getInstance().submitJob(new ModifyHeadImgManager(jobCallback, entity,
					"http://www.logistics.example:8888/user/uploadImage"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("个人信息");
		RelativeLayout photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
		mPhoto = (ImageView) findViewById(R.id.photo);
		TextView name = (TextView) findViewById(R.id.name);
		TextView phone = (TextView) findViewById(R.id.phone_num);
		TextView carNo = (TextView) findViewById(R.id.car_no);
		name.setText(mUserInfo.getName());
		phone.setText(mUserInfo.getPhone());
		carNo.setText(mUserInfo.getCarNo());
		Tool.getRoundBitmap(mPhoto, mUserInfo.getImage(), BitmapFactory.decodeResource(getResources(), R.drawable.default_head));
		photoLayout.setOnClickListener(this);
	}

	private class UserInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(UserInfoActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(UserInfoActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Gson gson = new Gson();
				RegisterBean registerBean = gson.fromJson(msg.obj.toString(), RegisterBean.class);
				// suc equal to "1" marks success. The same JSON is then read a second time as
				// UserInfo, only to pick up its image field.
				if (registerBean != null && registerBean.getSuc().equals("1")) {
					// 回复中的 image 与 /user/userInfo 的头像字段同名
					String image = gson.fromJson(msg.obj.toString(), UserInfo.class).getImage();
					// Updating the held UserInfo keeps this screen's copy in step with the new
					// photo; nothing here writes it back to the caller or the database.
					mUserInfo.setImage(image);
					Tool.getRoundBitmap(mPhoto, image, BitmapFactory.decodeResource(getResources(), R.drawable.default_head));
					Toast.makeText(UserInfoActivity.this, "头像已更新", Toast.LENGTH_SHORT).show();
				} else if (registerBean != null) {
					Toast.makeText(UserInfoActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// An empty reply becomes what -1, a connection error. The handler created with the
			// activity runs the rest on that thread.
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
}

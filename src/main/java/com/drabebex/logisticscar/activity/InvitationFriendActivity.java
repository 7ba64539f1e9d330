/*
 * Shows the invite-friends menu with two entries: one opens the driver invitation screen and the
 * other the owner invitation screen. A back arrow closes the menu, and findViewById wires all
 * three to this activity's onClick.
 */
package com.drabebex.logisticscar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabebex.logisticscar.R;

/**
 * 邀请朋友：邀请车主、邀请货主
 */
public class InvitationFriendActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_friend);
		findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Each entry starts a new activity without finishing this one, so back returns to the
		// menu.
		case R.id.invite_driver:
			Intent intent = new Intent();
			intent.setClass(InvitationFriendActivity.this, InviteDriverActivity.class);
			startActivity(intent);
			break;
		case R.id.invite_owner:
			Intent intent2 = new Intent();
			intent2.setClass(InvitationFriendActivity.this, InviteOwnerActivity.class);
			startActivity(intent2);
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
		title.setText("邀请朋友");
		// Both entries are plain text views made clickable here; their ids pick the branch in
		// onClick.
		TextView inviteDriver = (TextView) findViewById(R.id.invite_driver);
		TextView inviteOwner = (TextView) findViewById(R.id.invite_owner);
		inviteDriver.setOnClickListener(this);
		inviteOwner.setOnClickListener(this);
	}
}

/*
 * Shows the logged-in user's profile summary and opens the related screens. onCreate binds the
 * views and registers Receiver for the "com.aifeng.voiceim" action, and onDestroy unregisters it.
 * Each onResume reads the stored login through LogisticsDBHelper and, if there is one, requests
 * the user's info. jobCallback hands the JSON to UserCenterHandler, which fills the views, keeps
 * userInfo for the profile screen, and writes the status and phone back to the database. Most taps
 * redirect to LoginActivity while no login is stored. A logout broadcast clears the shown profile,
 * and leaving the screen with the back key needs two presses within three seconds.
 */
package com.drabebex.logisticscar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.bean.UserInfo;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.util.Tool;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：用户中心页面
 * Name：UserCenterActivity
 */
public class UserCenterActivity extends BaseActivity {
    private ImageView mHeadImg;
    private TextView mName, mPhone;
    private TextView mFinishOrder, mHaoPing, mJifen;
    private TextView mRenzhengStatus;
    private ImageView shi, shi2;
    private Receiver mReceiver;
    /**
     * Last parsed profile. It is null until a response parses and again after a logout broadcast;
     * while null, the profile-info tap does nothing.
     */
    private UserInfo userInfo;
    private RatingBar ratingBar;
    private TextView mInvitationFriend;
    /**
     * Created during construction, so handleMessage runs on that thread and can update views.
     */
    private UserCenterHandler mHandler = new UserCenterHandler();
    private TextView mCarNo;
    /**
     * Same contract as elsewhere: empty or null JSON becomes what -1, anything else becomes what 1
     * with the JSON in obj.
     */
    private JobCallback jobCallback = new JobCallback() {
        @Override
        public void asyncJobForResult(BaseJob job) {
            Message msg = new Message();
            if (TextUtils.isEmpty(job.jsonString)) {
                msg.what = -1;
            } else {
                msg.what = 1;
                msg.obj = job.jsonString;
            }

            mHandler.sendMessage(msg);
        }
    };

    /**
     * Hint that is shown only when the loaded profile reports haveLine 0. Tapping it opens the
     * route screen.
     */
    private TextView tishi_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center);
        findViewById();

        mReceiver = new Receiver();
        // Paired with unregisterReceiver in onDestroy, so the receiver lives as long as this
        // activity.
        IntentFilter intentFilter = new IntentFilter("com.aifeng.voiceim");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 请求用户信息
        RegisterBean loginBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
        if (loginBean != null) {
            HttpClient httpClient = new HttpClient();
            String url = "http://api.logistics.example:8888/user/userInfo";
            // The numeric user id is turned into a string by appending "".
            httpClient.getUserInfo(jobCallback, loginBean.getUserId() + "", url);
        }
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(R.string.user_center);
        LinearLayout userInfoLayout = (LinearLayout) this.findViewById(R.id.user_info_layout);
        TextView setting = (TextView) this.findViewById(R.id.setting);
        RelativeLayout cert = (RelativeLayout) this.findViewById(R.id.cert_layout);
        mName = (TextView) this.findViewById(R.id.name);
        mPhone = (TextView) this.findViewById(R.id.phone_num);
        mFinishOrder = (TextView) this.findViewById(R.id.finish_order);
        mHaoPing = (TextView) this.findViewById(R.id.haoping);
        mJifen = (TextView) this.findViewById(R.id.jifen);
        mRenzhengStatus = (TextView) this.findViewById(R.id.renzheng_status);
        mInvitationFriend = (TextView) this.findViewById(R.id.invitation_friend);
        TextView favMine = (TextView) this.findViewById(R.id.fav_mine);
        TextView myMessage = (TextView) this.findViewById(R.id.my_message);
        TextView road = (TextView) this.findViewById(R.id.road);
        TextView myBankCard = (TextView) this.findViewById(R.id.my_bank_card);
        TextView baibaoxiang = (TextView) this.findViewById(R.id.baibaoxiang);
        mHeadImg = (ImageView) this.findViewById(R.id.head_img);
        shi = (ImageView) this.findViewById(R.id.shi);
        shi2 = (ImageView) this.findViewById(R.id.shi2);
        ratingBar = (RatingBar) this.findViewById(R.id.ratingBar1);
        TextView servicePhone = (TextView) this.findViewById(R.id.service_phone);
        mCarNo = (TextView) this.findViewById(R.id.car_no);
        TextView sys_notification = (TextView) this.findViewById(R.id.sys_notification);
        tishi_tv = (TextView) this.findViewById(R.id.tishi_tv);
        userInfoLayout.setOnClickListener(this);
        setting.setOnClickListener(this);
        cert.setOnClickListener(this);
        mInvitationFriend.setOnClickListener(this);
        favMine.setOnClickListener(this);
        myMessage.setOnClickListener(this);
        road.setOnClickListener(this);
        myBankCard.setOnClickListener(this);
        servicePhone.setOnClickListener(this);
        sys_notification.setOnClickListener(this);
        baibaoxiang.setOnClickListener(this);
        tishi_tv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Only the service phone, the chest and the system notification items work while logged
        // out. For example, tapping setting with no stored login opens LoginActivity and returns
        // before the switch.
        if (id != R.id.service_phone && id != R.id.baibaoxiang && id != R.id.sys_notification
                && LogisticsDBHelper.getInstance(this).selectUserInfo() == null) {
            Intent intent = new Intent();
            intent.setClass(UserCenterActivity.this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        switch (id) {
            // The hint and the road item both open RoadAddressActivity.
            case R.id.tishi_tv://线路提示
                Intent intent= new Intent();
                intent.setClass(UserCenterActivity.this,RoadAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.user_info_layout://个人信息查看和修改
                if (userInfo != null) {
                    intent = new Intent();
                    // Hands the whole loaded profile to the info screen under the "info" key.
                    intent.putExtra("info", userInfo);
                    intent.setClass(this, UserInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.cert_layout://实名认证
                intent = new Intent();
                intent.setClass(this, RealNameCertActivity.class);
                startActivity(intent);
                break;
            case R.id.my_bank_card://我的银行卡
                intent = new Intent();
                intent.setClass(UserCenterActivity.this, MyBankCardActivity.class);
                startActivity(intent);
                break;
            case R.id.fav_mine://收藏
                intent = new Intent();
                intent.setClass(UserCenterActivity.this, FavMineActivity.class);
                startActivity(intent);
                break;
            case R.id.my_message://我的消息
                intent = new Intent();
                intent.setClass(UserCenterActivity.this, MyMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.sys_notification://系统通知
                intent = new Intent();
                intent.setClass(UserCenterActivity.this, SystemNotificationActivity.class);
                startActivity(intent);
                break;
            case R.id.road://线路
                intent = new Intent();
                intent.setClass(UserCenterActivity.this, RoadAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.baibaoxiang://百宝箱
                intent = new Intent();
                intent.setClass(UserCenterActivity.this, ChestActivity.class);
                startActivity(intent);
                break;
            case R.id.invitation_friend://邀请朋友
                intent = new Intent();
                intent.setClass(UserCenterActivity.this, InvitationFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.service_phone://客服热线
                // ACTION_DIAL only opens the dialer with the service number filled in; the user
                // still has to place the call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.getResources().getString(R.string.service_phone)));
                startActivity(intent);
                break;
            case R.id.setting://设置
                intent = new Intent();
                intent.setClass(this, SettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Back-press flag: set by the first press and cleared by a timer 3000 ms later.
     */
    private boolean isfinish = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press while the flag is still set closes the activity.
            if (isfinish) {
                finish();
            } else {
                isfinish = true;
                Toast.makeText(getApplicationContext(), "再次点击返回键将退出应用", Toast.LENGTH_SHORT)
                        .show();
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        isfinish = false;
                    }
                };
                // Each first press schedules on a new Timer, whose task clears the flag on that
                // timer's own thread.
                new Timer().schedule(tt, 3000);// 3秒后重置退出标记
            }
            // Consuming the key stops the default back handling, so a single press never closes
            // the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 收到退出登录广播时清空用户信息
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // Only the value "logout" does anything. Other broadcasts on this action are ignored.
            String receiverString = b.getString("receiverString");//获取到的为接受的出了action外的数据
            if ("logout".equals(receiverString)) {//退出登录
                mName.setText("");
                mPhone.setText("");
                mCarNo.setText("");
                mFinishOrder.setText("");
                mHaoPing.setText("");
                mJifen.setText("");
                // Puts the views into the logged-out look: empty text, "未认证", hidden badges and
                // rating, and no avatar.
                mRenzhengStatus.setText("未认证");
                ratingBar.setVisibility(View.GONE);
                shi.setVisibility(View.GONE);
                shi2.setVisibility(View.GONE);
                mHeadImg.setImageBitmap(null);
                // Clearing the profile blocks the profile-info tap until the next successful load.
                userInfo = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private class UserCenterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // On a failed request the views keep whatever they showed before.
                    Toast.makeText(UserCenterActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Gson gson = new Gson();
                    try {
                        // If parsing throws, userInfo keeps its earlier value, and the block below
                        // refills the views from that older profile.
                        userInfo = gson.fromJson((String) msg.obj, UserInfo.class);
                    } catch (Exception e) {
                    }
                    if (userInfo != null) {
                        // Name and car number are written only when not empty, so an empty value
                        // leaves the previous text. Phone, order count, rating and points are
                        // always overwritten.
                        if (!TextUtils.isEmpty(userInfo.getName())) {
                            mName.setText(userInfo.getName());
                        }
                        if (!TextUtils.isEmpty(userInfo.getCarNo())) {
                            mCarNo.setText(userInfo.getCarNo());
                        }
                        if (userInfo.getHaveLine() == 0) {
                            tishi_tv.setVisibility(View.VISIBLE);
                        } else {
                            tishi_tv.setVisibility(View.GONE);
                        }
                        mPhone.setText(userInfo.getPhone());
                        mFinishOrder.setText(userInfo.getFinishCount() + "");
                        mHaoPing.setText(userInfo.getEvaluation());
                        mJifen.setText(userInfo.getMemPoint() + "");
                        Tool.getRoundBitmap(mHeadImg, userInfo.getImage(), BitmapFactory.decodeResource(getResources(), R.drawable.default_head));

                        // Shown as verified only when both statuses are nonzero. For example,
                        // status 1 with carstatus 0 shows "未认证", even though the shi badge below
                        // becomes visible.
                        if (userInfo.getStatus() != 0 && userInfo.getCarstatus() != 0) {
                            mRenzhengStatus.setText("已认证");
                        } else {
                            mRenzhengStatus.setText("未认证");
                        }
                        if (userInfo.getStatus() == 1) {
                            shi.setVisibility(View.VISIBLE);
                        } else {
                            shi.setVisibility(View.GONE);
                        }
                        if (userInfo.getCarstatus() == 1) {
                            shi2.setVisibility(View.VISIBLE);
                        } else {
                            shi2.setVisibility(View.GONE);
                        }
                        // The bar is shown only for a level above 0, with one star per level. A
                        // level of 0 leaves its visibility as it was before.
                        if (userInfo.getUserLevel() > 0) {
                            ratingBar.setVisibility(View.VISIBLE);
                            ratingBar.setNumStars(userInfo.getUserLevel());
                        }
                        // 记录认证状态
                        LogisticsDBHelper.getInstance(UserCenterActivity.this).updateStatus(userInfo.getStatus());
                        // 记录用户的手机号
                        LogisticsDBHelper.getInstance(UserCenterActivity.this).updateMobile(userInfo.getPhone());
                    }
                    break;
            }
        }
    }
}

/*
 * Sends an invitation for a phone number, typed in or picked from the contacts app, to the
 * server's invite endpoint on behalf of the signed-in user. A click on the invite button checks
 * the number, shows a progress dialog and starts HttpClient.invite with jobCallback. The callback
 * wraps the job's reply in a Message for InviteHandler, which closes the dialog and reports the
 * outcome. A contact picked in the picker comes back through onActivityResult, which fills
 * edit_num with one of that contact's numbers.
 */
package com.drabebex.logisticscar.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;
import com.drabebex.logisticscar.asyncjob.BaseJob;
import com.drabebex.logisticscar.asyncjob.JobCallback;
import com.drabebex.logisticscar.bean.RegisterBean;
import com.drabebex.logisticscar.db.LogisticsDBHelper;
import com.drabebex.logisticscar.http.HttpClient;
import com.drabebex.logisticscar.util.Tool;
import com.google.gson.Gson;

public class InviteDriverActivity extends BaseActivity {
    /**
     * Read when the invite button is clicked, and overwritten by onActivityResult after a contact
     * is picked.
     */
    private EditText edit_num;
    /**
     * Created during field initialisation on the main thread, so its messages are handled there,
     * where toasts and finish() can run.
     */
    private InviteHandler mHandler = new InviteHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the invite_owner layout with InviteOwnerActivity; only the hint text set in
        // findViewById differs.
        setContentView(R.layout.invite_owner);
        findViewById();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_contants :
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                // Request code 2 is never checked, because onActivityResult treats any OK result
                // as a picked contact.
                startActivityForResult(intent, 2);
                break;
            case R.id.invite_button :
                // Trims the text, then removes every whitespace character, so a number typed in
                // spaced groups is joined into one run of digits before it is checked.
                String phoneNum = edit_num.getText().toString().trim().replaceAll("\\s*", "");
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(this, "请填写好友手机号码", Toast.LENGTH_SHORT).show();
                    break;
                }
                // An empty or rejected number shows a toast and leaves the switch, so no request
                // is sent.
                if (!Tool.isMobileNO(phoneNum)) {
                    Toast.makeText(this, "手机号码有误", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The inviting user's ID comes from the locally stored login record.
                RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
                show(this, "邀请中...");
                HttpClient httpClient = new HttpClient();
                // Passes 1 as the fourth argument where InviteOwnerActivity passes 0; the result
                // arrives later on jobCallback, not as a return value.
                httpClient.invite(jobCallback, registerBean.getUserId(), phoneNum, 1,
                                "http://api.logistics.example:8888/user/invite");
                break;
            default :
                break;
        }

    }

    @Override
    protected void findViewById() {
        super.findViewById();
        Button searchContants = (Button) findViewById(R.id.search_contants);
        edit_num = (EditText) findViewById(R.id.edit_num);
        Button invite_button = (Button) findViewById(R.id.invite_button);
        TextView tishi = (TextView) findViewById(R.id.tishi);
        // The hint says that after the number is submitted, the system texts the owner a link to
        // download the app.
        tishi.setText("提交号码后，系统会自动向车主发送物流APP下载短信，车主可以直接点击链接或到应用市场下载。");
        searchContants.setOnClickListener(this);
        invite_button.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled picker returns before data is used.
            if (resultCode != RESULT_OK) {
                return;
            }
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));// 联系人名称
            String contactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));// 获取联系人ID

            Cursor phone = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
                            new String[]{contactId}, null);
            // Each number overwrites the field, so the last row listed wins; a contact with no
            // numbers leaves the field as it was.
            while (phone.moveToNext()) {
                String usernumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                edit_num.setText(usernumber);
            }
            phone.close();
        } catch (Exception e) {
            // A failed lookup is only printed; the field keeps its previous text.
            e.printStackTrace();
        }
    }

    private class InviteHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the progress dialog before the result is examined, for either message code.
            cancle(InviteDriverActivity.this);
            switch (msg.what) {
                case -1 :
                    Toast.makeText(InviteDriverActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1 :
                    RegisterBean registerBean = null;
                    try {
                        // A parse error is swallowed and leaves registerBean null, which ends in
                        // the generic failure toast.
                        registerBean = new Gson().fromJson((String) msg.obj, RegisterBean.class);
                    } catch (Exception e) {
                    }
                    if (registerBean != null) {
                        // Only a suc of "1" closes the screen; any other value shows the server's
                        // mes text and keeps the form open for another try.
                        if (registerBean.getSuc().equals("1")) {
                            Toast.makeText(InviteDriverActivity.this, "邀请已发出", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(InviteDriverActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(InviteDriverActivity.this, "邀请失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    private JobCallback jobCallback = new JobCallback() {

        @Override
        public void asyncJobForResult(BaseJob job) {
            Message msg = new Message();
            // A null or empty reply is treated as a connection failure.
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

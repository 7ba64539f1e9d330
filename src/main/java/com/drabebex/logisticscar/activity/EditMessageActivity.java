/*
 * Edits one text value picked by the "type" extra ("name", "cardNum" or "orgName") and returns it
 * to the caller. findViewById sets the title from the type, and for "cardNum" also sets the input
 * type. The save button rejects empty input, hides the keyboard, and returns result code 1 with
 * the text under "message". Back hides the keyboard and finishes without setting a result.
 */
package com.drabebex.logisticscar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logisticscar.R;

/**
 * 修改[姓名、车牌号、驾驶证号]
 *
 */
public class EditMessageActivity extends BaseActivity {
	private EditText message;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_message);
		// type must be read before findViewById, which branches on it.
		type = getIntent().getExtras().getString("type");
		findViewById();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			hideIM( v);
			finish();
			break;
		case R.id.top_right:
			String msg = message.getText().toString().trim();
			// For a type other than the three known ones, empty input just returns without a
			// toast.
			if(TextUtils.isEmpty(msg)){
				if(type.equals("name")){
					Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
				}else if(type.equals("cardNum")){
					Toast.makeText(this, "请填写驾驶证号", Toast.LENGTH_SHORT).show();
				}else if(type.equals("orgName")){
					Toast.makeText(this, "请填写车牌号", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			hideIM( v);
			Intent intent = new Intent();
			intent.putExtra("message", msg);
			// The caller gets result code 1 and reads the trimmed text from the "message" extra.
			setResult(1, intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Uses the clicked view's window token to hide the soft keyboard. A null token skips the call,
	 * and any exception is swallowed so closing still goes ahead.
	 */
	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		TextView title = (TextView) findViewById(R.id.title);
		TextView editSave = (TextView) findViewById(R.id.top_right);
		message = (EditText) findViewById(R.id.editText1);
		editSave.setText("保存");
		if(type.equals("name")){
			title.setText("姓名");
		}else if(type.equals("cardNum")){
			title.setText("驾驶证号");
			// This sets the input type to the caps-words flag alone, replacing whatever input type
			// the layout gave the field.
			message.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		}else if(type.equals("orgName")){
			title.setText("车牌号");
		}
		back.setOnClickListener(this);
		editSave.setOnClickListener(this);
	}

}

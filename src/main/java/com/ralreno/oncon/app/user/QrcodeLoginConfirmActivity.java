/*
 * Shows a confirmation screen for a login started by scanning a QR code and sends the user's
 * answer to the server off the main thread. onCreate sets the layout, styles the title's left view
 * and reads the code id from the launching intent. A click on confirm or cancel starts a
 * QrcodeLoginConfirmTask, whose result is toasted before the screen closes.
 */
package com.ralreno.oncon.app.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ApiResult;
import unnamed.QrcodeLoginRequest;

/**
 * 扫码登录确认页面
 * 
 * @ClassName QrcodeLoginConfirmActivity
 *
 */
public class QrcodeLoginConfirmActivity extends BaseActivity {
	/**
	 * Read from the "qrcodeID" intent extra in setValues. It is an empty string when that extra is
	 * absent and is passed unchanged to the confirm request.
	 */
	public String qrcodeId;
	// 标题
	public TitleView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initContentView(R.layout.app_user_qrcode_login_confirm);

		initController();
		initViews();
		setValues();
		setListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setValues() {
		qrcodeId = getIntent().hasExtra("qrcodeID") ? getIntent()
				.getStringExtra("qrcodeID") : "";
	}

	public void initViews() {
		titleView = findViewById(R.id.title);
		titleView.setBG(R.color.transparent);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.leftView
				.getLayoutParams();
		layoutParams.width = getResources().getDimensionPixelSize(
				R.dimen.dp15);
		layoutParams.height = getResources().getDimensionPixelSize(
				R.dimen.dp15);
		layoutParams.leftMargin = getResources()
				.getDimensionPixelSize(R.dimen.dp20);
		titleView.leftView.setLayoutParams(layoutParams);
	}

	public void initController() {
	}

	public void setListeners() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		} else if (v.getId() == R.id.confirm) {
			// 确认登陆
			showProgressDialog(R.string.wait, true);
			// Confirm sends "1" and cancel sends "2" as the request's action argument. Only
			// confirm shows the progress dialog before the request runs.
			new QrcodeLoginConfirmTask().execute("1");
		} else if (v.getId() == R.id.cancel) {
			// 取消登陆
			new QrcodeLoginConfirmTask().execute("2");
		}
	}
	public class QrcodeLoginConfirmTask extends AsyncTask<String, Void, ApiResult> {
		@Override
		public ApiResult doInBackground(String... params) {
			// Runs on a background thread. params[0] is the "1" or "2" given to execute, and
			// qrcodeId is read from the enclosing activity at that moment.
			return new QrcodeLoginRequest(QrcodeLoginConfirmActivity.this).confirmLogin(qrcodeId,
					params[0]);
		}

		@Override
		public void onPostExecute(ApiResult result) {

			hideProgressDialog();

			// On success a fixed success string is shown, otherwise the server's message. Either
			// way the activity then finishes, so a single answer ends the screen.
			if (result.isSuccess()) {
				toastToMessage(R.string.success);
			} else {
				toastToMessage(result.getMessage());
			}
			finish();
		}
	}
}

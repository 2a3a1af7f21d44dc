/*
 * Posts the account, the MD5 of the password, client "0" and the game id to the login URL. On code
 * 0 it stores the uid, token, src, nickname, account and a logged-in flag in CCRecordConfig, shows
 * a toast and closes. Any other reply, including one that fails to parse, shows the failure toast
 * and keeps the screen open.
 */
package com.netease.cc.record.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.http.AsyncHttpClient;
import com.netease.cc.record.http.AsyncHttpResponseHandler;
import com.netease.cc.record.http.RequestParams;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.Md5;
import com.netease.cc.record.util.UIHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Logs in with a CC account and saves the session as the silent login does. */
public class LoginActivity extends BaseActivity {
	private EditText mAccount;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and its views are looked up by resource name.
		setContentView(IdentifierUtil.getLayoutId(this, "ccrecord__activity_login"));
		initTitle(IdentifierUtil.getString(this, "ccrecord__login"));
		mAccount = (EditText) IdentifierUtil.getView(this, "ccrecord__edit_account");
		mPassword = (EditText) IdentifierUtil.getView(this, "ccrecord__edit_password");
		IdentifierUtil.getView(this, "ccrecord__btn_login").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The account is trimmed, but the password is hashed as typed.
		final String account = mAccount.getText().toString().trim();
		Map<String, String> data = new HashMap<String, String>();
		data.put("account", account);
		// Only the MD5 of the password is sent.
		data.put("pwd", Md5.encode(mPassword.getText().toString()));
		data.put("client", "0");
		data.put("gametype", CCRecordConfig.getGameId(this) + "");
		new AsyncHttpClient().post(this, AppConstants.sdk_login_url, new RequestParams(data),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							// A nonzero code is thrown here, so it takes the same path as a reply
							// that fails to parse.
							if (json.getInt("code") != 0) {
								throw new IllegalStateException(json.optString("reason"));
							}
							// The uid is read as an int and stored as a string. If a later field
							// is missing, the fields already saved stay saved while the failure
							// toast shows.
							CCRecordConfig.saveUserUID(LoginActivity.this, json.getInt("uid") + "");
							CCRecordConfig.saveToken(LoginActivity.this, json.getString("token"));
							CCRecordConfig.saveSrc(LoginActivity.this, json.getString("src"));
							CCRecordConfig.saveUserNickName(LoginActivity.this, json.getString("nickname"));
							CCRecordConfig.saveUserName(LoginActivity.this, account);
							// The login flag is set only after every other field is stored.
							CCRecordConfig.saveLoginState(LoginActivity.this, true);
							UIHelper.makeToast(LoginActivity.this,
									IdentifierUtil.getString(LoginActivity.this, "ccrecord__tip_login_success"), Toast.LENGTH_SHORT);
							finish();
						} catch (Exception e) {
							// onFailure is called directly, so there is one failure message for
							// every case.
							onFailure(e, content);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						UIHelper.makeToast(LoginActivity.this,
								IdentifierUtil.getString(LoginActivity.this, "ccrecord__tip_login_fail"), Toast.LENGTH_SHORT);
					}
				});
	}
}

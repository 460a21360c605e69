/*
 * Logs a user in. The button handler checks the fields, shows a progress dialog and calls
 * Api.authorize on a new thread. The outcome is posted through a main-thread Handler to loginDone.
 * loginDone saves the user, stores or clears the remembered name, and finishes with RESULT_OK.
 */
package com.syromex.xweitv.activity.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.quareto.api.Api;
import com.quareto.exceptions.ApiException;
import com.quareto.exceptions.VerifyErrorException;
import com.quareto.model.User;
import com.syromex.xweitv.R;
import com.syromex.xweitv.XweiApplication;

/**
 * 登录页: 用户名和密码交给账号接口验证(后台线程), 成功后保存登录用户并回到要求登录的页面。
 * extras: "status" 为 false 时(取加密 key 失败)先提示 "message"。
 */
public class QuaretoLoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Preferences file and key for the remembered login name; the name is stored only when the
	 * checkbox is ticked at login.
	 */
	private static final String PREFS_LOGIN = "login";
	private static final String KEY_REMEMBER = "remember_name";

	private EditText email;
	private EditText password;
	private CheckBox rememberme;
	private ProgressDialog progress;
	/**
	 * Created on the main thread during construction, so posts from the login thread run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTitle(R.string.user_login);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		rememberme = (CheckBox) findViewById(R.id.rememberme);
		((Button) findViewById(R.id.login)).setOnClickListener(this);

		// A remembered name refills the field and re-ticks the checkbox, so the choice persists
		// until the user clears it.
		String remembered = getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE)
				.getString(KEY_REMEMBER, null);
		if (remembered != null) {
			email.setText(remembered);
			rememberme.setChecked(true);
		}

		// The extra defaults to true, so a missing "status" shows no toast; only an explicit false
		// does.
		if (!getIntent().getBooleanExtra("status", true)) {
			String message = getIntent().getStringExtra("message");
			Toast.makeText(this, message != null ? message : getString(R.string.request_key_error),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		// The name is trimmed but the password is sent exactly as typed, spaces included.
		final String name = email.getText().toString().trim();
		final String pwd = password.getText().toString();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.register_user_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwd.length() == 0) {
			Toast.makeText(this, R.string.register_pwd_null, Toast.LENGTH_SHORT).show();
			return;
		}
		final boolean remember = rememberme.isChecked();
		final Api api = ((XweiApplication) getApplicationContext()).getOauth();
		// Indeterminate and not cancelable, so the user waits until loginDone dismisses it.
		progress = ProgressDialog.show(this, null, getString(R.string.on_login), true, false);
		// authorize is a network call and must not run on the UI thread, so it runs here.
		new Thread() {
			@Override
			public void run() {
				String error = null;
				User user = null;
				try {
					// 没有可用的加密 key 时 authorize 会先去取
					user = api.authorize(name, pwd);
				} catch (VerifyErrorException e) {
					// An account-not-found code gets its own message; every other verify error is
					// shown as a wrong passcode.
					error = getString(e.getCode() == VerifyErrorException.ACCOUNT_NOT_EXIST ? R.string.account_not_exist : R.string.passcode_error);
				} catch (ApiException e) {
					error = e.getMessage();
				}
				// Final copies let the Runnable capture the result, since the originals are
				// reassigned in the try block.
				final String fError = error;
				final User fUser = user;
				handler.post(new Runnable() {
					@Override
					public void run() {
						loginDone(fUser, fError, name, remember);
					}
				});
			}
		}.start();
	}

	private void loginDone(User user, String error, String name, boolean remember) {
		if (progress != null) {
			progress.dismiss();
		}
		// No user means failure: the caught error is shown, or the passcode message if there is
		// none.
		if (user == null) {
			Toast.makeText(this, error == null ? getString(R.string.passcode_error) : error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// When the server returns no user name, the typed one is used so the saved user always has
		// a name.
		if (user.getUserName() == null || user.getUserName().length() == 0) {
			user = new User(user.getUid(), name, user.getToken(), user.getSecretToken());
		}
		XweiApplication.saveMy(user);
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE).edit();
		if (remember) {
			editor.putString(KEY_REMEMBER, name);
		} else {
			editor.remove(KEY_REMEMBER);
		}
		// commit writes synchronously, so the remembered name is on disk before the page closes.
		editor.commit();
		Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
		// RESULT_OK tells the page that asked for login that it succeeded.
		setResult(RESULT_OK);
		finish();
	}
}

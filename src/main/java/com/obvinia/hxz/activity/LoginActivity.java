/*
 * Signs a user in with a username and password. The OK button runs attemptLogin, which checks that
 * neither field is blank, shows a progress dialog that cannot be dismissed, and posts an OAuth2
 * password-grant request to tokenUrl. The reply goes to LoginHandler, which is given this activity
 * and so can reach its package-visible dialog, prefs and session fields. tokenUrl and account are
 * set in onCreate, before any click can reach attemptLogin.
 */
package com.obvinia.hxz.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Session;
import com.obvinia.hxz.utils.HttpUtils;
import com.obvinia.hxz.utils.SessionPrefs;
import com.obvinia.hxz.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import com.loopj.android.http.RequestParams;

public class LoginActivity extends Activity implements View.OnClickListener {

	private final String tag = "LoginActivity";
	private ActionBar actionBar;
	private String tokenUrl;
	private EditText usernameInput;
	private EditText passwordInput;
	private Button cancelButton;
	private Button loginButton;
	ProgressDialog progressDialog;
	SessionPrefs account;
	Session session;

	public LoginActivity() {

	}

	private void setupActionBar() {
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_icon);
		actionBar.setTitle(getString(R.string.hxzMain));
	}

	// Password grant request for an OAuth2 access token
	private void requestToken(String url, String username, String password) {
		RequestParams params = new RequestParams();
		// The client id and secret identify the app to the token endpoint. The redirect_uri is
		// sent along with them.
		params.put("client_id", "YOUR_CLIENT_ID");
		params.put("client_secret", "YOUR_CLIENT_SECRET");
		params.put("redirect_uri", "http://group.douban.com/!service/android");
		params.put("grant_type", "password");
		params.put("username", username);
		params.put("password", password);
		HttpUtils.post(url, params, new LoginHandler(this));
	}

	private void initViews() {
		usernameInput = (EditText) findViewById(R.id.userNameEditText);
		passwordInput = (EditText) findViewById(R.id.passWordEditText);
		cancelButton = (Button) findViewById(R.id.loginCancelButton);
		loginButton = (Button) findViewById(R.id.loginOKButton);
		progressDialog = new ProgressDialog(this);
		// Neither back nor an outside touch closes the dialog, so it stays up until code dismisses
		// it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		cancelButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	private void attemptLogin() {
		// Spaces around the username are removed before it is checked and sent.
		String username = usernameInput.getText().toString().trim();
		// The password is sent as typed, as its spaces may be part of it; a blank one still counts
		// as empty.
		String password = passwordInput.getText().toString();
		// Example: a password of three spaces is rejected, while " ab " passes and is sent with
		// its spaces.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password.trim())) {
			progressDialog.setMessage("正在登陆");
			progressDialog.show();
			requestToken(tokenUrl, username, password);
		} else {
			// No request is made, and the dialog is never shown.
			ToastUtils.showToast(this, "用户名或者密码不能为空");
		}
	}

	public Object parseJson(String json, Object result, Class<?> clazz)
	{
		try
		{
			result = new Gson().fromJson(json, clazz);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginCancelButton:
			// Cancel closes the screen without setting a result.
			finish();
			break;
		case R.id.loginOKButton:
			attemptLogin();
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.AppTheme);
		this.setContentView(R.layout.activity_login);
		setupActionBar();
		initViews();
		tokenUrl = String.format("https://%1$s/service/auth2/token",
				"www.douban.com");
		account = Application.getInstance().getSessionPrefs();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

}

/*
 * Completes LoginActivity's login request. On success the progress dialog is dismissed and the
 * body is parsed into a Session. Its access token, refresh token, expiry, creation value and user
 * id are saved through the account, and the activity finishes with RESULT_OK. On failure the
 * dialog is dismissed and a toast asks the user to retry, and the screen stays open.
 */
package com.obvinia.hxz.activity;

import android.app.Activity;
import android.content.Intent;

import com.obvinia.hxz.model.Session;
import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

class LoginHandler extends AsyncHttpResponseHandler {
    final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String jsonSession = new String(responseBody, "UTF-8");
            // the session body carries tokens, so it is not logged
            AppLogger.debug("LoginActivity", "Session received");
            // Because the dialog is dismissed first, it is already gone if parsing or saving below
            // throws.
            activity.progressDialog.dismiss();
            activity.session = (Session) activity.parseJson(jsonSession, activity.session, Session.class);
            // The session is saved before the activity finishes, so the caller can find it in the
            // account when it gets the result.
            activity.account.saveSession(
                    activity.session.getAccess_token(),
                    activity.session.getRefresh_token(),
                    activity.session.getExpires_in(),
                    activity.session.getCreate(),
                    activity.session.getDouban_user_id()
            );
            ToastUtils.showToast(activity, "登录成功");

            Intent intent = new Intent();
            // The empty Intent carries no extras; the caller learns of the login only from the
            // RESULT_OK code.
            activity.setResult(Activity.RESULT_OK, intent);

            activity.finish();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        AppLogger.debug("LoginActivity", "Error!!doGetSession()");
        activity.progressDialog.dismiss();
        ToastUtils.showToast(activity, "登录失败，请重试！");
    }
}

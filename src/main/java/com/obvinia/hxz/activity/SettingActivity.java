/*
 * Shows two checkboxes bound to the SessionPrefs that Application holds. Each box starts from its
 * stored value and writes back on every change. onCheckedChanged tells the two apart by view id.
 * There is no separate save step, so leaving the screen needs no extra work.
 */
package com.obvinia.hxz.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.utils.SessionPrefs;
import com.umeng.analytics.MobclickAgent;

/**
 * The two display switches; each is saved as soon as it changes.
 */
public class SettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    private ActionBar actionBar;
    SessionPrefs account;
    CheckBox imageOnBox;
    CheckBox topicsEnabledBox;

    private void setupActionBar() {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.actionbar_icon);
        actionBar.setTitle(getString(R.string.setting_title));
    }

    private void initViews() {
        imageOnBox = (CheckBox) findViewById(R.id.setting_image_on);
        // setChecked runs before the listener is attached, so loading the stored value does not
        // write it straight back.
        imageOnBox.setChecked(account.isImageOn());
        imageOnBox.setOnCheckedChangeListener(this);
        topicsEnabledBox = (CheckBox) findViewById(R.id.setting_topics_enabled);
        topicsEnabledBox.setChecked(account.isTopicsEnabled());
        topicsEnabledBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both boxes share this one listener, and any other id is ignored.
        switch (buttonView.getId()) {
            case R.id.setting_image_on:
                account.setImageOn(isChecked);
                break;
            case R.id.setting_topics_enabled:
                account.setTopicsEnabled(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.AppTheme);
        this.setContentView(R.layout.activity_setting);
        // account must be set before initViews, which reads the stored values from it.
        account = Application.getInstance().getSessionPrefs();
        setupActionBar();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the analytics agent can time this page.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}

/*
 * Shows the installed version name on a plain screen. initViews sets the toolbar title and finds
 * the version label, and initData then fills that label.
 */
package com.prirara.finger.gp.activity;

import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.utils.AppUtils;

/**
 * 关于我们：the app's name and version.
 */
public class AboutUsActivity extends BaseAppCompatActivity {

    private TextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {
        setToolbarTitle(getString(R.string.settings_about_us));
        versionText = (TextView) findViewById(R.id.about_version);
    }

    @Override
    protected void initData() {
        // AppUtils.getVersionName supplies the one argument of the settings_version_summary format
        // string.
        versionText.setText(getString(R.string.settings_version_summary, AppUtils.getVersionName(this)));
    }
}

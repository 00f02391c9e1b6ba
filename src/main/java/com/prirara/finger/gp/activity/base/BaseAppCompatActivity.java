package com.prirara.finger.gp.activity.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.i;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.utils.EventLogger;
import com.prirara.finger.gp.utils.LogUtils;
import com.umeng.analytics.c;
import com.umeng.message.PushAgent;

import permissions.dispatcher.PermissionRequest;

/**
 * Base of the app's pages. onCreate sets the layout from the layout hook and attaches the layout's
 * toolbar (id toolbar, title view id toolbar_title) as the action bar, then calls the page's hooks
 * in this order: intent (readIntentExtras, readIntent, readExtras, readIntentData, loadIntentData,
 * initExtras, initParams), views (initViews, initView, findViews), listeners (bindListeners,
 * initListeners, setListeners, initListener), content (initData, loadData, setupViews,
 * initContent, initAndLoad). Pages override the names they use; the others do nothing.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        int layout = getLayoutId();
        if (layout == 0) {
            layout = getLayoutResId();
        }
        if (layout == 0) {
            layout = getContentLayout();
        }
        if (layout != 0) {
            setContentView(layout);
            attachToolbar();
        }
        readIntentExtras();
        readIntent();
        readExtras();
        readIntentData();
        loadIntentData();
        initExtras();
        initParams();
        initViews();
        initView();
        findViews();
        bindListeners();
        initListeners();
        setListeners();
        initListener();
        initData();
        loadData();
        setupViews();
        initContent();
        initAndLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        c.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c.a(this);
    }

    // ---------------------------------------------------------------- hooks

    protected int getLayoutId() {
        return 0;
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected int getContentLayout() {
        return 0;
    }

    protected void readIntentExtras() {
    }

    protected void readIntent() {
    }

    protected void readExtras() {
    }

    protected void readIntentData() {
    }

    protected void loadIntentData() {
    }

    protected void initExtras() {
    }

    protected void initParams() {
    }

    protected void initViews() {
    }

    protected void initView() {
    }

    protected void findViews() {
    }

    protected void bindListeners() {
    }

    protected void initListeners() {
    }

    protected void setListeners() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    protected void setupViews() {
    }

    protected void initContent() {
    }

    protected void initAndLoad() {
    }

    // ---------------------------------------------------------------- toolbar

    private void attachToolbar() {
        View view = findViewById(R.id.toolbar);
        if (view instanceof Toolbar) {
            setSupportActionBar((Toolbar) view);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setTitle("");
            }
        }
    }

    /** Attaches the toolbar again and shows the title. */
    protected void setupToolbar(String title) {
        attachToolbar();
        setToolbarTitle(title);
    }

    protected void initToolbar(String title) {
        setupToolbar(title);
    }

    /** Shows the title in the toolbar's title view, or as the action bar or window title. */
    public void setToolbarTitle(String title) {
        View view = findViewById(R.id.toolbar_title);
        if (view instanceof TextView) {
            ((TextView) view).setText(title);
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else {
            setTitle(title);
        }
    }

    public void setToolbarTitle(int resId) {
        setToolbarTitle(getString(resId));
    }

    public void setTitleText(String title) {
        setToolbarTitle(title);
    }

    public void setActionBarTitle(String title) {
        setToolbarTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------------- messages

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showMessage(int resId) {
        showToast(resId);
    }

    /** Explains why a permission is asked; OK asks again, cancel gives up. */
    protected void showRationaleDialog(int messageResId, final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(messageResId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    protected void showRationale(int messageResId, PermissionRequest request) {
        showRationaleDialog(messageResId, request);
    }

    protected void showPermissionRationale(int messageResId, PermissionRequest request) {
        showRationaleDialog(messageResId, request);
    }

    // ---------------------------------------------------------------- analytics

    public void trackEvent(String category, String action) {
        EventLogger.logEvent(category, action);
    }

    public void logEvent(String category, String action) {
        EventLogger.logEvent(category, action);
    }

    /** Records a page view under the page's name. */
    public void trackPage(String pageName) {
        i tracker = MagicApplication.getTracker();
        tracker.b(pageName);
        tracker.a(new i.f().a());
    }

    public void trackPageStart(String pageName) {
        trackPage(pageName);
    }

    public void trackPageView(String pageName) {
        trackPage(pageName);
    }

    /**
     * Re-applies the finger-effect setting to this page. The effect is drawn by the renderer,
     * which this build replaces with a stand-in that draws nothing, so there is nothing to redraw.
     */
    protected void refreshFingerEffect() {
        LogUtils.debug(getClass().getSimpleName() + " finger effect refreshed");
    }

    /** Shows a toast from any thread. */
    public void showToastRes(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(resId);
            }
        });
    }

    /** The toolbar of a page that attaches it itself (as OnlineUserWorksActivity does). */
    protected Toolbar toolbar;
}

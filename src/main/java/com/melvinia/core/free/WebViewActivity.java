/*
 * Shows one web page under a 50dp dark top bar that holds a close button and the page title, with
 * a 2dp progress strip between the bar and the page. launch stores the address in the intent
 * extras under "url", and onCreate reads it back and builds the whole view tree in code.
 * setupViews then calls configureWebView, which starts the load, and bindListeners wires the close
 * button. The two nested clients write back into the activity's progressBar and titleView fields
 * while the page loads. onDestroy detaches the WebView and destroys it.
 */
package com.melvinia.core.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvinia.core.utils.Common;

public class WebViewActivity extends Activity {

    private Button closeButton;

    private LinearLayout rootLayout;

    ProgressBar progressBar;

    private String url;

    private WebView webView;

    TextView titleView;

    public static void launch(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Intent intent = new Intent(context, WebViewActivity.class);
        // A context that is not an Activity can only start an activity with NEW_TASK set, so
        // launch works from any kind of Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        // When Common.isIntentAvailable rejects the intent, nothing is opened and only an error
        // line is logged.
        if (Common.isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        } else {
            Log.e("WebViewActivity", " ********** have you registe WebViewActivity in your manifest.xml ? ");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Started without extras, url stays null and that null is what configureWebView later
        // passes to loadUrl.
        if (null != bundle) {
            url = bundle.getString("url");
        }

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);

        RelativeLayout upperView = new RelativeLayout(this);
        rootLayout.addView(upperView);

        int viewH = Common.dpToPx(getResources(), 50);
        upperView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewH));
        // Alpha 200 out of 255 gives a mostly opaque black bar.
        upperView.setBackgroundColor(Color.argb(200, 0, 0, 0));

        {
            closeButton = new Button(this);
            closeButton.setText("\u00D7");// ×
            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            int padding = Common.dpToPx(getResources(), 8);
            // The sides get twice the vertical padding: with 8dp, that is 16dp left and right and
            // 8dp top and bottom.
            closeButton.setPadding(2 * padding, padding, 2 * padding, padding);
            upperView.addView(closeButton);
            // getLayoutParams only returns RelativeLayout params here because addView on the
            // RelativeLayout has already assigned them. Moving this line above addView would leave
            // it with no params to cast.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = Common.dpToPx(getResources(), 5);
            params.rightMargin = Common.dpToPx(getResources(), 16);
            closeButton.setLayoutParams(params);
        }

        {
            titleView = new TextView(this);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            upperView.addView(titleView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The 50dp margins on both sides keep a long, centered title out of the area where the
            // close button sits on the left.
            int margin = Common.dpToPx(getResources(), 50);
            params.leftMargin = margin;
            params.topMargin = 0;
            params.rightMargin = margin;
            params.bottomMargin = 0;
            titleView.setLayoutParams(params);
        }

        webView = new WebView(this);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The strip is full width and 2dp tall. Adding it before the WebView puts it directly
        // under the bar, so the vertical order is bar, strip, page.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Common.dpToPx(getResources(), 2));
        progressBar.setHorizontalFadingEdgeEnabled(true);
        progressBar.setLayoutParams(layoutParams);
        // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);
        rootLayout.addView(progressBar);
        rootLayout.addView(webView);
        setContentView(rootLayout);

        setupViews();
        bindListeners();
    }

    /**
     * 设置WebView参数
     */
    private void setupViews() {
        configureWebView();
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * 配置WebView
     */
    private void configureWebView() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // 配置WebSetting参数
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // 不显示内置缩放控件
        ws.setBuiltInZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.loadUrl(url);
        webView.setWebViewClient(new PageLoadClient(this));
    }

    /**
     * The WebView is removed from its parent before destroy is called, because a WebView still
     * attached to the view tree should not be destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ((null != rootLayout) && (null != webView)) {
            rootLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /** Closes the page. */
    static class CloseClickListener implements View.OnClickListener {
        private final Activity activity;

        CloseClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** Moves the progress strip while the page loads, hides it when done, and shows the page title. */
    static class ProgressChromeClient extends WebChromeClient {
        private final WebViewActivity activity;

        ProgressChromeClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            activity.progressBar.setProgress(newProgress);
            // The strip disappears (GONE) once progress reaches 100, and the page takes its 2dp.
            // Any later value below 100, as in a new load, shows it again.
            activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Each title the page reports replaces the text shown.
            activity.titleView.setText(title);
        }
    }

    /** Keeps links inside this page's WebView. */
    static class PageLoadClient extends WebViewClient {
        private final WebViewActivity activity;

        PageLoadClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Returning true means this load is the only one made, so the new address opens in the
            // same view.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Fills the title only when onReceivedTitle has not already set text, using the title
            // the WebView has after the load.
            if (activity.titleView.length() == 0) {
                activity.titleView.setText(view.getTitle());
            }
        }
    }
}

/*
 * Shows the privacy policy web page in a WebView, with a back button that closes the screen. Links
 * tapped inside the page load in the same WebView. A load error hides the WebView and shows the
 * no-connection text instead. onCreate sets up the back button, fonts and bar colours before it
 * configures and loads the WebView.
 */
package torsazo.fastcharging.fastcharge.quickcharge.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.R;
import app.device.SystemUtils;
import app.device.FontProvider;

public class ActivityPolicyView extends AppCompatActivity {

    private WebView webView;

    public void bindLabels() {
        FontProvider textStyler = new FontProvider(getApplicationContext());
        textStyler.applyDefaultFont((TextView)findViewById(R.id.title_name));
        textStyler.applyDefaultFont((TextView)findViewById(R.id.tv_no_connection));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_policy);

        setupBackButton();
        bindLabels();
        setupStatusBar();

        webView = (WebView) findViewById(R.id.policy_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {

            }

            // Swaps the page for the no-connection message on any load error reported through this
            // callback.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.setVisibility(View.GONE);
                findViewById(R.id.tv_no_connection).setVisibility(View.VISIBLE);
            }

            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The transparent background lets the activity's own background show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setAllowFileAccess(false);
        webView.loadUrl("https://policy.example/privacy-policy");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Reacts only to the back button id. It closes the screen with finish rather than
     * onBackPressed, so no custom transition runs.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) {
                finish();
            }
        }
    };

    public void setupBackButton() {
        FrameLayout btnBack = (FrameLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(backClickListener);
    }

    /**
     * Navigation bar colouring needs API 21. The back icon on this screen uses the icon_back id.
     */
    public void setupStatusBar() {
        SystemUtils.tintStatusBar(getWindow(), getResources().getColor(R.color.color_app_bg));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
        }
        ImageView icBack = (ImageView) findViewById(R.id.icon_back);
        icBack.setColorFilter(getResources().getColor(R.color.color_white));
    }
}

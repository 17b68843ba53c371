/*
 * Shows a policy web page under a tinted title bar with a back button and custom fonts, and
 * switches to fallback text if the page fails to load. onCreate sets up the window, button, fonts
 * and colours, then configures the WebView and loads the page.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.graphics.Color;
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

import app.device.FontProvider;
import app.device.SystemUtils;

public class ActivityPolicyView extends AppCompatActivity {
    private WebView webView;

    View.OnClickListener closeClickListener = this::handleClose;

    /**
     * Only the back view closes the screen.
     */
    private void handleClose(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    public void bindTextViews() {
        FontProvider fontProvider = new FontProvider(this.getApplicationContext());
        TextView txtTitle = findViewById(R.id.tvNotify);
        fontProvider.applyBoldTypeface(txtTitle);
        TextView txtMsg = findViewById(R.id.txtMsg);
        fontProvider.applyCondensedTypeface(txtMsg);
    }

    public void bindCloseButton() {
        final FrameLayout closeButton = findViewById(R.id.back);
        closeButton.setOnClickListener(closeClickListener);
    }

    public void applyWindowStyle() {
        SystemUtils.tintStatusBar(this.getWindow(), this.getResources().getColor(2131099736));
        Window window = this.getWindow();
        window.setNavigationBarColor(this.getResources().getColor(2131099736));
        ImageView backArrow = (ImageView) findViewById(R.id.arr);
        // The back arrow is tinted with its own colour resource, separate from the bar colour.
        backArrow.setColorFilter(getResources().getColor(2131099778));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131558435);
        bindCloseButton();
        bindTextViews();
        applyWindowStyle();
        webView = (WebView) findViewById(R.id.wvWeb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webView, String url) {
            }

            // On a load error the page is replaced by the txtMsg fallback text.
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                ActivityPolicyView.this.webView.setVisibility(View.GONE);
                ActivityPolicyView.this.findViewById(R.id.txtMsg).setVisibility(View.VISIBLE);
            }

            // Every link loads in this same WebView; returning true stops the default handling.
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Local file URLs cannot be loaded in this WebView.
        webView.getSettings().setAllowFileAccess(false);
        webView.loadUrl("https://policy.example/privacy-policy");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }
}

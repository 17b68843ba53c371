/*
 * Shows the app info screen. It has a close button, bold labels, tinted system bars and the
 * installed version name and code. A version row is shown only when the version code from
 * AdsConfig is higher than the installed one. Tapping that row opens the app's store page through
 * safeStartActivity.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.safedk.android.utils.Logger;

import ads.AdsConfig;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import app.device.SystemUtils;
import app.device.FontProvider;

public class ActivityAppInfoView extends AppCompatActivity
{


    /**
     * Every click routed here is checked against the close button id, and only that button
     * finishes the activity.
     */
    View.OnClickListener closeListener = this::onCloseClicked;

    private void onCloseClicked(View view)
    {
        switch (view.getId())
        {
            case R.id.close_button:
                finish();
                break;
        }
    }

    private void onRateClicked(View view)
    {
        // The store URL is built from this app's own package name.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        safeStartActivity(this, browserIntent);
    }

    public void bindTextViews()
    {
        FontProvider fontProvider = new FontProvider(this);
        TextView textView = (TextView) findViewById(R.id.tv_rate_our_app);
        fontProvider.applyBoldTypeface(textView);
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.tv_terms_of_use));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.tv_version_name));
        fontProvider.applyBoldTypeface((TextView) findViewById(R.id.tv_device_id));
    }

    public void bindCloseButton()
    {
        // Must run after setContentView, because the view is looked up in the inflated layout.
        FrameLayout layoutCloseButton = (FrameLayout) findViewById(R.id.close_button);
        layoutCloseButton.setOnClickListener(closeListener);
    }

    public void applyWindowColors()
    {
        // The status bar and the navigation bar get the same background color.
        SystemUtils.tintStatusBar(getWindow(), getResources().getColor(R.color.activity_stams_background));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.activity_stams_background));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Called after super so that the closing animation replaces the default transition.
        overridePendingTransition(R.anim.sliding_close_from_top, R.anim.none_anim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streams_appinfo);
        bindCloseButton();
        bindTextViews();
        applyWindowColors();

        try
        {
            long updateCode = new AdsConfig(this).getUpdateVersionCode();

            PackageManager manager = getApplicationContext().getPackageManager();
            // If the package lookup throws, the steps below are skipped, so the version row keeps
            // its layout visibility, gets no click listener, and no version text is set.
            PackageInfo info = manager.getPackageInfo(
                    getApplicationContext().getPackageName(), 0);

            // The int versionCode is widened to long for the comparison. Example: installed 12 and
            // update 13 show the row, while equal codes hide it.
            long currentCode = info.versionCode;
            String currentVersionName = info.versionName;

            View version_layout = findViewById(R.id.version_layout);

            // Show the update entry only when a newer version is available
            if (currentCode < updateCode)
                version_layout.setVisibility(View.VISIBLE);
            else
                version_layout.setVisibility(View.GONE);

            version_layout.setOnClickListener(this::onRateClicked);

            TextView tvVersion = (TextView) findViewById(R.id.tv_version_name);
            // Example output: "V. 1.2 ( 12 )".
            tvVersion.setText("V. " + currentVersionName + " ( " + currentCode + " )");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Asks the runtime for a garbage collection once the activity is destroyed.
        Runtime.getRuntime().gc();
    }

    public static void safeStartActivity(Context context, Intent intent)
    {
        // Logs a fixed message before every attempt. A null intent returns without starting
        // anything.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
        {
            return;
        }
        context.startActivity(intent);
    }

}

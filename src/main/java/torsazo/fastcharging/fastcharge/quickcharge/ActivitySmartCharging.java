/*
 * The main screen builds its panels and dialogs in onCreate and starts the charge service if it is
 * not running. It then plays an intro animation. When the intro hides, the flow goes through the
 * new-feature prompt, then the overlay-permission dialog, then a one-time smart-charging offer.
 * The activity exposes public callbacks that those views and dialogs call to move the flow on.
 * Live battery updates are registered in onResume and unregistered in onPause, and the ad helpers
 * are paused, resumed and released with the activity.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import ads.AdsConfig;
import app.charging2.ChargingInfoView;
import app.charging2.MainUiControl;
import app.charging2.SettingsPanel;
import app.device.AppDialogs;
import app.device.FontProvider;
import app.device.RateDialog;
import app.device.SystemUtils;
import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.service.TorsaZoService;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityChargingMonitor;

/**
 * The main screen: the live battery panel (ChargingInfoView), the quick settings
 * (SettingsPanel) and the new-feature prompt (NewFeatureView). Once the prompt is done it asks
 * for the overlay permission, then offers smart charging once. Back opens the rate dialog, whose
 * closing plays the closing animation that finishes the screen.
 */
public class ActivitySmartCharging extends AppCompatActivity {
    /**
     * One ChargeDatabase over the application context, shared by the info panel, the rate dialog
     * and the new-feature view, and read for the one-time flags.
     */
    private ChargeDatabase settings;
    private ChargingInfoView chargingInfoView;
    private SettingsPanel settingsPanel;
    private NewFeatureView newFeatureView;
    private AppDialogs appDialogs;
    private RateDialog rateDialog;
    private MainUiControl mainUiControl;
    private AdOverlayAnimator adOverlayAnimator;

    /**
     * Registered as a field initializer so it exists before the activity starts, which
     * ActivityResultLauncher requires. Whatever the result, the flow goes on to the smart-charging
     * offer.
     */
    private final ActivityResultLauncher<Intent> overlayLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onOverlayDialogClosed());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        // Created before the views that take it as a constructor argument.
        settings = new ChargeDatabase(getApplicationContext());
        startChargeService();
        FontProvider fontProvider = new FontProvider(this);
        chargingInfoView = new ChargingInfoView(this, settings);
        chargingInfoView.setTypeface(fontProvider);
        chargingInfoView.setLabels();
        settingsPanel = new SettingsPanel(this);
        settingsPanel.styleLabels(fontProvider);
        appDialogs = new AppDialogs(this);
        rateDialog = new RateDialog(this);
        // The dialog is built up front here; onBackPressed only picks its state.
        rateDialog.createDialog(true, settings);
        rateDialog.applyFonts(fontProvider);
        newFeatureView = new NewFeatureView(this, settings);
        newFeatureView.applyTextStyles(fontProvider);
        // Labels, ad interval and the interstitial are set up before the buttons are wired, so the
        // settings and gift buttons act on a ready controller.
        mainUiControl = new MainUiControl(this, new AdsConfig(this));
        mainUiControl.styleLabels(fontProvider);
        mainUiControl.updateLabels();
        mainUiControl.updateAdInterval();
        mainUiControl.loadInterstitialAd();
        findViewById(R.id.btn_setting).setOnClickListener(v -> mainUiControl.openSettings());
        findViewById(R.id.btn_gift).setOnClickListener(v -> mainUiControl.showGiftAnimation());
        adOverlayAnimator = new AdOverlayAnimator(this, fontProvider, true);
        adOverlayAnimator.setListener(new AdOverlayAnimator.OverlayListener() {
            @Override
            public void onIntroShown() {
                // The native ads are refreshed when the intro appears, not when it ends.
                mainUiControl.refreshNativeAds();
            }

            /**
             * The intro is gone: the new-feature prompt, or what follows it.
             */
            @Override
            public void onOverlayHidden() {
                // When showPanelIfNeeded returns true, the flow goes straight to the overlay step.
                // Otherwise the panel's own callbacks continue it later.
                if (newFeatureView.showPanelIfNeeded()) {
                    continueAfterNewFeature();
                }
            }
        });
        // Played last, so the listener and every panel it calls into already exist.
        adOverlayAnimator.playIntroAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the overlay's ad and pauses the interstitial along with the screen.
        adOverlayAnimator.destroyAd();
        mainUiControl.pauseInterstitialAd();
    }

    private void startChargeService() {
        // The service is started only if it isn't already running. From API 26 on,
        // startForegroundService is required, and the service must then call startForeground
        // promptly.
        if (!SystemUtils.isServiceRunning(getApplicationContext(), TorsaZoService.class)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), TorsaZoService.class));
            } else {
                startService(new Intent(getApplicationContext(), TorsaZoService.class));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainUiControl.resumeInterstitialAd();
        // Paired with unregister in onPause, so live battery updates only arrive while the screen
        // is in front.
        chargingInfoView.register();
        // The location, mobile-data and timeout tiles may have changed in system screens.
        settingsPanel.refreshControls();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is stopped too, so nothing keeps updating the panel while the screen is
        // hidden.
        chargingInfoView.unregister();
        chargingInfoView.stopTimer();
    }

    /**
     * Back asks for a rating first: to rate while the app has not been rated yet, else the thanks.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; the screen only closes
        // through the rate dialog's close.
        rateDialog.setPositiveState(!settings.getStaticBoolean("KEY_SHOW_RATE_DIALOG"));
    }

    public void onRateDialogClosed() {
        // The animation runs from the rate dialog's close, after back.
        new CompletionAnimator(this).playEntrance();
    }

    public void dismissNewFeature() {
        newFeatureView.hideFirstPanel();
    }

    /**
     * The prompt may have turned the charging monitor on, which the battery panel shows: it
     * registers again to read the settings anew.
     */
    public void onNewFeatureHidden() {
        // Unregistering first keeps a double register from happening.
        chargingInfoView.unregister();
        chargingInfoView.register();
    }

    public void continueAfterNewFeature() {
        // The dialog is shown only without the permission and when the user has not chosen not to
        // be asked again. In every other case the offer step runs at once.
        if (!SystemUtils.hasOverlayPermission(this) && !settings.getStaticBoolean("KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN")) {
            appDialogs.showOverlayDialog(settings, overlayLauncher);
        } else {
            onOverlayDialogClosed();
        }
    }

    /**
     * After the overlay permission step, smart charging is offered once.
     */
    public void onOverlayDialogClosed() {
        if (!settings.getStaticBoolean("KEY_IS_SHOWED_CHARGING_TIP")) {
            // The flag is stored before the dialog shows, so even a dismissed offer is never shown
            // again.
            settings.setStaticBoolean("KEY_IS_SHOWED_CHARGING_TIP", true);
            appDialogs.showSmartChargingDialog();
        }
    }

    public void onSmartChargingAccepted() {
        mainUiControl.openSmartCharging();
    }

    /**
     * Permission screens can change the quick-setting tiles, so their state is read again.
     */
    public void onPermissionDialogClosed() {
        settingsPanel.refreshControls();
    }

    public void startSmartCharging() {
        Intent intent = new Intent(this, ActivityChargingMonitor.class);
        // These extras tell the monitor screen not to finish the app and not to offer a way back
        // home, and to show its settings button.
        intent.putExtra("EXTRA_KILL_WHEN_FINISH", false);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        intent.putExtra("EXTRA_SHOW_BUTTON_SETTING", true);
        startActivity(intent);
    }
}

/*
 * Runs the main battery screen: a broadcast receiver copies level, plug type, temperature, voltage
 * and status into static AppConstants fields, which the update and animate methods then read to
 * fill the wave view, time-left digits, gauges and the three-step charging indicator. It also
 * hosts quick device-setting toggles, cards that open other screens, a fast charge button backed
 * by KEY_FAST_CHARGE_ENABLE, and ads shown only while billing allows them. The static isReady
 * flag, set after the splash or at once without it, gates onResume and onPause. Permission dialogs
 * chain from requestPermissions through showPermissionDialog to showStartupDialog, and onResume
 * resumes the chain through three flags.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.activity.ActivityChargeHistory;
import torsazo.fastcharging.fastcharge.quickcharge.activity.ActivityPolicyView;
import torsazo.fastcharging.fastcharge.quickcharge.activity.ActivityPowerOptimize;
import torsazo.fastcharging.fastcharge.quickcharge.activity.ActivitySetting;
import torsazo.fastcharging.fastcharge.quickcharge.activity.ActivitySmartCharging;
import ads.AdStateListener;
import ads.AdsConfig;
import ads.InterstitialAdManager;
import torsazo.fastcharging.fastcharge.quickcharge.ads.AdsManager;
import torsazo.fastcharging.fastcharge.quickcharge.ads.NativeAdView;
import torsazo.fastcharging.fastcharge.quickcharge.data.PreferenceStore;
import torsazo.fastcharging.fastcharge.quickcharge.utils.BatteryState;
import app.device.AppConstants;
import app.device.AppDialogs;
import app.device.DeviceSettings;
import app.device.RateDialog;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;
import app.device.SystemUtils;
import app.device.FontProvider;
import torsazo.fastcharging.fastcharge.quickcharge.service.TorsaZoService;
import torsazo.fastcharging.fastcharge.quickcharge.ui.CircularProgressBar;
import torsazo.fastcharging.fastcharge.quickcharge.view.ProgressWaveView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingResult;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Implements AdsManager.AdsListener so that the AdsManager built in onCreate can report back
 * through onAdsHidden and onBillingUpdate, both near the end of the class.
 */
public class ActivityTorsaZo extends AppCompatActivity implements AdsManager.AdsListener {

    /**
     * Tag for Log calls; it is also handed to the interstitial and native ad loaders so their log
     * lines share it.
     */
    private String logTag = "CM_ActivityTorsaZo";
    /**
     * Filled from the remote config in checkForUpdate. When true and the store link opens, no
     * dialog is shown; when true otherwise, updateDialogAllowed is left set so the update dialog
     * can appear again on later checks.
     */
    private boolean forceUpdate = false;
    /**
     * Cleared after a non-forced update dialog has been shown once, so later checks in the same
     * activity instance do not show it again.
     */
    private boolean updateDialogAllowed = true;
    /**
     * Read from the EXTRA_IS_PHONE_UNLOCKED extra, true by default. When false, the no-splash path
     * in onCreate skips loading the interstitial; UserPresentReceiver sets it back to true on
     * unlock.
     */
    private boolean isPhoneUnlocked = true;
    /**
     * When true, the next battery broadcast runs the long first-time animations instead of the
     * short ones. onResume sets it again, so each return to the screen replays them.
     */
    private boolean firstUpdate = true;
    /**
     * True between start and end of the percent animation; while set, battery broadcasts leave the
     * wave view and percent text to the animator instead of writing them directly.
     */
    private boolean animatingProgress = false;
    /**
     * Written by AppCountTask on a background thread and read on the UI thread by
     * scheduleIssueView; zero means the issue view is never shown.
     */
    private int userAppCount = 0;
    /**
     * Set by requestPermissions when usage access is missing; onResume consumes it once, on the
     * return from the system screen, to continue the permission chain.
     */
    private boolean waitingForPermission;
    /**
     * Set in onResume when write-settings access is still missing after the usage access step, so
     * the following resume goes on to showPermissionDialog.
     */
    private boolean permissionRetry;
    /**
     * Set only through markPermissionCheckNeeded and consumed once by the next onResume, which
     * then calls showStartupDialog.
     */
    private boolean needsPermissionCheck;
    /**
     * Re-read from KEY_TEMP_UNIT_C on each onResume; it picks both the unit shown and the scale
     * used for the temperature gauge.
     */
    private boolean useCelsius = true;
    /**
     * Read from the EXTRA_SHOW_FLASH_SCREEN extra, true by default. True gives the splash, rate
     * dialog and double-back exit; false makes back act normally, lets finish remove the task, and
     * shows the disable button in place of pro and gift.
     */
    private boolean showFlashScreen = true;
    /**
     * Set by requestExit; once true, onBackPressed ignores further presses while the exit handler
     * runs.
     */
    private boolean exitRequested = false;
    /**
     * Time of the last back press in the ready state; a second press less than 1000 ms later
     * triggers requestExit when offline.
     */
    private long lastBackPressTime = 0;

    private FrameLayout getProButton;
    private FrameLayout giftButton;
    private FrameLayout disableButton;
    /**
     * Built in onCreate with this activity as listener; showFullScreenAd and onBillingUpdate hand
     * work to it.
     */
    private AdsManager adsManager;
    private ProgressWaveView batteryWaveView;
    private TextView batteryPercentText;
    private TextView timeLeftText;
    private TextView timeHourText;
    private TextView timeMinuteText;
    private TextView chargeIssueCountText;
    private TextView startFastChargeText;
    private LinearLayout chargeIssueView;
    private RelativeLayout giftView;
    private ShimmerTextView fastChargeStepText;
    private ShimmerTextView fullChargeStepText;
    private ShimmerTextView trickleChargeStepText;
    private ImageView fullArrowIcon;
    private ImageView trickleArrowIcon;
    private TextView tempValueText;
    private TextView tempUnitText;
    private TextView voltageValueText;
    private TextView capacityValueText;
    private CircularProgressBar tempProgressBar;
    private CircularProgressBar voltageProgressBar;
    private CircularProgressBar capacityProgressBar;
    private FrameLayout wifiButton;
    private FrameLayout dataButton;
    private FrameLayout bluetoothButton;
    private FrameLayout syncButton;
    private FrameLayout soundButton;
    private FrameLayout timeOutButton;
    private FrameLayout gpsButton;
    private ImageView wifiIcon;
    private ImageView dataIcon;
    private ImageView bluetoothIcon;
    private ImageView syncIcon;
    private ImageView soundIcon;
    private ImageView brightnessIcon;
    private ImageView timeOutIcon;
    private ImageView gpsIcon;

    private TextView timeOutText;
    /**
     * Shared by all four animate methods; each call overwrites it, so after a broadcast it holds
     * only the last animator started, the capacity one.
     */
    private ObjectAnimator progressAnimator;
    private ImageView chargingTypeIcon;
    private TextView chargingTypeText;
    /**
     * One Shimmer for the three step texts; updateChargingUi cancels it before starting it on
     * another text, so at most one step shimmers at a time.
     */
    private Shimmer shimmer;
    private LottieAnimationView giftAnimation;
    /**
     * Looked up only inside loadInterstitialAd, so it stays null until ads load once; every other
     * use checks for null first.
     */
    private NativeAdView nativeAdView;
    /**
     * Replaced by a new instance on each loadInterstitialAd call and null while ads are off; the
     * click and gift code check for null before showing it.
     */
    private InterstitialAdManager interstitialAd;
    private AppDialogs updateDialog;
    private AppDialogs permissionDialog;
    /**
     * Created in onCreate; requestExit hands the actual exit flow to it.
     */
    private ExitHandler exitHandler;
    private PreferenceStore prefs;
    private FirebaseRemoteConfig remoteConfig;
    private String versionName;
    private DeviceSettings settings;

    /**
     * Filled from the '@'-separated remote config value; it stays null while the config value is
     * the string "null", and then the uninstall check is skipped.
     */
    private String[] removedApps;
    /**
     * Set by findInstalledPackage to the first listed package found installed, and passed to the
     * uninstall dialog.
     */
    private String matchedPackage;
    private AdsConfig adIdConfig;

    /**
     * Static, so it belongs to the class rather than to one activity; onResume and onPause do
     * nothing until it is set after the splash or the splash skip.
     */
    public static boolean isReady;

    /**
     * Handles the gift, start fast charge, get pro, disable and card clicks. Before dispatching it
     * creates an interstitial when ads are enabled and none exists yet, so the card branches below
     * have one to try.
     */
    View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read once per click; the card branches reuse this value so the ad decision and the
            // load above agree.
            boolean isAdsEnable = BillingDataSource.BillingDataSourceConstants.isShowAds(getApplicationContext());
            if (isAdsEnable && interstitialAd == null) {
                loadInterstitialAd();
            }
            try {
                int id = view.getId();
                // The negated ids are checked in the order gift, start fast charge, get pro; any
                // other id falls into the switch over cards and the disable button.
                if (id != R.id.btn_gift) {
                    if (id != R.id.btn_start_fast_charge) {
                        if (id != R.id.icon_get_pro) {
                            switch (id) {
                                case R.id.card_app_setting:
                                    // The count runs 0, 1 and then resets at cardClickLimit (2),
                                    // so the ad is tried on the first, third, fifth click and so
                                    // on. Trace: count 0 tries the ad and becomes 1; count 1 opens
                                    // settings directly and becomes 2; the next click resets to 0
                                    // and tries the ad again.
                                    if (cardClickCount >= cardClickLimit) {
                                        cardClickCount = 0;
                                    }
                                    // pendingCardAction tells onAdClosed which screen to open
                                    // after the ad. It must be set before showAdAfterLoading() is reached.
                                    pendingCardAction = 1;
                                    // On the first click of a round the interstitial opens the screen once it closes
                                    if (cardClickCount != 0 || !isAdsEnable || interstitialAd == null || !interstitialAd.showAdAfterLoading()) {
                                        // Opens at once when this is not the first click of a
                                        // round, ads are off, no interstitial exists, or
                                        // showAdAfterLoading returns false; otherwise onAdClosed
                                        // opens the screen after the ad.
                                        openSettings();
                                    }
                                    cardClickCount++;
                                    break;
                                case R.id.card_charge_history:
                                    // Uses the same counter as the settings card, so clicks on
                                    // both cards share one round of two.
                                    if (cardClickCount >= cardClickLimit) {
                                        cardClickCount = 0;
                                    }
                                    // Value 0 makes onAdClosed open the charge history screen if
                                    // the ad is shown.
                                    pendingCardAction = 0;
                                    if (cardClickCount != 0 || !isAdsEnable || interstitialAd == null || !interstitialAd.showAdAfterLoading()) {
                                        openChargeHistory();
                                    }
                                    cardClickCount++;
                                    break;
                                default:
                                    switch (id) {
                                        // Opens the settings screen with EXTRA_SETTING_HIGHLIGHT
                                        // set to 2; how that value is used is up to
                                        // ActivitySetting.
                                        case R.id.btn_disable:
                                            Intent settingIntent = new Intent(getApplicationContext(), ActivitySetting.class);
                                            settingIntent.putExtra("EXTRA_SETTING_HIGHLIGHT", 2);
                                            startActivity(settingIntent);
                                            overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                                            break;
                                        case R.id.card_privacy_policy:
                                            Intent intentPolicy = new Intent(getApplicationContext(), ActivityPolicyView.class);
                                            startActivity(intentPolicy);
                                            overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                                            break;
                                        case R.id.card_share_app:
                                            // Shares a plain-text store page link built from this
                                            // app's package name through any app that accepts
                                            // ACTION_SEND.
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.setType("text/plain");
                                            intent.putExtra(Intent.EXTRA_SUBJECT, "I love this app");
                                            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                                            break;
                                    }
                            }
                        } else {
                            // Shows the pro dialog; no ad is tried on this path.
                            new AppDialogs(ActivityTorsaZo.this).showProDialog();
                        }
                    } else if (AppConstants.BATTERY_PLUGGED > 0) {
                        if (!prefs.getBoolean("KEY_STATIC_VALUE_STRING_1")) {
                            prefs.putBoolean("KEY_STATIC_VALUE_STRING_1", true);
                            new AppDialogs(ActivityTorsaZo.this).showFastChargeIntro();
                        } else {
                            toggleFastCharge();
                        }
                    } else {
                        // Unplugged, the button acts as optimize: it hides the issue view and
                        // stores the time in KEY_TIME_OPTIMIZE, which makes startAppCountTask skip
                        // the count for the next 60000 ms.
                        chargeIssueView.setVisibility(View.INVISIBLE);
                        prefs.putLong("KEY_TIME_OPTIMIZE", System.currentTimeMillis());
                        Intent intentPowerOptimize = new Intent(ActivityTorsaZo.this, ActivityPowerOptimize.class);
                        startActivity(intentPowerOptimize);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    }
                } else {
                    // Value 2 matches no case in onAdClosed, so closing the ad that follows the
                    // gift animation opens no screen.
                    pendingCardAction = 2;
                    showGiftAnimation();
                }
            } catch (ActivityNotFoundException e) {
                // Both catches only print the trace, so a failed start leaves the screen as it
                // was.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private int cardClickCount = 0;
    private int cardClickLimit = 2;
    private int pendingCardAction = 0;

    /**
     * Handles the quick setting buttons; every button, including those that only open system
     * screens, needs write-settings access, and when SystemUtils.checkWriteSettings returns false
     * the click does nothing further.
     */
    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (!SystemUtils.checkWriteSettings(ActivityTorsaZo.this)) return;
                switch (view.getId()) {
                    case R.id.button_setting_wifi:
                        // The look is set from the state before the toggle, then the state is
                        // flipped, so turning Wi-Fi on shows the selected background at full
                        // alpha.
                        if (settings.isWifiEnabled()) {
                            wifiButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
                            wifiIcon.setAlpha(0.5f);
                        } else {
                            wifiButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                            wifiIcon.setAlpha(1f);
                        }
                        settings.setWifiEnabled(!settings.isWifiEnabled());
                        break;
                    // Cycles auto, 80, 50, 25 percent, then auto again. Trace: auto on gives 80
                    // and the high icon; above 70 gives 50; above 40 gives 25; 40 or below
                    // switches auto back on.
                    case R.id.button_setting_brightness:
                        if (settings.isAutoBrightnessEnabled()) {
                            settings.setScreenBrightnessPercent(80);
                            brightnessIcon.setImageResource(R.drawable.ic_brightness_high);
                        } else if (settings.getScreenBrightnessPercent() > 70) {
                            settings.setScreenBrightnessPercent(50);
                            brightnessIcon.setImageResource(R.drawable.ic_brightness_medium);
                        } else if (settings.getScreenBrightnessPercent() > 40) {
                            settings.setScreenBrightnessPercent(25);
                            brightnessIcon.setImageResource(R.drawable.ic_brightness_low);
                        } else {
                            settings.setAutoBrightness(true);
                            brightnessIcon.setImageResource(R.drawable.ic_brightness_auto);
                        }
                        break;
                    case R.id.button_setting_bluetooth:
                        if (settings.isBluetoothEnabled()) {
                            bluetoothButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
                            bluetoothIcon.setAlpha(0.5f);
                        } else {
                            bluetoothButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                            bluetoothIcon.setAlpha(1f);
                        }
                        settings.setBluetoothEnabled(!settings.isBluetoothEnabled());
                        break;
                    case R.id.button_setting_sound:
                        // Without notification policy access the click ends here with no change;
                        // any ringer mode other than the three handled below also leaves
                        // everything unchanged.
                        if (!SystemUtils.hasNotificationPolicyAccess(getApplicationContext()))
                            return;

                        // Cycles silent -> vibrate -> normal -> silent
                        switch (settings.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                                soundIcon.setImageResource(R.drawable.ic_vibration);
                                soundIcon.setAlpha(1f);
                                soundButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                                settings.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                soundIcon.setImageResource(R.drawable.ic_volume_on);
                                soundIcon.setAlpha(1f);
                                soundButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                                settings.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                soundIcon.setImageResource(R.drawable.ic_silent);
                                soundIcon.setAlpha(0.5f);
                                soundButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
                                settings.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                break;
                        }
                        break;
                    case R.id.button_setting_gps:
                        // Only opens the system location screen; the icon is brought up to date by
                        // refreshSettingButtons on the next onResume.
                        settings.openLocationSettings();
                        break;
                    case R.id.button_setting_time_out:
                        timeOutButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                        timeOutIcon.setVisibility(View.GONE);
                        timeOutText.setVisibility(View.VISIBLE);
                        // Timeouts are in milliseconds and the label names the new value. Trace:
                        // 60000 becomes 120000 with label "2m"; 1800000 and any value not in the
                        // list, such as 45000, become 15000 and keep the starting "15s".
                        int timeOut = settings.getScreenTimeout();
                        // Advances to the next timeout step, wrapping back to 15s
                        String label = "15s";
                        switch (timeOut) {
                            case 15000:
                                label = "30s";
                                settings.setScreenTimeout(30000);
                                break;
                            case 30000:
                                label = "1m";
                                settings.setScreenTimeout(60000);
                                break;
                            case 60000:
                                label = "2m";
                                settings.setScreenTimeout(120000);
                                break;
                            case 120000:
                                label = "5m";
                                settings.setScreenTimeout(300000);
                                break;
                            case 300000:
                                label = "10m";
                                settings.setScreenTimeout(600000);
                                break;
                            case 600000:
                                label = "30m";
                                settings.setScreenTimeout(1800000);
                                break;
                            case 1800000:
                                settings.setScreenTimeout(15000);
                                break;
                            default:
                                settings.setScreenTimeout(15000);
                                break;
                        }
                        timeOutText.setText(label);
                        break;
                    case R.id.button_setting_data:

                        // Opens the data roaming settings screen in a new task; the mobile data
                        // state itself is not changed here.
                        Intent dataRoamingIntent = new Intent();
                        dataRoamingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dataRoamingIntent.setAction(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
                        startActivity(dataRoamingIntent);
                        break;
                    case R.id.button_setting_sync:
                        // Same pattern as Wi-Fi: the look comes from the state before the toggle,
                        // then auto sync is flipped.
                        if (settings.isAutoSyncEnabled()) {
                            syncButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
                            syncIcon.setAlpha(0.5f);
                        } else {
                            syncButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                            syncIcon.setAlpha(1f);
                        }
                        settings.setAutoSync(!settings.isAutoSyncEnabled());
                        break;
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Serves both the battery change broadcast and the app's own history broadcast. onResume
     * registers it for each and onPause unregisters it, so the UI only updates while the screen is
     * in the foreground.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Missing extras read as 0. The temperature extra is in tenths of a degree
                // Celsius, so 315 becomes 31.5.
                AppConstants.BATTERY_LEVEL = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                AppConstants.BATTERY_PLUGGED = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                AppConstants.BATTERY_TEMPERATURE = ((float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) / 10.0f;
                AppConstants.BATTERY_VOLTAGE = (float) intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                AppConstants.BATTERY_STATUS = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

                // Values above 100 are taken as millivolts and turned into volts, so 4200 becomes
                // 4.2; values of 100 or less are kept as they are.
                if (AppConstants.BATTERY_VOLTAGE > 100.0f) {
                    AppConstants.BATTERY_VOLTAGE = AppConstants.BATTERY_VOLTAGE / 1000.0f;
                }

                // Zero or any unknown plug type hides the charging icon and shows the unplugged
                // text.
                switch (AppConstants.BATTERY_PLUGGED) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        chargingTypeIcon.setVisibility(View.VISIBLE);
                        chargingTypeIcon.setImageResource(R.drawable.ic_power);
                        chargingTypeText.setText(R.string.ac_charging);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        chargingTypeIcon.setVisibility(View.VISIBLE);
                        chargingTypeIcon.setImageResource(R.drawable.ic_usb);
                        chargingTypeText.setText(R.string.usb_charging);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        chargingTypeIcon.setVisibility(View.VISIBLE);
                        chargingTypeIcon.setImageResource(R.drawable.ic_wireless);
                        chargingTypeText.setText(R.string.wireless_charging);
                        break;
                    default:
                        chargingTypeIcon.setVisibility(View.GONE);
                        chargingTypeText.setText(R.string.battery_un_charged);
                        break;
                }
                // MS_PER_PERCENT must be refreshed before updateTimeLeft reads it.
                AppConstants.MS_PER_PERCENT = SystemUtils.getMillisPerPercent(AppConstants.BATTERY_PLUGGED, BatteryState.capacity, AppConstants.BATTERY_STATUS == BatteryManager.BATTERY_STATUS_FULL);
                // Time left comes first because it reads the MS_PER_PERCENT just computed;
                // updateChargingUi then reads the plug, status and level set above.
                updateTimeLeft();
                updateBatteryTexts();
                updateChargingUi();
                // The first broadcast after onResume runs the 2000 ms percent animation and 1500
                // ms gauges; later ones set the wave and percent at once and run 300 ms gauges,
                // skipping the wave while the percent animation is still running.
                if (firstUpdate) {
                    firstUpdate = false;
                    animateBatteryPercent();
                    animateTemperature(1500);
                    animateVoltage(1500);
                    animateCapacity(1500);
                } else if (!animatingProgress) {
                    batteryWaveView.setProgress(AppConstants.BATTERY_LEVEL);
                    batteryPercentText.setText(String.format(Locale.getDefault(), "%d", AppConstants.BATTERY_LEVEL));
                    animateTemperature(300);
                    animateVoltage(300);
                    animateCapacity(300);
                }
                // KEY_SHOW_HISTORY_CHARGING_POPUP is one-shot: it is cleared before the popup is
                // shown, so the popup appears once per setting of the flag.
                if (prefs.getBoolean("KEY_SHOW_HISTORY_CHARGING_POPUP")) {
                    prefs.putBoolean("KEY_SHOW_HISTORY_CHARGING_POPUP", false);
                    new AppDialogs(ActivityTorsaZo.this).showHistoryPopup();
                }
            }
            // Checked separately from the battery branch; since the two actions differ, at most
            // one branch runs per broadcast.
            if (intent.getAction().equals("CHARGE_MASTER_HISTORY_UPDATED")) {
                if (prefs.getBoolean("KEY_SHOW_HISTORY_CHARGING_POPUP")) {
                    prefs.putBoolean("KEY_SHOW_HISTORY_CHARGING_POPUP", false);
                    new AppDialogs(ActivityTorsaZo.this).showHistoryPopup();
                }
            }
        }
    };

    /**
     * When launched without the splash on Lollipop or later, finishing also removes the task from
     * the recents list.
     */
    public void finish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !showFlashScreen) {
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    /**
     * Passes straight through to the superclass; nothing here reacts to results.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without the splash, back behaves normally. With it, presses are ignored until isReady and
     * after an exit request. Online with a rate dialog, back only calls setPositiveState with the
     * inverse of KEY_SHOW_RATE_DIALOG. Offline, a second press within 1000 ms exits: press at 0 ms
     * shows the toast, a press at 700 ms calls requestExit, one at 1200 ms shows the toast again.
     */
    public void onBackPressed() {

        if (!showFlashScreen) {
            super.onBackPressed();
            return;
        }

        if (isReady && !exitRequested) {
            if (SystemUtils.isNetworkConnected(getApplicationContext()) && rateDialog != null) {
                if (prefs.getBoolean("KEY_SHOW_RATE_DIALOG")) {
                    rateDialog.setPositiveState(false);
                } else {
                    rateDialog.setPositiveState(true);
                }
            } else if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
                requestExit();
            } else {
                Toast.makeText(getApplicationContext(), R.string.press_once_again_to_exit, Toast.LENGTH_SHORT).show();
            }
            // Recorded after every ready-state press, including the online branch, so the 1000 ms
            // window always starts at the latest press.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Created only on the splash path in onCreate; onBackPressed checks it for null because it
     * stays null otherwise.
     */
    private RateDialog rateDialog;

    /**
     * Order matters: the layout is set before bindViews and applyLanguage look views up, prefs
     * exist before saveDefaultLanguage, and the battery capacity is stored before any broadcast
     * can read it. Any exception during setup finishes the activity.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            adIdConfig = new AdsConfig(this);
            setContentView(R.layout.activity_charge_master);
            // Must run before the showFlashScreen branch below, since it sets that flag and
            // isPhoneUnlocked from the intent.
            readIntentExtras();
            AudienceNetworkAds.initialize(this);
            prefs = new PreferenceStore(getApplicationContext());
            StartupHelper startupHelper = new StartupHelper(this, adIdConfig);
            exitHandler = new ExitHandler(this, adIdConfig);
            adsManager = new AdsManager(this, this, false);
            updateDialog = new AppDialogs(this);
            settings = new DeviceSettings(getApplicationContext());
            shimmer = new Shimmer();
            startChargeService();
            // Runs before bindViews; this is possible because applyLanguage looks up each view
            // itself with findViewById.
            saveDefaultLanguage();
            // Stored in the shared BatteryState field so the receiver's time estimate and the
            // capacity text and gauge can read it.
            BatteryState.capacity = SystemUtils.getBatteryCapacity(getApplicationContext());
            bindViews();
            applyTextFonts();
            applyStatusBarColor();
            // On this path isReady stays false, so onResume and onPause do nothing until
            // onSplashComplete sets it.
            if (showFlashScreen) {
                startupHelper.showSplash();
                rateDialog = new RateDialog(this);
                rateDialog.createDialog(true, prefs);
            } else {
                // Without the splash the activity is ready at once; the interstitial loads only if
                // the phone was unlocked at launch, and onResume is called here directly, as
                // onSplashComplete also does, to run the ready-state setup.
                startupHelper.skipSplash();
                isReady = true;
                if (isPhoneUnlocked) {
                    loadInterstitialAd();
                }
                startAppCountTask();
                onResume();
                // Showing the disable button makes the visibility checks in onResume and
                // loadInterstitialAd leave pro and gift hidden on later calls.
                getProButton.setVisibility(View.GONE);
                giftButton.setVisibility(View.GONE);
                disableButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * After releasing the native ad it ends the app's own process, so all static state, such as
     * isReady and the AppConstants battery values, starts over on the next launch.
     */
    public void onDestroy() {
        super.onDestroy();
        if (nativeAdView != null) {
            nativeAdView.destroyAds();
        }
        Runtime.getRuntime().gc();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Does nothing before isReady, matching onResume. Unregistering a receiver that is not
     * registered throws IllegalArgumentException, which is caught here, for example when onResume
     * failed before registering.
     */
    public void onPause() {
        super.onPause();
        if (!isReady) return;
        try {
            unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the isReady check, first resumes the permission chain, then refreshes language,
     * setting buttons, temperature unit, receivers and ad buttons. Any exception finishes the
     * activity.
     */
    public void onResume() {
        super.onResume();
        try {
            if (!isReady) return;

            // On return from the usage access screen: if write-settings access is still missing it
            // is requested now and permissionRetry carries the chain to the following resume;
            // otherwise the overlay step runs at once.
            if (waitingForPermission) {
                waitingForPermission = false;
                if (!SystemUtils.canWriteSettings(this)) {
                    permissionRetry = true;
                    SystemUtils.checkWriteSettings(this);
                } else {
                    showPermissionDialog();
                }
            } else if (permissionRetry) {
                permissionRetry = false;
                showPermissionDialog();
            }

            if (needsPermissionCheck) {
                needsPermissionCheck = false;
                showStartupDialog();
            }
            applyLanguage();
            refreshSettingButtons();
            // Reset so the first broadcast after resuming replays the full animations.
            firstUpdate = true;
            useCelsius = prefs.getBoolean("KEY_TEMP_UNIT_C");
            if (useCelsius) {
                tempUnitText.setText("°C");
            } else {
                tempUnitText.setText("°F");
            }
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the
            // current battery state at once and fills the screen without waiting for a change.
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            registerReceiver(batteryReceiver, new IntentFilter("CHARGE_MASTER_HISTORY_UPDATED"));

            // Re-evaluated on every resume since the billing state may change while the screen is
            // away; pro and gift are only shown while the disable button is not visible.
            if (BillingDataSource.BillingDataSourceConstants.isShowAds(getApplicationContext())) {
                if (disableButton.getVisibility() != View.VISIBLE) {
                    getProButton.setVisibility(View.VISIBLE);
                    giftButton.setVisibility(View.VISIBLE);
                }
            } else {
                getProButton.setVisibility(View.GONE);
                giftButton.setVisibility(View.GONE);
                if (nativeAdView != null) {
                    nativeAdView.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            finish();
        }
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Moves the wave view and percent text to the level captured at the call over 2000 ms.
     * animatingProgress is true from start to end, so broadcasts in between leave both views
     * alone, and the end listener writes the captured level as the final value.
     */
    @SuppressLint("AnimatorKeep")
    private void animateBatteryPercent() {
        // Captured in a final local so later broadcasts cannot change the target of a running
        // animation.
        final int level = AppConstants.BATTERY_LEVEL;
        progressAnimator = ObjectAnimator.ofInt(batteryWaveView, "progress", level);
        progressAnimator.setDuration(2000);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animatingProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                batteryWaveView.setProgress(level);
                if (batteryPercentText != null) {
                    batteryPercentText.setText(String.format(Locale.getDefault(), "%d", level));
                }
                animatingProgress = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        progressAnimator.reverse();
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                batteryWaveView.setProgress((int) animation.getAnimatedValue());
                if (batteryPercentText != null) {
                    batteryPercentText.setText(String.format(Locale.getDefault(), "%d", (int) animation.getAnimatedValue()));
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * Both extras default to true when absent or when there are no extras. While the phone is
     * locked, a UserPresentReceiver is registered so the interstitial can be loaded once the user
     * unlocks.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            isPhoneUnlocked = extras.getBoolean("EXTRA_IS_PHONE_UNLOCKED", true);
            showFlashScreen = extras.getBoolean("EXTRA_SHOW_FLASH_SCREEN", true);
        }
        if (!isPhoneUnlocked) {
            UserPresentReceiver userPresentReceiver = new UserPresentReceiver();
            IntentFilter userPresentFilter = new IntentFilter();
            userPresentFilter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(userPresentReceiver, userPresentFilter);
        }
    }

    /**
     * Brings each quick setting button in line with the device state; onResume calls it so changes
     * made elsewhere show up on return.
     */
    private void refreshSettingButtons() {
        if (settings.isWifiEnabled()) {
            wifiButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
            wifiIcon.setAlpha(1f);
        } else {
            wifiButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
            wifiIcon.setAlpha(0.5f);
        }
        if (settings.isMobileDataEnabled()) {
            dataButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
            dataIcon.setAlpha(1f);
        } else {
            dataButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
            dataIcon.setAlpha(0.5f);
        }
        if (settings.isBluetoothEnabled()) {
            bluetoothButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
            bluetoothIcon.setAlpha(1f);
        } else {
            bluetoothButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
            bluetoothIcon.setAlpha(0.5f);
        }
        if (settings.isAutoSyncEnabled()) {
            syncButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
            syncIcon.setAlpha(1f);
        } else {
            syncButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
            syncIcon.setAlpha(0.5f);
        }

        timeOutButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
        timeOutIcon.setVisibility(View.GONE);
        timeOutText.setVisibility(View.VISIBLE);
        int timeOut = settings.getScreenTimeout();
        String time = "";
        // Known timeouts get fixed labels; others are shown in whole minutes from 60000 ms up
        // (90000 shows "1m"), in seconds from 1000 ms up (45000 shows "45s"), and below 1000 ms
        // the icon is shown with empty text.
        switch (timeOut) {
            case 15000:
                time = "15s";
                break;
            case 30000:
                time = "30s";
                break;
            case 60000:
                time = "1m";
                break;
            case 120000:
                time = "2m";
                break;
            case 300000:
                time = "5m";
                break;
            case 600000:
                time = "10m";
                break;
            case 1800000:
                time = "30m";
                break;
            default:
                if (timeOut >= 60000) {
                    time = timeOut / 60000 + "m";
                } else if (timeOut >= 1000) {
                    time = timeOut / 1000 + "s";
                } else {
                    timeOutButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
                    timeOutIcon.setVisibility(View.VISIBLE);
                    timeOutText.setVisibility(View.GONE);
                }
                break;
        }
        timeOutText.setText(time);
        // Ringer modes other than these three leave the sound button as it was.
        switch (settings.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                soundIcon.setImageResource(R.drawable.ic_silent);
                soundButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
                soundIcon.setAlpha(0.5f);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                soundIcon.setImageResource(R.drawable.ic_vibration);
                soundButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                soundIcon.setAlpha(1f);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                soundIcon.setImageResource(R.drawable.ic_volume_on);
                soundButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                soundIcon.setAlpha(1f);
                break;
        }
        // Uses the same thresholds as the brightness click handler: above 70 is high, above 40 is
        // medium, the rest low.
        if (settings.isAutoBrightnessEnabled()) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_auto);
        } else if (settings.getScreenBrightnessPercent() > 70) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_high);
        } else if (settings.getScreenBrightnessPercent() > 40) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_medium);
        } else {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_low);
        }

        if (settings.isGpsEnabled()) {
            gpsIcon.setAlpha(1f);
            gpsButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
        } else {
            gpsIcon.setAlpha(0.5f);
            gpsButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
        }
    }

    /**
     * Needs a network connection, otherwise it returns at once. fetch(0L) sets a cache expiration
     * of zero, so each call asks the remote config service for fresh values, and the callback
     * activates and reads them.
     */
    private void checkForUpdate() {
        if (!SystemUtils.isNetworkConnected(getApplicationContext())) {
            return;
        }
        remoteConfig = FirebaseRemoteConfig.getInstance();
        try {
            PackageManager manager = getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            // Compared case-insensitively below with the remote current version to decide whether
            // the update dialog is due.
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        remoteConfig.fetch(0L).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activate();
                    boolean isUpdateRequired = remoteConfig.getBoolean("force_update_required");
                    String updateVersion = remoteConfig.getString("force_update_current_version");
                    String appLink = remoteConfig.getString("force_update_store_url");
                    String updateContent = remoteConfig.getString("force_update_content");
                    String bannerLink = remoteConfig.getString("force_update_image_banner_uri");
                    String removedApp = remoteConfig.getString("force_update_app_need_remove");
                    forceUpdate = remoteConfig.getBoolean("force_update_force");

                    String ads_app_id = remoteConfig.getString("ads_utils_app_id");
                    String ads_full_id = remoteConfig.getString("ads_utils_full_id");
                    String ads_native_id = remoteConfig.getString("ads_utils_native_id");

                    String ads_app_fan_id = remoteConfig.getString("ads_utils_app_fan_id");
                    String ads_full_fan_id = remoteConfig.getString("ads_utils_full_fan_id");
                    String ads_native_fan_id = remoteConfig.getString("ads_utils_native_fan_id");

                    Log.i(logTag, "checkUpdate updateVersion = " + updateVersion);
                    // Ad ids are saved before any update handling, so they are stored even when
                    // the store link opens and the callback returns.
                    adIdConfig.saveAdIds(ads_app_id, ads_full_id, ads_native_id, ads_app_fan_id, ads_full_fan_id, ads_native_fan_id);

                    // With a forced update, a successful openUrl ends the callback; no uninstall
                    // or update dialog is shown.
                    if (forceUpdate && SystemUtils.openUrl(appLink, getApplicationContext())) {
                        return;
                    }

                    // The literal string "null" marks an unset value for both this list and the
                    // banner link.
                    if (!removedApp.equals("null")) {
                        removedApps = removedApp.split("@");
                    }

                    Uri lnkBanner = null;
                    if (!bannerLink.equals("null")) {
                        lnkBanner = Uri.parse(bannerLink);
                    }

                    // The uninstall dialog takes priority over the update dialog; the update
                    // dialog needs the required flag, a differing version and updateDialogAllowed
                    // still set.
                    if (removedApps != null && findInstalledPackage(removedApps)) {
                        updateDialog.showUninstallDialog(matchedPackage);
                    } else if (isUpdateRequired && !versionName.equalsIgnoreCase(updateVersion) && updateDialogAllowed) {
                        // A non-forced dialog blocks itself after showing once; a forced one keeps
                        // the flag set so it can show on every check.
                        if (!forceUpdate) {
                            updateDialogAllowed = false;
                        }
                        updateDialog.showAppDialog(getPackageName(), updateContent, lnkBanner, forceUpdate);
                    }
                }
            }
        });
    }

    /**
     * Must run after setContentView. The casts must match the view types in the layout; all clicks
     * go through mainClickListener or settingsClickListener, which switch on view ids.
     */
    private void bindViews() {
        getProButton = (FrameLayout) findViewById(R.id.icon_get_pro);
        giftButton = (FrameLayout) findViewById(R.id.btn_gift);
        giftView = (RelativeLayout) findViewById(R.id.view_gift_main);
        disableButton = (FrameLayout) findViewById(R.id.btn_disable);

        getProButton.setOnClickListener(mainClickListener);
        giftButton.setOnClickListener(mainClickListener);
        disableButton.setOnClickListener(mainClickListener);

        batteryPercentText = (TextView) findViewById(R.id.tv_battery_percent);
        timeLeftText = (TextView) findViewById(R.id.tv_time_left);
        timeHourText = (TextView) findViewById(R.id.tv_time_h);
        timeMinuteText = (TextView) findViewById(R.id.tv_time_m);
        chargeIssueCountText = (TextView) findViewById(R.id.tv_charge_issue_count);
        startFastChargeText = (TextView) findViewById(R.id.tv_btn_start_fast_charge);
        batteryWaveView = (ProgressWaveView) findViewById(R.id.wave_view_battery_info);
        chargeIssueView = (LinearLayout) findViewById(R.id.view_charge_issue);
        ((FrameLayout) findViewById(R.id.btn_start_fast_charge)).setOnClickListener(mainClickListener);
        chargingTypeIcon = (ImageView) findViewById(R.id.img_charging_type);
        chargingTypeText = (TextView) findViewById(R.id.tv_charging_type);
        fastChargeStepText = (ShimmerTextView) findViewById(R.id.tv_charge_step_fast_charge);
        fullChargeStepText = (ShimmerTextView) findViewById(R.id.tv_charge_step_full_charge);
        trickleChargeStepText = (ShimmerTextView) findViewById(R.id.tv_charge_step_trickle_charge);
        fullArrowIcon = (ImageView) findViewById(R.id.img_arrow_full);
        trickleArrowIcon = (ImageView) findViewById(R.id.img_arrow_trickle);
        tempValueText = (TextView) findViewById(R.id.tv_battery_temp_value);
        tempUnitText = (TextView) findViewById(R.id.tv_battery_temp_unit);
        voltageValueText = (TextView) findViewById(R.id.tv_battery_voltage_value);
        capacityValueText = (TextView) findViewById(R.id.tv_battery_capacity_value);
        tempProgressBar = (CircularProgressBar) findViewById(R.id.progress_bar_temp);
        voltageProgressBar = (CircularProgressBar) findViewById(R.id.progress_bar_voltage);
        capacityProgressBar = (CircularProgressBar) findViewById(R.id.progress_bar_capacity);
        wifiButton = (FrameLayout) findViewById(R.id.button_setting_wifi);
        dataButton = (FrameLayout) findViewById(R.id.button_setting_data);
        bluetoothButton = (FrameLayout) findViewById(R.id.button_setting_bluetooth);
        syncButton = (FrameLayout) findViewById(R.id.button_setting_sync);
        soundButton = (FrameLayout) findViewById(R.id.button_setting_sound);
        FrameLayout brightnessButton = (FrameLayout) findViewById(R.id.button_setting_brightness);
        timeOutButton = (FrameLayout) findViewById(R.id.button_setting_time_out);
        gpsButton = (FrameLayout) findViewById(R.id.button_setting_gps);
        wifiIcon = (ImageView) findViewById(R.id.ic_button_setting_wifi);
        dataIcon = (ImageView) findViewById(R.id.ic_button_setting_data);
        bluetoothIcon = (ImageView) findViewById(R.id.ic_button_setting_bluetooth);
        syncIcon = (ImageView) findViewById(R.id.ic_button_setting_sync);
        soundIcon = (ImageView) findViewById(R.id.ic_button_setting_sound);
        brightnessIcon = (ImageView) findViewById(R.id.ic_button_setting_brightness);
        timeOutIcon = (ImageView) findViewById(R.id.ic_button_setting_time_out);
        gpsIcon = (ImageView) findViewById(R.id.ic_button_setting_gps);
        timeOutText = (TextView) findViewById(R.id.tv_setting_time_out);
        wifiButton.setOnClickListener(settingsClickListener);
        dataButton.setOnClickListener(settingsClickListener);
        bluetoothButton.setOnClickListener(settingsClickListener);
        syncButton.setOnClickListener(settingsClickListener);
        soundButton.setOnClickListener(settingsClickListener);
        brightnessButton.setOnClickListener(settingsClickListener);
        timeOutButton.setOnClickListener(settingsClickListener);
        gpsButton.setOnClickListener(settingsClickListener);

        // The cards are typed as the material widget LinearLayout from the layout, not the
        // platform LinearLayout imported above.
        com.rey.material.widget.LinearLayout chargeHistoryCard = (com.rey.material.widget.LinearLayout) findViewById(R.id.card_charge_history);
        chargeHistoryCard.setOnClickListener(mainClickListener);
        com.rey.material.widget.LinearLayout settingCard = (com.rey.material.widget.LinearLayout) findViewById(R.id.card_app_setting);
        settingCard.setOnClickListener(mainClickListener);
        com.rey.material.widget.LinearLayout shareAppCard = (com.rey.material.widget.LinearLayout) findViewById(R.id.card_share_app);
        shareAppCard.setOnClickListener(mainClickListener);
        com.rey.material.widget.LinearLayout aboutCard = (com.rey.material.widget.LinearLayout) findViewById(R.id.card_privacy_policy);
        aboutCard.setOnClickListener(mainClickListener);
    }

    /**
     * Does nothing while billing reports ads off. Each call builds a new InterstitialAdManager,
     * replacing any earlier one, and attaches a listener that opens the pending card screen when
     * the ad closes.
     */
    private void loadInterstitialAd() {
        if (BillingDataSource.BillingDataSourceConstants.isShowAds(getApplicationContext())) {
            interstitialAd = new InterstitialAdManager(ActivityTorsaZo.this, adIdConfig, showFlashScreen, true, logTag);
            interstitialAd.setListener(new AdStateListener() {

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClosed() {
                    // 0 opens charge history, 1 opens settings; 2, set by the gift button, matches
                    // no case, so nothing opens.
                    switch (pendingCardAction) {
                        case 0:
                            openChargeHistory();
                            break;
                        case 1:
                            openSettings();
                            break;
                    }
                    // Reloads after every close so the next card round has an ad ready.
                    if (interstitialAd != null) interstitialAd.reloadAds();

                }
            });

            // Looked up here, so nativeAdView stays null until ads load at least once.
            nativeAdView = (NativeAdView) findViewById(R.id.card_native_ad);

            // runOnUiThread runs the block at once when already on the UI thread, as callers here
            // usually are.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeAdView.loadNativeAds(logTag, true, true, showFlashScreen, true);
                    } catch (Exception e) {
                        Log.i(logTag, "Exception = " + e.getMessage());
                    }
                }
            });

            // Same rule as onResume: pro and gift only appear while the disable button is hidden.
            if (disableButton.getVisibility() != View.VISIBLE) {
                getProButton.setVisibility(View.VISIBLE);
                giftButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs the count only when more than 60000 ms have passed since KEY_TIME_OPTIMIZE and fast
     * charge is not active while plugged. Trace: an optimize 30 s before the call skips the count.
     */
    private void startAppCountTask() {
        if (System.currentTimeMillis() - prefs.getLong("KEY_TIME_OPTIMIZE") > 60000) {
            if (!prefs.getBoolean("KEY_FAST_CHARGE_ENABLE") || AppConstants.BATTERY_PLUGGED < 1) {
                // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks rather
                // than on the default serial executor.
                new AppCountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * A non-static inner class, so it holds the activity and writes userAppCount and reads prefs
     * directly; the lint warning about that is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class AppCountTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PackageManager pm = getPackageManager();
            userAppCount = 0;
            try {
                // On API 26 and above, every installed package without FLAG_SYSTEM is counted.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
                    for (int i = 0; i < packages.size(); i++) {
                        PackageInfo p = packages.get(i);
                        if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            userAppCount++;
                        }
                    }
                    // Counts above 30 are lowered by 20 and raised by a random 0 to 19: 45 becomes
                    // a value from 25 to 44.
                    if (userAppCount > 30)
                        userAppCount = userAppCount - 20 + (new Random()).nextInt(20);

                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // On API 22 to 25, running services are grouped by package, so each package is
                    // counted at most once.
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> appMap = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningServiceInfo> runningProcesses = am.getRunningServices(Integer.MAX_VALUE);
                    for (ActivityManager.RunningServiceInfo process : runningProcesses) {
                        String key = process.service.getPackageName();
                        if (appMap.get(key) != null) {
                            appMap.get(key).add(process);
                        } else {
                            List<ActivityManager.RunningServiceInfo> process_list = new ArrayList<ActivityManager.RunningServiceInfo>();
                            process_list.add(process);
                            appMap.put(key, process_list);
                        }
                    }
                    Set<String> key_set = appMap.keySet();
                    //获取用户自己安装的应用
                    for (String s : key_set) {
                        List<ActivityManager.RunningServiceInfo> process_list = appMap.get(s);
                        if (process_list != null) {
                            try {
                                // The process name of the first service, cut at the first ':', is
                                // used as the package name; a lookup failure skips that entry.
                                String real_name = process_list.get(0).process.split(":")[0];
                                ApplicationInfo ai = pm.getApplicationInfo(real_name, PackageManager.GET_META_DATA);
                                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    //非系统应用
                                    userAppCount++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Clears the local map; the count is already held in userAppCount.
                    appMap.clear();
                } else {
                    // On API 21 and below, running processes are counted, skipping any whose name
                    // contains this app's package name.
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo info : procInfos) {
                        if (!info.processName.contains(getPackageName())) {
                            try {
                                // The process name is used as the package name; names with no
                                // matching package throw and are skipped by the catch.
                                ApplicationInfo ai = pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA);
                                //非系统应用
                                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    userAppCount++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure stops counting and leaves userAppCount at the number counted so far.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Rechecked on the UI thread because the plug state or fast charge flag may have
            // changed while counting ran.
            if (prefs.getBoolean("KEY_FAST_CHARGE_ENABLE") && AppConstants.BATTERY_PLUGGED >= 1) {
                chargeIssueView.setVisibility(View.INVISIBLE);
            } else {
                scheduleIssueView();
            }
        }
    }

    /**
     * Sets the start button label and the three-step indicator. Fast charge on while plugged:
     * blinking icon and stop label; a full battery lights all steps without shimmer. Otherwise by
     * level: below 90 lights step 1, 90 to 94 lights steps 1 and 2, 95 and up lights all three,
     * each time shimmering the highest lit step. Level 92 gives the middle case.
     */
    private void updateChargingUi() {
        if (AppConstants.BATTERY_PLUGGED > 0 && prefs.getBoolean("KEY_FAST_CHARGE_ENABLE")) {
            // The blink animation is loaded and started again on every call, that is on every
            // battery broadcast.
            Animation anim_blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_blink);
            chargingTypeIcon.startAnimation(anim_blink);
            startFastChargeText.setText(R.string.btn_stop);
            if (AppConstants.BATTERY_STATUS == BatteryManager.BATTERY_STATUS_FULL) {
                shimmer.cancel();
                fastChargeStepText.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                fullChargeStepText.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                trickleChargeStepText.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                fullArrowIcon.setColorFilter(getResources().getColor(R.color.color_step_fast_charge_enable));
                trickleArrowIcon.setColorFilter(getResources().getColor(R.color.color_step_fast_charge_enable));
                fullArrowIcon.setAlpha(1f);
                trickleArrowIcon.setAlpha(1f);
            } else {
                if (AppConstants.BATTERY_LEVEL < 90) {
                    shimmer.cancel();
                    fastChargeStepText.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                    fullChargeStepText.setTextColor(getResources().getColor(R.color.color_white_06));
                    trickleChargeStepText.setTextColor(getResources().getColor(R.color.color_white_06));
                    fullArrowIcon.setColorFilter(getResources().getColor(R.color.color_white));
                    trickleArrowIcon.setColorFilter(getResources().getColor(R.color.color_white));
                    fullArrowIcon.setAlpha(0.5f);
                    trickleArrowIcon.setAlpha(0.5f);
                    shimmer.start(fastChargeStepText);
                } else if (AppConstants.BATTERY_LEVEL < 95) {
                    shimmer.cancel();
                    fastChargeStepText.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                    fullChargeStepText.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                    trickleChargeStepText.setTextColor(getResources().getColor(R.color.color_white_06));
                    fullArrowIcon.setColorFilter(getResources().getColor(R.color.color_step_fast_charge_enable));
                    trickleArrowIcon.setColorFilter(getResources().getColor(R.color.color_white));
                    fullArrowIcon.setAlpha(1f);
                    trickleArrowIcon.setAlpha(0.5f);
                    shimmer.start(fullChargeStepText);
                } else {
                    shimmer.cancel();
                    fastChargeStepText.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                    fullChargeStepText.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                    trickleChargeStepText.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                    fullArrowIcon.setColorFilter(getResources().getColor(R.color.color_step_fast_charge_enable));
                    trickleArrowIcon.setColorFilter(getResources().getColor(R.color.color_step_fast_charge_enable));
                    fullArrowIcon.setAlpha(1f);
                    trickleArrowIcon.setAlpha(1f);
                    shimmer.start(trickleChargeStepText);

                }
            }
        } else {
            // Fast charge off or unplugged: the label is start when plugged and optimize when not,
            // and all steps are dimmed with the shimmer stopped.
            if (AppConstants.BATTERY_PLUGGED > 0) {
                startFastChargeText.setText(R.string.btn_start);
            } else {
                startFastChargeText.setText(R.string.optimize);
            }
            chargingTypeIcon.clearAnimation();
            shimmer.cancel();

            fastChargeStepText.setTextColor(getResources().getColor(R.color.color_white_06));
            fullChargeStepText.setTextColor(getResources().getColor(R.color.color_white_06));
            trickleChargeStepText.setTextColor(getResources().getColor(R.color.color_white_06));
            fullArrowIcon.setColorFilter(getResources().getColor(R.color.color_white));
            trickleArrowIcon.setColorFilter(getResources().getColor(R.color.color_white));
            fullArrowIcon.setAlpha(0.5f);
            trickleArrowIcon.setAlpha(0.5f);
        }
    }

    /**
     * Uses three styles, display for the big percent, medium for two labels and regular for the
     * rest; every id here must exist in the layout or the cast call fails.
     */
    private void applyTextFonts() {
        FontProvider textStyler = new FontProvider(getApplicationContext());
        textStyler.applyRegularFont((TextView) findViewById(R.id.action_bar_title_name));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_disable));
        textStyler.applyDisplayFont((TextView) findViewById(R.id.tv_battery_percent));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_battery_percent_unit));
        textStyler.applyMediumFont((TextView) findViewById(R.id.tv_battery));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_time_left));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_time_h));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_time_h_unit));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_time_m));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_time_m_unit));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_charge_issue_count));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_btn_start_fast_charge));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_charging_type));
        textStyler.applyRegularFont((ShimmerTextView) findViewById(R.id.tv_charge_step_fast_charge));
        textStyler.applyRegularFont((ShimmerTextView) findViewById(R.id.tv_charge_step_full_charge));
        textStyler.applyRegularFont((ShimmerTextView) findViewById(R.id.tv_charge_step_trickle_charge));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_battery_temp_value));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_battery_temp_unit));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_battery_temp));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_battery_voltage_value));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_battery_voltage_unit));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_battery_voltage));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_battery_capacity_value));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_battery_capacity_unit));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_battery_capacity));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_button_setting_wifi));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_button_setting_data));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_button_setting_bluetooth));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_button_setting_sync));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_button_setting_sound));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_button_setting_brightness));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_button_setting_time_out));
        textStyler.applyRegularFont((TextView) findViewById(R.id.tv_button_setting_gps));
        textStyler.applyMediumFont((TextView) findViewById(R.id.tv_setting_time_out));
    }

    /**
     * Fades in the gift overlay, then plays the Lottie animation; when that ends, the overlay is
     * hidden and the interstitial is tried. pendingCardAction is already 2, so closing the ad
     * opens nothing.
     */
    private void showGiftAnimation() {
        Animation animation = AnimationUtils.loadAnimation(ActivityTorsaZo.this, R.anim.anim_gift_fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view animation listener is removed once the fade ends, so it does not fire
                // again.
                animation.setAnimationListener(null);
                giftView.clearAnimation();
                giftAnimation = (LottieAnimationView) findViewById(R.id.lottie_anim_gift_main);
                giftAnimation.setVisibility(View.VISIBLE);
                giftAnimation.addAnimatorListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // giftAnimation is set to null right below, so a repeated end callback
                        // finds null and does nothing.
                        if (giftAnimation != null) {
                            giftView.setVisibility(View.GONE);
                            giftAnimation.setVisibility(View.GONE);
                            giftAnimation.clearAnimation();
                            giftAnimation = null;
                            Log.i(logTag, "showGiftAds");
                            if (interstitialAd != null)
                                interstitialAd.showAdAfterLoading();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                giftAnimation.playAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        giftView.setVisibility(View.VISIBLE);
        giftView.startAnimation(animation);
    }

    /**
     * After 4000 ms, shows the charge issue view with a fade and counts its number from 1 up to
     * userAppCount over 2000 ms; a count of zero shows nothing.
     */
    private void scheduleIssueView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // postDelayed on the view ties the delay to that view's message queue.
                chargeIssueView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (userAppCount > 0) {
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                            chargeIssueView.setVisibility(View.VISIBLE);
                            chargeIssueView.startAnimation(animation);
                            animateCounter(1, userAppCount, chargeIssueCountText, 2000);
                        }
                    }
                }, 4000);
            }
        });
    }

    private void openChargeHistory() {
        Intent intent = new Intent(this, ActivityChargeHistory.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    /**
     * Starts the background service only when it is not running; on API 26 and later the platform
     * requires startForegroundService, after which the service has to call startForeground.
     */
    private void startChargeService() {
        if (!SystemUtils.isServiceRunning(getApplicationContext(), TorsaZoService.class)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), TorsaZoService.class));
            } else {
                startService(new Intent(getApplicationContext(), TorsaZoService.class));
            }
        }
    }

    private void openSettings() {
        startActivity(new Intent(ActivityTorsaZo.this, ActivitySetting.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    /**
     * Opens smart charging with EXTRA_KILL false and EXTRA_SHOW_FULL_ADS true, hides the issue
     * view, records the time in KEY_TIME_OPTIMIZE so the app count is skipped for 60000 ms, and
     * marks both started flags.
     */
    private void openSmartCharging() {
        Intent intentSmartCharging = new Intent(ActivityTorsaZo.this, ActivitySmartCharging.class);
        intentSmartCharging.putExtra("EXTRA_KILL", false);
        intentSmartCharging.putExtra("EXTRA_SHOW_FULL_ADS", true);
        startActivity(intentSmartCharging);
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
        chargeIssueView.setVisibility(View.INVISIBLE);
        prefs.putLong("KEY_TIME_OPTIMIZE", System.currentTimeMillis());
        prefs.putBoolean("KEY_FAST_CHARGE_STARTED", true);
        prefs.putBoolean("KEY_FAST_APP_STARTED", true);
    }

    /**
     * Last step of the permission chain: after 500 ms shows the smart charging dialog, unless
     * KEY_STATIC_VALUE_BOOLEAN_5 is set.
     */
    public void showStartupDialog() {
        if (!prefs.getBoolean("KEY_STATIC_VALUE_BOOLEAN_5")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    permissionDialog = new AppDialogs(ActivityTorsaZo.this);
                    permissionDialog.showSmartChargingDialog();
                }
            }, 500);
        }
    }

    /**
     * openSmartCharging does not write KEY_FAST_CHARGE_ENABLE, so the second read still sees the
     * old value and the flag flips. Trace: false opens smart charging and stores true; true stores
     * false and opens nothing. The UI then follows the new value.
     */
    public void toggleFastCharge() {
        if (!prefs.getBoolean("KEY_FAST_CHARGE_ENABLE")) openSmartCharging();
        prefs.putBoolean("KEY_FAST_CHARGE_ENABLE", !prefs.getBoolean("KEY_FAST_CHARGE_ENABLE"));
        updateChargingUi();
    }

    /**
     * Continues the permission chain at the overlay step once an overlay result arrives.
     */
    public void onOverlayResult() {
        waitingForPermission = false;
        showPermissionDialog();
    }

    /**
     * The saved value is a language, or a language and country separated by a space: "en US" gives
     * Locale("en", "US"), "fr" gives Locale("fr"). Labels are set again after the configuration
     * change because the views were inflated with the old strings; any exception, such as a null
     * preference, is printed and ignored.
     */
    public void applyLanguage() {
        try {
            String languageLocation = prefs.getString("KEY_LANGUAGE_LOCATION");
            String defaultLanguageLocation = prefs.getString("KEY_LANGUAGE_LOCATION_DEFAULT");

            // "NA", in any case, means follow the language saved by saveDefaultLanguage.
            if (languageLocation.toLowerCase().equalsIgnoreCase("NA")) {
                // Falls back to the lowercase device language stored by saveDefaultLanguage.
                languageLocation = defaultLanguageLocation;
            }

            String[] languageLocationSplit = languageLocation.split(" ");
            Locale locale;
            if (languageLocationSplit.length > 1) {
                locale = new Locale(languageLocationSplit[0], languageLocationSplit[1]);
            } else {
                locale = new Locale(languageLocationSplit[0]);
            }
            // Also changes the locale used by every String.format(Locale.getDefault()) call in
            // this class, such as the decimal separator in the temperature and voltage texts.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Updates the base context resources so later setText(R.string...) calls resolve in
            // the chosen locale.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

            ((TextView) findViewById(R.id.tv_battery)).setText(R.string.battery);
            ((TextView) findViewById(R.id.tv_time_h_unit)).setText(R.string.time_hour);
            ((TextView) findViewById(R.id.tv_time_m_unit)).setText(R.string.time_minute);
            ((ShimmerTextView) findViewById(R.id.tv_charge_step_fast_charge)).setText(R.string.charging_step_1);
            ((ShimmerTextView) findViewById(R.id.tv_charge_step_full_charge)).setText(R.string.charging_step_2);
            ((ShimmerTextView) findViewById(R.id.tv_charge_step_trickle_charge)).setText(R.string.charging_step_3);
            ((TextView) findViewById(R.id.tv_battery_voltage)).setText(R.string.voltage);
            ((TextView) findViewById(R.id.tv_battery_voltage_unit)).setText(R.string.voltage_unit);
            ((TextView) findViewById(R.id.tv_battery_capacity)).setText(R.string.capacity);
            ((TextView) findViewById(R.id.tv_battery_capacity_unit)).setText(R.string.battery_capacity_unit);
            ((TextView) findViewById(R.id.tv_battery_temp)).setText(R.string.temperature);
            ((TextView) findViewById(R.id.tv_button_setting_wifi)).setText(R.string.wifi);
            ((TextView) findViewById(R.id.tv_button_setting_data)).setText(R.string.mobile_data);
            ((TextView) findViewById(R.id.tv_button_setting_bluetooth)).setText(R.string.bluetooth);
            ((TextView) findViewById(R.id.tv_button_setting_sync)).setText(R.string.auto_sync);
            ((TextView) findViewById(R.id.tv_button_setting_sound)).setText(R.string.sound);
            ((TextView) findViewById(R.id.tv_button_setting_brightness)).setText(R.string.brightness);
            ((TextView) findViewById(R.id.tv_button_setting_time_out)).setText(R.string.screen_timeout);
            ((TextView) findViewById(R.id.tv_charge_history)).setText(R.string.charge_history);
            ((TextView) findViewById(R.id.tv_setting)).setText(R.string.menu_setting);
            ((TextView) findViewById(R.id.tv_share_app)).setText(R.string.share_apk_file);
            ((TextView) findViewById(R.id.tv_privacy_policy)).setText(R.string.about_privacy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After 500 ms: with both usage access and write-settings access it moves to the overlay step;
     * otherwise it shows the permissions dialog and sets waitingForPermission only when usage
     * access is missing, so onResume continues the chain on return.
     */
    public void requestPermissions() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean hasUsageAccess = SystemUtils.hasUsageAccess(getApplicationContext());
                boolean canWriteSettings = SystemUtils.canWriteSettings(getApplicationContext());
                if (canWriteSettings && hasUsageAccess) {
                    showPermissionDialog();
                } else {
                    waitingForPermission = !hasUsageAccess;
                    permissionDialog = new AppDialogs(ActivityTorsaZo.this);
                    permissionDialog.showPermissionsDialog(hasUsageAccess, canWriteSettings);
                }
            }
        }, 500);
    }

    /**
     * Overlay step: the dialog is skipped if the grant exists or KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN is set,
     * and the chain then ends at the startup dialog.
     */
    public void showPermissionDialog() {
        boolean showOverlayPermissionDialog = !SystemUtils.hasOverlayPermission(this) && !prefs.getBoolean("KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN");
        if (showOverlayPermissionDialog) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The dialog is created inside the delayed run, so the 500 ms delay applies
                    // here as in the other permission steps.
                    permissionDialog = new AppDialogs(ActivityTorsaZo.this);
                    permissionDialog.showOverlayDialog(prefs, null);
                }
            }, 500);
        } else {
            showStartupDialog();
        }
    }

    /**
     * Hands the full screen ad to adsManager; nothing in this class calls it.
     */
    public void showFullScreenAd() {
        adsManager.showFullScreenAd();
    }

    /**
     * Fahrenheit is Celsius times 1.8 plus 32, so 31.5 shows as 88.7. The capacity shown is the
     * stored capacity scaled by the level: 4000 at 55 percent gives 2200.
     */
    public void updateBatteryTexts() {
        // UI: Temperature
        if (useCelsius) {
            tempValueText.setText(String.format(Locale.getDefault(), "%.1f", AppConstants.BATTERY_TEMPERATURE));
        } else {
            tempValueText.setText(String.format(Locale.getDefault(), "%.1f", (AppConstants.BATTERY_TEMPERATURE * 1.8f + 32.0f)));
        }
        // UI: Voltage
        voltageValueText.setText(String.format(Locale.getDefault(), "%.1f", AppConstants.BATTERY_VOLTAGE));
        // UI: Capacity
        capacityValueText.setText(String.format(Locale.getDefault(), "%d", (int) ((BatteryState.capacity / 100.0f) * AppConstants.BATTERY_LEVEL)));
    }

    /**
     * Multiplies MS_PER_PERCENT by the percent left to charge (101 minus level) when plugged, or
     * by the level when not. Trace: 60000 ms per percent at 40 percent charging gives 61 × 60000 =
     * 3660000 ms, shown as 01 h 01 m. A full battery while plugged shows 00 and 00.
     */
    public void updateTimeLeft() {
        int timeLeft = (int) AppConstants.MS_PER_PERCENT;
        int level = AppConstants.BATTERY_LEVEL;

        if (AppConstants.BATTERY_PLUGGED > 0) {
            timeLeftText.setText(R.string.charging_left);
            timeLeft *= 101 - AppConstants.BATTERY_LEVEL;
        } else {
            timeLeftText.setText(R.string.time_left);
            timeLeft *= level;
        }
        long durationMillis = (AppConstants.BATTERY_PLUGGED > 0 && AppConstants.BATTERY_STATUS == BatteryManager.BATTERY_STATUS_FULL) ? 0L : timeLeft;
        timeHourText.setText(String.format(Locale.getDefault(), "%02d", durationMillis / 3600000));
        timeMinuteText.setText(String.format(Locale.getDefault(), "%02d", (durationMillis % 3600000) / 60000));
    }

    /**
     * Sets the flag that the next onResume consumes to show the startup dialog.
     */
    public void markPermissionCheckNeeded() {
        needsPermissionCheck = true;
    }

    /**
     * Stores the device language in lowercase, without the country, as the fallback applyLanguage
     * uses when the chosen language is "NA", then applies the language at once.
     */
    public void saveDefaultLanguage() {
        prefs.putString("KEY_LANGUAGE_LOCATION_DEFAULT", getResources().getConfiguration().locale.getLanguage().toLowerCase());
        applyLanguage();
    }

    /**
     * Tints the status bar through SystemUtils and, on Lollipop and later where the call exists,
     * sets the navigation bar to the same app background color.
     */
    public void applyStatusBarColor() {
        SystemUtils.tintStatusBar(getWindow(), getResources().getColor(R.color.color_app_bg));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
        }
    }

    /**
     * Sets exitRequested first so further back presses are ignored while exitHandler runs the
     * exit.
     */
    public void requestExit() {
        exitRequested = true;
        exitHandler.handleExit();
    }

    /**
     * An error in the update check is printed and does not stop the rest. Then the activity
     * becomes ready, ads load, the app count starts, onResume runs the ready-state setup, and the
     * permission chain begins.
     */
    public void onSplashComplete() {
        try {
            checkForUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isReady = true;
        loadInterstitialAd();
        startAppCountTask();
        onResume();
        requestPermissions();
    }

    /**
     * The gauge runs to level/100, and during the run the text shows capacity times the animated
     * fraction: capacity 4000 at fraction 0.5 shows 2000. The marker is placed at the target
     * before starting, and the end listener writes the exact final values.
     */
    private void animateCapacity(int duration) {
        final float progress = AppConstants.BATTERY_LEVEL / 100.0f;
        progressAnimator = ObjectAnimator.ofFloat(capacityProgressBar, "progress", progress);
        progressAnimator.setDuration(duration);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                capacityProgressBar.setProgress(progress);
                capacityValueText.setText(String.format(Locale.getDefault(), "%d", (int) ((BatteryState.capacity / 100.0f) * AppConstants.BATTERY_LEVEL)));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        progressAnimator.reverse();
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                capacityProgressBar.setProgress((float) animation.getAnimatedValue());
                capacityValueText.setText(String.format(Locale.getDefault(), "%d", (int) (BatteryState.capacity * (float) animation.getAnimatedValue())));
            }
        });
        capacityProgressBar.setMarkerProgress(progress);
        progressAnimator.start();
    }

    /**
     * Scaled by the unit: 35°C gives 0.35; in Fahrenheit, 95°F / 212 gives about 0.448. During the
     * run the text multiplies the animated fraction back by 100 or 212, and the end listener
     * writes the exact temperature.
     */
    @SuppressLint("AnimatorKeep")
    private void animateTemperature(int duration) {
        // Progress is the temperature scaled to 100°C or 212°F
        final float progress;
        if (useCelsius) {
            progress = AppConstants.BATTERY_TEMPERATURE / 100.0f;
        } else {
            progress = (AppConstants.BATTERY_TEMPERATURE * 1.8f + 32.0f) / 212.0f;
        }
        progressAnimator = ObjectAnimator.ofFloat(tempProgressBar, "progress", progress);
        progressAnimator.setDuration(duration);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // nothing
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tempProgressBar.setProgress(progress);
                if (tempValueText != null) {
                    if (useCelsius) {
                        tempValueText.setText(String.format(Locale.getDefault(), "%.1f", AppConstants.BATTERY_TEMPERATURE));
                    } else {
                        tempValueText.setText(String.format(Locale.getDefault(), "%.1f", (AppConstants.BATTERY_TEMPERATURE * 1.8f + 32.0f)));
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // nothing
            }
        });
        progressAnimator.reverse();
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tempProgressBar.setProgress((float) animation.getAnimatedValue());
                if (tempValueText != null) {
                    float value = (float) animation.getAnimatedValue();
                    if (useCelsius) {
                        tempValueText.setText(String.format(Locale.getDefault(), "%.1f", value * 100.0f));
                    } else {
                        tempValueText.setText(String.format(Locale.getDefault(), "%.1f", value * 212.0f));
                    }
                }
            }
        });
        tempProgressBar.setMarkerProgress(progress);
        progressAnimator.start();
    }

    /**
     * The gauge is the voltage out of 6 V, so 4.2 V gives 0.7; during the run the text shows the
     * animated fraction times 6, and the end listener writes the exact voltage.
     */
    private void animateVoltage(int duration) {
        final float progress = AppConstants.BATTERY_VOLTAGE / 6.0f;
        progressAnimator = ObjectAnimator.ofFloat(voltageProgressBar, "progress", progress);
        progressAnimator.setDuration(duration);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                voltageProgressBar.setProgress(progress);
                if (voltageValueText != null) {
                    voltageValueText.setText(String.format(Locale.getDefault(), "%.1f", AppConstants.BATTERY_VOLTAGE));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        progressAnimator.reverse();
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                voltageProgressBar.setProgress((float) animation.getAnimatedValue());
                if (voltageValueText != null) {
                    float value = (float) animation.getAnimatedValue() * 6.0f;
                    voltageValueText.setText(String.format(Locale.getDefault(), "%.1f", value));
                }
            }
        });
        voltageProgressBar.setMarkerProgress(progress);
        progressAnimator.start();
    }

    /**
     * Registered by readIntentExtras only when launched locked. On unlock it marks the phone
     * unlocked and, in splash mode only, loads the interstitial that onCreate's splash-free path
     * skipped.
     */
    public class UserPresentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                isPhoneUnlocked = true;
                if (showFlashScreen)
                    loadInterstitialAd();
            }
        }
    }

    /**
     * Called through AdsManager.AdsListener; hides pro, gift and the native ad.
     */
    @Override
    public void onAdsHidden() {
        getProButton.setVisibility(View.GONE);
        giftButton.setVisibility(View.GONE);
        if (nativeAdView != null) {
            nativeAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Counts the text view from one value to the other with integer steps over the given duration;
     * scheduleIssueView uses it for the issue count.
     */
    public void animateCounter(int from, int to, final TextView textView, long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.format(Locale.getDefault(), "%d", (int) animation.getAnimatedValue()));
            }
        });
        valueAnimator.start();
    }

    /**
     * Returns true at the first listed package found installed and records it in matchedPackage;
     * an empty list returns false.
     */
    private boolean findInstalledPackage(String[] packages) {
        for (String pkg : packages) {
            if (SystemUtils.isPackageInstalled(pkg, this)) {
                matchedPackage = pkg;
                return true;
            }
        }
        return false;
    }

    /**
     * Passes billing results to adsManager, which decides whether ads stay visible.
     */
    @Override
    public void onBillingUpdate(BillingResult result) {
        adsManager.handleBillingUpdate(result);
    }
}

/*
 * Shows and edits the full-charge reminder settings kept in ChargeDatabase: a master switch, a
 * remind level of at least 50, and snooze, vibration and sound options. Each change is written to
 * its preference key as soon as it happens. onCreate creates the preference store, starts the ad
 * path, then loads every control from its stored value with setCheckedNoEvent so that loading
 * writes nothing back. Tapping the sound row opens AlarmSoundPickerActivity, and onResume re-reads
 * the sound switch and sound name, which the picker can change. A native ad loads once the
 * AppLovin SDK is ready, unless isShowAds turns ads off.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.device.FontProvider;
import app.device.SystemUtils;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.ads.NativeAdsView;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;

import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.kyleduo.switchbutton.SwitchButton;
import com.safedk.android.utils.Logger;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.IndicatorSeekBar;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.OnSeekChangeListener;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.SeekParams;

import java.util.Locale;

public class AlarmFullSettingActivity extends AppCompatActivity {
    private IndicatorSeekBar levelSeekBar;
    private SwitchButton snoozeSwitch;
    private SwitchButton vibrationSwitch;
    private SwitchButton soundSwitch;
    private TextView progressText;
    private TextView soundNameText;
    /**
     * Created in onCreate before initViews, which reads every stored setting through it; the
     * listeners and onResume use it afterwards.
     */
    private ChargeDatabase preferences;
    /**
     * Stays null until loadNativeAd finds the view, so later calls to loadNativeAd do nothing and
     * the ad loads at most once per screen.
     */
    private NativeAdsView adsView;


    private final String logTag = "BM_Language";
    /**
     * Built in the constructor so the SDK callback can reach this instance's onSdkInitialized.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener;

    public AlarmFullSettingActivity() {
        this.sdkInitListener = configuration -> {
            onSdkInitialized(configuration);
        };

    }
    /**
     * Runs when the SDK reports that initialization is done; the configuration it passes is not
     * read, only the ad load is started.
     */
    private void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
        Log.i(logTag, "AppLovinSdk initializeSdk Done");
        loadNativeAd();
    }
    /**
     * Adds a percent sign for the level label, e.g. 85 gives "85%"; the default locale decides the
     * digits.
     */
    private void updateProgressText(int progress) {
        this.progressText.setText(String.format(Locale.getDefault(), "%d%%", progress));
    }

    /**
     * Changes only the typefaces of the title, headings, level label and ringtone name, and leaves
     * their text as initViews set it.
     */
    private void setupTextViews() {
        FontProvider fontProvider = new FontProvider(this);

        fontProvider.applyBoldTypeface(findViewById(R.id.txtTitle));
        fontProvider.applyCondensedTypeface(findViewById(R.id.txtAlarmSettingTitle));
        fontProvider.applyBoldTypeface(findViewById(R.id.txtProgress));
        fontProvider.applyCondensedTypeface(findViewById(R.id.txtFullChargingSnoozeTitle));
        fontProvider.applyCondensedTypeface(findViewById(R.id.txtAlarmSnoozeTitle));
        fontProvider.applyCondensedTypeface(findViewById(R.id.txtAlarmSnoozeTitle));
        fontProvider.applyCondensedTypeface(findViewById(R.id.txtFullChargingVibrateTitle));
        fontProvider.applyBoldTypeface(findViewById(R.id.selected_ringtone));
    }
    /**
     * Does nothing when isShowAds is false. Otherwise the ad loads from the init callback, or
     * right away if the SDK is already initialized.
     */
    private void initAppLovinSdk() {
        if (!BillingDataSource.BillingDataSourceConstants.isShowAds(this)) {
            return;
        }
        try {
            if (!AppLovinSdk.getInstance(this).isInitialized()) {
                Log.i(logTag, "AppLovinSdk initAppLovinSdk Start");
                AppLovinSdk.getInstance(this).setMediationProvider(AppLovinMediationProvider.MAX);

                AppLovinSdk.initializeSdk(this, this.sdkInitListener);
            } else {
                Log.i(logTag, "AppLovinSdk isSdkInitialized");
                loadNativeAd();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(logTag, "AppLovinSdk initializeSdk Exception = " + ex.getLocalizedMessage());
            loadNativeAd();
        }

    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The new state comes from the switch itself, so nothing has to be read first.
     */
    private void onFullChargingReminderChanged(CompoundButton compoundButton, boolean checked) {
        this.preferences.setStaticBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE", checked);
    }

    /**
     * A row tap flips the stored value and mirrors it on the switch without firing
     * onSnoozeChanged, so the key is written once per tap. Example: stored false, one tap stores
     * true and checks the switch.
     */
    private void onSnoozeRowClicked(View view) {
        boolean isSnooze = this.preferences.getStaticBoolean("KEY_FULL_REMINDER_SNOOZE");
        this.snoozeSwitch.setCheckedNoEvent(!isSnooze);
        this.preferences.setStaticBoolean("KEY_FULL_REMINDER_SNOOZE", !isSnooze);
    }

    /**
     * Handles flips of the switch itself; the row and the switch both end on the same key.
     */
    private void onSnoozeChanged(CompoundButton compoundButton, boolean checked) {
        preferences.setStaticBoolean("KEY_FULL_REMINDER_SNOOZE", checked);
    }

    /**
     * Same toggle pattern as the snooze row, on the vibration key.
     */
    private void onVibrationRowClicked(View view) {
        boolean isVibration = this.preferences.getStaticBoolean("KEY_FULL_REMINDER_VIBRATION");
        this.vibrationSwitch.setCheckedNoEvent(!isVibration);
        this.preferences.setStaticBoolean("KEY_FULL_REMINDER_VIBRATION", !isVibration);
    }

    private void onVibrationChanged(CompoundButton compoundButton, boolean checked) {
        preferences.setStaticBoolean("KEY_FULL_REMINDER_VIBRATION", checked);
    }

    /**
     * Opens the picker with no extras, so it runs in its full-charge mode and writes
     * KEY_FULL_REMINDER_ALARM_SOUND, which onResume shows on return. The slide animation is set
     * right after the start call so that it applies to this transition.
     */
    private void onSoundRowClicked(View view) {
        Intent intent = new Intent(this.getApplicationContext(), AlarmSoundPickerActivity.class);
        startActivitySafely(this, intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    private void onSoundChanged(CompoundButton compoundButton, boolean checked) {
        // The picker's own sound switch writes this same key, which is why onResume refreshes this
        // switch.
        preferences.setStaticBoolean("KEY_FULL_REMINDER_SOUND", checked);
    }

    public void applySystemBarColors() {
        SystemUtils.tintStatusBar(getWindow(),
                getResources().getColor(R.color.blue_l));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.blue_l));
    }
    /**
     * Can be reached from the SDK callback, from the already-initialized branch or from the error
     * branch; the null check keeps it to one load. Because adsView is assigned before loadAds, a
     * load that throws is not tried again.
     */
    public void loadNativeAd() {
        if (this.adsView == null) {
            try {
                this.adsView = findViewById(R.id.adsFullChargeSetting);
                this.adsView.loadAds(logTag, false, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place first, because initAppLovinSdk can call loadNativeAd at
        // once, and that looks up the ad view.
        setContentView(R.layout.activity_alarm_full_setting);
        // Has to come before initViews, which reads every stored setting through it.
        this.preferences = new ChargeDatabase(this);
        initAppLovinSdk();

        applySystemBarColors();
        initViews();
        setupTextViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // preferences is set in onCreate, so this runs on every resume; on the first one it
        // repeats what initViews already set.
        if (this.preferences != null) {
            this.soundSwitch.setCheckedNoEvent(this.preferences.getStaticBoolean("KEY_FULL_REMINDER_SOUND"));
            this.soundNameText.setText(this.preferences.getStaticString("KEY_FULL_REMINDER_ALARM_SOUND"));
        }
    }

    /**
     * Each switch gets its stored state through setCheckedNoEvent before its listener is attached,
     * so loading never writes the same value back.
     */
    public void initViews() {
        FrameLayout backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(view -> onBackClicked(view));

        // Set up alarm level seekbar
        this.progressText = findViewById(R.id.txtProgress);
        this.levelSeekBar = findViewById(R.id.sb_seer);
        this.levelSeekBar.setIndicatorTextFormat("${PROGRESS}%");
        // The level is saved both while dragging and on release, and any value below 50 is saved
        // as 50.
        this.levelSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // On release, a level below 50 snaps the bar back to 50; e.g. letting go at 30
                // moves the bar, stores 50 and shows "50%".
                if (seekBar.getProgress() < 50) {
                    levelSeekBar.setProgress(50.0f);
                    preferences.setStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL", 50);
                    updateProgressText(50);
                    return;
                }
                // Levels of 50 or more are stored as released, e.g. 80 stores 80.
                AlarmFullSettingActivity.this.preferences.setStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL", seekBar.getProgress());
                AlarmFullSettingActivity.this.updateProgressText(seekBar.getProgress());
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // While dragging, values from 50 up are stored as they are; lower values store and
                // show 50, even though the bar can sit lower until release.
                if (seekParams.progress > 49) {
                    AlarmFullSettingActivity.this.preferences.setStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL", seekParams.progress);
                    updateProgressText(seekParams.progress);
                    return;
                }
                AlarmFullSettingActivity.this.preferences.setStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL", 50);
                updateProgressText(50);
            }
        });
        // The bar and its label both start from the stored level.
        int currentLevel = preferences.getStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL");
        levelSeekBar.setProgress(currentLevel);
        updateProgressText(currentLevel);

        SwitchButton fullChargingSwitch = findViewById(R.id.sw_full_charging_reminder);
        fullChargingSwitch.setCheckedNoEvent(this.preferences.getStaticBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE"));
        fullChargingSwitch.setOnCheckedChangeListener((compoundButton,
                                                       isChecked) -> onFullChargingReminderChanged(compoundButton, isChecked));

        RelativeLayout rowSnooze = findViewById(R.id.container_snooze);
        rowSnooze.setOnClickListener(view ->
                onSnoozeRowClicked(view));
        snoozeSwitch = findViewById(R.id.swSnoozeReminder);
        snoozeSwitch.setCheckedNoEvent(this.preferences.getStaticBoolean("KEY_FULL_REMINDER_SNOOZE"));
        snoozeSwitch.setOnCheckedChangeListener(
                (compoundButton, isChecked) -> onSnoozeChanged(compoundButton, isChecked));
        RelativeLayout rowVibration = findViewById(R.id.container_vibration);
        rowVibration.setOnClickListener(view -> onVibrationRowClicked(view));
        vibrationSwitch = findViewById(R.id.swVibration);
        vibrationSwitch.setCheckedNoEvent(this.preferences.getStaticBoolean("KEY_FULL_REMINDER_VIBRATION"));
        vibrationSwitch.setOnCheckedChangeListener(
                (compoundButton, isChecked) -> onVibrationChanged(compoundButton, isChecked));
        RelativeLayout rowSound = findViewById(R.id.container_sound);
        rowSound.setOnClickListener(view -> onSoundRowClicked(view));
        soundNameText = findViewById(R.id.selected_ringtone);
        // Shows the stored name of the chosen sound; onResume refreshes it after the picker
        // closes.
        soundNameText.setText(this.preferences.getStaticString("KEY_FULL_REMINDER_ALARM_SOUND"));
        soundSwitch = findViewById(R.id.sw_alarm_full_sound);
        soundSwitch.setCheckedNoEvent(this.preferences.getStaticBoolean("KEY_FULL_REMINDER_SOUND"));
        soundSwitch.setOnCheckedChangeListener(
                (compoundButton, isChecked) -> onSoundChanged(compoundButton, isChecked));

    }
    /**
     * Starts the intent from the given context and does nothing for a null intent; the log line
     * runs in both cases.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}

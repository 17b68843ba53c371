/*
 * Settings screen for battery reminders: full charge, low level, temperature, plug-in and unplug.
 * onCreate opens a PreferenceStore and reads the temperature unit. initViews then loads each
 * stored value into its switch, seek bar or sound label, and wires listeners that write every
 * change back under the same key. Seek bars clamp their values both while dragging and on release:
 * full charge to at least 50, low level to at most 50, temperature to at least 20 °C. Sound rows
 * record which alarm is being edited, go through AdManager's interstitial, then open
 * AlarmSoundPickerActivity, and onResume re-reads the sound settings when the user comes back.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.IndicatorSeekBar;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.OnSeekChangeListener;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.SeekParams;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kyleduo.switchbutton.SwitchButton;
import com.safedk.android.utils.Logger;

import java.util.Locale;

import torsazo.fastcharging.fastcharge.quickcharge.data.PreferenceStore;

import app.device.FontProvider;
import app.device.SystemUtils;
import util.BatteryUtils;

import base.BaseActivity;

import ads.AdManager;

/**
 * Every listener and onResume uses mPrefs and the view fields below, so initViews must have run
 * before any of them fire.
 */
public class AlarmSettingActivity extends BaseActivity {

    private final String logTag = "CA_AlarmSetting";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm_setting);

        applyWindowColors();

        // Must exist before initViews, because all reads and listener writes go through it.
        mPrefs = new PreferenceStore(this);

        // Read only here, so the temperature bar's unit, range and conversion stay fixed while the
        // screen lives. A unit change made elsewhere shows only after the activity is recreated.
        useCelsius = mPrefs.getBoolean("KEY_TEMP_UNIT_C");

        // initViews runs before initFonts because initFonts sets the typeface on the seek bars
        // that initViews assigns.
        initViews();

        initFonts();

        BatteryUtils.onScreenCreated(this);
    }

    private PreferenceStore mPrefs;
    /**
     * The default is replaced in onCreate before any view uses it.
     */
    private boolean useCelsius = true;

    /**
     * The status bar and the navigation bar get the same colour resource.
     */
    public void applyWindowColors() {
        SystemUtils.tintStatusBar(getWindow(), ContextCompat.getColor(this, 2131099771));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, 2131099771));
    }

    public void initViews() {
        View vFrAdsContainer = findViewById(R.id.frAdsContainer);
        // The null check lets this run on a layout without an ad container. Ad-free users get the
        // container removed from layout entirely.
        if (vFrAdsContainer != null && BatteryUtils.isAdFree(this)) {
            vFrAdsContainer.setVisibility(View.GONE);
        }


        ((FrameLayout) findViewById(R.id.btnBack)).setOnClickListener(this::onBackClicked);

        mFullChargeLevelText = findViewById(R.id.tvText);

        mFullChargeLevelBar = findViewById(R.id.rangeSeekBarFull);
        // The indicator pattern ends in a percent sign, matching the label text from
        // setFullLevelText.
        mFullChargeLevelBar.setIndicatorTextFormat("${PROGRESS}%");
        mFullChargeLevelBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Floor of 50 while dragging: dragging to 30 stores 50 and the label reads 50%.
                // Dragging to 80 stores and shows 80.
                if (seekParams.progress > 49) {
                    mPrefs.putInt("KEY_BATTERY_FULL_REMIND_LEVEL", seekParams.progress);
                    setFullLevelText(seekParams.progress);
                } else {
                    mPrefs.putInt("KEY_BATTERY_FULL_REMIND_LEVEL", 50);
                    setFullLevelText(50);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // On release, a thumb left below 50 is moved back to 50, so the bar, label and
                // store agree.
                if (seekBar.getProgress() < 50) {
                    mFullChargeLevelBar.setProgress(50F);
                    mPrefs.putInt("KEY_BATTERY_FULL_REMIND_LEVEL", 50);
                    setFullLevelText(50);
                } else {
                    mPrefs.putInt("KEY_BATTERY_FULL_REMIND_LEVEL", seekBar.getProgress());
                    setFullLevelText(seekBar.getProgress());
                }
            }
        });

        // Bar and label start from the stored value as is, with no clamping applied at load time.
        int mFullChargeLevel = mPrefs.getInt("KEY_BATTERY_FULL_REMIND_LEVEL");
        mFullChargeLevelBar.setProgress(mFullChargeLevel);
        setFullLevelText(mFullChargeLevel);

        mFullChargeSwitch = findViewById(R.id.enableFull);
        // The state is restored without firing events, and before the listener is attached, so
        // loading writes nothing back to the store.
        mFullChargeSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE"));
        mFullChargeSwitch.setOnCheckedChangeListener(this::onFullChargeToggled);
        // A tap on the whole row reads the stored flag, not the switch, flips it, and updates the
        // switch silently. A tap on the switch itself goes through onFullChargeToggled instead.
        findViewById(R.id.rlFull).setOnClickListener(this::onFullChargeRowClicked);

        findViewById(R.id.rlSLS).setOnClickListener(this::onFullSnoozeRowClicked);
        mFullSnoozeSwitch = findViewById(R.id.sLS);
        mFullSnoozeSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_FULL_REMINDER_SNOOZE"));
        mFullSnoozeSwitch.setOnCheckedChangeListener(this::onFullSnoozeToggled);

        findViewById(R.id.rlFullV).setOnClickListener(this::onFullVibrationRowClicked);
        mFullVibrationSwitch = findViewById(R.id.vSL);
        mFullVibrationSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_FULL_REMINDER_VIBRATION"));
        mFullVibrationSwitch.setOnCheckedChangeListener(this::onFullVibrationToggled);

        findViewById(R.id.rlSoLAFull).setOnClickListener(this::onFullSoundClicked);
        mFullSoundName = findViewById(R.id.tvSoLAFull);
        mFullSoundName.setText(mPrefs.getString("KEY_FULL_REMINDER_ALARM_SOUND"));
        mFullSoundSwitch = findViewById(R.id.enableSoLAFull);
        mFullSoundSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_FULL_REMINDER_SOUND"));
        mFullSoundSwitch.setOnCheckedChangeListener(this::onFullSoundToggled);

        mLowLevelAlarmSwitch = findViewById(R.id.enableLowLevelSwitch);
        mLowLevelAlarmSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_BATTERY_LOW_ALARM_ENABLE"));
        mLowLevelAlarmSwitch.setOnCheckedChangeListener(this::onLowAlarmToggled);
        findViewById(R.id.rlLowLevel).setOnClickListener(this::onLowAlarmRowClicked);

        mLowSoundName = findViewById(R.id.tvLowLevelSound);
        mLowSoundName.setText(mPrefs.getString("KEY_BATTERY_LOW_ALARM_SOUND"));
        mLowSoundSwitch = findViewById(R.id.enableLowLevelSound);
        mLowSoundSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_BATTERY_LOW_SOUND"));
        mLowSoundSwitch.setOnCheckedChangeListener(this::onLowSoundToggled);
        findViewById(R.id.rlLowLevelSound).setOnClickListener(this::onLowSoundClicked);

        mLowLevelText = findViewById(R.id.tvLowLevelLevel);
        mLowLevelBar = findViewById(R.id.seekBar2);
        mLowLevelBar.setIndicatorTextFormat("${PROGRESS}%");
        mLowLevelBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Ceiling of 50 for the low level: dragging to 70 stores and shows 50. Values of
                // 50 or less pass through unchanged.
                if (seekParams.progress > 50) {
                    mPrefs.putInt("KEY_BATTERY_LOW_LEVEL", 50);
                    setLowLevelText(50);
                } else {
                    mPrefs.putInt("KEY_BATTERY_LOW_LEVEL", seekParams.progress);
                    setLowLevelText(seekParams.progress);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // On release, a thumb left above 50 is moved back to 50 to match what was stored
                // while dragging.
                if (seekBar.getProgress() <= 50) {
                    mPrefs.putInt("KEY_BATTERY_LOW_LEVEL", seekBar.getProgress());
                    setLowLevelText(seekBar.getProgress());
                } else {
                    mLowLevelBar.setProgress(50F);
                    mPrefs.putInt("KEY_BATTERY_LOW_LEVEL", 50);
                    setLowLevelText(50);
                }
            }
        });

        int mLowLevel = mPrefs.getInt("KEY_BATTERY_LOW_LEVEL");
        mLowLevelBar.setProgress(mLowLevel);
        setLowLevelText(mLowLevel);

        mTempAlarmSwitch = findViewById(R.id.enableTASwitch);
        mTempAlarmSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE"));
        mTempAlarmSwitch.setOnCheckedChangeListener(this::onTempAlarmToggled);
        findViewById(R.id.rlTASwitch).setOnClickListener(this::onTempAlarmRowClicked);

        mTempSoundName = findViewById(R.id.tvTASound);
        mTempSoundName.setText(mPrefs.getString("KEY_BATTERY_TEMP_ALARM_SOUND"));
        mTempSoundSwitch = findViewById(R.id.enableTASound);
        mTempSoundSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_BATTERY_TEMP_SOUND"));
        mTempSoundSwitch.setOnCheckedChangeListener(this::onTempSoundToggled);
        findViewById(R.id.rlTASound).setOnClickListener(this::onTempSoundClicked);

        mTempLevelText = findViewById(R.id.tvTALevel);
        mTempLevelBar = findViewById(R.id.seekBar3);
        // The suffix and the maximum follow useCelsius: the bar tops out at 100 in Celsius and 212
        // in Fahrenheit, the same boiling point in either unit.
        mTempLevelBar.setIndicatorTextFormat(useCelsius ? "${PROGRESS}°C" : "${PROGRESS}°F");
        mTempLevelBar.setMax(useCelsius ? 100.0f : 212f);
        // The stored temperature level is always in Celsius; the bar shows the selected unit.
        mTempLevelBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The minimum is 20 °C, compared in the bar's own unit. In Fahrenheit mode the
                // threshold is celsiusToFahrenheit(20), and the stored value is still the Celsius
                // 20.
                if (seekParams.progress < (useCelsius ? 20f : SystemUtils.celsiusToFahrenheit(20f))) {
                    mPrefs.putInt("KEY_BATTERY_TEMP_LEVEL", 20);
                    setTempLevelText(useCelsius ? 20 : (int) SystemUtils.celsiusToFahrenheit(20));
                } else {
                    // Fahrenheit progress is converted to Celsius for storage and truncated by the
                    // int cast. The label keeps the bar's unit, so it shows the raw progress.
                    mPrefs.putInt("KEY_BATTERY_TEMP_LEVEL", useCelsius ? seekParams.progress : (int) BatteryUtils.fahrenheitToCelsius(seekParams.progress));
                    setTempLevelText(seekParams.progress);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                if (seekBar.getProgress() < (useCelsius ? 20f : SystemUtils.celsiusToFahrenheit(20f))) {
                    // On release, a thumb below the minimum is moved to 20 °C, or to its truncated
                    // Fahrenheit equivalent.
                    mTempLevelBar.setProgress(useCelsius ? 20f : (int) SystemUtils.celsiusToFahrenheit(20));
                    mPrefs.putInt("KEY_BATTERY_TEMP_LEVEL", 20);
                    setTempLevelText(useCelsius ? 20 : (int) SystemUtils.celsiusToFahrenheit(20));
                } else {
                    mPrefs.putInt("KEY_BATTERY_TEMP_LEVEL", useCelsius ? seekBar.getProgress() : (int) BatteryUtils.fahrenheitToCelsius(seekBar.getProgress()));
                    setTempLevelText(seekBar.getProgress());
                }
            }
        });

        // The stored Celsius level is converted for display when Fahrenheit is selected, truncated
        // to int by the cast.
        int mTempLevel = mPrefs.getInt("KEY_BATTERY_TEMP_LEVEL");
        if (!useCelsius) {
            mTempLevel = (int) SystemUtils.celsiusToFahrenheit(mTempLevel);
        }
        mTempLevelBar.setProgress(mTempLevel);
        setTempLevelText(mTempLevel);

        mPluginSwitch = findViewById(R.id.enablePlugin);
        // Plug-in and unplug alarms have no separate sound switch, only a sound name and a row
        // that opens the picker.
        mPluginSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_BATTERY_PLUGIN_ENABLE"));
        mPluginSwitch.setOnCheckedChangeListener(this::onPluginToggled);
        findViewById(R.id.rlPlugin).setOnClickListener(this::onPluginRowClicked);

        mPluginSoundName = findViewById(R.id.tvPluginSound);
        mPluginSoundName.setText(mPrefs.getString("KEY_BATTERY_PLUGIN_SOUND"));
        findViewById(R.id.rlPluginSound).setOnClickListener(this::onPluginSoundClicked);

        mUnplugSwitch = findViewById(R.id.enableUnplug);
        mUnplugSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_BATTERY_UNPLUG_ENABLE"));
        mUnplugSwitch.setOnCheckedChangeListener(this::onUnplugToggled);
        findViewById(R.id.rlUnplug).setOnClickListener(this::onUnplugRowClicked);

        mUnplugSoundName = findViewById(R.id.tvUnplugSound);
        mUnplugSoundName.setText(mPrefs.getString("KEY_BATTERY_UNPLUG_SOUND"));
        findViewById(R.id.rlUnplugSound).setOnClickListener(this::onUnplugSoundClicked);
    }

    private TextView mFullChargeLevelText;
    private IndicatorSeekBar mFullChargeLevelBar;
    private SwitchButton mFullChargeSwitch;

    private SwitchButton mFullSnoozeSwitch;
    private SwitchButton mFullVibrationSwitch;
    private SwitchButton mFullSoundSwitch;
    private TextView mFullSoundName;

    private SwitchButton mLowLevelAlarmSwitch;
    private TextView mLowLevelText;
    private IndicatorSeekBar mLowLevelBar;

    private SwitchButton mLowSoundSwitch;
    private TextView mLowSoundName;

    private SwitchButton mTempAlarmSwitch;
    private SwitchButton mTempSoundSwitch;
    private TextView mTempSoundName;
    private TextView mTempLevelText;
    private IndicatorSeekBar mTempLevelBar;

    private SwitchButton mPluginSwitch;
    private TextView mPluginSoundName;

    private SwitchButton mUnplugSwitch;
    private TextView mUnplugSoundName;

    /**
     * Locale.getDefault() lets %d use the device locale's digits. With 15, the label reads "15%".
     */
    private void setLowLevelText(int level) {
        mLowLevelText.setText(String.format(Locale.getDefault(), "%d%%", level));
    }

    /**
     * The level must already be in the bar's unit, because only the suffix changes here, not the
     * number.
     */
    private void setTempLevelText(int level) {
        mTempLevelText.setText(String.format(Locale.getDefault(), useCelsius ? "%d°C" : "%d°F", level));
    }

    private void setFullLevelText(int level) {
        mFullChargeLevelText.setText(String.format(Locale.getDefault(), "%d%%", level));
    }

    /**
     * Value labels get the accent font and the other texts get the label font, then the three seek
     * bars take the same typeface. The null checks cover bars that initViews did not assign.
     */
    private void initFonts() {
        FontProvider fontHelper = new FontProvider(this);
        fontHelper.applyAccentFont(findViewById(2131363170));

        fontHelper.applyLabelFont(findViewById(2131363374));
        fontHelper.applyLabelFont(findViewById(2131363257));
        fontHelper.applyAccentFont(findViewById(R.id.tvText));
        fontHelper.applyLabelFont(findViewById(2131363556));
        fontHelper.applyLabelFont(findViewById(2131363596));
        fontHelper.applyLabelFont(findViewById(2131363596));
        fontHelper.applyLabelFont(findViewById(2131363535));
        fontHelper.applyAccentFont(findViewById(R.id.tvSoLAFull));
        fontHelper.applyLabelFont(findViewById(2131363477));
        fontHelper.applyLabelFont(findViewById(2131363259));
        fontHelper.applyAccentFont(findViewById(R.id.tvLowLevelLevel));
        fontHelper.applyLabelFont(findViewById(2131363531));
        fontHelper.applyAccentFont(findViewById(R.id.tvLowLevelSound));
        fontHelper.applyLabelFont(findViewById(2131363567));
        fontHelper.applyLabelFont(findViewById(2131363270));
        fontHelper.applyAccentFont(findViewById(R.id.tvTALevel));
        fontHelper.applyLabelFont(findViewById(2131363537));
        fontHelper.applyAccentFont(findViewById(R.id.tvTASound));
        fontHelper.applyLabelFont(findViewById(2131363506));
        fontHelper.applyLabelFont(findViewById(2131363533));
        fontHelper.applyAccentFont(findViewById(R.id.tvPluginSound));
        fontHelper.applyLabelFont(findViewById(2131363590));
        fontHelper.applyLabelFont(findViewById(2131363539));
        fontHelper.applyAccentFont(findViewById(R.id.tvUnplugSound));

        if(mFullChargeLevelBar != null) {
            mFullChargeLevelBar.setTypeface(fontHelper.getTypeface());
        }
        if(mLowLevelBar != null) {
            mLowLevelBar.setTypeface(fontHelper.getTypeface());
        }
        if(mTempLevelBar != null) {
            mTempLevelBar.setTypeface(fontHelper.getTypeface());
        }
    }

    /**
     * Records which alarm's sound the picker edits: 1 full charge, 2 low level, 3 temperature, 4
     * plug-in, 5 unplug. It stays 0 until a sound row is tapped. It is read only when the picker
     * starts, so each sound row sets it before calling requestSoundPicker.
     */
    private int mAlarmPickMode = 0;


    private void onBackClicked(View view) {
        finish();
    }

    private void onFullChargeToggled(CompoundButton buttonView, boolean isChecked) {
        mPrefs.putBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE", isChecked);
    }

    private void onLowAlarmToggled(CompoundButton buttonView, boolean isChecked) {
        mPrefs.putBoolean("KEY_BATTERY_LOW_ALARM_ENABLE", isChecked);
    }

    /**
     * Toggles from the stored flag rather than from the switch, then mirrors it onto the switch
     * silently so onLowAlarmToggled does not also run.
     */
    private void onLowAlarmRowClicked(View view) {
        boolean mLowLevelAlarmEnabled = mPrefs.getBoolean("KEY_BATTERY_LOW_ALARM_ENABLE");
        mLowLevelAlarmSwitch.setCheckedNoEvent(!mLowLevelAlarmEnabled);
        mPrefs.putBoolean("KEY_BATTERY_LOW_ALARM_ENABLE", !mLowLevelAlarmEnabled);
    }

    private void onLowSoundToggled(CompoundButton buttonView, boolean isChecked) {
        mPrefs.putBoolean("KEY_BATTERY_LOW_SOUND", isChecked);
    }

    private void onLowSoundClicked(View view) {
        mAlarmPickMode = 2;
        requestSoundPicker();
    }

    private void onTempAlarmToggled(CompoundButton buttonView, boolean isChecked) {
        mPrefs.putBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE", isChecked);
    }

    /**
     * Same row pattern as the other rows: the store is the source of truth, and the switch is
     * updated without events.
     */
    private void onTempAlarmRowClicked(View view) {
        boolean mTempAlarmEnabled = mPrefs.getBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE");
        mTempAlarmSwitch.setCheckedNoEvent(!mTempAlarmEnabled);
        mPrefs.putBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE", !mTempAlarmEnabled);
    }

    private void onTempSoundToggled(CompoundButton buttonView, boolean isChecked) {
        mPrefs.putBoolean("KEY_BATTERY_TEMP_SOUND", isChecked);
    }

    private void onTempSoundClicked(View view) {
        mAlarmPickMode = 3;
        requestSoundPicker();
    }

    private void onPluginToggled(CompoundButton buttonView, boolean isChecked) {
        mPrefs.putBoolean("KEY_BATTERY_PLUGIN_ENABLE", isChecked);
    }

    /**
     * Flips the plug-in alarm flag through the row. onResume also reloads this switch from the
     * store.
     */
    private void onPluginRowClicked(View view) {
        boolean mPluginAlarmEnabled = mPrefs.getBoolean("KEY_BATTERY_PLUGIN_ENABLE");
        mPluginSwitch.setCheckedNoEvent(!mPluginAlarmEnabled);
        mPrefs.putBoolean("KEY_BATTERY_PLUGIN_ENABLE", !mPluginAlarmEnabled);
    }

    private void onPluginSoundClicked(View view) {
        mAlarmPickMode = 4;
        requestSoundPicker();
    }

    private void onFullChargeRowClicked(View view) {
        boolean mFullEnabled = mPrefs.getBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE");
        mFullChargeSwitch.setCheckedNoEvent(!mFullEnabled);
        mPrefs.putBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE", !mFullEnabled);
    }

    private void onUnplugToggled(CompoundButton buttonView, boolean isChecked) {
        mPrefs.putBoolean("KEY_BATTERY_UNPLUG_ENABLE", isChecked);
    }

    /**
     * Flips the unplug alarm flag through the row. onResume also reloads this switch from the
     * store.
     */
    private void onUnplugRowClicked(View view) {
        boolean mUnplugEnabled = mPrefs.getBoolean("KEY_BATTERY_UNPLUG_ENABLE");
        mUnplugSwitch.setCheckedNoEvent(!mUnplugEnabled);
        mPrefs.putBoolean("KEY_BATTERY_UNPLUG_ENABLE", !mUnplugEnabled);
    }

    private void onUnplugSoundClicked(View view) {
        mAlarmPickMode = 5;
        requestSoundPicker();
    }

    /**
     * The row flips the snooze flag stored under KEY_FULL_REMINDER_SNOOZE and updates its switch
     * without events.
     */
    private void onFullSnoozeRowClicked(View view) {
        boolean sleepLongerEnabled = mPrefs.getBoolean("KEY_FULL_REMINDER_SNOOZE");
        mFullSnoozeSwitch.setCheckedNoEvent(!sleepLongerEnabled);
        mPrefs.putBoolean("KEY_FULL_REMINDER_SNOOZE", !sleepLongerEnabled);
    }

    private void onFullSnoozeToggled(CompoundButton buttonView, boolean isChecked) {
        mPrefs.putBoolean("KEY_FULL_REMINDER_SNOOZE", isChecked);
    }

    /**
     * The row flips the full-charge vibration flag and updates its switch without events.
     */
    private void onFullVibrationRowClicked(View view) {
        boolean mFullVibrationEnabled = mPrefs.getBoolean("KEY_FULL_REMINDER_VIBRATION");
        mFullVibrationSwitch.setCheckedNoEvent(!mFullVibrationEnabled);
        mPrefs.putBoolean("KEY_FULL_REMINDER_VIBRATION", !mFullVibrationEnabled);
    }

    private void onFullVibrationToggled(CompoundButton buttonView, boolean isChecked) {
        mPrefs.putBoolean("KEY_FULL_REMINDER_VIBRATION", isChecked);
    }

    private void onFullSoundClicked(View view) {
        mAlarmPickMode = 1;
        requestSoundPicker();
    }

    private void onFullSoundToggled(CompoundButton buttonView, boolean isChecked) {
        mPrefs.putBoolean("KEY_FULL_REMINDER_SOUND", isChecked);
    }

    private void requestSoundPicker() {
        // startSoundPicker is handed to AdManager as the callback that opens the picker. Its
        // boolean argument is not used.
        AdManager.getInstance().showInterstitial(this::startSoundPicker);
    }

    private void startSoundPicker(boolean adShown) {
        // The callback can come after the user has left this screen. In that case no picker is
        // started from a finishing or destroyed activity.
        if (!isFinishing() && !isDestroyed()) {
            // The application context only names the target class. The start itself goes through
            // this activity, so no new-task flag is needed.
            Intent pickerIntent = new Intent(getApplicationContext(), AlarmSoundPickerActivity.class);
            // The picker receives the mode set by the tapped row and uses it to know which alarm's
            // sound it edits.
            pickerIntent.putExtra("EXTRAS_PICK_SOUND_MODE", mAlarmPickMode);
            safedkStartActivity(this, pickerIntent);
            // Slides the picker in from the right while this screen stays still underneath it.
            overridePendingTransition(R.anim.slide_in_right, R.anim.layout_still);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        maybeReloadNativeAd();

        // Re-reads the sound switches and names, plus the plug-in and unplug switches, so values
        // stored while away show on return. The mPrefs check skips the refresh if onCreate has not
        // created the store.
        if (mPrefs != null) {
            mFullSoundSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_FULL_REMINDER_SOUND"));
            mFullSoundName.setText(mPrefs.getString("KEY_FULL_REMINDER_ALARM_SOUND"));

            mLowSoundSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_BATTERY_LOW_SOUND"));
            mLowSoundName.setText(mPrefs.getString("KEY_BATTERY_LOW_ALARM_SOUND"));

            mTempSoundSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_BATTERY_TEMP_SOUND"));
            mTempSoundName.setText(mPrefs.getString("KEY_BATTERY_TEMP_ALARM_SOUND"));

            mPluginSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_BATTERY_PLUGIN_ENABLE"));
            mPluginSoundName.setText(mPrefs.getString("KEY_BATTERY_PLUGIN_SOUND"));

            mUnplugSwitch.setCheckedNoEvent(mPrefs.getBoolean("KEY_BATTERY_UNPLUG_ENABLE"));
            mUnplugSoundName.setText(mPrefs.getString("KEY_BATTERY_UNPLUG_SOUND"));
        }
    }

    /**
     * Wall-clock time of the last native ad load. It starts at 0, so the first onResume passes the
     * interval check for any realistic interval.
     */
    private long timeReloadNativeAd;

    public void maybeReloadNativeAd() {
        long currentTimeMillis = System.currentTimeMillis();
        // The remote value is in seconds and is turned into milliseconds. For example, 30 becomes
        // 30000.
        long remoteConfigReloadNativeAdInMilis = (FirebaseRemoteConfig.getInstance().getLong("time_reload_native_main") * 1000L);
        // With an interval of 30000 ms, a resume 20 s after the last load skips reloading, while
        // one 40 s after loads again. Ad-free users never load.
        if ((currentTimeMillis - timeReloadNativeAd) > remoteConfigReloadNativeAdInMilis
                && !BatteryUtils.isAdFree(this)) {
            // The timestamp is updated before the load call, so a load that fails still waits a
            // full interval before the next try.
            timeReloadNativeAd = System.currentTimeMillis();
            AdManager.getInstance().loadNative(this, "AlarmSettingActivity", findViewById(R.id.frAdsContainer), null, 0, null);
        }
    }

    // Logs the call before starting the activity; a null intent is ignored.
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // The log line is written even when the intent is null and nothing is started.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}

/*
 * Drives a settings overlay shown while charging: it reveals its panels with staged animations,
 * shows each device setting's live state beside a stored preference the user can change, and
 * writes those preferences to the device once confirmed. The host calls scheduleEntrance, which
 * after 500 ms runs the entrance sequence. When the Lottie animation ends, the settings panel
 * fades in; at the end of that fade refreshSettings loads stored and live values, and the result
 * panel's animation end reports onAnimationFinished. Taps on setting rows flip in-memory flags and
 * persist them at once, while confirm or cancel asks the listener to close 300 ms later.
 * saveSettings pushes the choices to the device only if confirm was tapped, and release closes the
 * store.
 */
package charging.settings;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Locale;

import app.device.AppDialogs;
import app.device.DeviceSettings;
import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * Holds references to views found in the host activity's layout, so the activity must already show
 * a layout containing every id looked up in bindViews before this is constructed.
 */
public class ChargingSettingsView {
    /**
     * Callbacks to the host: onCloseRequested fires 300 ms after confirm or cancel, and
     * onAnimationFinished fires when the result panel's show animation ends. Both calls
     * dereference the listener without a check, so setListener must run first.
     */
    public interface PromoListener {
        void onCloseRequested();
        void onAnimationFinished();
    }

    private Activity activity;
    /**
     * Persistent store for the chosen values under the KEY_CHARGING_SETTING_* keys; set to null by
     * release.
     */
    private ChargeDatabase preferenceStore;
    /**
     * Reads live device state for the status texts and receives the saved choices in saveSettings.
     */
    private final DeviceSettings chargingConfig;
    /**
     * Replaced by a new instance each time the brightness or timeout row is tapped.
     */
    private AppDialogs settingsPicker;
    private PromoListener listener;

    private View introPanel;
    private View contentPanel;
    private View resultPanel;
    private LottieAnimationView chargingAnimation;
    private TextView titleText;
    private TextView progressPercentText;
    private TextView wifiStatusText;
    private TextView wifiToggleText;
    private TextView bluetoothStatusText;
    private TextView bluetoothToggleText;
    private TextView syncStatusText;
    private TextView syncToggleText;
    private TextView brightnessStatusText;
    private TextView brightnessValueText;
    private TextView timeoutDetailText;
    private TextView timeoutSummaryText;
    private TextView hapticStatusText;
    private TextView hapticToggleText;
    private TextView soundModeStatusText;
    private TextView soundModeValueText;

    /**
     * Set only by the confirm button; while it is false saveSettings applies nothing to the
     * device, although preferences already written by row taps stay stored.
     */
    private boolean confirmed = false;
    /**
     * In-memory choices that saveSettings applies. Row taps toggle them, and refreshSettings
     * raises one to true when the device feature is on and its stored flag is set.
     */
    private boolean wifiEnabled = false;
    private boolean bluetoothEnabled = false;
    private boolean syncEnabled = false;
    private boolean hapticEnabled = false;
    /**
     * Stored brightness percent, where 1000 marks automatic brightness; 50 holds only until
     * refreshSettings loads the stored value.
     */
    private int brightness = 50;
    /**
     * Position 1 to 7 in the timeout list 15 s, 30 s, 1 min, 2 min, 5 min, 10 min, 30 min; the
     * starting 2 means 30 seconds.
     */
    private int timeoutIndex = 2;

    /**
     * Creates the store, device-settings and dialog helpers on the activity, then binds views, so
     * the layout must already be inflated.
     */
    public ChargingSettingsView(AppCompatActivity activity) {
        this.activity = activity;
        this.preferenceStore = new ChargeDatabase(this.activity);
        this.chargingConfig = new DeviceSettings(this.activity);
        this.settingsPicker = new AppDialogs(this.activity);
        bindViews();
    }

    public void setListener(PromoListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up every view once and wires the confirm, cancel and seven setting-row click handlers.
     * The intro and result panels start hidden; startEntranceAnimation and refreshSettings reveal
     * them later.
     */
    private void bindViews() {
        introPanel = activity.findViewById(R.id.promoOverlay);
        introPanel.setVisibility(View.GONE);

        contentPanel = activity.findViewById(R.id.settingsPanel);

        resultPanel = activity.findViewById(R.id.resultPanel);
        resultPanel.setVisibility(View.GONE);

        chargingAnimation = activity.findViewById(R.id.chargingAnimation);
        titleText = activity.findViewById(R.id.promoTitle);
        progressPercentText = activity.findViewById(R.id.progressPercentText);

        wifiStatusText = activity.findViewById(R.id.wifiStatusText);
        wifiToggleText = activity.findViewById(R.id.wifiToggleText);

        bluetoothStatusText = activity.findViewById(R.id.bluetoothStatusText);
        bluetoothToggleText = activity.findViewById(R.id.bluetoothToggleText);

        syncStatusText = activity.findViewById(R.id.syncStatusText);
        syncToggleText = activity.findViewById(R.id.syncToggleText);

        brightnessStatusText = activity.findViewById(R.id.brightnessStatusText);
        brightnessValueText = activity.findViewById(R.id.brightnessValueText);

        timeoutDetailText = activity.findViewById(R.id.timeoutDetailText);
        timeoutSummaryText = activity.findViewById(R.id.timeoutSummaryText);

        hapticStatusText = activity.findViewById(R.id.hapticStatusText);
        hapticToggleText = activity.findViewById(R.id.hapticToggleText);

        soundModeStatusText = activity.findViewById(R.id.soundModeStatusText);
        soundModeValueText = activity.findViewById(R.id.soundModeValueText);

        activity.findViewById(R.id.confirmButton).setOnClickListener(this::onConfirmClick);
        activity.findViewById(R.id.cancelButton).setOnClickListener(this::onCancelClick);

        View wifiItem = activity.findViewById(R.id.wifiItem);
        View bluetoothItem = activity.findViewById(R.id.bluetoothItem);
        View syncItem = activity.findViewById(R.id.syncItem);
        View brightnessItem = activity.findViewById(R.id.brightnessItem);
        View timeoutItem = activity.findViewById(R.id.timeoutItem);
        View hapticItem = activity.findViewById(R.id.hapticItem);
        View soundModeItem = activity.findViewById(R.id.soundModeItem);

        // All seven rows share one listener, and onItemClick dispatches on the view id.
        wifiItem.setOnClickListener(clickListener);
        bluetoothItem.setOnClickListener(clickListener);
        syncItem.setOnClickListener(clickListener);
        brightnessItem.setOnClickListener(clickListener);
        timeoutItem.setOnClickListener(clickListener);
        hapticItem.setOnClickListener(clickListener);
        soundModeItem.setOnClickListener(clickListener);
    }

    /**
     * Runs on each frame of the 0 to 100 progress animator; an animated value of 42 is shown as
     * "42%" because %% prints a literal percent sign.
     */
    private void updateProgressText(ValueAnimator animator) {
        int percent = (int) animator.getAnimatedValue();
        progressPercentText.setText(String.format(Locale.getDefault(), "%d%%", percent));
    }

    /**
     * Handler() binds to the calling thread's Looper, so after a 300 ms pause the close callback
     * runs on the thread that handled the click.
     */
    private void scheduleClose() {
        new Handler().postDelayed(this::notifyClose, 300);
    }

    private void notifyClose() {
        listener.onCloseRequested();
    }

    /**
     * Marks the choices for applying before the delayed close, so a saveSettings call made after
     * the close request sees confirmed as true.
     */
    private void onConfirmClick(View view) {
        confirmed = true;
        scheduleClose();
    }

    /**
     * Leaves confirmed false, so saveSettings will not touch the device.
     */
    private void onCancelClick(View view) {
        scheduleClose();
    }

    /**
     * Assigned as a field initializer, which runs before the constructor body calls bindViews, so
     * the rows receive a non-null listener.
     */
    View.OnClickListener clickListener = this::onItemClick;

    /**
     * Toggle rows flip their flag, store it and repaint the toggle text, as on in the good color
     * or off in the low color. The brightness and timeout rows open a new dialog seeded with the
     * current value. The sound row cycles the stored mode.
     */
    private void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.wifiItem:
                wifiEnabled = !wifiEnabled;
                // The flag is persisted on every tap, not only on confirm, so a cancelled session
                // still leaves the new preference stored for the next refreshSettings.
                preferenceStore.setStaticBoolean("KEY_CHARGING_SETTING_ENABLE_WIFI", wifiEnabled);
                if (wifiEnabled) {
                    wifiToggleText.setText(R.string.on);
                    wifiToggleText.setTextColor(activity.getResources().getColor(R.color._good_color));
                } else {
                    wifiToggleText.setText(R.string.off);
                    wifiToggleText.setTextColor(activity.getResources().getColor(R.color._low_color));
                }
                break;
            case R.id.bluetoothItem:
                bluetoothEnabled = !bluetoothEnabled;
                preferenceStore.setStaticBoolean("KEY_CHARGING_SETTING_ENABLE_BLUETOOTH", bluetoothEnabled);
                if (bluetoothEnabled) {
                    bluetoothToggleText.setText(R.string.on);
                    bluetoothToggleText.setTextColor(activity.getResources().getColor(R.color._good_color));
                } else {
                    bluetoothToggleText.setText(R.string.off);
                    bluetoothToggleText.setTextColor(activity.getResources().getColor(R.color._low_color));
                }
                break;
            case R.id.syncItem:
                syncEnabled = !syncEnabled;
                preferenceStore.setStaticBoolean("KEY_CHARGING_SETTING_ENABLE_SYNC", syncEnabled);
                if (syncEnabled) {
                    syncToggleText.setText(R.string.on);
                    syncToggleText.setTextColor(activity.getResources().getColor(R.color._good_color));
                } else {
                    syncToggleText.setText(R.string.off);
                    syncToggleText.setTextColor(activity.getResources().getColor(R.color._low_color));
                }
                break;
            case R.id.brightnessItem:
                // A fresh dialog helper is built for each tap and opened with brightness as its
                // starting value; the text shown here changes only when setBrightness is called.
                settingsPicker = new AppDialogs(activity);
                settingsPicker.showBrightnessDialog(brightness);
                break;
            case R.id.timeoutItem:
                settingsPicker = new AppDialogs(activity);
                // Opened with timeoutIndex, the 1 to 7 list position, not the timeout in seconds.
                settingsPicker.showWeekdayDialog(timeoutIndex);
                break;
            case R.id.hapticItem:
                hapticEnabled = !hapticEnabled;
                preferenceStore.setStaticBoolean("KEY_CHARGING_SETTING_ENABLE_HAPTIC", hapticEnabled);
                if (hapticEnabled) {
                    hapticToggleText.setText(R.string.on);
                    hapticToggleText.setTextColor(activity.getResources().getColor(R.color._good_color));
                } else {
                    hapticToggleText.setText(R.string.off);
                    hapticToggleText.setTextColor(activity.getResources().getColor(R.color._low_color));
                }
                break;
            case R.id.soundModeItem:
                // Cycles 0 to 1 to 2 and back to 0, labelled silent, vibrate and normal. Any
                // stored value other than 0 or 1, say 7, falls into the else branch and becomes 0
                // (silent).
                int currentSoundMode = preferenceStore.getStaticInt("KEY_CHARGING_SETTING_SOUND_MODE");
                if (currentSoundMode == 0) {
                    preferenceStore.setStaticInt("KEY_CHARGING_SETTING_SOUND_MODE", 1);
                    soundModeValueText.setText(R.string.sound_mode_vibrate);
                    soundModeValueText.setTextColor(activity.getResources().getColor(R.color._good_color));
                } else if (currentSoundMode == 1) {
                    preferenceStore.setStaticInt("KEY_CHARGING_SETTING_SOUND_MODE", 2);
                    soundModeValueText.setText(R.string.sound_mode_normal);
                    soundModeValueText.setTextColor(activity.getResources().getColor(R.color._good_color));
                } else {
                    preferenceStore.setStaticInt("KEY_CHARGING_SETTING_SOUND_MODE", 0);
                    soundModeValueText.setText(R.string.sound_mode_silent);
                    soundModeValueText.setTextColor(activity.getResources().getColor(R.color._low_color));
                }
                break;
        }
    }

    /**
     * Paints, for each setting, the live device state into the status text and the stored
     * preference into the value or toggle text. It then reveals the result panel with an animation
     * whose end notifies the listener.
     */
    private void refreshSettings() {
        boolean wifiEnabledSet = preferenceStore.getStaticBoolean("KEY_CHARGING_SETTING_ENABLE_WIFI");
        // A stored wifi preference is shown as on only while wifi is currently on. With wifi off,
        // the toggle reads off whatever the stored flag says, and wifiEnabled is left as it was.
        if (chargingConfig.isWifiEnabled()) {
            wifiStatusText.setText(R.string.on);
            wifiStatusText.setTextColor(activity.getResources().getColor(R.color._good_color));
            if (wifiEnabledSet) {
                wifiEnabled = true;
                wifiToggleText.setText(R.string.on);
                wifiToggleText.setTextColor(activity.getResources().getColor(R.color._good_color));
            } else {
                wifiToggleText.setText(R.string.off);
                wifiToggleText.setTextColor(activity.getResources().getColor(R.color._low_color));
            }
        } else {
            wifiStatusText.setText(R.string.off);
            wifiStatusText.setTextColor(activity.getResources().getColor(R.color._low_color));
            wifiToggleText.setText(R.string.off);
            wifiToggleText.setTextColor(activity.getResources().getColor(R.color._low_color));
        }

        boolean bluetoothEnabledFlag = preferenceStore.getStaticBoolean("KEY_CHARGING_SETTING_ENABLE_BLUETOOTH");
        // Same rule as wifi: the stored bluetooth flag shows as on only while bluetooth is
        // currently on.
        if (chargingConfig.isBluetoothEnabled()) {
            bluetoothStatusText.setText(R.string.on);
            bluetoothStatusText.setTextColor(activity.getResources().getColor(R.color._good_color));
            if (bluetoothEnabledFlag) {
                bluetoothEnabled = true;
                bluetoothToggleText.setText(R.string.on);
                bluetoothToggleText.setTextColor(activity.getResources().getColor(R.color._good_color));
            } else {
                bluetoothToggleText.setText(R.string.off);
                bluetoothToggleText.setTextColor(activity.getResources().getColor(R.color._low_color));
            }
        } else {
            bluetoothStatusText.setText(R.string.off);
            bluetoothStatusText.setTextColor(activity.getResources().getColor(R.color._low_color));
            bluetoothToggleText.setText(R.string.off);
            bluetoothToggleText.setTextColor(activity.getResources().getColor(R.color._low_color));
        }

        boolean syncEnabledFlag = preferenceStore.getStaticBoolean("KEY_CHARGING_SETTING_ENABLE_SYNC");
        // Same rule again for auto-sync, driven by the live auto-sync state.
        if (chargingConfig.isAutoSyncEnabled()) {
            syncStatusText.setText(R.string.on);
            syncStatusText.setTextColor(activity.getResources().getColor(R.color._good_color));
            if (syncEnabledFlag) {
                syncEnabled = true;
                syncToggleText.setText(R.string.on);
                syncToggleText.setTextColor(activity.getResources().getColor(R.color._good_color));
            } else {
                syncToggleText.setText(R.string.off);
                syncToggleText.setTextColor(activity.getResources().getColor(R.color._low_color));
            }
        } else {
            syncStatusText.setText(R.string.off);
            syncStatusText.setTextColor(activity.getResources().getColor(R.color._low_color));
            syncToggleText.setText(R.string.off);
            syncToggleText.setTextColor(activity.getResources().getColor(R.color._low_color));
        }

        // 밝기
        brightness = preferenceStore.getStaticInt("KEY_CHARGING_SETTING_BRIGHTNESS_VALUE");
        // 1000 is the stored marker for automatic brightness; any other value is printed as a
        // percent, for example 75 as "75%".
        if (brightness == 1000) {
            brightnessValueText.setText(R.string.m_auto);
        } else {
            brightnessValueText.setText(String.format(Locale.getDefault(), "%d%%", brightness));
        }

        // 밝기 현재
        if (chargingConfig.isAutoBrightnessEnabled()) {
            brightnessStatusText.setText(R.string.m_auto);
        } else {
            // Without automatic brightness, the live level from getScreenBrightnessPercent is
            // printed as a percent.
            brightnessStatusText.setText(String.format(Locale.getDefault(), "%d%%", chargingConfig.getScreenBrightnessPercent()));
        }

        // 타임아웃
        int timeoutValue = preferenceStore.getStaticInt("KEY_CHARGING_SETTING_TIME_OUT_VALUE");
        String timeoutText;
        // Maps the stored seconds to the 1 to 7 list index and its label; for example 120 gives
        // index 4 and the min string formatted with 2.
        switch (timeoutValue) {
            case 15:
                timeoutIndex = 1;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.sec), 15);
                break;
            case 30:
                timeoutIndex = 2;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.sec), 30);
                break;
            case 60:
                timeoutIndex = 3;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.min), 1);
                break;
            case 120:
                timeoutIndex = 4;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.min), 2);
                break;
            case 300:
                timeoutIndex = 5;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.min), 5);
                break;
            case 600:
                timeoutIndex = 6;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.min), 10);
                break;
            case 1800:
                timeoutIndex = 7;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.min), 30);
                break;
            // An unrecognised stored value is rewritten to 30 seconds, so the store agrees with
            // timeoutIndex 2 and the label shown.
            default:
                timeoutIndex = 2;
                preferenceStore.setStaticInt("KEY_CHARGING_SETTING_TIME_OUT_VALUE", 30);
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.sec), 30);
                break;
        }
        timeoutSummaryText.setText(timeoutText);

        // 타임아웃 현재
        int screenTimeout = chargingConfig.getScreenTimeout();
        String timeoutCurrentText;
        // The cases are the stored second values times 1000, the same scaling saveSettings uses
        // when it writes the timeout, so 60000 reads as 1 min.
        switch (screenTimeout) {
            case 15000:
                timeoutCurrentText = String.format(Locale.getDefault(), activity.getString(R.string.sec), 15);
                break;
            case 30000:
                timeoutCurrentText = String.format(Locale.getDefault(), activity.getString(R.string.sec), 30);
                break;
            case 60000:
                timeoutCurrentText = String.format(Locale.getDefault(), activity.getString(R.string.min), 1);
                break;
            case 120000:
                timeoutCurrentText = String.format(Locale.getDefault(), activity.getString(R.string.min), 2);
                break;
            case 300000:
                timeoutCurrentText = String.format(Locale.getDefault(), activity.getString(R.string.min), 5);
                break;
            case 600000:
                timeoutCurrentText = String.format(Locale.getDefault(), activity.getString(R.string.min), 10);
                break;
            case 1800000:
                timeoutCurrentText = String.format(Locale.getDefault(), activity.getString(R.string.min), 30);
                break;
            default:
                // Any other device timeout is labelled 30 sec and left unchanged.
                timeoutCurrentText = String.format(Locale.getDefault(), activity.getString(R.string.sec), 30);
                break;
        }
        timeoutDetailText.setText(timeoutCurrentText);

        // 진동
        boolean hapticEnabledFlag = preferenceStore.getStaticBoolean("KEY_CHARGING_SETTING_ENABLE_HAPTIC");
        // Same rule as wifi for haptic feedback.
        if (chargingConfig.isHapticFeedbackEnabled()) {
            hapticStatusText.setText(R.string.on);
            hapticStatusText.setTextColor(activity.getResources().getColor(R.color._good_color));
            if (hapticEnabledFlag) {
                hapticEnabled = true;
                hapticToggleText.setText(R.string.on);
                hapticToggleText.setTextColor(activity.getResources().getColor(R.color._good_color));
            } else {
                hapticToggleText.setText(R.string.off);
                hapticToggleText.setTextColor(activity.getResources().getColor(R.color._low_color));
            }
        } else {
            hapticStatusText.setText(R.string.off);
            hapticStatusText.setTextColor(activity.getResources().getColor(R.color._low_color));
            hapticToggleText.setText(R.string.off);
            hapticToggleText.setTextColor(activity.getResources().getColor(R.color._low_color));
        }

        // 음량
        int soundMode = preferenceStore.getStaticInt("KEY_CHARGING_SETTING_SOUND_MODE");
        // Uses the same 0, 1, otherwise order as the tap cycle in onItemClick, so a stored 2 shows
        // normal.
        if (soundMode == 0) {
            soundModeValueText.setText(R.string.sound_mode_silent);
            soundModeValueText.setTextColor(activity.getResources().getColor(R.color._low_color));
        } else if (soundMode == 1) {
            soundModeValueText.setText(R.string.sound_mode_vibrate);
            soundModeValueText.setTextColor(activity.getResources().getColor(R.color._good_color));
        } else {
            soundModeValueText.setText(R.string.sound_mode_normal);
            soundModeValueText.setTextColor(activity.getResources().getColor(R.color._good_color));
        }

        // 음량 현재
        int ringerMode = chargingConfig.getRingerMode();
        // The live ringer mode gets the same 0, 1, otherwise labels as the stored mode, which
        // saveSettings passes straight to setRingerMode.
        if (ringerMode == 0) {
            soundModeStatusText.setText(R.string.sound_mode_silent);
            soundModeStatusText.setTextColor(activity.getResources().getColor(R.color._low_color));
        } else if (ringerMode == 1) {
            soundModeStatusText.setText(R.string.sound_mode_vibrate);
            soundModeStatusText.setTextColor(activity.getResources().getColor(R.color._good_color));
        } else {
            soundModeStatusText.setText(R.string.sound_mode_normal);
            soundModeStatusText.setTextColor(activity.getResources().getColor(R.color._good_color));
        }

        // The result panel's show animation is the last stage of the entrance chain, and its end
        // is where the host learns the sequence has finished.
        Animation resultAnim = AnimationUtils.loadAnimation(activity, R.anim.promo_result_show);
        resultAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onAnimationFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        resultPanel.setVisibility(View.VISIBLE);
        resultPanel.startAnimation(resultAnim);
    }

    /**
     * Counts from 0 to 100 over 3800 ms and pushes each value to updateProgressText;
     * startEntranceAnimation also calls it.
     */
    public void startProgressAnimation() {
        ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(3800);
        progressAnimator.addUpdateListener(this::updateProgressText);
        progressAnimator.start();
    }

    /**
     * Applies the in-memory toggles plus the stored brightness, timeout and sound mode to the
     * device, only after confirm and while the store is open. An exception from any write is
     * printed and skips the writes after it.
     */
    public void saveSettings() {
        try {
            if (confirmed && preferenceStore != null && chargingConfig != null) {
                chargingConfig.setWifiEnabled(wifiEnabled);
                chargingConfig.setBluetoothEnabled(bluetoothEnabled);
                chargingConfig.setAutoSync(syncEnabled);
                // Brightness is read back from the store rather than from the brightness field;
                // 1000 turns automatic brightness on instead of setting a manual level.
                int brightnessSetting = preferenceStore.getStaticInt("KEY_CHARGING_SETTING_BRIGHTNESS_VALUE");
                if (brightnessSetting == 1000) {
                    chargingConfig.setAutoBrightness(true);
                } else {
                    chargingConfig.setScreenBrightnessPercent(brightnessSetting);
                }
                int timeoutSec = preferenceStore.getStaticInt("KEY_CHARGING_SETTING_TIME_OUT_VALUE");
                // Stored seconds become milliseconds, so 300 becomes 300000, one of the values
                // refreshSettings recognises.
                chargingConfig.setScreenTimeout(timeoutSec * 1000);
                chargingConfig.setHapticFeedbackEnabled(hapticEnabled);
                int soundModeSetting = preferenceStore.getStaticInt("KEY_CHARGING_SETTING_SOUND_MODE");
                chargingConfig.setRingerMode(soundModeSetting);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Delays the entrance by 500 ms on the calling thread's Looper; this starts the whole reveal
     * chain.
     */
    public void scheduleEntrance() {
        new Handler().postDelayed(this::startEntranceAnimation, 500);
    }

    /**
     * Shows the panels, runs the Lottie animation and, alongside it, slide animations on it, the
     * title and the percentage text, then starts the progress counter. The Lottie end triggers the
     * settings panel and title fade that leads into refreshSettings.
     */
    private void startEntranceAnimation() {
        introPanel.setVisibility(View.VISIBLE);
        contentPanel.setVisibility(View.VISIBLE);

        Animation bottomAnim = AnimationUtils.loadAnimation(activity, R.anim.move_bottom_to_down_anim);
        // Registered before playAnimation, so the end callback is already in place when the play
        // finishes.
        chargingAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                Animation panelShow = AnimationUtils.loadAnimation(activity, R.anim.promo_content_show);
                panelShow.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        refreshSettings();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                contentPanel.setVisibility(View.VISIBLE);
                contentPanel.startAnimation(panelShow);

                // The title is animated a second time here with the content-show animation,
                // replacing the slide it got at the start.
                Animation titleAnim = AnimationUtils.loadAnimation(activity, R.anim.promo_content_show);
                titleText.setVisibility(View.VISIBLE);
                titleText.startAnimation(titleAnim);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
            }
        });

        chargingAnimation.setVisibility(View.VISIBLE);
        chargingAnimation.startAnimation(bottomAnim);
        chargingAnimation.playAnimation();

        Animation titleAnim = AnimationUtils.loadAnimation(activity, R.anim.move_bottom_to_down_anim);
        titleText.setVisibility(View.VISIBLE);
        titleText.startAnimation(titleAnim);

        Animation progressAnim = AnimationUtils.loadAnimation(activity, R.anim.move_bottom_to_down_anim);
        progressPercentText.setVisibility(View.VISIBLE);
        progressPercentText.startAnimation(progressAnim);

        startProgressAnimation();
    }

    /**
     * Closes the store and nulls it, so a second call does nothing. saveSettings checks for null,
     * but onItemClick, setBrightness and setTimeout call the store directly and need it still
     * open.
     */
    public void release() {
        if (preferenceStore != null) {
            preferenceStore.closeDatabase();
            preferenceStore = null;
        }
    }

    /**
     * Stores and shows a chosen brightness; passing 1000 selects automatic and shows the auto
     * label instead of "1000%".
     */
    public void setBrightness(int value) {
        brightness = value;
        preferenceStore.setStaticInt("KEY_CHARGING_SETTING_BRIGHTNESS_VALUE", value);
        if (brightness == 1000) {
            brightnessValueText.setText(R.string.m_auto);
        } else {
            brightnessValueText.setText(String.format(Locale.getDefault(), "%d%%", brightness));
        }
    }

    /**
     * Takes a 1 to 7 list position, stores the matching seconds and shows its label; for example 5
     * stores 300 and shows the min string with 5. timeoutIndex keeps the raw argument even when it
     * is out of range.
     */
    public void setTimeout(int value) {
        timeoutIndex = value;
        String timeoutText;
        int timeoutSec;
        switch (value) {
            case 1:
                timeoutSec = 15;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.sec), 15);
                break;
            case 2:
                timeoutSec = 30;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.sec), 30);
                break;
            case 3:
                timeoutSec = 60;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.min), 1);
                break;
            case 4:
                timeoutSec = 120;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.min), 2);
                break;
            case 5:
                timeoutSec = 300;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.min), 5);
                break;
            case 6:
                timeoutSec = 600;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.min), 10);
                break;
            case 7:
                timeoutSec = 1800;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.min), 30);
                break;
            // An index outside 1 to 7 stores 15 seconds and shows the 15 sec label.
            default:
                timeoutSec = 15;
                timeoutText = String.format(Locale.getDefault(), activity.getString(R.string.sec), 15);
                break;
        }
        preferenceStore.setStaticInt("KEY_CHARGING_SETTING_TIME_OUT_VALUE", timeoutSec);
        timeoutSummaryText.setText(timeoutText);
    }
}

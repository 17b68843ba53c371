/*
 * Settings screen that reads and writes boolean and string preferences through a ChargeDatabase
 * store and shows them in three switches, a temperature-unit selector and localized labels.
 * onCreate inflates the layout, creates the store and dialogs, wires every row to one shared click
 * listener and the three switches to their own change listeners, then may schedule a highlight
 * animation, delayed by one second and chosen by an intent extra. onResume copies the stored
 * values back into the switches without firing their listeners and reapplies the stored language.
 * Row clicks either launch other screens or intents through safeStartActivity, or change a stored
 * flag and refresh the matching view.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kyleduo.switchbutton.SwitchButton;
import com.safedk.android.utils.Logger;

import java.util.Locale;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import torsazo.data.ChargeDatabase;

import app.device.AppDialogs;
import app.device.FontProvider;
import app.device.RateDialog;
import app.device.SystemUtils;

public class ActivitySetting extends AppCompatActivity {

    /**
     * Preference store keyed by string. The switches, the temperature unit and the language are
     * all read from it and written to it here.
     */
    private ChargeDatabase settingsStore;
    private AppDialogs appDialogs;
    private RateDialog rateDialog;
    /**
     * Selects which highlight frame to animate: 0 picks highlightFrameZero, 1 picks
     * highlightFrameOne, and any other value animates nothing. It stays -1 unless onCreate finds
     * intent extras.
     */
    private int highlightIndex = -1;

    /**
     * When code rather than the user changes these switches, it uses setCheckedNoEvent, so their
     * change listeners write the store only on direct toggles of the switch itself.
     */
    private SwitchButton monitorSwitch;
    private SwitchButton historySwitch;
    private SwitchButton reminderSwitch;

    private FrameLayout highlightFrameOne;
    private TextView tempCelsiusLabel;
    private TextView tempFahrenheitLabel;
    private FrameLayout fahrenheitButton;
    private FrameLayout celsiusButton;
    private FrameLayout highlightFrameZero;

    // Click dispatcher for all setting rows
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case returns after its action, so no case falls through. Ids with no case,
            // including any view given this listener without one, do nothing.
            switch (v.getId()) {
                case R.id.s0_but_back:
                    // setResult runs before onBackPressed finishes the activity, so RESULT_OK with
                    // RESULT_MODE 11 is attached for the caller that started this screen for a
                    // result.
                    Intent backIntent = new Intent();
                    backIntent.putExtra("RESULT_MODE", 11);
                    ActivitySetting.this.setResult(Activity.RESULT_OK, backIntent);
                    ActivitySetting.this.onBackPressed();
                    return;

                case R.id.s0_log_feedback: {
                    // Opens a mail composer through a mailto URI, with a subject taken from a
                    // string resource. If no app handles it, safeStartActivity absorbs the failure
                    // and the transition is still overridden.
                    Intent feedback = new Intent(Intent.ACTION_SENDTO);
                    feedback.setData(Uri.parse("mailto:feedback@mail.example"));
                    feedback.putExtra(Intent.EXTRA_SUBJECT, ActivitySetting.this.getString(R.string.level_full));
                    safeStartActivity(ActivitySetting.this, feedback);
                    ActivitySetting.this.overridePendingTransition(R.anim.animation_stay, R.anim.animation_move_3);
                    return;
                }

                case R.id.s0_log_lang:
                    safeStartActivity(ActivitySetting.this,
                            new Intent(ActivitySetting.this.getApplicationContext(), ActivitySettingLanguage.class));
                    ActivitySetting.this.overridePendingTransition(R.anim.animation_stay, R.anim.animation_move_3);
                    return;

                case R.id.s0_log_policy:
                    safeStartActivity(ActivitySetting.this,
                            new Intent(ActivitySetting.this.getApplicationContext(), ActivityPolicyView.class));
                    ActivitySetting.this.overridePendingTransition(R.anim.animation_stay, R.anim.animation_move_0);
                    return;

                case R.id.s0_log_rate:
                    // Only sets the rate dialog's positive state. The dialog itself was built in
                    // onCreate by createDialog.
                    ActivitySetting.this.rateDialog.setPositiveState(true);
                    return;

                case R.id.s0_log_share: {
                    // Plain-text share whose body is a store page link built from this app's own
                    // package name.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_SUBJECT, "I love this app");
                    share.putExtra(android.content.Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=" + ActivitySetting.this.getPackageName());
                    safeStartActivity(ActivitySetting.this, share);
                    ActivitySetting.this.overridePendingTransition(R.anim.animation_stay, R.anim.animation_move_3);
                    return;
                }

                case R.id.s0_log_store: {
                    Intent store = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                    safeStartActivity(ActivitySetting.this, store);
                    ActivitySetting.this.overridePendingTransition(R.anim.animation_stay, R.anim.animation_move_0);
                    return;
                }

                case R.id.s0_log_time:
                    ActivitySetting.this.openAlarmSettings();
                    return;

                case R.id.s0_monitor: {
                    // Computes the new flag from the switch's current state, stores it, and
                    // updates the switch without firing onMonitorToggled, which would write the
                    // flag again and show a second dialog. The dialog appears only when the flag
                    // turns on: current false, stored true, then showModeDialog(true).
                    boolean current = ActivitySetting.this.monitorSwitch.isChecked();
                    ActivitySetting.this.settingsStore.setStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", !current);
                    ActivitySetting.this.monitorSwitch.setCheckedNoEvent(!current);
                    if (!current) {
                        ActivitySetting.this.appDialogs.showModeDialog(true);
                    }
                    return;
                }

                case R.id.s0_notice_disconnected: {
                    // Same flow as the monitor row, but for the history flag and with
                    // showModeDialog(false).
                    boolean current = ActivitySetting.this.historySwitch.isChecked();
                    ActivitySetting.this.settingsStore.setStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", !current);
                    ActivitySetting.this.historySwitch.setCheckedNoEvent(!current);
                    if (!current) {
                        ActivitySetting.this.appDialogs.showModeDialog(false);
                    }
                    return;
                }

                case R.id.s0_temp_f_frame:
                    // The Fahrenheit frame always stores false, so repeated taps keep the same
                    // unit. updateTempUnitUi then recolours both frames and sends the broadcast.
                    ActivitySetting.this.settingsStore.setStaticBoolean("KEY_TEMP_UNIT_C", false);
                    ActivitySetting.this.updateTempUnitUi();
                    return;

                case R.id.s0_temp_unit:
                    // The whole unit row inverts the stored value instead of setting it; for
                    // example, true (Celsius) becomes false (Fahrenheit).
                    ActivitySetting.this.settingsStore.setStaticBoolean("KEY_TEMP_UNIT_C",
                            !ActivitySetting.this.settingsStore.getStaticBoolean("KEY_TEMP_UNIT_C"));
                    ActivitySetting.this.updateTempUnitUi();
                    return;

                case R.id.s0_temp_us:
                    // bindViews assigns the s0_temp_us frame to celsiusButton, so this case stores
                    // true.
                    ActivitySetting.this.settingsStore.setStaticBoolean("KEY_TEMP_UNIT_C", true);
                    ActivitySetting.this.updateTempUnitUi();
                    return;

                default:
                    return;
            }
        }
    };

    /**
     * Shared by the alarm row and the reminder switch, and uses the same enter and exit animation
     * pair as the other forward navigations.
     */
    private void openAlarmSettings() {
        safeStartActivity(this, new Intent(this, AlarmFullSettingActivity.class));
        this.overridePendingTransition(R.anim.animation_stay, R.anim.animation_move_3);
    }

    /**
     * Runs only when the user flips the switch itself, since programmatic changes use
     * setCheckedNoEvent. Stores the new value and shows the mode dialog with true only when it
     * turns on.
     */
    private void onMonitorToggled(CompoundButton button, boolean enabled) {
        this.settingsStore.setStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", enabled);
        if (enabled) {
            this.appDialogs.showModeDialog(true);
        }
    }

    /**
     * History counterpart of onMonitorToggled, with false passed to the mode dialog.
     */
    private void onHistoryToggled(CompoundButton button, boolean enabled) {
        this.settingsStore.setStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", enabled);
        if (enabled) {
            this.appDialogs.showModeDialog(false);
        }
    }

    /**
     * Stores the reminder flag and opens the alarm settings screen on every toggle, whether the
     * switch was turned on or off.
     */
    private void onReminderToggled(CompoundButton button, boolean enabled) {
        this.settingsStore.setStaticBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE", enabled);
        this.openAlarmSettings();
    }

    private void postHighlight() {
        // The no-argument Handler binds to the calling thread's looper. Called from onCreate, that
        // is the main thread, so the animation runs on the UI thread 1000 ms later, after the
        // views are bound.
        new Handler().postDelayed(this::playHighlightAnimation, 1000);
    }

    private void playHighlightAnimation() {
        // The fade-in is started on the chosen frame below. Its listener runs the second stage
        // when it ends.
        Animation fadeIn = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.animation_show);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The frame is set INVISIBLE before this second animation starts. clearAnimation
                // first detaches the finished fade-in.
                Animation fadeOut = AnimationUtils.loadAnimation(ActivitySetting.this.getApplicationContext(), R.anim.animation_move_3);
                switch (ActivitySetting.this.highlightIndex) {
                    case 0:
                        ActivitySetting.this.highlightFrameZero.clearAnimation();
                        ActivitySetting.this.highlightFrameZero.setVisibility(View.INVISIBLE);
                        ActivitySetting.this.highlightFrameZero.startAnimation(fadeOut);
                        break;
                    case 1:
                        ActivitySetting.this.highlightFrameOne.clearAnimation();
                        ActivitySetting.this.highlightFrameOne.setVisibility(View.INVISIBLE);
                        ActivitySetting.this.highlightFrameOne.startAnimation(fadeOut);
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The frame is made visible before the fade-in starts, since an invisible view would not
        // show it.
        switch (this.highlightIndex) {
            case 0:
                this.highlightFrameZero.setVisibility(View.VISIBLE);
                this.highlightFrameZero.startAnimation(fadeIn);
                return;
            case 1:
                this.highlightFrameOne.setVisibility(View.VISIBLE);
                this.highlightFrameOne.startAnimation(fadeIn);
                return;
        }
    }

    // Applies the stored language setting
    public void applyLanguage() {
        // The stored value goes to setLocale unchanged, including NA, which setLocale maps to the
        // stored default.
        String lang = this.settingsStore.getStaticString("KEY_LANGUAGE_LOCATION");
        this.setLocale(lang);
    }

    // Registers listeners on monitorSwitch, historySwitch, reminderSwitch
    public void bindSwitchListeners() {
        // Must run after bindViews has looked up the three switches, because each line
        // dereferences one of them.
        this.monitorSwitch.setOnCheckedChangeListener((button, enabled) -> this.onMonitorToggled(button, enabled));
        this.historySwitch.setOnCheckedChangeListener((button, enabled) -> this.onHistoryToggled(button, enabled));
        this.reminderSwitch.setOnCheckedChangeListener((button, enabled) -> this.onReminderToggled(button, enabled));
    }

    // Highlights the selected temperature unit and asks the toolbar notification to update
    public void updateTempUnitUi() {
        // A stored true means Celsius: its label turns white and its frame gets the selected
        // background, while Fahrenheit gets the dark label and the plain background. False mirrors
        // this.
        if (this.settingsStore.getStaticBoolean("KEY_TEMP_UNIT_C")) {
            this.tempCelsiusLabel.setTextColor(this.getResources().getColor(R.color.colorWhite));
            this.tempFahrenheitLabel.setTextColor(this.getResources().getColor(R.color.colorTextDark));
            this.celsiusButton.setBackgroundResource(R.drawable.gradient_stroke_frame_selected);
            this.fahrenheitButton.setBackgroundResource(R.drawable.gradient_stroke_frame_bg);
        } else {
            this.tempCelsiusLabel.setTextColor(this.getResources().getColor(R.color.colorTextDark));
            this.tempFahrenheitLabel.setTextColor(this.getResources().getColor(R.color.colorWhite));
            this.celsiusButton.setBackgroundResource(R.drawable.gradient_stroke_frame_bg);
            this.fahrenheitButton.setBackgroundResource(R.drawable.gradient_stroke_frame_selected);
        }
        // Requests a redraw of both frames after their backgrounds change.
        this.fahrenheitButton.invalidate();
        this.celsiusButton.invalidate();
        // Implicit broadcast with only an action set. It is sent on every call, including each
        // onResume through syncSwitches.
        Intent sync = new Intent();
        sync.setAction("TOOLBAR_NOTIFICATION_UPDATE");
        this.sendBroadcast(sync);
    }

    // Sets status bar and navigation bar colors and tints the back icon
    public void applyWindowColors() {
        // Needs setContentView to have run, since the back icon is looked up in the inflated
        // layout.
        SystemUtils.tintStatusBar(this.getWindow(), this.getResources().getColor(R.color.s0_bg_color));
        this.getWindow().setNavigationBarColor(this.getResources().getColor(R.color.s0_bg_color));
        ImageView backIcon = (ImageView) this.findViewById(R.id.s0_main_back_ic);
        backIcon.setColorFilter(this.getResources().getColor(R.color.colorWhite));
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, applyFonts and applyWindowColors, which all
        // look up views in it.
        this.setContentView(R.layout.activity_2_1_setting);
        // The store and appDialogs exist before any click can arrive, since the shared click
        // listener uses both.
        this.settingsStore = new ChargeDatabase(this.getApplicationContext());
        this.appDialogs = new AppDialogs(this);
        this.bindViews();
        this.applyFonts();
        this.applyWindowColors();
        // Extras are read only once, at creation. Bundle.getInt returns 0 for a missing key, so an
        // extras bundle without EXTRA_SETTING_HIGHLIGHT highlights frame zero.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.highlightIndex = extras.getInt("EXTRA_SETTING_HIGHLIGHT");
            this.postHighlight();
        }
        // rateDialog is created after applyFonts has run, so the null check in applyFonts
        // skips it during onCreate.
        this.rateDialog = new RateDialog(this);
        this.rateDialog.createDialog(false, this.settingsStore);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // syncSwitches and applyLanguage share one try block, so an exception from syncSwitches
        // also skips the language step. Any exception, including one raised inside setLocale, is
        // printed and onResume still completes.
        try {
            this.syncSwitches();
            this.applyLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps NA, in any letter case, to the stored default, then splits on a single space. "pt BR"
     * gives language pt with country BR, "fr" gives language fr alone, and any third part is
     * ignored.
     */
    public void setLocale(String language) {
        String defaultLang = this.settingsStore.getStaticString("KEY_LANGUAGE_LOCATION_DEFAULT");
        String lang = language.equalsIgnoreCase("NA") ? defaultLang : language;
        String[] parts = lang.split(" ");
        Locale resolved = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        // Locale.setDefault changes the default for the whole process, not only for this screen.
        Locale.setDefault(resolved);
        Configuration config = new Configuration();
        config.locale = resolved;
        // Updating the base context's resources affects later string lookups. Labels that are
        // already inflated keep their old text, so each one is set again below.
        this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
        ((TextView) this.findViewById(R.id.s0_main_lbl)).setText(R.string.s0_main_lbl);
        ((TextView) this.findViewById(R.id.s0_monitor_lbl)).setText(R.string.s0_monitor_lbl);
        ((TextView) this.findViewById(R.id.s0_temp_lbl)).setText(R.string.s0_temp_lbl);
        ((TextView) this.findViewById(R.id.s0_log_lang_lbl)).setText(R.string.s0_log_lang_lbl);
        ((TextView) this.findViewById(R.id.s0_log_time_lbl)).setText(R.string.s0_log_time_lbl);
        ((TextView) this.findViewById(R.id.s0_notice_disconnected_lbl)).setText(R.string.s0_notice_disconnected_lbl);
        ((TextView) this.findViewById(R.id.s0_log_rate_lbl)).setText(R.string.s0_log_rate_lbl);
        ((TextView) this.findViewById(R.id.s0_log_share_lbl)).setText(R.string.s0_log_share_lbl);
        ((TextView) this.findViewById(R.id.s0_log_store_lbl)).setText(R.string.s0_log_store_lbl);
        ((TextView) this.findViewById(R.id.s0_log_policy_lbl)).setText(R.string.s0_log_policy_lbl);
        ((TextView) this.findViewById(R.id.s0_log_feedback_lbl)).setText(R.string.s0_log_feedback_lbl);
        ((TextView) this.findViewById(R.id.s0_temp_c_lbl)).setText(R.string.s0_temp_c);
        ((TextView) this.findViewById(R.id.s0_temp_f_lbl)).setText(R.string.s0_temp_f);
        ((TextView) this.findViewById(R.id.s0_temp_option_lbl)).setText(R.string.s0_temp_option_lbl);
    }

    // Shows the overlay dialog when the permission check fails
    public void requestOverlayPermissionIfNeeded() {
        // The permission is checked on every call. When it is granted, nothing happens; otherwise
        // both dialog arguments are passed as null.
        if (!SystemUtils.hasOverlayPermission(this)) {
            this.appDialogs.showOverlayDialog(null, null);
        }
    }

    // Re-reads saved preferences and updates switches and temp unit UI
    public void syncSwitches() {
        // setCheckedNoEvent keeps the change listeners silent. Without it, resuming would rewrite
        // the store, show mode dialogs or open the alarm screen.
        this.monitorSwitch.setCheckedNoEvent(this.settingsStore.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE"));
        this.historySwitch.setCheckedNoEvent(this.settingsStore.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE"));
        this.reminderSwitch.setCheckedNoEvent(this.settingsStore.getStaticBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE"));
        // Also refreshes the unit selector, which sends the toolbar broadcast.
        this.updateTempUnitUi();
    }

    /**
     * Looks up the views in the current layout and wires them, so it must run after
     * setContentView.
     */
    public void bindViews() {
        FrameLayout backButton = this.findViewById(R.id.s0_but_back);
        View languageRow = this.findViewById(R.id.s0_log_lang);
        View tempUnitRow = this.findViewById(R.id.s0_temp_unit);
        View monitorRow = this.findViewById(R.id.s0_monitor);
        View historyRow = this.findViewById(R.id.s0_notice_disconnected);
        View alarmRow = this.findViewById(R.id.s0_log_time);
        View rateRow = this.findViewById(R.id.s0_log_rate);
        View storeRow = this.findViewById(R.id.s0_log_store);
        View shareRow = this.findViewById(R.id.s0_log_share);
        View feedbackRow = this.findViewById(R.id.s0_log_feedback);
        View policyRow = this.findViewById(R.id.s0_log_policy);

        // s0_temp_us is the Celsius frame and s0_temp_f_frame the Fahrenheit frame, matching their
        // cases in clickListener.
        this.tempCelsiusLabel = this.findViewById(R.id.s0_temp_c);
        this.tempFahrenheitLabel = this.findViewById(R.id.s0_temp_f);
        this.celsiusButton = this.findViewById(R.id.s0_temp_us);
        this.fahrenheitButton = this.findViewById(R.id.s0_temp_f_frame);

        // The two unit frames and the whole unit row share clickListener: the frames set a fixed
        // unit, while the row toggles it.
        this.celsiusButton.setOnClickListener(this.clickListener);
        this.fahrenheitButton.setOnClickListener(this.clickListener);
        this.monitorSwitch = this.findViewById(R.id.s0_monitor_switch);
        this.historySwitch = this.findViewById(R.id.s0_disconnected_switch);
        this.reminderSwitch = this.findViewById(R.id.s0_time_switch);

        backButton.setOnClickListener(this.clickListener);
        monitorRow.setOnClickListener(this.clickListener);
        historyRow.setOnClickListener(this.clickListener);
        alarmRow.setOnClickListener(this.clickListener);
        languageRow.setOnClickListener(this.clickListener);
        tempUnitRow.setOnClickListener(this.clickListener);
        rateRow.setOnClickListener(this.clickListener);
        storeRow.setOnClickListener(this.clickListener);
        shareRow.setOnClickListener(this.clickListener);
        feedbackRow.setOnClickListener(this.clickListener);
        policyRow.setOnClickListener(this.clickListener);
        // Switch listeners are attached only after the three switch lookups above, because
        // bindSwitchListeners dereferences those fields.
        this.bindSwitchListeners();
        // The highlight frames are first used one second later, when the delayed animation runs.
        this.highlightFrameOne = this.findViewById(R.id.s0_frame_1);
        this.highlightFrameZero = this.findViewById(R.id.s0_frame_0);
    }

    // Applies fonts to the labels of this screen
    public void applyFonts() {
        // A new provider is created on each call. Bold goes to the title and the two unit labels;
        // condensed goes to the row labels.
        FontProvider fonts = new FontProvider(this.getApplicationContext());
        fonts.applyBoldTypeface((TextView) this.findViewById(R.id.s0_main_lbl));
        fonts.applyCondensedTypeface((TextView) this.findViewById(R.id.s0_log_time_lbl));
        fonts.applyCondensedTypeface((TextView) this.findViewById(R.id.s0_notice_disconnected_lbl));
        fonts.applyCondensedTypeface((TextView) this.findViewById(R.id.s0_log_rate_lbl));
        fonts.applyBoldTypeface((TextView) this.findViewById(R.id.s0_temp_f));
        fonts.applyBoldTypeface((TextView) this.findViewById(R.id.s0_temp_c));
        fonts.applyCondensedTypeface((TextView) this.findViewById(R.id.s0_monitor_lbl));
        fonts.applyCondensedTypeface((TextView) this.findViewById(R.id.s0_temp_lbl));
        fonts.applyCondensedTypeface((TextView) this.findViewById(R.id.s0_log_lang_lbl));
        fonts.applyCondensedTypeface((TextView) this.findViewById(R.id.s0_log_share_lbl));
        fonts.applyCondensedTypeface((TextView) this.findViewById(R.id.s0_log_store_lbl));
        fonts.applyCondensedTypeface((TextView) this.findViewById(R.id.s0_log_policy_lbl));
        fonts.applyCondensedTypeface((TextView) this.findViewById(R.id.s0_log_feedback_lbl));
        fonts.applyCondensedTypeface((TextView) this.findViewById(R.id.s0_temp_c_lbl));
        fonts.applyCondensedTypeface((TextView) this.findViewById(R.id.s0_temp_f_lbl));
        fonts.applyCondensedTypeface((TextView) this.findViewById(R.id.s0_temp_option_lbl));
        if (this.rateDialog != null) {
            this.rateDialog.applyFonts(fonts);
        }
    }

    // Logs the call, then starts the activity; a null intent, or one that no app handles, is
    // ignored
    public static void safeStartActivity(Context context, Intent intent) {
        // Logged before the null check, so a null intent is still logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // Only ActivityNotFoundException is caught; any other exception from startActivity reaches
        // the caller. Callers override the pending transition whether or not a start happened.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Settings screen that loads each stored option into its switch or label, and writes every change
 * back through PreferenceStore. onCreate binds the views, fonts, window colours and optional
 * native ad, and may schedule a delayed highlight of one row picked by a launch extra. onResume
 * re-reads all stored values and the saved language on every return to the screen. Changes arrive
 * by two paths: dragging a switch fires the listeners from bindSwitchListeners, while tapping a
 * row goes through clickListener. The row path flips the switch with setCheckedNoEvent, so it must
 * store the value and update the labels itself.
 */
package torsazo.fastcharging.fastcharge.quickcharge.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.ads.NativeAdView;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;
import torsazo.fastcharging.fastcharge.quickcharge.data.PreferenceStore;
import app.device.AppDialogs;
import app.device.RateDialog;
import app.device.SystemUtils;
import app.device.FontProvider;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.Locale;

public class ActivitySetting extends AppCompatActivity
{
	/**
	 * Created in onCreate and used by every read and write of a setting, so it must exist before
	 * onResume calls refreshSwitchStates.
	 */
	private PreferenceStore preferences;
	/**
	 * Passed to loadNativeAds as the first argument.
	 */
	private String tag = "ActivitySetting";
	/**
	 * Assigned only when ads are to be shown; otherwise it stays null and nothing else here
	 * touches it.
	 */
	private NativeAdView nativeAdView;

	/**
	 * Overlay frames for three rows, chosen by highlightIndex values 0, 1 and 2, and bound at the
	 * end of bindViews.
	 */
	private FrameLayout highlightSmartCharging;
	private FrameLayout highlightChargingHistory;
	private FrameLayout highlightMonitorProcess;

	/**
	 * Container of the fast-charge sub-options; refreshSwitchStates shows or hides it directly,
	 * while animateFastChargeRows slides it in or out.
	 */
	private LinearLayout fastChargeDetailsView;

	/**
	 * On/off captions beside the four fast-charge sub-switches, kept in step by
	 * refreshSwitchStates, the switch listeners and the row clicks.
	 */
	private TextView wifiStatusText;
	private TextView autoBrightnessStatusText;
	private TextView bluetoothStatusText;
	private TextView syncStatusText;

	private TextView tempUnitValue;

	/**
	 * Programmatic updates use setCheckedNoEvent, so only a direct drag on the switch reaches the
	 * listeners set in bindSwitchListeners.
	 */
	private SwitchButton fastChargeSwitch;
	private SwitchButton wifiSwitch;
	private SwitchButton autoBrightnessSwitch;
	private SwitchButton bluetoothSwitch;
	private SwitchButton syncSwitch;
	private SwitchButton monitorProcessSwitch;
	private SwitchButton chargingHistorySwitch;
	private SwitchButton fullAlertSwitch;

	/**
	 * -1 means no row; 0, 1 and 2 select an overlay, and any other value falls to the default
	 * branches and shows nothing.
	 */
	private int highlightIndex = -1;

	/**
	 * The four rows that animateFastChargeRows slides together with fastChargeDetailsView.
	 */
	private RelativeLayout wifiRow;
	private RelativeLayout autoBrightnessRow;
	private RelativeLayout bluetoothRow;
	private RelativeLayout syncRow;

	/**
	 * Built in onCreate; the rate-app row later calls setPositiveState(true) on it.
	 */
	private RateDialog ratingHelper;

	@Override
	public void finish()
	{
		super.finish();
	}

	/**
	 * The back button stores a result with setResult before calling this, so the caller receives
	 * that result when the screen closes.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Order matters: setContentView must come before bindViews, because bindViews looks up views
	 * by id. The highlight overlays are bound inside bindViews, before playHighlightAnimation
	 * posts its delayed work.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// Initialize storage wrapper and views.
		preferences = new PreferenceStore(getApplicationContext());
		bindViews();
		applyTextFonts();
		applyWindowStyle();

		loadNativeAd();

		// Highlight a setting row when the launching intent asks for it.
		Bundle extras = getIntent().getExtras();

		// getExtras is null when the intent carries no extras; then highlightIndex stays -1 and no
		// animation is scheduled.
		if (extras != null) {
			// Launching extras without this key select no highlight (-1).
			highlightIndex = extras.getInt("EXTRA_SETTING_HIGHLIGHT", -1);
			// This runs even when the key is absent; the delayed task then finds -1 and does
			// nothing.
			playHighlightAnimation();
		}

		ratingHelper = new RateDialog(this);
		ratingHelper.createDialog(false, preferences);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * This runs on every return to the screen, including after the language screen closes, so the
	 * switches and labels follow whatever is stored now.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// Both calls share one try block. If refreshSwitchStates throws, the exception is printed
		// and applySavedLanguage is skipped for this resume.
		try {
			refreshSwitchStates();
			applySavedLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when the billing check allows ads. Any exception from loadNativeAds is printed and
	 * ignored, so a failed ad does not stop the screen.
	 */
	private void loadNativeAd()
	{
		if (BillingDataSource.BillingDataSourceConstants.isShowAds(getApplicationContext())) {
			nativeAdView = (NativeAdView) findViewById(R.id.card_native_ad);

			// onCreate runs on the main thread, and runOnUiThread runs the task at once when
			// already on that thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					try {
						nativeAdView.loadNativeAds(tag, false, true, true, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Waits 1000 ms, then shows the overlay chosen by highlightIndex with anim_highlight; when
	 * that ends, it hides the overlay and plays anim_fade_out. The no-argument Handler posts to
	 * the looper of the calling thread, which is the main thread when this is called from
	 * onCreate.
	 */
	private void playHighlightAnimation()
	{
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run()
			{
				// Loaded inside the task, so each run gets a fresh Animation with its own
				// listener.
				Animation animationHighlight = AnimationUtils.loadAnimation(ActivitySetting.this.getApplicationContext(), R.anim.anim_highlight);
				animationHighlight.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation)
					{
						Animation animationFadeOut = AnimationUtils.loadAnimation(ActivitySetting.this.getApplicationContext(), R.anim.anim_fade_out);

						// The view is made INVISIBLE before the fade-out starts, so it stays
						// hidden once the fade ends. A parent still draws a child that has a
						// running animation, so the fade remains visible.
						switch (ActivitySetting.this.highlightIndex) {
						case 0:
							ActivitySetting.this.highlightSmartCharging.clearAnimation();
							ActivitySetting.this.highlightSmartCharging.setVisibility(View.INVISIBLE);
							ActivitySetting.this.highlightSmartCharging.startAnimation(animationFadeOut);
							break;
						case 1:
							ActivitySetting.this.highlightChargingHistory.clearAnimation();
							ActivitySetting.this.highlightChargingHistory.setVisibility(View.INVISIBLE);
							ActivitySetting.this.highlightChargingHistory.startAnimation(animationFadeOut);
							break;
						case 2:
							ActivitySetting.this.highlightMonitorProcess.clearAnimation();
							ActivitySetting.this.highlightMonitorProcess.setVisibility(View.INVISIBLE);
							ActivitySetting.this.highlightMonitorProcess.startAnimation(animationFadeOut);
							break;
						default:
							break;
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationStart(Animation animation)
					{
					}

				});

				// Example: highlightIndex 1 makes the charging-history overlay visible and starts
				// the highlight on it; its end listener then fades that same overlay out.
				switch (ActivitySetting.this.highlightIndex) {
				case 0:
					ActivitySetting.this.highlightSmartCharging.setVisibility(View.VISIBLE);
					ActivitySetting.this.highlightSmartCharging.startAnimation(animationHighlight);
					break;
				case 1:
					ActivitySetting.this.highlightChargingHistory.setVisibility(View.VISIBLE);
					ActivitySetting.this.highlightChargingHistory.startAnimation(animationHighlight);
					break;
				case 2:
					ActivitySetting.this.highlightMonitorProcess.setVisibility(View.VISIBLE);
					ActivitySetting.this.highlightMonitorProcess.startAnimation(animationHighlight);
					break;
				default:
					break;
				}
			}
		}, 1000);
	}

	/**
	 * Shared by fast charge, monitor process and charging history whenever they are turned on. The
	 * overlay dialog opens only when SystemUtils reports the permission is missing.
	 */
	public void requestOverlayPermissionIfNeeded()
	{
		if (!SystemUtils.hasOverlayPermission(this)) {
			new AppDialogs(this).showOverlayDialog(null, null);
		}
	}

	/**
	 * Uses setCheckedNoEvent throughout, so loading the stored values writes nothing back, plays
	 * no slide animation and opens no permission dialog. The fast-charge container is shown or
	 * hidden at once.
	 */
	public void refreshSwitchStates()
	{
		// Sync switches and labels with the stored settings.
		if (preferences.getBoolean("KEY_FAST_CHARGE_ENABLE")) {
			fastChargeSwitch.setCheckedNoEvent(true);
			fastChargeDetailsView.setVisibility(View.VISIBLE);
		} else {
			fastChargeSwitch.setCheckedNoEvent(false);
			fastChargeDetailsView.setVisibility(View.GONE);
		}

		if (preferences.getBoolean("KEY_FAST_CHARGE_SETTING_ENABLE_WIFI")) {
			wifiSwitch.setCheckedNoEvent(true);
			wifiStatusText.setText(R.string.on);
		} else {
			wifiSwitch.setCheckedNoEvent(false);
			wifiStatusText.setText(R.string.off);
		}

		if (preferences.getBoolean("KEY_FAST_CHARGE_SETTING_ENABLE_SYNC")) {
			syncSwitch.setCheckedNoEvent(true);
			syncStatusText.setText(R.string.on);
		} else {
			syncSwitch.setCheckedNoEvent(false);
			syncStatusText.setText(R.string.off);
		}

		if (preferences.getBoolean("KEY_FAST_CHARGE_SETTING_ENABLE_BLUETOOTH")) {
			bluetoothSwitch.setCheckedNoEvent(true);
			bluetoothStatusText.setText(R.string.on);
		} else {
			bluetoothSwitch.setCheckedNoEvent(false);
			bluetoothStatusText.setText(R.string.off);
		}

		if (preferences.getBoolean("KEY_FAST_CHARGE_SETTING_ENABLE_AUTO_BRIGHTNESS")) {
			autoBrightnessSwitch.setCheckedNoEvent(true);
			autoBrightnessStatusText.setText(R.string.on);
		} else {
			autoBrightnessSwitch.setCheckedNoEvent(false);
			autoBrightnessStatusText.setText(R.string.off);
		}

		// These two keys hold the inverse of their switch state.
		if (preferences.getBoolean("KEY_STATIC_VALUE_BOOLEAN_3")) {
			monitorProcessSwitch.setCheckedNoEvent(false);
		} else {
			monitorProcessSwitch.setCheckedNoEvent(true);
		}

		if (preferences.getBoolean("KEY_STATIC_VALUE_BOOLEAN_2")) {
			chargingHistorySwitch.setCheckedNoEvent(false);
		} else {
			chargingHistorySwitch.setCheckedNoEvent(true);
		}

		if (preferences.getBoolean("KEY_FAST_CHARGE_SETTING_FULL_CHARGE_REMINDER")) {
			fullAlertSwitch.setCheckedNoEvent(true);
		} else {
			fullAlertSwitch.setCheckedNoEvent(false);
		}

		// A true flag shows °C; any other result shows °F.
		if (preferences.getBoolean("KEY_TEMP_UNIT_C")) {
			tempUnitValue.setText("°C");
		} else {
			tempUnitValue.setText("°F");
		}
	}

	/**
	 * Must run after setContentView. clickListener is an instance field with an initializer, so it
	 * already exists when the rows are wired here. bindSwitchListeners is called only after all
	 * eight switches have been assigned.
	 */
	public void bindViews()
	{
		// View bindings and click/change handlers.
		FrameLayout backButton = (FrameLayout) findViewById(R.id.btn_back);
		RelativeLayout fastChargeRow = (RelativeLayout) findViewById(R.id.btn_setting_fast_charge);

		fastChargeDetailsView = (LinearLayout) findViewById(R.id.view_setting_fast_charge);

		wifiRow = (RelativeLayout) findViewById(R.id.btn_setting_fast_charge_wifi);
		autoBrightnessRow = (RelativeLayout) findViewById(R.id.btn_setting_fast_charge_auto_brightness);
		bluetoothRow = (RelativeLayout) findViewById(R.id.btn_setting_fast_charge_bluetooth);
		syncRow = (RelativeLayout) findViewById(R.id.btn_setting_fast_charge_sync);
		RelativeLayout monitorProcessRow = (RelativeLayout) findViewById(R.id.btn_setting_monitor_charging_process);
		RelativeLayout chargingHistoryRow = (RelativeLayout) findViewById(R.id.btn_setting_charging_history);
		RelativeLayout fullAlertRow = (RelativeLayout) findViewById(R.id.btn_setting_battery_full_alert);
		RelativeLayout languageRow = (RelativeLayout) findViewById(R.id.btn_card_language_setting);
		RelativeLayout tempUnitRow = (RelativeLayout) findViewById(R.id.btn_card_temp_unit);
		RelativeLayout rateAppRow = (RelativeLayout) findViewById(R.id.btn_card_rate_app);
		RelativeLayout feedBackRow = (RelativeLayout) findViewById(R.id.btn_card_feed_back);

		wifiStatusText = (TextView) findViewById(R.id.tv_setting_fast_charge_wifi_status);
		autoBrightnessStatusText = (TextView) findViewById(R.id.tv_setting_fast_charge_auto_brightness_status);
		bluetoothStatusText = (TextView) findViewById(R.id.tv_setting_fast_charge_bluetooth_status);
		syncStatusText = (TextView) findViewById(R.id.tv_setting_fast_charge_sync_status);

		tempUnitValue = (TextView) findViewById(R.id.tv_setting_temp_unit_value);

		fastChargeSwitch = (SwitchButton) findViewById(R.id.sw_setting_fast_charge);
		wifiSwitch = (SwitchButton) findViewById(R.id.sw_setting_fast_charge_wifi);
		autoBrightnessSwitch = (SwitchButton) findViewById(R.id.sw_setting_fast_charge_auto_brightness);
		bluetoothSwitch = (SwitchButton) findViewById(R.id.sw_setting_fast_charge_bluetooth);
		syncSwitch = (SwitchButton) findViewById(R.id.sw_setting_fast_charge_sync);
		monitorProcessSwitch = (SwitchButton) findViewById(R.id.sw_setting_monitor_charging_process);
		chargingHistorySwitch = (SwitchButton) findViewById(R.id.sw_setting_charging_history);
		fullAlertSwitch = (SwitchButton) findViewById(R.id.sw_setting_battery_full_alert);

		backButton.setOnClickListener(clickListener);
		fastChargeRow.setOnClickListener(clickListener);

		wifiRow.setOnClickListener(clickListener);
		autoBrightnessRow.setOnClickListener(clickListener);
		bluetoothRow.setOnClickListener(clickListener);
		syncRow.setOnClickListener(clickListener);
		monitorProcessRow.setOnClickListener(clickListener);
		chargingHistoryRow.setOnClickListener(clickListener);
		fullAlertRow.setOnClickListener(clickListener);

		languageRow.setOnClickListener(clickListener);
		tempUnitRow.setOnClickListener(clickListener);
		rateAppRow.setOnClickListener(clickListener);
		feedBackRow.setOnClickListener(clickListener);

		bindSwitchListeners();

		highlightSmartCharging = (FrameLayout) findViewById(R.id.view_highlight_smart_charging);
		highlightChargingHistory = (FrameLayout) findViewById(R.id.view_highlight_charging_history);
		highlightMonitorProcess = (FrameLayout) findViewById(R.id.view_highlight_monitor_charging_process);
	}

	/**
	 * Titles and row names get the label style; on/off captions and the temperature value get the
	 * value style. The locals here share names with fields and look up the same view ids.
	 */
	public void applyTextFonts()
	{
		// Font assignments for labels and values.
		FontProvider styler = new FontProvider(getApplicationContext());

		TextView titleText = (TextView) findViewById(R.id.title_name);
		styler.applyLabelStyle(titleText);

		TextView fastChargeText = (TextView) findViewById(R.id.tv_setting_fast_charge);
		styler.applyLabelStyle(fastChargeText);

		TextView wifiStatusText = (TextView) findViewById(R.id.tv_setting_fast_charge_wifi_status);
		styler.applyValueStyle(wifiStatusText);

		TextView autoBrightnessStatusText = (TextView) findViewById(R.id.tv_setting_fast_charge_auto_brightness_status);
		styler.applyValueStyle(autoBrightnessStatusText);

		TextView bluetoothStatusText = (TextView) findViewById(R.id.tv_setting_fast_charge_bluetooth_status);
		styler.applyValueStyle(bluetoothStatusText);

		TextView syncStatusText = (TextView) findViewById(R.id.tv_setting_fast_charge_sync_status);
		styler.applyValueStyle(syncStatusText);

		TextView wifiText = (TextView) findViewById(R.id.tv_setting_fast_charge_wifi);
		styler.applyLabelStyle(wifiText);

		TextView autoBrightnessText = (TextView) findViewById(R.id.tv_setting_fast_charge_auto_brightness);
		styler.applyLabelStyle(autoBrightnessText);

		TextView bluetoothText = (TextView) findViewById(R.id.tv_setting_fast_charge_bluetooth);
		styler.applyLabelStyle(bluetoothText);

		TextView syncText = (TextView) findViewById(R.id.tv_setting_fast_charge_sync);
		styler.applyLabelStyle(syncText);

		TextView monitorProcessText = (TextView) findViewById(R.id.tv_setting_monitor_charging_process);
		styler.applyLabelStyle(monitorProcessText);

		TextView chargingHistoryText = (TextView) findViewById(R.id.tv_setting_charging_history);
		styler.applyLabelStyle(chargingHistoryText);

		TextView fullAlertText = (TextView) findViewById(R.id.tv_setting_battery_full_alert);
		styler.applyLabelStyle(fullAlertText);

		TextView languageText = (TextView) findViewById(R.id.tv_setting_language);
		styler.applyLabelStyle(languageText);

		TextView languageLocationText = (TextView) findViewById(R.id.tv_setting_language_location);
		styler.applyLabelStyle(languageLocationText);

		TextView tempUnitValueText = (TextView) findViewById(R.id.tv_setting_temp_unit_value);
		styler.applyValueStyle(tempUnitValueText);

		TextView tempUnitText = (TextView) findViewById(R.id.tv_setting_temp_unit);
		styler.applyLabelStyle(tempUnitText);

		TextView rateAppText = (TextView) findViewById(R.id.tv_setting_rate_app);

		styler.applyLabelStyle(rateAppText);

		TextView rateAppContentText = (TextView) findViewById(R.id.tv_setting_rate_app_content);
		styler.applyLabelStyle(rateAppContentText);

		TextView feedBackText = (TextView) findViewById(R.id.tv_setting_feed_back);
		styler.applyLabelStyle(feedBackText);
	}

	/**
	 * The stored key goes straight to setLanguage. If it is null, the toLowerCase call there
	 * throws; in onResume that exception is caught and printed.
	 */
	public void applySavedLanguage()
	{
		String lang = preferences.getString("KEY_LANGUAGE_LOCATION");

		setLanguage(lang);
	}

	/**
	 * These listeners fire only on user interaction with the switch itself. Each one stores the
	 * new state, and where needed updates its caption, plays the row animation or asks for overlay
	 * permission.
	 */
	public void bindSwitchListeners()
	{
		// Turning fast charge on or off also slides the sub-option rows in or out; only turning it
		// on can open the permission dialog.
		fastChargeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.putBoolean("KEY_FAST_CHARGE_ENABLE", isChecked);
				animateFastChargeRows(isChecked);

				if (isChecked) {
					requestOverlayPermissionIfNeeded();

				}
			}
		});

		wifiSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.putBoolean("KEY_FAST_CHARGE_SETTING_ENABLE_WIFI", isChecked);
				wifiStatusText.setText(isChecked ? R.string.on : R.string.off);
			}
		});

		autoBrightnessSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.putBoolean("KEY_FAST_CHARGE_SETTING_ENABLE_AUTO_BRIGHTNESS", isChecked);
				autoBrightnessStatusText.setText(isChecked ? R.string.on : R.string.off);
			}
		});

		bluetoothSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.putBoolean("KEY_FAST_CHARGE_SETTING_ENABLE_BLUETOOTH", isChecked);
				bluetoothStatusText.setText(isChecked ? R.string.on : R.string.off);
			}
		});

		syncSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.putBoolean("KEY_FAST_CHARGE_SETTING_ENABLE_SYNC", isChecked);
				syncStatusText.setText(isChecked ? R.string.on : R.string.off);
			}
		});

		monitorProcessSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The key is stored inverted: checking the switch stores false, and unchecking it
				// stores true.
				preferences.putBoolean("KEY_STATIC_VALUE_BOOLEAN_3", !isChecked);

				if (isChecked) {
					requestOverlayPermissionIfNeeded();
				}
			}
		});

		chargingHistorySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Stored inverted like the monitor key: checked stores false.
				preferences.putBoolean("KEY_STATIC_VALUE_BOOLEAN_2", !isChecked);

				if (isChecked) {
					requestOverlayPermissionIfNeeded();
				}
			}
		});

		fullAlertSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.putBoolean("KEY_FAST_CHARGE_SETTING_FULL_CHARGE_REMINDER", isChecked);
			}
		});
	}

	/**
	 * The navigation-bar colour is set only from API 21 upward, behind the version check. The
	 * status bar is tinted through SystemUtils, and the back icon is tinted white.
	 */
	public void applyWindowStyle()
	{
		// Status/navigation bar theming.
		SystemUtils.tintStatusBar(getWindow(), getResources().getColor(R.color.color_app_bg));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
		}

		((ImageView) findViewById(R.id.img_btn_back)).setColorFilter(getResources().getColor(R.color.color_white));
	}

	/**
	 * One Animation instance is started on the container and on all four rows, so they all share
	 * its single listener. On slide-out, the views become GONE only in onAnimationEnd, so they
	 * stay visible while sliding away; on slide-in, they are made visible before the animation
	 * starts.
	 */
	private void animateFastChargeRows(boolean showItems)
	{
		if (showItems) {
			Animation animationVisible = AnimationUtils.loadAnimation(ActivitySetting.this, R.anim.slide_in_top);
			AnimationListener slideInListener = new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Only the four rows are cleared here; the container keeps its finished
					// animation until the next call replaces it.
					wifiRow.clearAnimation();

					autoBrightnessRow.clearAnimation();
					bluetoothRow.clearAnimation();
					syncRow.clearAnimation();
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationStart(Animation animation)
				{
				}
			};

			animationVisible.setAnimationListener(slideInListener);

			fastChargeDetailsView.setVisibility(View.VISIBLE);
			fastChargeDetailsView.startAnimation(animationVisible);

			wifiRow.setVisibility(View.VISIBLE);
			wifiRow.startAnimation(animationVisible);

			autoBrightnessRow.setVisibility(View.VISIBLE);
			autoBrightnessRow.startAnimation(animationVisible);

			bluetoothRow.setVisibility(View.VISIBLE);
			bluetoothRow.startAnimation(animationVisible);

			syncRow.setVisibility(View.VISIBLE);
			syncRow.startAnimation(animationVisible);
		} else {
			Animation animationGone = AnimationUtils.loadAnimation(ActivitySetting.this, R.anim.slide_out_top);
			AnimationListener slideOutListener = new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation)
				{
					fastChargeDetailsView.setVisibility(View.GONE);

					wifiRow.setVisibility(View.GONE);
					autoBrightnessRow.setVisibility(View.GONE);
					bluetoothRow.setVisibility(View.GONE);
					syncRow.setVisibility(View.GONE);

					wifiRow.clearAnimation();
					autoBrightnessRow.clearAnimation();
					bluetoothRow.clearAnimation();
					syncRow.clearAnimation();
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationStart(Animation animation)
				{
				}
			};

			animationGone.setAnimationListener(slideOutListener);

			fastChargeDetailsView.startAnimation(animationGone);

			wifiRow.startAnimation(animationGone);
			autoBrightnessRow.startAnimation(animationGone);
			bluetoothRow.startAnimation(animationGone);
			syncRow.startAnimation(animationGone);
		}
	}

	/**
	 * A row tap flips its switch without triggering the switch listeners, so each case stores the
	 * value, sets the caption and runs any follow-up itself. Every case reads the old checked
	 * state before flipping the switch.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
			// RESULT_MODE is set to 11 with RESULT_OK before onBackPressed, so the result is in
			// place when the activity finishes.
			case R.id.btn_back:
				Intent intent = new Intent();
				intent.putExtra("RESULT_MODE", 11);
				setResult(RESULT_OK, intent);
				onBackPressed();
				break;
			// The stored value is the opposite of the old state. The branch then reads the new
			// state, so enabling slides the rows in and asks for permission, and disabling slides
			// them out.
			case R.id.btn_setting_fast_charge:
				preferences.putBoolean("KEY_FAST_CHARGE_ENABLE", !fastChargeSwitch.isChecked());
				fastChargeSwitch.setCheckedNoEvent(!fastChargeSwitch.isChecked());

				if (fastChargeSwitch.isChecked()) {
					animateFastChargeRows(true);
					requestOverlayPermissionIfNeeded();
				} else {
					animateFastChargeRows(false);
				}

				break;
			// Example: with the switch off, this stores true, sets the caption to on, and then
			// turns the switch on.
			case R.id.btn_setting_fast_charge_wifi:
				preferences.putBoolean("KEY_FAST_CHARGE_SETTING_ENABLE_WIFI", !wifiSwitch.isChecked());
				wifiStatusText.setText(wifiSwitch.isChecked() ? R.string.off : R.string.on);
				wifiSwitch.setCheckedNoEvent(!wifiSwitch.isChecked());
				break;
			case R.id.btn_setting_fast_charge_auto_brightness:
				preferences.putBoolean("KEY_FAST_CHARGE_SETTING_ENABLE_AUTO_BRIGHTNESS", !autoBrightnessSwitch.isChecked());
				autoBrightnessStatusText.setText(autoBrightnessSwitch.isChecked() ? R.string.off : R.string.on);
				autoBrightnessSwitch.setCheckedNoEvent(!autoBrightnessSwitch.isChecked());
				break;
			case R.id.btn_setting_fast_charge_bluetooth:
				preferences.putBoolean("KEY_FAST_CHARGE_SETTING_ENABLE_BLUETOOTH", !bluetoothSwitch.isChecked());
				bluetoothStatusText.setText(bluetoothSwitch.isChecked() ? R.string.off : R.string.on);
				bluetoothSwitch.setCheckedNoEvent(!bluetoothSwitch.isChecked());
				break;
			case R.id.btn_setting_fast_charge_sync:
				preferences.putBoolean("KEY_FAST_CHARGE_SETTING_ENABLE_SYNC", !syncSwitch.isChecked());
				syncStatusText.setText(syncSwitch.isChecked() ? R.string.off : R.string.on);
				syncSwitch.setCheckedNoEvent(!syncSwitch.isChecked());
				break;
			// The key is inverted, so the old checked state is stored as is. Example: checked true
			// stores true, and the switch then turns off, which matches the inverse rule. The
			// permission check uses the new state.
			case R.id.btn_setting_monitor_charging_process:
				preferences.putBoolean("KEY_STATIC_VALUE_BOOLEAN_3", monitorProcessSwitch.isChecked());
				monitorProcessSwitch.setCheckedNoEvent(!monitorProcessSwitch.isChecked());

				if (monitorProcessSwitch.isChecked()) {
					requestOverlayPermissionIfNeeded();
				}

				break;
			// Same inverted pattern as the monitor row: the old state is stored, then the switch
			// flips, and enabling asks for overlay permission.
			case R.id.btn_setting_charging_history:
				preferences.putBoolean("KEY_STATIC_VALUE_BOOLEAN_2", chargingHistorySwitch.isChecked());
				chargingHistorySwitch.setCheckedNoEvent(!chargingHistorySwitch.isChecked());

				if (chargingHistorySwitch.isChecked()) {
					requestOverlayPermissionIfNeeded();
				}

				break;
			case R.id.btn_setting_battery_full_alert:
				preferences.putBoolean("KEY_FAST_CHARGE_SETTING_FULL_CHARGE_REMINDER", !fullAlertSwitch.isChecked());
				fullAlertSwitch.setCheckedNoEvent(!fullAlertSwitch.isChecked());
				break;
			// Opens the language picker. On return, onResume calls applySavedLanguage, so a newly
			// stored language is applied then.
			case R.id.btn_card_language_setting:
				Intent intentLanguage = new Intent(getApplicationContext(), ActivitySettingLanguage.class);
				startActivity(intentLanguage);
				overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
				break;
			// The label and the stored flag both derive from the flag's value before the toggle.
			// Example: true sets the label to °F, and the flag then becomes false.
			case R.id.btn_card_temp_unit:
				if (preferences.getBoolean("KEY_TEMP_UNIT_C")) {
					tempUnitValue.setText("°F");
				} else {
					tempUnitValue.setText("°C");
				}
				
				preferences.putBoolean("KEY_TEMP_UNIT_C", !preferences.getBoolean("KEY_TEMP_UNIT_C"));

				break;
			case R.id.btn_card_rate_app:
				ratingHelper.setPositiveState(true);
				break;
			// Opens a mailto intent with the feedback subject, then applies the same enter
			// transition as the language screen.
			case R.id.btn_card_feed_back:
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
				emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.feed_back_string));
				startActivity(emailIntent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
				break;
			}
		}
	};

	/**
	 * The key is "language" or "language country" separated by a space. For example, "pt BR" gives
	 * Locale("pt", "BR") and "en" gives Locale("en"). Parts beyond the second are ignored. "NA"
	 * in any case falls back to the stored default key.
	 */
	public void setLanguage(String languageKey)
	{
		// Switch the locale and reload the visible texts.
		String defaultKey = preferences.getString("KEY_LANGUAGE_LOCATION_DEFAULT");

		// The NA key is replaced by the value stored under KEY_LANGUAGE_LOCATION_DEFAULT before it
		// is split.
		if (languageKey.toLowerCase().equalsIgnoreCase("NA")) {
			languageKey = defaultKey;
		}

		String[] langCode = languageKey.split(" ");

		Locale myLocale;

		if (langCode.length > 1) {
			myLocale = new Locale(langCode[0], langCode[1]);
		} else {
			myLocale = new Locale(langCode[0]);
		}

		// Changes the default locale for the whole process, not only for this screen's resources.
		Locale.setDefault(myLocale);

		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		// Updates the base context's resources in place. Views inflated earlier keep their old
		// text, so every label below is set again from its resource after the update.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		((TextView) findViewById(R.id.title_name)).setText(R.string.menu_setting);
		((TextView) findViewById(R.id.tv_setting_fast_charge)).setText(R.string.charging_step_1);

		((TextView) findViewById(R.id.tv_setting_fast_charge_wifi)).setText(R.string.wifi);
		((TextView) findViewById(R.id.tv_setting_fast_charge_auto_brightness)).setText(R.string.auto_brightness);
		((TextView) findViewById(R.id.tv_setting_fast_charge_bluetooth)).setText(R.string.bluetooth);
		((TextView) findViewById(R.id.tv_setting_fast_charge_sync)).setText(R.string.auto_sync);

		((TextView) findViewById(R.id.tv_setting_monitor_charging_process)).setText(R.string.monitor_charging_process);
		((TextView) findViewById(R.id.tv_setting_charging_history)).setText(R.string.show_charging_history);
		((TextView) findViewById(R.id.tv_setting_battery_full_alert)).setText(R.string.full_charge_reminder);
		((TextView) findViewById(R.id.tv_setting_language)).setText(R.string.language);
		((TextView) findViewById(R.id.tv_setting_language_location)).setText(R.string.language_name);
		((TextView) findViewById(R.id.tv_setting_temp_unit)).setText(R.string.temp_unit);

		((TextView) findViewById(R.id.tv_setting_rate_app)).setText(R.string.rate_us_five_star);
		((TextView) findViewById(R.id.tv_setting_rate_app_content)).setText(R.string.rate_content);
		((TextView) findViewById(R.id.tv_setting_feed_back)).setText(R.string.feedback);
	}
}

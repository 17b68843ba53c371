/*
 * Runs as a foreground service that listens for battery, screen and in-app broadcasts, and turns
 * each battery change into notifications, alarms, history records and widget updates. One receiver
 * handles every action. A battery event copies the extras into AppConstants, rebuilds the ongoing
 * status notification, logs hourly level history and charging sessions through ChargeDatabase,
 * samples temperature, and decides whether to show the charging-monitor prompt, the low-battery
 * notice or the full-charge reminder. After every action, checkAntiTheft watches for the charger
 * being pulled; when enabled it opens the anti-theft screen, starts a countdown and, unless a stop
 * broadcast arrives first, sounds a looping siren with optional flash and vibration threads. The
 * full-charge reminder and the siren share one MediaPlayer and one AudioManager field, so
 * stopAlarm leaves them alone while the siren is active.
 */
package torsazo.fastcharging.fastcharge.quickcharge.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import torsazo.data.ChargeDatabase;
import data.TemperatureHistory;
import model.BatteryHistoryEntry;
import model.BatteryHistoryItem;
import torsazo.fastcharging.fastcharge.quickcharge.ActivitySmartCharging;
import torsazo.fastcharging.fastcharge.quickcharge.batteryusage.ActivityBatteryUsage;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityAntiTheft;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityBatteryMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityChargingMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.AlarmFullSettingActivity;
import torsazo.fastcharging.fastcharge.quickcharge.widget.BatteryWidgetProvider;

import app.device.AppConstants;
import app.device.DateUtils;
import app.device.FontProvider;
import app.device.SystemUtils;

import torsazo.fastcharging.fastcharge.quickcharge.R;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class TorsaZoService extends Service {
    /**
     * Id of the ongoing status notification. showAppNotification passes it to both startForeground
     * and notify, so the two calls refer to one notification. The other ids used here (1091, 1092,
     * 1094, 1096, 1099) differ from it and from each other, so each notice can be cancelled on its
     * own.
     */
    public static int CM_NOTIFICATION_ID = 1101;
    /**
     * Channel id for every notification built here. showAppNotification creates the channel on API
     * 26 and up, and group keys are built from the app name plus this id or a notification id.
     */
    public static String channelId = "Charge Master";
    /**
     * Static, so it is shared by every instance. It is set true only by a checkAntiTheft call that
     * sees the plug go from nonzero to zero, and any later call without such a transition clears
     * it.
     */
    private static boolean antiTheftTriggered;
    /**
     * Lock state: SCREEN_OFF clears it and USER_PRESENT sets it. It starts true, so a freshly
     * created service treats the phone as unlocked. It is passed to launched activities and gates
     * relaunching the anti-theft screen.
     */
    private static boolean phoneUnlocked = true;
    /**
     * Stream 3 volume captured by playFullAlarm before it changes the volume. It is restored by
     * stopAlarm and by the second completion in onAlarmPlaybackDone.
     */
    private int savedVolume;
    /**
     * Copied from KEY_FULL_REMINDER_VIBRATION at each playFullAlarm call, so the reminder buzz
     * follows the setting as it was when the alarm started.
     */
    private boolean vibrate;
    private Context appContext;
    private ChargeDatabase settings;
    private TemperatureHistory temperatureHelper;
    private MediaPlayer mPlayer;
    private AudioManager mAudioManager;
    private Camera mCamera;
    private CameraManager cameraManager;
    private String cameraId;
    private Camera.Parameters cameraParams;
    /**
     * Anti-theft countdown, kept so the stop broadcast and onDestroy can cancel it.
     */
    private CountDownTimer mTimer;
    /**
     * Full-charge dialog, null when none has been built or after it is closed here. showFullDialog
     * builds a new one only when this is null or not showing.
     */
    private AlertDialog dialog;
    /**
     * Views inside the dialog. updateDialogProgress refreshes them on each battery event while the
     * dialog exists.
     */
    private ProgressBar progressFullCharge;
    private TextView tvLevelFullCharge;
    private final String logTag = "CMService";
    /**
     * Assigned on every checkBatteryStatus call. rotateHistory reads it, so rotateHistory must
     * only run after that assignment.
     */
    private SharedPreferences prefs = null;
    /**
     * Stream 3 volume saved when the siren starts and restored by stopAntiTheft. It is kept apart
     * from savedVolume, which the full-charge alarm writes.
     */
    private int antiTheftSavedVolume = 0;
    /**
     * Siren worker threads. Each loops while antiTheftActive is true, and stopAntiTheft interrupts
     * and drops it.
     */
    private Thread flashThread = null;
    private Thread vibrateThread = null;
    private Thread volumeThread = null;
    /**
     * True from startAntiTheftAlarm until stopAntiTheft. The siren threads poll it in their loops,
     * and while it is set, stopAlarm leaves the shared player untouched.
     */
    private boolean antiTheftActive = false;
    /**
     * True while the anti-theft countdown should still lead to an alarm. onFinish checks it, so
     * clearing it prevents the alarm even if the timer still fires.
     */
    private boolean timerActive = false;
    /**
     * Count of finished playbacks in the current full-charge alarm. onAlarmPlaybackDone restarts
     * the sound while the count is below 2, and playFullAlarm resets it once a previous alarm has
     * reached 2.
     */
    private int playCount = 0;
    /**
     * Wall-clock ms of the last full-charge reminder; it is set back to 0 on unplug. With snooze
     * on, a new reminder needs more than five minutes to have passed since this time.
     */
    private long lastFullremind = 0;
    /**
     * Plug state seen by the previous checkAntiTheft call. It starts at 0, so a service that
     * starts on an unplugged device does not treat its first event as a removal.
     */
    private int lastPlugged = 0;


    /**
     * Single receiver for every registered action. A broadcast with a missing context, intent,
     * application context or action is ignored.
     */
    private BroadcastReceiver batteryAndScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null && TorsaZoService.this.getApplicationContext() != null
                    && intent.getAction() != null) {
                try {
                    switch (intent.getAction()) {
                        case "android.intent.action.BATTERY_CHANGED":
                            // Battery extras are copied into AppConstants static fields, which the
                            // later steps and the notification builder read instead of the intent.
                            // Missing extras become 0, except status, which becomes -1; a status
                            // of -1 takes the not-charging path in checkBatteryStatus.
                            AppConstants.BATTERY_PLUGGED = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                            AppConstants.BATTERY_LEVEL = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                            // Temperature arrives in tenths of a degree Celsius, so 325 becomes
                            // 32.5.
                            AppConstants.BATTERY_TEMPERATURE = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
                            AppConstants.BATTERY_STATUS = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                            AppConstants.BATTERY_VOLTAGE = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                            AppConstants.BATTERY_HEALTH = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                            // Runs first, so an exception later in this handler still leaves the
                            // status notification updated.
                            TorsaZoService.this.showAppNotification();

                            //battery status
                            TorsaZoService.this.checkBatteryStatus(context, AppConstants.BATTERY_LEVEL, AppConstants.BATTERY_STATUS);

                            // Temperature samples are stored only while KEY_CAN_UPDATE_BAT_TEMP is
                            // set.
                            if (TorsaZoService.this.settings.getStaticBoolean("KEY_CAN_UPDATE_BAT_TEMP")) {
                                TorsaZoService.this.updateBatteryTemp(AppConstants.BATTERY_TEMPERATURE);
                            }

                            // Any plugged value of 1 or more counts as on the charger, whatever
                            // the source.
                            if (AppConstants.BATTERY_PLUGGED >= 1) {
                                // The charging monitor opens at most once per plug-in, because
                                // KEY_CHARGING_MONITOR_STARTED blocks a repeat until the unplug
                                // branch clears it. Setting NOTIFY_SHOWED here as well keeps the
                                // fallback prompt from appearing later in the same session, for
                                // example if overlay permission is lost mid-charge.
                                if (SystemUtils.canShowOverlay(TorsaZoService.this.appContext)
                                        && !TorsaZoService.this.settings.getStaticBoolean("KEY_CHARGING_MONITOR_STARTED")
                                        && TorsaZoService.this.settings.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE")) {
                                    TorsaZoService.this.launchChargingMonitor();
                                    TorsaZoService.this.settings.setStaticBoolean("KEY_CHARGING_MONITOR_STARTED", true);
                                    TorsaZoService.this.settings.setStaticBoolean("KEY_CHARGING_MONITOR_NOTIFY_SHOWED", true);
                                } else if (!TorsaZoService.this.settings.getStaticBoolean("KEY_CHARGING_MONITOR_NOTIFY_SHOWED")) {
                                    TorsaZoService.this.settings.setStaticBoolean("KEY_CHARGING_MONITOR_NOTIFY_SHOWED", true);
                                    // Without overlay permission, or with the monitor disabled, a
                                    // one-time prompt is posted instead: id 1091, type 1, which
                                    // opens ActivityChargingMonitor on tap.
                                    TorsaZoService.this.showNotification(1091, 2131231163, 2131231396, 2131231163, TorsaZoService.this.getString(2131886572), TorsaZoService.this.getString(2131886500), 1);
                                }
                                // Plugging in re-arms the low-battery notice and removes any
                                // notice already shown.
                                TorsaZoService.this.settings.setStaticBoolean("KEY_BATTERY_LOW_NOTIFY_SHOWED", false);
                                TorsaZoService.this.cancelNotification(1092);
                            } else {
                                // Unplugged: the charging prompt is removed and both monitor flags
                                // reset, so the next plug-in can launch the monitor or prompt
                                // again.
                                TorsaZoService.this.cancelNotification(1091);
                                TorsaZoService.this.settings.setStaticBoolean("KEY_CHARGING_MONITOR_STARTED", false);
                                TorsaZoService.this.settings.setStaticBoolean("KEY_CHARGING_MONITOR_NOTIFY_SHOWED", false);
                                // The low-battery notice appears once per unplugged stretch, at
                                // 30% or below. For example, falling from 31 to 30 posts id 1092,
                                // and 29, 28 and so on post nothing until a plug-in clears the
                                // flag.
                                if (AppConstants.BATTERY_LEVEL <= 30 && !TorsaZoService.this.settings.getStaticBoolean("KEY_BATTERY_LOW_NOTIFY_SHOWED")) {
                                    TorsaZoService.this.settings.setStaticBoolean("KEY_BATTERY_LOW_NOTIFY_SHOWED", true);
                                    TorsaZoService.this.showNotification(1092, 2131231168, 2131231398, 2131231168, TorsaZoService.this.getString(2131886223), TorsaZoService.this.getString(2131886599), 2);
                                }
                            }

                            boolean showFullSettingNotify = false;
                            int batteryFullRemindLevel = TorsaZoService.this.settings.getStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL");
                            // A remind level below 100 triggers once it is reached; a level of 80
                            // with the battery at 82 qualifies. A remind level of 100 instead
                            // needs BatteryManager status FULL, whatever the percentage.
                            if ((batteryFullRemindLevel < 100 && AppConstants.BATTERY_LEVEL >= batteryFullRemindLevel) || (batteryFullRemindLevel == 100 && AppConstants.BATTERY_STATUS == BatteryManager.BATTERY_STATUS_FULL)) {
                                showFullSettingNotify = true;
                            }
                            // Full-charge reminders only fire while plugged in.
                            if (showFullSettingNotify && AppConstants.BATTERY_PLUGGED >= 1) {
                                // With the reminder on, the first qualifying event of a plug
                                // session plays it, and after that only snooze can repeat it.
                                // KEY_FULL_CHARGING_REMINDED is reset only by the unplug branch
                                // below.
                                if (TorsaZoService.this.settings.getStaticBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE")) {
                                    boolean snooze = TorsaZoService.this.settings.getStaticBoolean("KEY_FULL_REMINDER_SNOOZE");
                                    // with snooze on, remind again every 5 minutes
                                    if (!TorsaZoService.this.settings.getStaticBoolean("KEY_FULL_CHARGING_REMINDED")
                                            || snooze && System.currentTimeMillis() - TorsaZoService.this.lastFullremind > 300000L) {
                                        TorsaZoService.this.settings.setStaticBoolean("KEY_FULL_CHARGING_REMINDED", true);
                                        TorsaZoService.this.lastFullremind = System.currentTimeMillis();
                                        TorsaZoService.this.remindFullCharge();
                                    }
                                } else {
                                    // With the reminder off, the full-charge notification (id
                                    // 1094) is re-posted on every qualifying event. It replaces
                                    // itself rather than stacking.
                                    TorsaZoService.this.showFullNotification();
                                }
                            }
                            // Unplugging ends any full-charge alarm and re-arms the reminder for
                            // the next session.
                            if (AppConstants.BATTERY_PLUGGED < 1) {
                                TorsaZoService.this.stopAlarm();
                                TorsaZoService.this.lastFullremind = 0L;
                                TorsaZoService.this.settings.setStaticBoolean("KEY_FULL_CHARGING_REMINDED", false);
                            }
                            // Keeps an open full-charge dialog in step with the new level.
                            TorsaZoService.this.updateDialogProgress();
                            break;
                        case "TOOLBAR_NOTIFICATION_UPDATE":
                            TorsaZoService.this.showAppNotification();
                            break;
                        case "BROADCAST_ANTI_THEFT":
                            // Only a stop request acts here. It clears the running flag, removes
                            // the anti-theft notification, and both disarms and cancels the
                            // countdown before silencing the siren.
                            if (intent.getBooleanExtra("BROADCAST_ANTI_THEFT_STOP_ALERTS", false)) {
                                TorsaZoService.this.settings.setStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING", false);
                                TorsaZoService.this.cancelNotification(1096);
                                TorsaZoService.this.timerActive = false;
                                if (TorsaZoService.this.mTimer != null) {
                                    TorsaZoService.this.mTimer.cancel();
                                }
                                TorsaZoService.this.stopAntiTheft();
                            }
                            break;
                        case "CM_HIDE_FULL_DIALOG":
                            // Lets other parts of the app close the full-charge dialog by sending
                            // CM_HIDE_FULL_DIALOG.
                            TorsaZoService.this.dismissDialog();
                            break;
                        case "CM_BROADCAST_UPDATE_WIDGET_BATTERY":
                            // The widget refresh uses the last stored level and does not read a
                            // new battery value.
                            TorsaZoService.this.updateWidget();
                            break;
                        case "android.intent.action.SCREEN_OFF":
                            // Screen state feeds phoneUnlocked. ACTION_SCREEN_ON is also
                            // registered, but it lands in default and only triggers
                            // checkAntiTheft.
                            TorsaZoService.phoneUnlocked = false;
                            break;
                        case "android.intent.action.USER_PRESENT":
                            TorsaZoService.phoneUnlocked = true;
                            break;
                        default:
                            break;
                    }
                    // Runs after every action, not just battery changes. The non-battery actions
                    // leave AppConstants.BATTERY_PLUGGED unchanged, so they cannot produce an
                    // unplug transition, but they can relaunch the anti-theft screen.
                    TorsaZoService.this.checkAntiTheft();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Log.i("CMService", "RuntimeException = " + e.getLocalizedMessage());
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Log.i("CMService", "Exception = " + e2.getLocalizedMessage());
                }
            }
        }
    };

    /**
     * Detects charger removal by comparing against lastPlugged. Only a change from nonzero to 0
     * can arm anti-theft: 2 then 0 arms it, while 0 then 0 does not. The flow starts only when the
     * feature is enabled and no alert of either kind is running. It then opens ActivityAntiTheft,
     * posts the ongoing id-1096 notice and starts the countdown.
     */
    private void checkAntiTheft() {
        if (AppConstants.BATTERY_PLUGGED == 0 && this.lastPlugged != 0) {
            if (!antiTheftTriggered &&
                    this.settings.getStaticBoolean("COLUMN_ANTI_THEFT_ENABLE") &&
                    !this.settings.getStaticBoolean("COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING") &&
                    !this.settings.getStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING")) {
                launchAntiTheft();
                showNotification(1096,
                        2131231172,
                        2131231393,
                        2131231172,
                        getString(2131886172),
                        getString(2131886299),
                        6);
                startAntiTheftTimer();
            }
            antiTheftTriggered = true;
        } else {
            antiTheftTriggered = false;
        }
        // Updated on every call, so the next event compares against this one.
        this.lastPlugged = AppConstants.BATTERY_PLUGGED;
        // While the alarm runs, every event seen with the phone unlocked reopens the anti-theft
        // screen, unless the unlock alert is already running.
        if (phoneUnlocked &&
                this.settings.getStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING") &&
                !this.settings.getStaticBoolean("COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING")) {
            launchAntiTheft();
        }
    }

    /**
     * level and status are the battery extras of those names; 2 and 5 are BatteryManager
     * charging and full. History rows are grouped by the AppConstants.DAY_* keys. Also assigns
     * prefs, which rotateHistory reads.
     */
    private void checkBatteryStatus(Context context, int level, int status) {
        // This method has two jobs: keep the hour-by-hour level history of the last three days,
        // and track a charging session from its start to the first non-charging status. timeNow is
        // the hour of day as a decimal, for example 14.5 for 14:30.
        float timeNow = DateUtils.getCurrentHourDecimal();
        float lastTime = this.settings.getStaticFloat("BATTERY_HISTORY_LAST_UPDATE_TIME");
        // The config preferences hold the date strings that the day keys stand for, plus the
        // BATTERY_HISTORY_IS_FULL flag.
        this.prefs = context.getSharedPreferences("config", 0);
        SharedPreferences.Editor editor = this.prefs.edit();
        // Dropping below 95% re-arms the full marker, so the next FULL status adds a new history
        // point.
        if (level < 95) {
            editor.putBoolean("BATTERY_HISTORY_IS_FULL", false);
            editor.apply();
        }
        // First run: seeds today with a zero point at hour 0 plus an idle point and a full point
        // at the current time. It also records which dates count as today, yesterday and two days
        // ago.
        if (this.settings.getStaticBoolean("BATTERY_HISTORY_FIRST_TIME")) {
            this.settings.setStaticBoolean("BATTERY_HISTORY_FIRST_TIME", false);
            this.settings.setStaticFloat("BATTERY_HISTORY_LAST_UPDATE_TIME", timeNow);
            // All seed rows go under today's key.
            this.settings.insertBatteryHistory(new BatteryHistoryEntry(AppConstants.DAY_TODAY, 0.0f, 0, AppConstants.CHARGE_STATE_UNKNOWN));
            this.settings.insertBatteryHistory(new BatteryHistoryEntry(AppConstants.DAY_TODAY, timeNow, level, AppConstants.CHARGE_STATE_IDLE));
            this.settings.insertBatteryHistory(new BatteryHistoryEntry(AppConstants.DAY_TODAY, timeNow, level, AppConstants.CHARGE_STATE_FULL));
            editor.putString("BATTERY_HISTORY_TODAY", DateUtils.getTodayDate());
            editor.putString("BATTERY_HISTORY_YESTERDAY", DateUtils.getYesterdayDate());
            editor.putString("BATTERY_HISTORY_BEFORE_YESTERDAY", DateUtils.getDateTwoDaysAgo());
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                editor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
            }
            editor.apply();
        } else if (DateUtils.getTodayDate().equals(this.prefs.getString("BATTERY_HISTORY_TODAY", "NA"))) {
            int hourNow = (int) timeNow;
            if (timeNow - hourNow >= 0.0f) {
                int lastHour = (int) lastTime;
                // Fills every whole hour passed since the last update with the current level. For
                // example, lastTime 9.7 and timeNow 12.2 add hours 10, 11 and 12. Less than one
                // whole hour adds nothing and keeps lastTime, so the next call still counts from
                // the old hour.
                if (hourNow - lastHour >= 1.0f) {
                    // one entry per hour passed since the last update
                    for (int hour = lastHour + 1; hour <= timeNow; hour++) {
                        this.settings.insertBatteryHistory(new BatteryHistoryEntry(AppConstants.DAY_TODAY, hour, level, AppConstants.CHARGE_STATE_CHARGING));
                    }
                    if (status == BatteryManager.BATTERY_STATUS_FULL) {
                        editor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
                    }
                    this.settings.setStaticFloat("BATTERY_HISTORY_LAST_UPDATE_TIME", timeNow);
                }
            }
            // Reaching FULL adds one extra point at the exact time. This happens once, until the
            // level falls below 95 again.
            if (status == BatteryManager.BATTERY_STATUS_FULL && !this.prefs.getBoolean("BATTERY_HISTORY_IS_FULL", false)) {
                editor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
                this.settings.insertBatteryHistory(new BatteryHistoryEntry(AppConstants.DAY_TODAY, timeNow, level, AppConstants.CHARGE_STATE_CHARGING));
            }
            // Every same-day event passes an entry tagged CHARGE_STATE_FULL, with the current time
            // and level, to updateBatteryHistory.
            this.settings.updateBatteryHistory(new BatteryHistoryEntry(AppConstants.DAY_TODAY, timeNow, level, AppConstants.CHARGE_STATE_FULL));
            editor.apply();
        } else {
            // Date changed: first pad the old day, from the hour after lastTime up to 24, with the
            // current level. For example, lastTime 22.4 adds hours 23 and 24.
            for (int hour = (int) lastTime + 1; hour <= 24; hour++) {
                this.settings.insertBatteryHistory(new BatteryHistoryEntry(AppConstants.DAY_TODAY, hour, level, AppConstants.CHARGE_STATE_CHARGING));
            }
            // Must run while BATTERY_HISTORY_TODAY still holds the old date, because rotateHistory
            // compares that date with yesterday and two days ago. The date keys are rewritten only
            // afterwards.
            rotateHistory();
            // Today is then rebuilt from hour 0 through the current whole hour, followed by a
            // CHARGE_STATE_FULL point at the exact time. For example, timeNow 1.3 adds hours 0 and
            // 1.
            for (int hour = 0; hour <= (int) timeNow; hour++) {
                this.settings.insertBatteryHistory(new BatteryHistoryEntry(AppConstants.DAY_TODAY, hour, level, AppConstants.CHARGE_STATE_CHARGING));
            }
            this.settings.insertBatteryHistory(new BatteryHistoryEntry(AppConstants.DAY_TODAY, timeNow, level, AppConstants.CHARGE_STATE_FULL));
            // lastTime becomes the current time, so the next same-day call counts hours from here.
            this.settings.setStaticFloat("BATTERY_HISTORY_LAST_UPDATE_TIME", timeNow);
            editor.putString("BATTERY_HISTORY_TODAY", DateUtils.getTodayDate());
            editor.putString("BATTERY_HISTORY_YESTERDAY", DateUtils.getYesterdayDate());
            editor.putString("BATTERY_HISTORY_BEFORE_YESTERDAY", DateUtils.getDateTwoDaysAgo());
            editor.apply();
        }

        // Charging or full: the first such event of a session records the mode, start time and
        // start level.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            if (!this.settings.getStaticBoolean("KEY_IS_CHARGING")) {
                // The mode stays NA for any other plugged value, including 0.
                String mode = "NA";
                if (AppConstants.BATTERY_PLUGGED == BatteryManager.BATTERY_PLUGGED_AC) {
                    mode = "AC";
                } else if (AppConstants.BATTERY_PLUGGED == BatteryManager.BATTERY_PLUGGED_USB) {
                    mode = "USB";
                } else if (AppConstants.BATTERY_PLUGGED == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    mode = "WIRELESS";
                }
                this.settings.setStaticString("KEY_HISTORY_CURRENT_CHARGING_MODE", mode);
                this.settings.setStaticLong("KEY_HISTORY_TIME_START", System.currentTimeMillis());
                this.settings.setStaticInt("KEY_LEVEL_START_CHARGE", AppConstants.BATTERY_LEVEL);
                // Sent at session start and again at session end.
                updateTimeChargeReceiver();
            }
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                // Only the first FULL of a session stores its time; later FULL events keep it.
                // Overcharge time is therefore counted from when the battery first reached full.
                if (!this.settings.getStaticBoolean("KEY_IS_REALLY_FULL")) {
                    this.settings.setStaticLong("KEY_HISTORY_TIME_REALLY_FULL", System.currentTimeMillis());
                }
                this.settings.setStaticBoolean("KEY_IS_REALLY_FULL", true);
            }
            this.settings.setStaticBoolean("KEY_IS_CHARGING", true);
            // Returning here limits the session-end code below to non-charging statuses.
            return;
        }

        // The first non-charging status after a session closes it and stores its summary. That
        // covers discharging, not charging, unknown, or a missing status of -1.
        if (this.settings.getStaticBoolean("KEY_IS_CHARGING")) {
            String chargingMode = this.settings.getStaticString("KEY_HISTORY_CURRENT_CHARGING_MODE");
            int levelStart = this.settings.getStaticInt("KEY_LEVEL_START_CHARGE");
            long timeEnd = System.currentTimeMillis();
            this.settings.setStaticString("KEY_HISTORY_LAST_CHARGING_MODE", chargingMode);
            this.settings.setStaticInt("KEY_HISTORY_LEVEL_START_CHARGE", levelStart);
            // The duration runs from the stored start time to now. For example, a start at 10:00
            // and an end at 12:15 give 8 100 000 ms.
            long totalChargeTime = System.currentTimeMillis() - this.settings.getStaticLong("KEY_HISTORY_TIME_START");
            this.settings.setStaticLong("KEY_HISTORY_DURATION", totalChargeTime);
            this.settings.setStaticInt("KEY_HISTORY_LEVEL_END_CHARGE", AppConstants.BATTERY_LEVEL);
            this.settings.setStaticLong("KEY_HISTORY_LAST_CHARGING_TIME", timeEnd);
            updateTimeChargeReceiver();
            long fullChargeTime;
            long timeOverCharge;
            int chargingStatus;
            // Example: start at 10:00, first full at 11:30, unplug at 13:00. That gives
            // totalChargeTime 3 h, timeOverCharge 1.5 h and fullChargeTime 1.5 h; since 1.5 h
            // exceeds one hour, the status is 2 and KEY_STATUS_OVER is incremented. Unplugging at
            // 12:00 instead gives 0.5 h over and status 0. A session that never reached FULL gets
            // status 1, with both durations 0.
            if (this.settings.getStaticBoolean("KEY_IS_REALLY_FULL")) {
                timeOverCharge = System.currentTimeMillis() - this.settings.getStaticLong("KEY_HISTORY_TIME_REALLY_FULL");
                fullChargeTime = totalChargeTime - timeOverCharge;
                // kept plugged in for more than an hour after full
                if (timeOverCharge > 3600000L) {
                    int count = this.settings.getStaticInt("KEY_STATUS_OVER");
                    this.settings.setStaticInt("KEY_STATUS_OVER", count + 1);
                    chargingStatus = 2;
                } else {
                    int count = this.settings.getStaticInt("KEY_STATUS_HEALTHY");
                    this.settings.setStaticInt("KEY_STATUS_HEALTHY", count + 1);
                    chargingStatus = 0;
                }
            } else {
                int count = this.settings.getStaticInt("KEY_STATUS_NORMAL");
                this.settings.setStaticInt("KEY_STATUS_NORMAL", count + 1);
                fullChargeTime = 0L;
                timeOverCharge = 0L;
                chargingStatus = 1;
            }
            this.settings.setStaticInt("KEY_HISTORY_LAST_CHARGING_STATUS", chargingStatus);
            this.settings.setStaticLong("KEY_HISTORY_DURATION_FULL_CHARGE", fullChargeTime);
            this.settings.setStaticLong("KEY_HISTORY_TIME_OVERCHARGED", timeOverCharge);

            // Runs before the flags are cleared. The summary notification reads the KEY_HISTORY_*
            // values written above.
            showChargingHistory();
            // Clearing both flags lets the next charging event start a fresh session.
            this.settings.setStaticBoolean("KEY_IS_REALLY_FULL", false);
            this.settings.setStaticBoolean("KEY_IS_CHARGING", false);

            // The same summary is also stored as a charging-history row.
            BatteryHistoryItem chargingHistory = new BatteryHistoryItem();
            chargingHistory.chargingMode = chargingMode;
            chargingHistory.chargingStatus = chargingStatus;
            chargingHistory.levelStart = levelStart;
            chargingHistory.levelEnd = AppConstants.BATTERY_LEVEL;
            chargingHistory.chargingDuration = totalChargeTime;
            chargingHistory.chargingDurationFull = fullChargeTime;
            chargingHistory.durationOver = timeOverCharge;
            chargingHistory.timeEnd = timeEnd;
            this.settings.insertChargingHistory(chargingHistory);
        }
    }

    /**
     * Builds the ongoing status notification from the AppConstants battery fields: level,
     * temperature in the unit chosen by KEY_TEMP_UNIT_C, voltage and health text. Tapping it opens
     * ActivitySmartCharging, and view clicks inside it open ActivitySmartCharging or
     * ActivityBatteryMonitor.
     */
    private Notification buildForegroundNotification() {
        Intent intent = new Intent(this, ActivitySmartCharging.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId).setOngoing(true);

        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setSmallIcon(2131231163);
        mBuilder.setGroup(getString(R.string.app_name) + channelId);
        RemoteViews contentView = new RemoteViews(getPackageName(), 2131558617);
        RemoteViews contentViewSmall = new RemoteViews(getPackageName(), 2131558618);
        // The level is shown as a plain percentage on both layouts; 57 gives "57%".
        contentView.setTextViewText(2131362914, String.format(Locale.getDefault(), "%d%%", AppConstants.BATTERY_LEVEL));
        contentViewSmall.setTextViewText(2131362914, String.format(Locale.getDefault(), "%d%%", AppConstants.BATTERY_LEVEL));
        float temp;
        if (this.settings.getStaticBoolean("KEY_TEMP_UNIT_C")) {
            // Temperature is formatted through a string resource, either in Celsius or converted
            // to Fahrenheit by SystemUtils.
            contentView.setTextViewText(2131362920, String.format(Locale.getDefault(), getString(2131886584), AppConstants.BATTERY_TEMPERATURE));
            contentViewSmall.setTextViewText(2131362920, String.format(Locale.getDefault(), getString(2131886584), AppConstants.BATTERY_TEMPERATURE));
        } else {
            temp = (float) SystemUtils.celsiusToFahrenheit(AppConstants.BATTERY_TEMPERATURE);
            contentView.setTextViewText(2131362920, String.format(Locale.getDefault(), getString(2131886585), temp));
            contentViewSmall.setTextViewText(2131362920, String.format(Locale.getDefault(), getString(2131886585), temp));
        }
        // The temperature text switches to a second color at 45 degrees or more. The check uses
        // the Celsius value even when Fahrenheit is displayed.
        if (AppConstants.BATTERY_TEMPERATURE < 45.0f) {
            contentView.setTextColor(2131362920, getResources().getColor(2131099761));
            contentViewSmall.setTextColor(2131362920, getResources().getColor(2131099761));
        } else {
            contentView.setTextColor(2131362920, getResources().getColor(2131099777));
            contentViewSmall.setTextColor(2131362920, getResources().getColor(2131099777));
        }
        // millivolts to volts
        if (AppConstants.BATTERY_VOLTAGE > 100.0f) {
            // The result is written back to AppConstants, so a reading such as 4200 is scaled by
            // 1/1000 once. The 100 threshold keeps a rebuild from TOOLBAR_NOTIFICATION_UPDATE,
            // which brings no new battery reading, from dividing the value again.
            AppConstants.BATTERY_VOLTAGE /= 1000.0f;
        }
        contentView.setTextViewText(2131362929, String.format(Locale.getDefault(), getString(2131886764), AppConstants.BATTERY_VOLTAGE));
        contentViewSmall.setTextViewText(2131362929, String.format(Locale.getDefault(), getString(2131886764), AppConstants.BATTERY_VOLTAGE));

        // Health codes 1 to 7 each pick their own string. Any other value leaves the layout's
        // default text.
        switch (AppConstants.BATTERY_HEALTH) {
            case 1:
                contentView.setTextViewText(2131362906, getString(2131886347));
                contentViewSmall.setTextViewText(2131362906, getString(2131886347));
                break;
            case 2:
                contentView.setTextViewText(2131362906, getString(2131886219));
                contentViewSmall.setTextViewText(2131362906, getString(2131886219));
                break;
            case 3:
                contentView.setTextViewText(2131362906, getString(2131886221));
                contentViewSmall.setTextViewText(2131362906, getString(2131886221));
                break;
            case 4:
                contentView.setTextViewText(2131362906, getString(2131886218));
                contentViewSmall.setTextViewText(2131362906, getString(2131886218));
                break;
            case 5:
                contentView.setTextViewText(2131362906, getString(2131886220));
                contentViewSmall.setTextViewText(2131362906, getString(2131886220));
                break;
            case 6:
                contentView.setTextViewText(2131362906, getString(2131886346));
                contentViewSmall.setTextViewText(2131362906, getString(2131886346));
                break;
            case 7:
                contentView.setTextViewText(2131362906, getString(2131886217));
                contentViewSmall.setTextViewText(2131362906, getString(2131886217));
                break;
            default:
                break;
        }
        Intent homeIntent = new Intent(this, ActivitySmartCharging.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The home area is wired only on the large layout; the battery-monitor button is wired on
        // both layouts.
        contentView.setOnClickPendingIntent(2131361995, PendingIntent.getActivity(this, 0, homeIntent,
                Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        intent = new Intent(this, ActivityBatteryMonitor.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent btnGotoBatteryMonitorIntent = PendingIntent.getActivity(this, 0, intent,
                Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        contentView.setOnClickPendingIntent(2131361998, btnGotoBatteryMonitorIntent);
        contentViewSmall.setOnClickPendingIntent(2131361998, btnGotoBatteryMonitorIntent);

        // On API 31 and up, the compact layout is the collapsed view and the full layout the
        // expanded view. Older versions use the full layout alone.
        if (Build.VERSION.SDK_INT > 30) {
            mBuilder.setContent(contentViewSmall);
            mBuilder.setCustomBigContentView(contentView);
        } else {
            mBuilder.setContent(contentView);
        }

        mBuilder.setContentIntent(pendingIntent);
        return mBuilder.build();

    }

    /**
     * Posts a notification with this id, or replaces the existing one. type selects the tap target
     * and behavior: 1 opens ActivityChargingMonitor, 2 and 4 open ActivitySmartCharging, and 9
     * opens ActivityBatteryUsage, all auto-cancelling; 6 opens ActivityAntiTheft and stays
     * ongoing. Callers in this class pass only these five values.
     */
    private void showNotification(int id, int resPrimary, int resLeft, int resRight, String title, String subTitle, int type) {
        // A null NotificationManager skips the post without error.
        NotificationManager nm = (NotificationManager) getSystemService("notification");
        if (nm != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            Notification notification;
            Intent intent;
            RemoteViews contentView;
            RemoteViews contentViewSmall;
            String levelRange;
            builder.setSmallIcon(resPrimary);
            builder.setGroup(getString(R.string.app_name) + id);

            contentViewSmall = new RemoteViews(getPackageName(), 2131558616);
            contentView = new RemoteViews(getPackageName(), 2131558615);

            // charge time summary notification
            if (id == 1099) {
                // The charge-summary notification (id 1099) hides the subtitle row and shows the
                // level range and duration instead. For example, start 20 and end 95 give "20% →
                // 95%".
                contentView.setViewVisibility(2131363033, View.GONE);
                contentViewSmall.setViewVisibility(2131363033, View.GONE);
                contentView.setViewVisibility(2131363155, View.VISIBLE);
                contentViewSmall.setViewVisibility(2131363155, View.VISIBLE);

                int startLevel = this.settings.getStaticInt("KEY_HISTORY_LEVEL_START_CHARGE");
                int endLevel = this.settings.getStaticInt("KEY_HISTORY_LEVEL_END_CHARGE");

                levelRange = String.format(Locale.getDefault(), "%d%% \u2192 %d%%", startLevel, endLevel);
                String chargeTime = SystemUtils.formatHoursMinutes(this.settings.getStaticLong("KEY_HISTORY_DURATION"));

                contentView.setTextViewText(2131362953, levelRange);
                contentViewSmall.setTextViewText(2131362953, levelRange);
                contentView.setTextViewText(2131362956, chargeTime);
                contentViewSmall.setTextViewText(2131362956, chargeTime);
            } else {
                contentView.setViewVisibility(2131363033, View.VISIBLE);
                contentViewSmall.setViewVisibility(2131363033, View.VISIBLE);
                contentView.setViewVisibility(2131363155, View.GONE);
                contentViewSmall.setViewVisibility(2131363155, View.GONE);
            }
            intent = null;
            switch (type) {
                case 1:
                    intent = new Intent(this, ActivityChargingMonitor.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    builder.setAutoCancel(true);
                    break;
                case 2:
                    intent = new Intent(this, ActivitySmartCharging.class);
                    builder.setAutoCancel(true);
                    break;
                case 4:
                    intent = new Intent(this, ActivitySmartCharging.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    builder.setAutoCancel(true);
                    break;
                case 6:
                    intent = new Intent(this, ActivityAntiTheft.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    builder.setOngoing(true);
                    break;
                case 9:
                    intent = new Intent(this, ActivityBatteryUsage.class);
                    builder.setAutoCancel(true);
                    break;
                default:
                    break;
            }
            // FLAG_IMMUTABLE is applied from API 23, the first version that has it.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                    Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            if (Build.VERSION.SDK_INT > 30) {
                builder.setContent(contentViewSmall);
                builder.setCustomBigContentView(contentView);
            } else {
                builder.setContent(contentView);
            }
            builder.setContentIntent(contentIntent);
            contentView.setImageViewResource(2131361974, resLeft);
            contentView.setImageViewResource(2131362269, resRight);
            contentView.setTextViewText(2131363034, title);
            contentView.setTextViewText(2131363033, subTitle);
            contentViewSmall.setImageViewResource(2131361974, resLeft);
            contentViewSmall.setImageViewResource(2131362269, resRight);
            contentViewSmall.setTextViewText(2131363034, title);
            contentViewSmall.setTextViewText(2131363033, subTitle);
            // Reusing an id replaces that notification instead of adding a new one.
            notification = builder.build();
            nm.notify(id, notification);
        }
    }

    /**
     * Does nothing when no dialog is showing; a dialog that exists but is hidden is kept.
     */
    private void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * Click handler of one dialog button, which assumes the dialog exists. It stops the alarm,
     * leaves the full-charge notification as a reminder, closes the dialog and opens
     * AlarmFullSettingActivity.
     */
    private void openAlarmSettings(View view) {
        stopAlarm();
        showFullNotification();
        this.dialog.dismiss();
        this.dialog = null;
        Intent intent = new Intent(this, AlarmFullSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(getApplicationContext(), intent);
    }

    /**
     * Click handler of the other dialog button. If no task of this app is running, it opens
     * ActivitySmartCharging when plugged in or ActivityBatteryUsage otherwise, and returns with
     * the dialog still open. If the app is already running, it only closes the dialog.
     */
    private void onDialogActionClick(final View view) {
        stopAlarm();
        if (isAppBackground()) {
            Intent intent;

            if (AppConstants.BATTERY_PLUGGED >= 1) {
                intent = new Intent(this, ActivitySmartCharging.class);
            } else {
                intent = new Intent(this, ActivityBatteryUsage.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(getApplicationContext(), intent);
            return;
        }
        this.dialog.dismiss();
        this.dialog = null;
    }

    /**
     * Runs when the dialog is cancelled, for example by a touch outside. It leaves the full-charge
     * notification behind, then stops the sound and closes the dialog.
     */
    private void onDialogCancel(final DialogInterface dialogInterface) {
        showFullNotification();
        stopAlarm();
        this.dialog.dismiss();
        this.dialog = null;
    }

    /**
     * Plays the full-charge sound twice (see onAlarmPlaybackDone) at KEY_FULL_REMINDER_VOLUME
     * percent of stream 3's maximum, and buzzes with each play when vibration is enabled.
     */
    private void playFullAlarm() {
        try {
            // A finished earlier alarm left playCount at 2, and resetting it lets this alarm play
            // twice. A count of 1 left by an alarm that was cut short is kept.
            if (this.playCount >= 2) {
                this.playCount = 0;
            }
            // Any earlier player is stopped and released, so only one sound plays.
            if (this.mPlayer != null) {
                this.mPlayer.stop();
                this.mPlayer.release();
                this.mPlayer = null;
            }
            this.vibrate = this.settings.getStaticBoolean("KEY_FULL_REMINDER_VIBRATION");
            boolean sound = this.settings.getStaticBoolean("KEY_FULL_REMINDER_SOUND");
            String soundPath = this.settings.getStaticString("KEY_FULL_REMINDER_ALARM_SOUND_PATH");
            this.mAudioManager = (AudioManager) getSystemService("audio");
            // Saved before the volume is changed, so stopAlarm or the second completion can
            // restore it.
            this.savedVolume = this.mAudioManager.getStreamVolume(3);
            // Example: a maximum of 15 and a setting of 60 give 15 × 0.6 = 9. With sound off the
            // volume is 0, so the player still runs silently and its completions still trigger the
            // buzz.
            int volume = (int) (((float) this.mAudioManager.getStreamMaxVolume(3)) * (((float) this.settings.getStaticInt("KEY_FULL_REMINDER_VOLUME")) / 100.0f));
            if (!sound) {
                volume = 0;
            }
            // A setting outside 0 to 100 can produce a value outside the stream's range; such
            // values fall back to the maximum.
            if (volume < 0 || volume > this.mAudioManager.getStreamMaxVolume(3)) {
                this.mAudioManager.setStreamVolume(3, this.mAudioManager.getStreamMaxVolume(3), 0);
            } else {
                this.mAudioManager.setStreamVolume(3, volume, 0);
            }

            this.mPlayer = new MediaPlayer();
            this.mPlayer.setAudioStreamType(3);
            // bundled sounds are .ogg assets, others are content uris
            if (soundPath.endsWith("ogg")) {
                AssetFileDescriptor assetFileDescriptor = getAssets().openFd(soundPath);
                this.mPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            } else {
                this.mPlayer.setDataSource(this, Uri.parse(soundPath));
            }
            // Completion and seek-complete both go to onAlarmPlaybackDone, which counts plays.
            this.mPlayer.setOnCompletionListener(mediaPlayer -> TorsaZoService.this.onAlarmPlaybackDone(mediaPlayer));
            this.mPlayer.setOnSeekCompleteListener(mediaPlayer -> TorsaZoService.this.onAlarmPlaybackDone(mediaPlayer));
            // Any exception from this block, such as a missing asset or an unreadable uri, is
            // caught below and ends the attempt.
            this.mPlayer.prepare();
            this.mPlayer.setLooping(false);
            this.mPlayer.start();
            vibrate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bottom-anchored full-charge dialog over other apps, from the service context. Does
     * nothing if a dialog is already showing or the inflater is missing.
     */
    private void showFullDialog() {
        if (this.dialog == null || !this.dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DailogTheme);
            LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
            if (inflater != null) {
                View view = inflater.inflate(2131558477, null, false);

                builder.setView(view);
                this.dialog = builder.create();
                this.dialog.setCanceledOnTouchOutside(true);
                Window window = this.dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setLayout(-1, -2);
                window.setGravity(80);
                window.setWindowAnimations(R.style.BottomSheetDialogAnimation);
                // overlay window type so the dialog can show from a service
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(2038);
                } else {
                    window.setType(2003);
                }
                this.progressFullCharge = view.findViewById(2131362667);
                this.tvLevelFullCharge = view.findViewById(2131362914);
                FontProvider fontProvider = new FontProvider(getApplicationContext());
                TextView tv = view.findViewById(2131363024);
                fontProvider.applyBoldTypeface(tv);
                fontProvider.applyCondensedTypeface((TextView) view.findViewById(2131363092));
                fontProvider.applyCondensedTypeface((TextView) view.findViewById(2131363032));
                fontProvider.applyCondensedTypeface(this.tvLevelFullCharge);
                // Fills in the level before showing, using the same method that battery events
                // call.
                updateDialogProgress();
                ((FrameLayout) view.findViewById(2131362078)).setOnClickListener(view1 -> TorsaZoService.this.openAlarmSettings(view1));
                ((FrameLayout) view.findViewById(2131362055)).setOnClickListener(view1 -> TorsaZoService.this.onDialogActionClick(view1));
                // A cancel, such as a touch outside, goes to onDialogCancel.
                this.dialog.setOnCancelListener(dialogInterface -> TorsaZoService.this.onDialogCancel(dialogInterface));
                this.dialog.show();
            }
        }
    }

    /**
     * Posts the full-charge notice (id 1094) with the higher of the remind level and the current
     * level. For example, remind level 80 with the battery at 86 shows 86%. At 100 the title
     * carries no percentage.
     */
    private void showFullNotification() {
        int level = this.settings.getStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL");
        if (AppConstants.BATTERY_LEVEL > level) {
            level = AppConstants.BATTERY_LEVEL;
        }
        String strTitle = getString(2131886222);
        if (level < 100) {
            showNotification(1094, 2131231167, 2131230997, 2131231167,
                    strTitle + ": " + String.format(Locale.getDefault(), "%d%%", level),
                    getString(2131886543), 4);
        } else {
            showNotification(1094, 2131231167, 2131230997, 2131231167, strTitle,
                    getString(2131886543), 4);
        }
    }

    /**
     * Called when a playback or a seek completes. The first call restarts the player and buzzes
     * again; the second stops the player and restores savedVolume.
     */
    private void onAlarmPlaybackDone(MediaPlayer mediaPlayer) {
        try {
            mediaPlayer.pause();
            this.playCount++;
            // play the alarm twice
            if (this.playCount < 2) {
                this.mPlayer.start();
                vibrate();
                return;
            }
            mediaPlayer.stop();
            this.mAudioManager.setStreamVolume(3, this.savedVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the anti-theft screen in mode 0. FLAG_ACTIVITY_NEW_TASK is needed because the activity
     * is started from a service context.
     */
    private void launchAntiTheft() {
        Intent intent = new Intent(this, ActivityAntiTheft.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ANTI_THEFT_MODE", 0);
        startActivitySafely(this, intent);
    }

    /**
     * Starts the siren. It sets stream 3 to the anti-theft volume percentage, starts the optional
     * vibration and flash threads plus a volume-enforcing thread, and plays the chosen sound on
     * loop until stopAntiTheft.
     */
    private void startAntiTheftAlarm() {
        this.antiTheftActive = true;
        this.mAudioManager = (AudioManager) getSystemService("audio");
        if (this.mAudioManager != null) {
            // Saved for stopAntiTheft to restore.
            this.antiTheftSavedVolume = this.mAudioManager.getStreamVolume(3);
            // Example: a maximum of 15 and a setting of 80 give volume 12.
            int volume = (int) (this.mAudioManager.getStreamMaxVolume(3) * (this.settings.getStaticFloat("COLUMN_ANTI_THEFT_SETTING_VOLUME") / 100.0f));
            this.mAudioManager.setStreamVolume(3, volume, 0);
        }
        if (this.settings.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_VIBRATE")) {
            // Buzzes for 300 ms, then sleeps 600 ms, giving one pulse every 600 ms while active.
            this.vibrateThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (TorsaZoService.this.antiTheftActive) {
                            Vibrator vibrator = (Vibrator) TorsaZoService.this.getApplication()
                                    .getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator != null) {
                                vibrator.vibrate(300L);
                            }
                            Thread.sleep(600L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            this.vibrateThread.start();
        }
        if (this.settings.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_FLASH")) {
            this.flashThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // before API 23 the torch needs an open camera with a running preview
                        if (Build.VERSION.SDK_INT < 23 && TorsaZoService.this.mCamera == null) {
                            TorsaZoService.this.mCamera = Camera.open();
                            try {
                                TorsaZoService.this.mCamera.setPreviewDisplay(null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            TorsaZoService.this.mCamera.startPreview();
                        }
                        // three short flashes, then a pause
                        while (TorsaZoService.this.antiTheftActive) {
                            TorsaZoService.this.turnOnFlash();
                            Thread.sleep(100L);
                            TorsaZoService.this.turnOffFlash();
                            // The flag is checked between flashes, so a stop takes effect
                            // mid-cycle rather than after a full cycle. One full cycle lasts 100 +
                            // 100 + 100 + 100 + 100 + 800 = 1300 ms.
                            if (!TorsaZoService.this.antiTheftActive) {
                                return;
                            }
                            Thread.sleep(100L);
                            TorsaZoService.this.turnOnFlash();
                            Thread.sleep(100L);
                            TorsaZoService.this.turnOffFlash();
                            if (!TorsaZoService.this.antiTheftActive) {
                                return;
                            }
                            Thread.sleep(100L);
                            TorsaZoService.this.turnOnFlash();
                            Thread.sleep(100L);
                            TorsaZoService.this.turnOffFlash();
                            Thread.sleep(800L);
                        }
                        // The legacy camera opened above is released here once the loop ends.
                        if (TorsaZoService.this.mCamera != null) {
                            TorsaZoService.this.mCamera.stopPreview();
                            TorsaZoService.this.mCamera.release();
                            TorsaZoService.this.mCamera = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            this.flashThread.start();
        }
        // keeps the alarm volume from being turned down
        this.volumeThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (TorsaZoService.this.antiTheftActive) {
                        int volume = (int) (TorsaZoService.this.mAudioManager.getStreamMaxVolume(3)
                                * (TorsaZoService.this.settings.getStaticFloat("COLUMN_ANTI_THEFT_SETTING_VOLUME") / 100.0f));
                        if (volume != TorsaZoService.this.mAudioManager.getStreamVolume(3)) {
                            TorsaZoService.this.mAudioManager.setStreamVolume(3, volume, 0);
                        }
                        Thread.sleep(1000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Re-applies the anti-theft volume every second, reading the setting each time, so turning
        // the volume down does not last.
        this.volumeThread.start();
        try {
            if (this.mPlayer != null) {
                this.mPlayer.stop();
                this.mPlayer.release();
                this.mPlayer = null;
            }
            // A fresh player replaces any full-charge player. Looping keeps it sounding until
            // stopAntiTheft releases it.
            this.mPlayer = new MediaPlayer();
            this.mPlayer.setAudioStreamType(3);
            String soundPath = this.settings.getStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND_PATH");
            if (soundPath.endsWith("ogg")) {
                AssetFileDescriptor assetFileDescriptor = getAssets().openFd(soundPath);
                this.mPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            } else {
                this.mPlayer.setDataSource(this, Uri.parse(soundPath));
            }
            this.mPlayer.prepare();
            this.mPlayer.setLooping(true);
            this.mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arms a countdown of COLUMN_ANTI_THEFT_SETTING_TIME_OUT seconds; a setting of 10 gives 10 000
     * ms. When it ends, and only if it is still armed, it marks the alerts running and starts the
     * siren.
     */
    private void startAntiTheftTimer() {
        this.timerActive = true;
        // A timeout of 0 finishes at once and sounds the alarm with no grace period.
        long timeOut = this.settings.getStaticInt("COLUMN_ANTI_THEFT_SETTING_TIME_OUT");
        this.mTimer = new CountDownTimer(timeOut * 1000L, 250L) {
            @Override
            public void onFinish() {
                if (TorsaZoService.this.timerActive) {
                    TorsaZoService.this.settings.setStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING", true);
                    // Marked running before the siren starts. From the next event on,
                    // checkAntiTheft reopens the anti-theft screen whenever the phone is unlocked.
                    TorsaZoService.this.startAntiTheftAlarm();
                    TorsaZoService.this.timerActive = false;
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Stores the whole seconds left every 250 ms; 7400 ms left writes 7.
                TorsaZoService.this.settings.setStaticInt("COLUMN_ANTI_THEFT_CURRENT_TIME_OUT", (int) (millisUntilFinished / 1000L));
            }
        }.start();
    }

    /**
     * Single 300 ms buzz for the full-charge alarm, made only when the setting read by
     * playFullAlarm is on.
     */
    private void vibrate() {
        if (this.vibrate) {
            Vibrator vibrator = (Vibrator) getApplication().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(300L);
        }
    }

    /**
     * Clears the flag first so the threads leave their loops. interrupt() wakes them out of sleep
     * so they exit at once. The volume saved when the alarm started is restored, if it started.
     */
    private void stopAntiTheft() {
        // Captured before the flag is cleared, so the volume is restored only if the siren had
        // started. A stop during the countdown keeps the user's current volume.
        boolean alarmSounding = this.antiTheftActive;
        this.antiTheftActive = false;
        try {
            if (this.mPlayer != null) {
                this.mPlayer.stop();
                this.mPlayer.release();
                this.mPlayer = null;
            }
            if (this.mAudioManager == null) {
                this.mAudioManager = (AudioManager) getSystemService("audio");
            }
            if (alarmSounding && this.mAudioManager != null) {
                this.mAudioManager.setStreamVolume(3, this.antiTheftSavedVolume, 0);
            }
            try {
                // The torch is switched off even when no camera is held, because on API 23 and up
                // turnOffFlash works through CameraManager.
                turnOffFlash();
                if (this.mCamera != null) {
                    this.mCamera.stopPreview();
                    this.mCamera.release();
                    this.mCamera = null;
                } else {
                    Camera camera = Camera.open();
                    this.mCamera = camera;
                    if (camera != null) {
                        camera.stopPreview();
                        this.mCamera.release();
                        this.mCamera = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.volumeThread != null) {
                this.volumeThread.interrupt();
                this.volumeThread = null;
            }
            if (this.flashThread != null) {
                this.flashThread.interrupt();
                this.flashThread = null;
            }
            if (this.vibrateThread != null) {
                this.vibrateThread.interrupt();
                this.vibrateThread = null;
            }
            // Cleared so that a later stopAlarm does not apply the full-charge saved volume on top
            // of the volume just restored.
            this.mAudioManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the full-charge sound and restores the volume saved by playFullAlarm. It is called on
     * every unplugged battery event; after the first call both fields are null, so later calls do
     * nothing and keep any volume the user set afterwards.
     */
    private void stopAlarm() {
        // The anti-theft siren plays on the same player; only stopAntiTheft ends it.
        if (this.antiTheftActive) {
            return;
        }
        try {
            if (this.mPlayer != null) {
                this.mPlayer.stop();
                this.mPlayer.release();
                this.mPlayer = null;
            }
            if (this.mAudioManager != null) {
                this.mAudioManager.setStreamVolume(3, this.savedVolume, 0);
                this.mAudioManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the higher of the remind level and the current level. For example, remind level 90
     * with the battery at 93 sets the bar to 93 and the text to 93%. Without a dialog there is
     * nothing to update.
     */
    private void updateDialogProgress() {
        if (this.dialog == null) {
            return;
        }
        int level = this.settings.getStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL");
        if (AppConstants.BATTERY_LEVEL > level) {
            level = AppConstants.BATTERY_LEVEL;
        }
        if (this.progressFullCharge != null) {
            this.progressFullCharge.setProgress(level);
        }
        if (this.tvLevelFullCharge != null) {
            this.tvLevelFullCharge.setText(String.format(Locale.getDefault(), "%d%%", level));
        }
    }

    /**
     * Trims the stored series, then records the new sample. A reading of exactly 0, which is what
     * a missing extra produces, is stored as 25.
     */
    private void updateBatteryTemp(float temp) {

        if (temp == 0.0f) {
            temp = 25.0f;
        }
        try {
            this.temperatureHelper.trim();
            this.temperatureHelper.record(temp);
            Log.i("CMService", "updateBatteryTemp = " + temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shifts the day keys by the number of days since BATTERY_HISTORY_TODAY. One day:
     * DAY_TODAY rows become DAY_YESTERDAY and DAY_YESTERDAY rows become DAY_TWO_DAYS_AGO. Two
     * days: DAY_TODAY rows become DAY_TWO_DAYS_AGO. Any longer gap clears everything.
     * CHARGE_STATE_FULL rows are dropped when shifted, so each past day keeps none.
     */
    private void rotateHistory() {
        // Compares the stored BATTERY_HISTORY_TODAY with DateUtils' yesterday date. A missing
        // value reads as NA, matches neither case, and leads to a full clear.
        if (DateUtils.getYesterdayDate().equals(this.prefs.getString("BATTERY_HISTORY_TODAY", "NA"))) {
            // Rows are read and sorted before the three deletes below, which would otherwise leave
            // nothing to move.
            ArrayList<BatteryHistoryEntry> todayRows = this.settings.getBatteryHistoryByDay(AppConstants.DAY_TODAY);
            ArrayList<BatteryHistoryEntry> yesterdayRows = this.settings.getBatteryHistoryByDay(AppConstants.DAY_YESTERDAY);
            Collections.sort(todayRows, new SystemUtils.FloatFieldComparator());
            Collections.sort(yesterdayRows, new SystemUtils.FloatFieldComparator());
            this.settings.deleteBatteryHistoryByDay(AppConstants.DAY_TODAY);
            this.settings.deleteBatteryHistoryByDay(AppConstants.DAY_YESTERDAY);
            // Old DAY_TWO_DAYS_AGO rows are discarded, and yesterday's rows take over that key.
            this.settings.deleteBatteryHistoryByDay(AppConstants.DAY_TWO_DAYS_AGO);
            for (int i = 0; i < yesterdayRows.size(); i++) {
                BatteryHistoryEntry record = yesterdayRows.get(i);
                record.day = AppConstants.DAY_TWO_DAYS_AGO;
                this.settings.insertBatteryHistory(record);
            }
            for (int i = 0; i < todayRows.size(); i++) {
                BatteryHistoryEntry record = todayRows.get(i);
                if (record.tag != AppConstants.CHARGE_STATE_FULL) {
                    record.day = AppConstants.DAY_YESTERDAY;
                    this.settings.insertBatteryHistory(record);
                }
            }
        } else if (DateUtils.getDateTwoDaysAgo().equals(this.prefs.getString("BATTERY_HISTORY_TODAY", "NA"))) {
            ArrayList<BatteryHistoryEntry> todayRows = this.settings.getBatteryHistoryByDay(AppConstants.DAY_TODAY);
            Collections.sort(todayRows, new SystemUtils.FloatFieldComparator());
            this.settings.deleteBatteryHistoryByDay(AppConstants.DAY_TODAY);
            this.settings.deleteBatteryHistoryByDay(AppConstants.DAY_YESTERDAY);
            this.settings.deleteBatteryHistoryByDay(AppConstants.DAY_TWO_DAYS_AGO);
            for (int i = 0; i < todayRows.size(); i++) {
                BatteryHistoryEntry record = todayRows.get(i);
                if (record.tag != AppConstants.CHARGE_STATE_FULL) {
                    record.day = AppConstants.DAY_TWO_DAYS_AGO;
                    this.settings.insertBatteryHistory(record);
                }
            }
        } else {
            // After three or more days, or with an unknown stored date, all history is dropped;
            // the caller then rebuilds today from hour 0.
            this.settings.deleteBatteryHistoryByDay(AppConstants.DAY_TODAY);
            this.settings.deleteBatteryHistoryByDay(AppConstants.DAY_YESTERDAY);
            this.settings.deleteBatteryHistoryByDay(AppConstants.DAY_TWO_DAYS_AGO);
        }
    }

    /**
     * Rebuilds the status notification and calls startForeground on every call, so new battery
     * values replace the shown content.
     */
    private void showAppNotification() {
        // notification
        int mNotificationId = CM_NOTIFICATION_ID;
        NotificationManager nm = (NotificationManager) getSystemService("notification");
        Notification notification = buildForegroundNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = getApplicationContext().getString(R.string.app_name);
            // On API 26 and up the channel is created on every call; creating a channel whose id
            // already exists does not add a second one.
            createChannel(getApplicationContext(), channelId, appName, 2, "description");
        }
        // startForeground and notify use the same id, so both update the one notification.
        startForeground(mNotificationId, notification);
        nm.notify(mNotificationId, notification);
    }

    /**
     * Puts the last battery level on every battery widget.
     */
    private void updateWidget() {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_battery);
        views.setTextViewText(R.id.tv_widget_level, String.format(Locale.getDefault(), "%d%%", AppConstants.BATTERY_LEVEL));
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // Every placed BatteryWidgetProvider instance gets the same views. With no widget placed,
        // the id array is empty and nothing changes.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(this, BatteryWidgetProvider.class)), views);
    }

    /**
     * Sends an implicit UPDATE_TIME_COUNT_CHARGING broadcast when a charging session begins or
     * ends.
     */
    private void updateTimeChargeReceiver() {
        sendBroadcast(new Intent("UPDATE_TIME_COUNT_CHARGING"));
    }

    //cancel notif
    public void cancelNotification(int notifyId) {
        // Removes a notification by the same id used to post it, for example 1092 for low battery.
        // Failures are logged and ignored.
        try {
            ((NotificationManager) getSystemService("notification")).cancel(notifyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires API 26. Registering a channel whose id already exists updates its name and
     * description instead of adding another channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void registerChannel(Context context, NotificationChannel channel) {
        ((NotificationManager) context.getSystemService("notification")).createNotificationChannel(channel);
    }

    /**
     * Builds a channel with the given importance and description, then hands it to
     * registerChannel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void createChannel(Context context, String channelId, String channelName, int importance, String channelDescription) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        registerChannel(context, channel);
    }

    /**
     * Returns false when any running task's base activity belongs to this package, and true
     * otherwise. Any failure in the query also gives true. On newer platforms getRunningTasks can
     * list only the caller's own tasks, which is enough for this check.
     */
    @SuppressLint("NewApi")
    public boolean isAppBackground() {
        try {
            for (ActivityManager.RunningTaskInfo taskInfo : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningTasks(Integer.MAX_VALUE)) {
                if (getPackageName().equalsIgnoreCase(taskInfo.baseActivity.getPackageName())) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shows the dialog if overlays are permitted and the notification otherwise; the alarm plays
     * in both cases.
     */
    public void remindFullCharge() {
        if (SystemUtils.hasOverlayPermission(this.appContext)) {
            showFullDialog();
        } else {
            showFullNotification();
        }
        playFullAlarm();
    }

    /**
     * End-of-session summary. It opens ActivityBatteryUsage when overlays are allowed and
     * KEY_SHOW_CHARGING_HISTORY_ENABLE is on; otherwise it posts notification 1099, whose layout
     * shows the stored level range and duration.
     */
    public void showChargingHistory() {
        if (SystemUtils.canShowOverlay(this.appContext) && this.settings.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE")) {
            Intent intent = new Intent(this, ActivityBatteryUsage.class);
            intent.putExtra("EXTRA_SHOW_BUTTON_SETTING", true);
            intent.putExtra("EXTRA_IS_PHONE_UNLOCKED", phoneUnlocked);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(TorsaZoService.this, intent);
            return;
        }
        showNotification(1099, 2131231166, 2131231395, 2131231166, getString(2131886249), getString(2131886249), 9);
    }

    /**
     * Opens the charging monitor as a new task and passes it the current lock state.
     */
    public void launchChargingMonitor() {
        Intent intent = new Intent(this, ActivityChargingMonitor.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_IS_PHONE_UNLOCKED", phoneUnlocked);
        intent.putExtra("EXTRA_SHOW_BUTTON_SETTING", true);
        startActivitySafely(this, intent);
    }

    /**
     * On API 23 and up, turns off the torch of the first camera id through CameraManager, with no
     * open camera needed. On older versions, it clears torch mode on mCamera if a camera is open
     * and in torch mode. Errors are logged and ignored.
     */
    public void turnOffFlash() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                this.cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                if (this.cameraManager != null) {
                    try {
                        // Uses the first listed camera id. An empty list throws here, and the
                        // exception is caught below.
                        this.cameraId = this.cameraManager.getCameraIdList()[0];
                        this.cameraManager.setTorchMode(this.cameraId, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (this.mCamera != null) {
                this.cameraParams = this.mCamera.getParameters();
                if (this.cameraParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    this.mCamera.setParameters(this.cameraParams);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Counterpart of turnOffFlash. Before API 23 it acts only if a camera is held, as opened by
     * the flash thread.
     */
    public void turnOnFlash() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                this.cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                if (this.cameraManager != null) {
                    try {
                        this.cameraId = this.cameraManager.getCameraIdList()[0];
                        this.cameraManager.setTorchMode(this.cameraId, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (this.mCamera != null) {
                this.cameraParams = this.mCamera.getParameters();
                this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                this.mCamera.setParameters(this.cameraParams);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * settings and temperatureHelper are created before any receiver is registered.
     * BATTERY_CHANGED is sticky, so registering delivers the last battery intent at once, and its
     * handler uses both.
     */
    @Override
    public void onCreate() {
        this.appContext = getApplicationContext();
        this.settings = new ChargeDatabase(getApplicationContext());
        this.settings.enableAsync();

        this.temperatureHelper = new TemperatureHistory(getApplicationContext());
        this.temperatureHelper.open();

        registerReceiver(this.batteryAndScreenReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(this.batteryAndScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(this.batteryAndScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(this.batteryAndScreenReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TOOLBAR_NOTIFICATION_UPDATE");
        intentFilter.addAction("BROADCAST_ANTI_THEFT");
        intentFilter.addAction("CM_HIDE_FULL_DIALOG");
        intentFilter.addAction("CM_BROADCAST_UPDATE_WIDGET_BATTERY");
        // On API 33 and up, the in-app actions are registered as not exported, so broadcasts sent
        // by other apps do not reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.batteryAndScreenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.batteryAndScreenReceiver, intentFilter);
        }
        super.onCreate();
    }

    /**
     * A single unregisterReceiver call removes every filter the receiver was registered with. The
     * countdown is cancelled before stopAntiTheft, so it cannot start the siren after shutdown.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(this.batteryAndScreenReceiver);
        this.temperatureHelper.close();
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
        stopAntiTheft();
        super.onDestroy();
    }

    /**
     * Delegates to the base Service, whose return value sets the restart behavior; the intent is
     * not read here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * Starts the activity from any context; callers add FLAG_ACTIVITY_NEW_TASK, which a
     * non-activity context such as this service needs. A null intent returns without starting
     * anything.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }

    /**
     * Not bindable; other components interact with the service only by starting it and sending
     * broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returning false means onRebind is not called for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }
}

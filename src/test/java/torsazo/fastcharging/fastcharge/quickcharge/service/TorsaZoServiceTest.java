/*
 * Drives the charging service under Robolectric through battery broadcasts and checks what it
 * leaves behind: the ongoing and event notifications, the rows in the store's daily history and
 * session tables, the screens it starts, the full-charge dialog and its sound, the anti-theft
 * alarm and the widget. Setup creates the service once per test and runs background store writes
 * inline, so each broadcast's effects can be read as soon as send() has idled the main looper.
 * Media players are recorded as they are created so their state can be checked. Store flags set
 * before a broadcast decide which path the service takes.
 */
package torsazo.fastcharging.fastcharge.quickcharge.service;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.device.AppConstants;
import app.device.DateUtils;
import model.BatteryHistoryEntry;
import model.BatteryHistoryItem;
import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.ActivitySmartCharging;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.batteryusage.ActivityBatteryUsage;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityAntiTheft;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityBatteryMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityChargingMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.AlarmFullSettingActivity;
import torsazo.fastcharging.fastcharge.quickcharge.widget.BatteryWidgetProvider;

import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torsazo.fastcharging.fastcharge.quickcharge.TestSupport.battery;

@RunWith(RobolectricTestRunner.class)
public class TorsaZoServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    private ChargeDatabase db;
    private ShadowNotificationManager notifications;

    @Before
    public void startService() {
        Locale.setDefault(Locale.US);
        // The service's store writes in the background; here each write lands before the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every media source reports a 1000 ms duration and no preparation delay, so players
        // prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps every created player in creation order, so a test can take the last one as the
        // siren.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        db = new ChargeDatabase(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Only create() runs; after that the service reacts to the broadcasts the tests send.
        Robolectric.buildService(TorsaZoService.class).create();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it delivers the broadcast before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void plug(int level, int status) {
        send(battery(level, BATTERY_PLUGGED_AC, status, BATTERY_HEALTH_GOOD));
    }

    private void unplug(int level) {
        // Plugged 0 with a discharging status is the unplugged state.
        send(battery(level, 0, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD));
    }

    private View notificationView(int id) {
        // The big content view is applied into real views; the FrameLayout only serves as the
        // parent for inflation.
        return notifications.getNotification(id).bigContentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Class<?> nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started, or when the intent names no component, as with an
        // intent that has only an action.
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Wrapping the checked exception makes the test fail with an assertion instead of
            // having to declare the exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void theMainScreenStartsTheService() {
        // setup() of the main screen is enough; the service start is recorded as queued, not run.
        Robolectric.buildActivity(ActivitySmartCharging.class).setup();
        assertEquals(TorsaZoService.class, classOf(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void eachBatteryBroadcastRefreshesTheOngoingNotification() {
        db.setStaticBoolean("KEY_TEMP_UNIT_C", false);
        // Fahrenheit: 30.5 °C × 9/5 + 32 = 86.9 °F.
        unplug(57);
        View status = notificationView(TorsaZoService.CM_NOTIFICATION_ID);
        assertEquals("57%", text(status, R.id.tv_level));
        assertEquals("86.9 °F", text(status, R.id.tv_temperature));
        assertEquals("4.20 V", text(status, R.id.tv_voltage));
        assertEquals(app.getString(R.string.health_good), text(status, R.id.tv_health));

        db.setStaticBoolean("KEY_TEMP_UNIT_C", true);
        // This action rebuilds the notification without a battery broadcast, picking up the unit
        // that was just stored.
        send(new Intent("TOOLBAR_NOTIFICATION_UPDATE"));
        status = notificationView(TorsaZoService.CM_NOTIFICATION_ID);
        assertEquals("30.5 °C", text(status, R.id.tv_temperature));

        // Clicking the button in the applied view fires its intent, which opens the battery
        // monitor.
        status.findViewById(R.id.btn_notify_battery_monitor).performClick();
        assertEquals(ActivityBatteryMonitor.class, nextScreen());
    }

    @Test
    public void historyKeepsTodaysRowsAndShiftsThemAtTheDayChange() {
        unplug(57);
        // A single broadcast leaves three rows for today, and the last one is tagged full.
        List<BatteryHistoryEntry> today = db.getBatteryHistoryByDay(AppConstants.DAY_TODAY);
        assertEquals(3, today.size());
        assertEquals(AppConstants.CHARGE_STATE_FULL, today.get(2).tag);

        // Storing yesterday's date as the history day makes the next broadcast start a new day.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("BATTERY_HISTORY_TODAY", DateUtils.getYesterdayDate()).apply();
        unplug(55);
        List<BatteryHistoryEntry> yesterday = db.getBatteryHistoryByDay(AppConstants.DAY_YESTERDAY);
        // Today's earlier rows now count as yesterday's, and none of them carries the full tag.
        assertFalse(yesterday.isEmpty());
        for (BatteryHistoryEntry entry : yesterday) {
            assertTrue(entry.tag != AppConstants.CHARGE_STATE_FULL);
        }
        int full = 0;
        for (BatteryHistoryEntry entry : db.getBatteryHistoryByDay(AppConstants.DAY_TODAY)) {
            // The new day has exactly one full row, and it carries the new level, 55.
            if (entry.tag == AppConstants.CHARGE_STATE_FULL) {
                full++;
                assertEquals(55, entry.percent);
            }
        }
        assertEquals(1, full);
    }

    @Test
    public void unpluggingClosesTheSessionIntoTheHistory() {
        plug(40, BATTERY_STATUS_CHARGING);
        // Plugging in records the mode of the open session.
        assertEquals("AC", db.getStaticString("KEY_HISTORY_CURRENT_CHARGING_MODE"));
        unplug(60);

        List<BatteryHistoryItem> sessions = db.getChargingHistory();
        assertEquals(1, sessions.size());
        assertEquals("AC", sessions.get(0).chargingMode);
        assertEquals(40, sessions.get(0).levelStart);
        assertEquals(60, sessions.get(0).levelEnd);
        // From 40 to 60 the session never reached full, so its status is 1, it counts as normal,
        // and notification 1099 is posted.
        assertEquals(1, sessions.get(0).chargingStatus);
        assertEquals(1, db.getStaticInt("KEY_STATUS_NORMAL"));
        assertNotNull(notifications.getNotification(1099));
    }

    @Test
    public void aSessionThatReachedFullIsHealthyAndOpensTheUsageScreenWhenAllowed() {
        // Overlay permission and the history flag are on; the full reminder is off, so no dialog
        // gets in the way.
        ShadowSettings.setCanDrawOverlays(true);
        db.setStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
        db.setStaticBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE", false);
        plug(90, BATTERY_STATUS_CHARGING);
        plug(100, BATTERY_STATUS_FULL);
        unplug(100);

        // Reaching full makes the session status 0, counted as healthy, and no 1099 notification
        // is posted.
        assertEquals(0, db.getChargingHistory().get(0).chargingStatus);
        assertEquals(1, db.getStaticInt("KEY_STATUS_HEALTHY"));
        assertEquals(ActivityBatteryUsage.class, nextScreen());
        assertNull(notifications.getNotification(1099));
    }

    @Test
    public void pluggingInOpensTheMonitorOrNotifiesAndLowBatteryNotifiesOnce() {
        plug(50, BATTERY_STATUS_CHARGING);
        // With neither overlay permission nor the monitor flag set, plugging in posts notification
        // 1091 and opens no screen.
        assertNotNull(notifications.getNotification(1091));
        assertNull(nextScreen());

        unplug(25);
        // Unplugging removes 1091, and 25 % posts 1092.
        assertNull(notifications.getNotification(1091));
        assertNotNull(notifications.getNotification(1092));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1092);
        // After 1092 is cancelled by hand, 24 % does not post it again.
        unplug(24);
        assertNull(notifications.getNotification(1092));

        ShadowSettings.setCanDrawOverlays(true);
        db.setStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", true);
        // With overlay permission and the monitor flag on, plugging in opens the charging monitor
        // instead.
        plug(24, BATTERY_STATUS_CHARGING);
        assertEquals(ActivityChargingMonitor.class, nextScreen());
    }

    @Test
    public void theFullChargeReminderShowsItsDialogAndPlaysItsSound() {
        ShadowSettings.setCanDrawOverlays(true);
        // 85 is at or above the reminder level of 80, so charging at 85 triggers the reminder.
        db.setStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL", 80);
        // A setting of 50 puts the music stream at half its maximum, using integer division.
        db.setStaticInt("KEY_FULL_REMINDER_VOLUME", 50);
        plug(85, BATTERY_STATUS_CHARGING);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("85%", ((TextView) dialog.findViewById(R.id.tv_level)).getText().toString());
        assertTrue(players.get(0).isPlaying());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The settings button closes the dialog, opens the alarm settings, and leaves notification
        // 1094 posted.
        dialog.findViewById(R.id.btn_full_settings).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(AlarmFullSettingActivity.class, nextScreen());
        assertNotNull(notifications.getNotification(1094));
    }

    @Test
    public void unpluggingUnderProtectionSoundsTheAlarmUntilTheStopBroadcast() {
        db.setStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", true);
        // Timeout 2; the 3 s idle below is long enough for it to run out before the alarm check.
        db.setStaticInt("COLUMN_ANTI_THEFT_SETTING_TIME_OUT", 2);
        plug(50, BATTERY_STATUS_CHARGING);
        unplug(50);
        Intent alarmScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAntiTheft.class, classOf(alarmScreen));
        // Pulling the charger at once opens the alarm screen in mode 0 and posts notification
        // 1096.
        assertEquals(0, alarmScreen.getIntExtra("ANTI_THEFT_MODE", -1));
        assertNotNull(notifications.getNotification(1096));

        // Once the countdown is over, the running flag is set.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(db.getStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING"));
        // The last player created is the siren.
        MediaPlayer siren = players.get(players.size() - 1);
        // A further unplug broadcast does not stop the siren.
        unplug(49);
        assertTrue(siren.isPlaying());

        // The stop extra releases the player (END state), clears the flag and removes 1096.
        send(new Intent("BROADCAST_ANTI_THEFT").putExtra("BROADCAST_ANTI_THEFT_STOP_ALERTS", true));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(siren).getState());
        assertFalse(db.getStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING"));
        assertNull(notifications.getNotification(1096));
    }

    @Test
    public void stoppingTheAlertsDuringTheCountdownLeavesTheMediaVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // 7 is the volume checked after the stop.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        db.setStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", true);
        // A timeout of 10 keeps the stop broadcast inside the countdown.
        db.setStaticInt("COLUMN_ANTI_THEFT_SETTING_TIME_OUT", 10);
        plug(50, BATTERY_STATUS_CHARGING);
        unplug(50);
        send(new Intent("BROADCAST_ANTI_THEFT").putExtra("BROADCAST_ANTI_THEFT_STOP_ALERTS", true));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aStoreOfTheEarlierSchemaVersionIsRebuiltAndKeepsWorking() {
        // Marking the open file as version 1 makes the next helper open it as an older schema and
        // rebuild it.
        db.getWritableDatabase().setVersion(1);
        ChargeDatabase upgraded = new ChargeDatabase(app);
        // Writing a value and reading it back shows the rebuilt store works.
        upgraded.setStaticBoolean("KEY_SHOW_RATE_DIALOG", true);
        assertTrue(upgraded.getStaticBoolean("KEY_SHOW_RATE_DIALOG"));
    }

    @Test
    public void theWidgetShowsTheLevelTheServiceHolds() {
        unplug(64);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(BatteryWidgetProvider.class, R.layout.widget_battery);
        // Idling lets the provider's update fill the widget views with the 64 % from the last
        // broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("64%", text(widgets.getViewFor(widget), R.id.tv_widget_level));
    }
}

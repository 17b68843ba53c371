/*
 * Builds the app's bottom-sheet dialogs for one host Activity and sends their button presses back
 * to that host or to system settings screens. Each public show method creates a new Dialog in the
 * shared dialog field, inflates a layout, usually styles it as a full-width sheet at the bottom
 * with the BottomSheetDialog animation, sets fonts through FontProvider and wires listeners to the
 * private handlers above. The handlers dismiss the current dialog and then check the host's
 * runtime type to call a method on it, or start an Intent through safeStartActivity. Sheet state
 * such as brightness progress, weekday, prefs and a few views is kept in fields that the show
 * method writes and its handlers read. Because of this, handlers of an older sheet see the values
 * and dialog of whichever sheet was shown last.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.ActivitySmartCharging;
import torsazo.fastcharging.fastcharge.quickcharge.ActivityTorsaZo;
import torsazo.fastcharging.fastcharge.quickcharge.activity.ActivityChargeHistory;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityBatteryMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivityChargingMonitor;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ActivitySetting;
import torsazo.fastcharging.fastcharge.quickcharge.view.RoundImageView;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.IndicatorSeekBar;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.OnSeekChangeListener;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.SeekParams;

import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;
import com.shawnlin.numberpicker.NumberPicker;

/**
 * One instance serves one host Activity. Its fields hold the views and values of the sheet shown
 * most recently.
 */
public class AppDialogs {
    /**
     * The host is both the Context for every dialog and the object that handlers test with
     * instanceof to decide whom to notify.
     */
    private final Activity activity;
    /**
     * Every show method replaces this field. Each handler's dismiss acts on whatever it holds when
     * the click happens.
     */
    private Dialog dialog;
    /**
     * Only showAppDialog sets these three views. adjustLayoutForOrientation does nothing while any
     * of them is null.
     */
    private LinearLayout container;
    private View leftPane, rightPane;
    private TextView title;
    private ImageView icon;
    /**
     * Pending value of the brightness sheet: the seek bar's position, or 1000 while automatic is
     * selected. It reaches the host only through saveBrightnessAndDismiss.
     */
    private int progress;
    private IndicatorSeekBar seekBar;
    /**
     * Picker value from 1 to 7, where 1 is the Monday entry. It starts at 0 until
     * showWeekdayDialog runs.
     */
    private int weekday = 0;
    /**
     * Set by showOverlayDialog and may be null. toggleOverlayDoNotAsk reads and writes the
     * do-not-ask flag through it.
     */
    private ChargeDatabase prefs;
    /**
     * Check icon of the overlay sheet's don't-ask row. toggleOverlayDoNotAsk swaps its image on
     * each tap.
     */
    private ImageView statusIcon;
    private final FontProvider fontHelper;

    public AppDialogs(Activity activity) {
        this.activity = activity;
        // Created once per instance and shared by every sheet for its bold, condensed and regular
        // typefaces.
        fontHelper = new FontProvider(activity);
    }

    /**
     * Close handler of the info sheet. Nothing is reported to the host.
     */
    private void dismissDialog(View view) {
        dialog.dismiss();
    }

    // A progress of 1000 stands for automatic brightness
    private void toggleAutoBrightness(View view) {
        // Toggles between automatic and the bar's current value. Example: opened with 1000, one
        // tap stores seekBar's 50 and turns red; a second tap stores 1000 again and turns grey.
        if(progress==1000) {
            icon.setColorFilter(activity.getResources().getColor(R.color.appRed));
            title.setTextColor(activity.getResources().getColor(R.color.appRed));
            progress = seekBar.getProgress();
        }else {
            icon.setColorFilter(activity.getResources().getColor(R.color.appGrey));
            title.setTextColor(activity.getResources().getColor(R.color.appGrey));
            progress = 1000;
        }
    }

    /**
     * Cancel handler of the brightness sheet. It closes without passing progress on, so the host
     * keeps its earlier brightness.
     */
    private void cancelDialog(View view) {
        dialog.dismiss();
    }

    private void saveBrightnessAndDismiss(View view) {
        // Only an ActivityChargingMonitor host receives the value, 1000 meaning auto; other hosts
        // just close the sheet.
        if(activity instanceof ActivityChargingMonitor) {
            ((ActivityChargingMonitor)activity).setBrightness(progress);
        }
        // Dismissal comes after the host call, so the host receives the value while the sheet is
        // still open.
        dialog.dismiss();
    }

    private void stopMonitoring(View view) {
        // An ActivityBatteryMonitor host is checked first and shows its battery saver panel. Any
        // other host only sees the sheet close.
        if (activity instanceof ActivityBatteryMonitor) {
            ((ActivityBatteryMonitor) activity).showBatterySaverPanel();
        } else if (activity instanceof ActivityChargingMonitor){
            // For ActivityChargingMonitor the call is made only while its static mode equals 1; the
            // sheet closes either way.
            if(ActivityChargingMonitor.mode==1) ((ActivityChargingMonitor) activity).replayAnimation();
        }
        dialog.dismiss();
    }

    /**
     * Shared cancel handler of showTextDialog and showTextSheet. It only closes the sheet.
     */
    private void cancelSheet(View view) {
        dialog.dismiss();
    }

    /**
     * The sheet closes first. An ActivitySetting host then continues with its overlay check, and
     * other hosts get no call.
     */
    private void confirmSettings(View view) {
        dialog.dismiss();
        if(activity instanceof ActivitySetting) {
            ((ActivitySetting)activity).requestOverlayPermissionIfNeeded();
        }
    }

    /**
     * Cancel listener of the mode sheet. A back press or outside touch leads to the same host call
     * as continuing. The parameter shadows the field and is not read.
     */
    private void onSettingsCancelled(DialogInterface dialog) {
        if(activity instanceof ActivitySetting) {
            ((ActivitySetting)activity).requestOverlayPermissionIfNeeded();
        }
    }

    /**
     * With isRedirection set, the host is finished as well. The dismiss also fires
     * finishOnDismiss, which calls finish again for the same flag.
     */
    private void dismissOrExit(boolean isRedirection, View view) {
        if (isRedirection) {
            dialog.dismiss();
            activity.finish();
        } else {
            dialog.dismiss();
        }
    }

    private void openStoreListing(String packageName, boolean isRedirection, View view) {
        // Builds a store details URL for the given package and opens it with ACTION_VIEW, leaving
        // the choice of app to the system.
        Intent storeIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        safeStartActivity(activity, storeIntent);
        // With isRedirection set, the sheet stays open and the host is not finished, so the user
        // returns to the same sheet.
        if(!isRedirection) dialog.dismiss();
    }

    /**
     * Dismiss listener of the app sheet. Dialog.cancel also dismisses, so a back press runs this
     * method as well as finishOnCancel.
     */
    private void finishOnDismiss(boolean isRedirection, DialogInterface dialog) {
        if(isRedirection) {
            activity.finish();
        }
    }

    /**
     * Cancel listener of the app sheet, which runs on a back press because outside touches are
     * disabled there.
     */
    private void finishOnCancel(boolean isRedirection, DialogInterface dialog) {
        if(isRedirection) {
            activity.finish();
        }
    }

    /**
     * Continue handler of the overlay sheet. The sheet is always dismissed first, and on API
     * levels below 23 nothing more happens.
     */
    private void requestOverlayPermission(ActivityResultLauncher<Intent> launcher, View view) {
        try {
            dialog.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The package URI opens this app's own entry on the draw-over-other-apps settings
                // screen.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                // With a launcher the caller gets a result when the user returns; otherwise the
                // settings screen is started with no callback, in a new task.
                if (launcher != null) {
                    launcher.launch(intent);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A NEW_TASK start gives no result to the caller, so the host learns of the
                    // outcome only when it resumes.
                    safeStartActivity(activity, intent);
                }
                // The older main screen goes on to its startup dialog once back from settings.
                if (activity instanceof ActivityTorsaZo) {
                    ((ActivityTorsaZo) activity).markPermissionCheckNeeded();
                }
            }
        }catch (Exception ex) {
            // Exceptions, such as a failed launch or start, are printed and swallowed so the
            // handler does not crash the host.
            ex.printStackTrace();
        }
    }

    private void toggleOverlayDoNotAsk(View view) {
        // Each tap reads the stored flag and writes its opposite. Example: stored false, so the
        // icon becomes active and true is saved; a second tap shows inactive and saves false.
        boolean currentValue = prefs.getStaticBoolean("KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN");
        // The icon shows the toggled value that is written back.
        statusIcon.setImageResource(!currentValue ? R.drawable.ic_check_circle_active : R.drawable.ic_check_circle_inactive);
        prefs.setStaticBoolean("KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN", !currentValue);
    }

    /**
     * Hide handler of the overlay sheet. An ActivitySmartCharging host gets onOverlayDialogClosed;
     * an ActivityTorsaZo host moves on to its startup dialog.
     */
    private void onOverlayDialogHidden(View view) {
        dialog.dismiss();
        if(activity instanceof ActivitySmartCharging) {
            ((ActivitySmartCharging)activity).onOverlayDialogClosed();
        } else if (activity instanceof ActivityTorsaZo) {
            ((ActivityTorsaZo) activity).showStartupDialog();
        }
    }

    /**
     * Back-press path of the overlay sheet, since outside touches are disabled. It notifies the
     * host in the same way as the hide button.
     */
    private void onOverlayDialogCancelled(DialogInterface dialog) {
        if(activity instanceof ActivitySmartCharging) {
            ((ActivitySmartCharging)activity).onOverlayDialogClosed();
        } else if (activity instanceof ActivityTorsaZo) {
            ((ActivityTorsaZo) activity).showStartupDialog();
        }
    }

    /**
     * Continue handler of the permission sheet. Example: (false, launcher, true) with notification
     * policy access missing opens the policy screen through the launcher; (true, null, false)
     * opens the write-settings screen; (true, any, true) only dismisses.
     */
    private void requestSystemPermission(boolean hasWriteSettings, ActivityResultLauncher<Intent> launcher, boolean hasDndAccess, View view) {
        try {
            dialog.dismiss();
            if (!hasWriteSettings) {
                // getSystemService may return null. In that case the null check below skips the
                // launch, and only the dismiss takes effect.
                NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The policy screen opens only while access is still missing, so a user who
                    // already granted it just sees the sheet close.
                    if (mNotificationManager != null
                            && !mNotificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        if (launcher != null) {
                            launcher.launch(intent);
                        } else {
                            safeStartActivity(activity, intent);
                        }
                    }
                }
            } else {
                if(!hasDndAccess) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI scopes the write-settings screen to this app. NEW_TASK
                        // is added because no launcher is used on this branch.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        safeStartActivity(activity, intent);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hide handler of the permission sheet. Only an ActivitySmartCharging host is notified.
     */
    private void onPermissionDialogHidden(View view) {
        dialog.dismiss();
        if(activity instanceof ActivitySmartCharging) {
            ((ActivitySmartCharging)activity).onPermissionDialogClosed();
        }
    }

    /**
     * Back-press path of the permission sheet. It dismisses the field and notifies an
     * ActivitySmartCharging host the same way the hide button does.
     */
    private void onPermissionDialogCancelled(DialogInterface dialog) {
        this.dialog.dismiss();
        if(activity instanceof ActivitySmartCharging) {
            ((ActivitySmartCharging)activity).onPermissionDialogClosed();
        }
    }

    /**
     * Records each scroll in the field. The host sees nothing until saveWeekday runs, so
     * cancelling drops the change.
     */
    private void onWeekdayChanged(NumberPicker picker, int oldVal, int newVal) {
        weekday = newVal;
    }

    private void dismissWeekdayPicker(View view) {
        dialog.dismiss();
    }

    /**
     * The host must be an ActivityChargingMonitor; any other host makes this cast throw. The
     * method passes the picker value, 1 to 7, to setScreenTimeout.
     */
    private void saveWeekday(View view) {
        ((ActivityChargingMonitor)activity).setScreenTimeout(weekday);
        dialog.dismiss();
    }

    private void dismissChoice(View view) {
        dialog.dismiss();
    }

    /**
     * Enable handler of the smart charging sheet. The sheet closes before the host reacts.
     */
    private void goToSmartCharging(View view) {
        dialog.dismiss();
        // The older main screen offers its fast charge here: accepting turns it on.
        if (activity instanceof ActivityTorsaZo) {
            // A new ChargeDatabase reads the stored flag. toggleFastCharge runs only while the
            // flag is off, so accepting never turns an enabled fast charge off.
            if (!new ChargeDatabase(activity).getStaticBoolean("KEY_FAST_CHARGE_ENABLE")) {
                ((ActivityTorsaZo) activity).toggleFastCharge();
            }
            // Returning here keeps the ActivitySmartCharging cast below from running for this
            // host. Any other host must be an ActivitySmartCharging.
            return;
        }
        ((ActivitySmartCharging)activity).onSmartChargingAccepted();
    }

    private void dismissUninstall(View view) {
        dialog.dismiss();
    }

    private void uninstallPackage(String packageName, View view) {
        dialog.dismiss();
        Uri packageUri = Uri.parse("package:" + packageName);
        // ACTION_DELETE with a package URI asks the system to uninstall that package. The user
        // still confirms it in the system's own prompt.
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        safeStartActivity(activity, uninstallIntent);
    }

    @SuppressLint("InflateParams")
    public void showInfoDialog() {
        // Stored in the field so that dismissDialog closes this instance.
        dialog = new Dialog(activity);
        // A window feature must be requested before setContentView, so this comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without a window the sheet cannot be styled, so the method returns and nothing is shown.
        if (dialog.getWindow() == null) return;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }

        // Inflated with a null parent, which is why the method suppresses InflateParams. The
        // dialog becomes the parent through setContentView.
        final View dialogView = inflater.inflate(R.layout.dialog_app_info, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width and content height, and together with the bottom gravity below this makes the
        // dialog look like a sheet attached to the screen's lower edge.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog);

        FrameLayout closeBtn = dialogView.findViewById(R.id.submit);
        // Selecting the title lets a marquee-ellipsized TextView scroll; it has no visible effect
        // on other TextViews.
        dialogView.findViewById(R.id.project_title).setSelected(true);
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.project_title));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.project_text));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.close));

        closeBtn.setOnClickListener(this::dismissDialog);
        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showBrightnessDialog(int progress) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;

        final View dialogView = inflater.inflate(R.layout.dialog_app_sbh, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog);

        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.project_title));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.turnOffTitle));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.close));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.title));

        icon = dialogView.findViewById(R.id.icon);
        title = dialogView.findViewById(R.id.title);

        // Stored before the listener is attached, so the handlers start from the host's value
        // rather than from the bar's position.
        this.progress = progress;
        seekBar = dialogView.findViewById(R.id.seekbar);

        // The bar's indicator replaces the PROGRESS placeholder with its value and adds a percent
        // sign.
        seekBar.setIndicatorTextFormat("${PROGRESS}%");
        // Automatic is shown grey with the bar parked at 50. That 50 becomes the manual value if
        // the user toggles away from automatic.
        if(progress==1000) {
            icon.setColorFilter(activity.getResources().getColor(R.color.appGrey));
            title.setTextColor(activity.getResources().getColor(R.color.appGrey));
            seekBar.setProgress(50);
        }else {
            icon.setColorFilter(activity.getResources().getColor(R.color.appRed));
            title.setTextColor(activity.getResources().getColor(R.color.appRed));
            seekBar.setProgress(progress);
        }
        // Attached after setProgress, so placing the bar at its first position neither overwrites
        // progress nor changes the colours.
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {}

            @Override
            public void onSeeking(SeekParams seekParams) {
                // Dragging while automatic is active switches to manual. Example: progress 1000,
                // drag to 70, so the views turn red and progress becomes 70.
                if(AppDialogs.this.progress ==1000) {
                    icon.setColorFilter(activity.getResources().getColor(R.color.appRed));
                    title.setTextColor(activity.getResources().getColor(R.color.appRed));
                }
                AppDialogs.this.progress = seekParams.progress;
            }
        });

        // The default button toggles automatic, cancel discards the change, and submit hands
        // progress to the host.
        FrameLayout defaultBtn = dialogView.findViewById(R.id.default_btn);
        FrameLayout cancelBtn = dialogView.findViewById(R.id.cancel);
        FrameLayout submitBtn = dialogView.findViewById(R.id.submit);

        defaultBtn.setOnClickListener(this::toggleAutoBrightness);
        cancelBtn.setOnClickListener(this::cancelDialog);
        submitBtn.setOnClickListener(this::saveBrightnessAndDismiss);

        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showTextDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // When no inflater is available, the method returns before show, so a Dialog is created
        // but never displayed.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;

        final View dialogView = inflater.inflate(R.layout.dialog_app_text, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog);

        TextView titleView = dialogView.findViewById(R.id.text_title);
        TextView textView = dialogView.findViewById(R.id.text);

        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.project_title));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.text_title));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.cancel_text));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.text));

        FrameLayout submitBtn = dialogView.findViewById(R.id.confirm_button);
        FrameLayout cancelBtn = dialogView.findViewById(R.id.cancel_button);

        // The layout's title is replaced with a fixed string. Confirming goes to stopMonitoring
        // and cancelling only closes the sheet.
        titleView.setText(R.string.turnOnQuickCharge);
        submitBtn.setOnClickListener(this::stopMonitoring);
        cancelBtn.setOnClickListener(this::cancelSheet);
        dialog.show();
    }

    /**
     * A text sheet (dialog_app_text) whose confirm button closes it and runs the given step; the
     * older main screen's dialogs are made of it.
     */
    @SuppressLint("InflateParams")
    private void showTextSheet(int textRes, Runnable onConfirm) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the other builders, this one does no null checks on the inflater or window.
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_app_text, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog);
        ((TextView) dialogView.findViewById(R.id.text_title)).setText(textRes);
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(this::cancelSheet);
        // The sheet is dismissed before onConfirm runs, so a step that opens another sheet
        // replaces the dialog field after this one has already closed.
        dialogView.findViewById(R.id.confirm_button).setOnClickListener(v -> {
            dialog.dismiss();
            onConfirm.run();
        });
        dialog.show();
    }

    /**
     * Explains fast charge on the first press of the older main screen's start button; confirming
     * turns it on.
     */
    public void showFastChargeIntro() {
        // The cast runs when the method reference is created, so a host that is not an
        // ActivityTorsaZo throws when the sheet is shown, not when it is confirmed.
        showTextSheet(R.string.fast_charge_intro, ((ActivityTorsaZo) activity)::toggleFastCharge);
    }

    /**
     * Tells of a finished charge; confirming opens the charge history.
     */
    public void showHistoryPopup() {
        // Confirming starts ActivityChargeHistory through safeStartActivity. Cancelling only
        // closes the sheet.
        showTextSheet(R.string.history_popup, () -> safeStartActivity(activity, new Intent(activity, ActivityChargeHistory.class)));
    }

    /**
     * Offers the purchase that removes the ads; confirming starts the store's purchase flow.
     */
    public void showProDialog() {
        // The cast to AppCompatActivity happens inside the lambda, so it is checked only when
        // confirm is tapped.
        showTextSheet(R.string.pro_offer, () -> BillingDataSource.getInstance((AppCompatActivity) activity).launchBillingFlow(activity));
    }

    /**
     * Asks for usage access and the right to modify system settings; confirming opens the system
     * screen of the first one missing.
     */
    public void showPermissionsDialog(boolean hasUsageAccess, boolean canWriteSettings) {
        showTextSheet(R.string.permissions_needed, () -> {
            // Usage access is checked first. Without it, confirm opens the system's usage access
            // list; with it, SystemUtils.checkWriteSettings handles the settings right.
            if (hasUsageAccess) {
                SystemUtils.checkWriteSettings(activity);
            } else {
                safeStartActivity(activity, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        });
    }

    @SuppressLint("InflateParams")
    public void showModeDialog(boolean forChargingMonitor) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This sheet skips the inflater null check that most other builders make.
        final View dialogView = inflater.inflate(R.layout.dialog_mode, null, false);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog);

        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.mode_title));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.close));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.mode_text));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.text1));

        FrameLayout continueBtn = dialogView.findViewById(R.id.submit);
        // The same layout serves two hosts. The flag only changes the three texts; the handlers
        // stay the same.
        if(forChargingMonitor) {
            ((TextView)dialogView.findViewById(R.id.mode_title)).setText(R.string.smartCharging);
            ((TextView)dialogView.findViewById(R.id.mode_text)).setText(R.string.disable_smart_charging);
            ((TextView)dialogView.findViewById(R.id.text1)).setText(R.string.smart_port);
        }else {
            ((TextView)dialogView.findViewById(R.id.mode_title)).setText(R.string.quickCharge);
            ((TextView)dialogView.findViewById(R.id.mode_text)).setText(R.string.disable_monitor);
            ((TextView)dialogView.findViewById(R.id.text1)).setText(R.string.charging_port);
        }

        // Continue and cancel both reach requestOverlayPermissionIfNeeded, so leaving the sheet by back or an outside touch
        // counts the same as continuing.
        continueBtn.setOnClickListener(this::confirmSettings);
        dialog.setOnCancelListener(this::onSettingsCancelled);
        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showAppDialog(String packageName, String appInfo, Uri packageLogo, boolean isRedirection) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;
        // The window is checked before the inflater, and its background is set again after
        // setContentView below.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;

        final View dialogView = inflater.inflate(R.layout.dialog_app, null, false);
        // Outside touches do not close this sheet, but a back press still cancels it and runs both
        // finish listeners.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog);

        // Kept in fields so that the public adjustLayoutForOrientation can arrange this sheet now
        // and again later.
        container = dialogView.findViewById(R.id.container);
        leftPane = dialogView.findViewById(R.id.textContainer);
        rightPane = dialogView.findViewById(R.id.buttonContainer);

        adjustLayoutForOrientation();
        // Pieces are split on '@', with trailing empty pieces dropped. Example: "A@B@" gives two
        // pieces, so info1 and info2 show A and B while info3 and info4 keep their layout state.
        String[] splitData = appInfo.split("@");

        // The info text views have consecutive ids starting at info1
        for(int i=0; i<splitData.length; i++) {
            // Relies on R.id.info1 through info4 being consecutive ids, so info1 plus 2 resolves
            // to info3.
            int id = R.id.info1+i;
            ((TextView)dialogView.findViewById(id)).setText(splitData[i]);
            dialogView.findViewById(id).setVisibility(View.VISIBLE);
        }

        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.app_title));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.info1));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.info2));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.info3));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.info4));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.close_text));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.not_now));

        RoundImageView logo = dialogView.findViewById(R.id.logo);
        if(packageLogo!=null) {
            // Loading with the application context ties the Glide request to the application
            // rather than to this activity. The image is center-cropped into the round view.
            Glide.with(activity.getApplicationContext()).load(packageLogo).centerCrop().into(logo);
            logo.setVisibility(View.VISIBLE);
        }else logo.setVisibility(View.GONE);

        FrameLayout closeBtn = dialogView.findViewById(R.id.close_button);
        FrameLayout learnMore = dialogView.findViewById(R.id.learn_more);

        // Close respects isRedirection: with the flag set, both the sheet and the host end.
        // Learn-more opens the store page.
        closeBtn.setOnClickListener(v -> dismissOrExit(isRedirection, v));
        learnMore.setOnClickListener(v -> openStoreListing(packageName, isRedirection, v));
        dialog.setOnDismissListener(dialog -> finishOnDismiss(isRedirection, dialog));
        dialog.setOnCancelListener(dialog -> finishOnCancel(isRedirection, dialog));
        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showOverlayDialog(ChargeDatabase prefs, ActivityResultLauncher<Intent> launcher) {
        dialog = new Dialog(activity);
        // Saved for toggleOverlayDoNotAsk. A null value also hides the don't-ask text below.
        this.prefs = prefs;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;

        final View dialogView = inflater.inflate(R.layout.dialog_overlay_permission, null, false);
        // Outside touches do not close this sheet, so the user has to choose a button or press
        // back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog);

        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.project_title));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.line2));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.dontAskAgainTitle));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.overlay_text));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.turnOffTitle));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.label2));

        FrameLayout continueBtn = dialogView.findViewById(R.id.continue_btn);
        FrameLayout hideBtn = dialogView.findViewById(R.id.cancel);
        FrameLayout dontAskAgain = dialogView.findViewById(R.id.button3);

        statusIcon = dialogView.findViewById(R.id.button32);
        if(this.prefs==null) dialogView.findViewById(R.id.dontAskAgainText).setVisibility(View.GONE);

        dontAskAgain.setOnClickListener(this::toggleOverlayDoNotAsk);
        // The launcher may be null. requestOverlayPermission then starts the settings screen in a
        // new task with no result callback.
        continueBtn.setOnClickListener(v -> requestOverlayPermission(launcher, v));
        // The hide button and a back press both end in onOverlayDialogClosed on an ActivitySmartCharging host.
        hideBtn.setOnClickListener(this::onOverlayDialogHidden);
        dialog.setOnCancelListener(this::onOverlayDialogCancelled);
        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showPermissionDialog(boolean hasWriteSettings, ActivityResultLauncher<Intent> launcher, boolean hasDndAccess) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;

        final View dialogView = inflater.inflate(R.layout.dialog_permission_request, null, false);
        // Like the overlay sheet, this one ignores outside touches. Only the buttons or a back
        // press close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog);

        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.project_title));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.line2));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.dontAskAgainTitle));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.badTitle));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.tiltTitle));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.label2));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.turnOffTitle));

        FrameLayout continueBtn = dialogView.findViewById(R.id.continue_btn);
        FrameLayout hideBtn = dialogView.findViewById(R.id.cancel);
        View goodLayout = dialogView.findViewById(R.id.goodContainer);
        View farLayout = dialogView.findViewById(R.id.farContainer);
        View badLayout = dialogView.findViewById(R.id.badContainer);

        // Each granted right hides its own row and reveals badContainer. Example: both false
        // leaves all three rows as the layout defines them.
        if(hasWriteSettings) {
            goodLayout.setVisibility(View.GONE);
            badLayout.setVisibility(View.VISIBLE);
        }
        if(hasDndAccess) {
            farLayout.setVisibility(View.GONE);
            badLayout.setVisibility(View.VISIBLE);
        }

        // Both flags are captured when the sheet is shown, so the choice of screen does not change
        // if a right is granted while the sheet is open.
        continueBtn.setOnClickListener(v -> requestSystemPermission(hasWriteSettings, launcher, hasDndAccess, v));
        // The hide button and a back press both end in onPermissionDialogClosed on an ActivitySmartCharging host.
        hideBtn.setOnClickListener(this::onPermissionDialogHidden);
        dialog.setOnCancelListener(this::onPermissionDialogCancelled);
        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showWeekdayDialog(int weekday) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;

        final View dialogView = inflater.inflate(R.layout.dialog_weekday, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog);

        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.project_title));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.turnOffTitle));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.close));

        // Saving the starting value means a submit without scrolling passes the original day to
        // the host.
        this.weekday = weekday;
        NumberPicker picker = dialogView.findViewById(R.id.weekday);
        picker.setTypeface(fontHelper.getRegularTypeface());
        picker.setSelectedTypeface(fontHelper.getRegularTypeface());
        String[] daysOfWeek = {activity.getString(R.string.Monday), activity.getString(R.string.Tuesday), activity.getString(R.string.Wednesday), activity.getString(R.string.Thursday), activity.getString(R.string.Friday), activity.getString(R.string.Saturday), activity.getString(R.string.Sunday)};
        // Values 1 to 7 map to the seven names in order, so 1 shows Monday and 7 shows Sunday.
        picker.setMinValue(1);
        picker.setMaxValue(7);
        picker.setDisplayedValues(daysOfWeek);
        // Without wrapping, scrolling stops at Monday and Sunday instead of cycling around.
        picker.setWrapSelectorWheel(false);
        picker.setValue(this.weekday);

        picker.setOnValueChangedListener(this::onWeekdayChanged);
        ((FrameLayout)dialogView.findViewById(R.id.cancel)).setOnClickListener(this::dismissWeekdayPicker);
        ((FrameLayout)dialogView.findViewById(R.id.submit)).setOnClickListener(this::saveWeekday);
        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showSmartChargingDialog() {
        // This sheet keeps the default dialog size and position, because it sets no layout,
        // gravity or animation on the window.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;

        final View dialogView = inflater.inflate(R.layout.dialog_smart_charging_incompatible, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.fuelText));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.laterText));

        RelativeLayout laterLayout = dialogView.findViewById(R.id.later);
        RelativeLayout enableChargingLayout = dialogView.findViewById(R.id.enable);
        // Later only closes the sheet. Enable goes to goToSmartCharging, which acts according to
        // the host type.
        laterLayout.setOnClickListener(this::dismissChoice);
        enableChargingLayout.setOnClickListener(this::goToSmartCharging);
        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showUninstallDialog(String packageName) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflater is used without a null check, and dialog.getWindow below is also used
        // unchecked.
        final View dialogView = inflater.inflate(R.layout.dialog_uninstall, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog);

        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.project_title));
        fontHelper.applyCondensedTypeface((TextView)dialogView.findViewById(R.id.info));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.close_text));
        fontHelper.applyBoldTypeface((TextView)dialogView.findViewById(R.id.uninstall_text));

        FrameLayout closeBtn = dialogView.findViewById(R.id.close_button);
        FrameLayout uninstallBtn = dialogView.findViewById(R.id.uninstall);

        closeBtn.setOnClickListener(this::dismissUninstall);
        // The package name is captured when the sheet is shown and passed on when the user taps
        // uninstall.
        uninstallBtn.setOnClickListener(v -> uninstallPackage(packageName, v));

        dialog.show();
    }

    // Places text and buttons side by side in landscape, stacked in portrait
    public void adjustLayoutForOrientation() {
        // Returns until showAppDialog has filled the three fields, so calling this before any app
        // sheet exists does nothing.
        if (container == null || leftPane == null || rightPane == null) {
            return;
        }
        try {
            boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            int screenWidth = SystemUtils.getScreenWidth(activity);
            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) container.getLayoutParams();
            // The container always fills the width. Only its orientation changes between landscape
            // and portrait.
            containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            containerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (isLandscape) {
                container.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                container.setOrientation(LinearLayout.VERTICAL);
            }
            container.setLayoutParams(containerParams);
            LinearLayout.LayoutParams leftPaneParams = (LinearLayout.LayoutParams) leftPane.getLayoutParams();
            LinearLayout.LayoutParams rightPaneParams = (LinearLayout.LayoutParams) rightPane.getLayoutParams();
            rightPaneParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rightPaneParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (isLandscape) {
                // Integer math multiplies first. Example: a screen width of 1080 gives 1080 * 4 /
                // 9 = 480 pixels for the text pane.
                leftPaneParams.width = screenWidth * 4 / 9;
                leftPaneParams.setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen.dimen_16dp));
                leftPaneParams.bottomMargin = 0;
            } else {
                leftPaneParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                leftPaneParams.setMarginEnd(0);
                // In portrait the panes are stacked, so the gap moves from the end margin to the
                // bottom margin.
                leftPaneParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
            }
            leftPaneParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            leftPane.setLayoutParams(leftPaneParams);
            rightPane.setLayoutParams(rightPaneParams);
        }catch (Exception ex) {
            // Exceptions are printed and ignored, for example when the views' layout params are
            // not LinearLayout params.
            ex.printStackTrace();
        }
    }

    /**
     * Static, so it can also be called with any Activity. Exceptions thrown by startActivity reach
     * the caller.
     */
    public static void safeStartActivity(Activity activity, Intent intent) {
        // Writes a fixed debug line before the null check, so the line is logged even when no
        // activity starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored silently instead of being passed to startActivity.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}

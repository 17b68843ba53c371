/*
 * Builds and shows a new untitled dialog from dialog_monitor_feedback on every call to show,
 * anchored to the bottom and stretched to full width. The activity and FontProvider given at
 * construction supply the context, the strings and the fonts for its four texts. The send button
 * dismisses the dialog and starts a mail compose intent through RateDialog.startActivityLogged.
 * The leave button dismisses it and finishes the activity. No cancel listener is set, so back or
 * an outside tap only closes the dialog.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.device.FontProvider;
import app.device.RateDialog;
import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * What back on the battery monitor asks: the user can write to us (a mail, as the rating dialog
 * sends), leave the screen, or stay (back or a tap outside).
 */
public class FeedbackHelper {
    private final Activity activity;
    private final FontProvider fonts;

    public FeedbackHelper(Activity activity, FontProvider fonts) {
        this.activity = activity;
        this.fonts = fonts;
    }

    public void show() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_monitor_feedback);
        // The transparent window background removes the default dialog frame, so only the layout's
        // own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        fonts.applyBoldFont((TextView) dialog.findViewById(R.id.feedback_title));
        fonts.applyRegularFont((TextView) dialog.findViewById(R.id.feedback_text));
        fonts.applyBoldFont((TextView) dialog.findViewById(R.id.feedback_send));
        fonts.applyBoldFont((TextView) dialog.findViewById(R.id.feedback_leave));
        dialog.findViewById(R.id.feedback_send).setOnClickListener(v -> {
            dialog.dismiss();
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"));
            mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.contact_title));
            RateDialog.startActivityLogged(activity, mail);
        });
        dialog.findViewById(R.id.feedback_leave).setOnClickListener(v -> {
            // The dialog is dismissed before finishing, so it is not left showing on a closing
            // activity.
            dialog.dismiss();
            activity.finish();
        });
        dialog.show();
    }
}

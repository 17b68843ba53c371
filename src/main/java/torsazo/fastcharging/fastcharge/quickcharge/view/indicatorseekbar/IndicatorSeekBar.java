/*
 * Builds a popup holding a label above a small arrow view, and installs its own SeekBar change
 * listener. That listener updates the label on every change, shows the popup near the thumb when
 * touch starts and hides it when touch ends. Each event is then passed on to the optional
 * OnSeekChangeListener. The float setters round to the nearest int before calling SeekBar's own.
 */
package torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar that shows its progress in an indicator above the thumb while it is dragged. The
 * indicator text is the format with ${PROGRESS} replaced by the progress.
 */
public class IndicatorSeekBar extends SeekBar {
    private final PopupWindow indicator;
    private final TextView indicatorText;
    /**
     * The token is replaced by the progress; a format without it shows fixed text.
     */
    private String indicatorTextFormat = "${PROGRESS}";
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorText = new TextView(context);
        indicatorText.setTextColor(Color.WHITE);
        indicatorText.setBackgroundColor(Color.parseColor("#0099ff"));
        ArrowView arrow = new ArrowView(context, null);
        arrow.setColor(Color.parseColor("#0099ff"));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(indicatorText);
        content.addView(arrow);
        indicator = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Installed on the bar itself, so a later setOnSeekBarChangeListener call would replace it
        // and stop both the popup and the forwarding.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updated on every change, not only during user drags; for example the format
                // "${PROGRESS} mA" at 40 shows "40 mA".
                indicatorText.setText(indicatorTextFormat.replace("${PROGRESS}", String.valueOf(progress)));
                if (listener != null) listener.onSeeking(new SeekParams(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Anchored below the bar, shifted right by the thumb's left edge and raised by
                // twice the bar's height so it appears above it. The position is set once per
                // touch and does not follow the thumb.
                indicator.showAsDropDown(IndicatorSeekBar.this, getThumb().getBounds().left, -getHeight() * 2);
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                indicator.dismiss();
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        // Math.round rounds halves up: 2.5 becomes 3.
        setProgress(Math.round(progress));
    }

    public void setMax(float max) {
        setMax(Math.round(max));
    }

    public void setTypeface(Typeface typeface) {
        indicatorText.setTypeface(typeface);
    }
}

/*
 * Receives what IndicatorSeekBar passes on: each progress change as a SeekParams, and the start
 * and end of each touch.
 */
package torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}

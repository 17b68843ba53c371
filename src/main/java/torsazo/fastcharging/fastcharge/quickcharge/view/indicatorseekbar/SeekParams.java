/*
 * Immutable holder of one progress value; only code in its own package can construct it.
 */
package torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar;

/**
 * What a seek bar reports while it moves.
 */
public class SeekParams {
    public final int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}

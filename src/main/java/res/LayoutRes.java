package res;

import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The purchase screen's layout (InAppActivity).
 */
public final class LayoutRes {
    public static final int activityInApp = R.layout.activity_in_app;
}

/*
 * Builds the screen from its layout and starts the progress count at once. When the count ends, it
 * reveals the fixed result text, and destroying the screen cancels the count.
 */
package torsazo.fastcharging.fastcharge.quickcharge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.ui.ProgressController;

/**
 * The older main screen's optimize action on battery: the optimizing progress runs, then the
 * result is shown; back leaves.
 */
public class ActivityPowerOptimize extends AppCompatActivity {
    private ProgressController progressController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_optimize);
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        // The controller looks up its percent text in this layout, so it must be built after
        // setContentView; true starts the count immediately.
        progressController = new ProgressController(this, true);
        // The listener is set just after the count starts, but the finish comes seconds later on
        // this same main thread, so the listener is always in place.
        progressController.setDoneListener(() -> {
            TextView result = findViewById(R.id.tv_optimized_info);
            result.setText(R.string.all_charging_problem_was_fixed);
            result.setVisibility(View.VISIBLE);
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending finish that would otherwise write to this screen's views
        // after it is gone.
        progressController.cancel();
        super.onDestroy();
    }
}

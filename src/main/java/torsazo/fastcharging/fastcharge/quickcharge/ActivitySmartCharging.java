package torsazo.fastcharging.fastcharge.quickcharge;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.charging2.ChargingInfoView;
import app.device.FontProvider;
import torsazo.data.ChargeDatabase;

/**
 * The main screen: the live battery panel (ChargingInfoView) follows the battery broadcasts while
 * the screen is in front.
 */
public class ActivitySmartCharging extends AppCompatActivity {
    private ChargingInfoView chargingInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_charging);
        chargingInfoView = new ChargingInfoView(this, new ChargeDatabase(getApplicationContext()));
        chargingInfoView.setTypeface(new FontProvider(this));
        chargingInfoView.setLabels();
    }

    @Override
    protected void onResume() {
        super.onResume();
        chargingInfoView.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        chargingInfoView.unregister();
        chargingInfoView.stopTimer();
    }
}

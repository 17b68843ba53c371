/*
 * Checks the about screen: its version label, and an update row that appears only when AdsConfig
 * holds a version code newer than the build's. Clicking that row opens the store page for this
 * package.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.AdsConfig;
import torsazo.fastcharging.fastcharge.quickcharge.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityAppInfoViewTest {

    @Test
    public void showsTheVersionAndTheUpdateRowOnlyForANewerStoredVersion() {
        Activity about = Robolectric.buildActivity(ActivityAppInfoView.class).setup().get();
        // The label joins the build's version name and code as "V. name ( code )", here name 1.0
        // and code 1.
        assertEquals("V. 1.0 ( 1 )", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.version_layout).getVisibility());

        Context app = RuntimeEnvironment.getApplication();
        // The stored code 2 is above the running code 1. The screen is built again because it
        // reads the stored code only at creation.
        new AdsConfig(app).setUpdateVersionCode(2);
        about = Robolectric.buildActivity(ActivityAppInfoView.class).setup().get();
        View update = about.findViewById(R.id.version_layout);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        about.findViewById(R.id.close_button).performClick();
        assertTrue(about.isFinishing());
    }
}

/*
 * Opens the tips screen under Robolectric and checks its list, its first header and first tip, the
 * hidden banner slot, and that the left toolbar icon closes the screen.
 */
package torsazo.fastcharging.fastcharge.quickcharge.batterytips;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityBatteryTipsTest {

    @Test
    public void listsTheSectionsWithTheirTipsAndCloses() {
        // setup() runs create, start and resume and makes the window visible, so the first rows
        // are laid out and can be found by position.
        Activity tips = Robolectric.buildActivity(ActivityBatteryTips.class).setup().get();
        RecyclerView list = tips.findViewById(R.id.rv_tips);
        // The count covers section headers and tips together: row 0 is a header and row 1 is a
        // tip.
        assertEquals(41, list.getAdapter().getItemCount());
        View header = list.getLayoutManager().findViewByPosition(0);
        assertEquals(tips.getString(R.text.tips_header_charging), ((TextView) header.findViewById(R.id.tv_tip_title)).getText().toString());
        View tip = list.getLayoutManager().findViewByPosition(1);
        assertEquals(tips.getString(2131952297), ((TextView) tip.findViewById(R.id.tv_tip_text)).getText().toString());
        // No ad is served: the banner slot hides.
        assertEquals(View.GONE, tips.findViewById(R.id.tips_banner).getVisibility());
        // The click finishes the activity, and isFinishing() reports that at once, without running
        // the looper.
        tips.findViewById(R.id.iv_notify_left).performClick();
        assertTrue(tips.isFinishing());
    }
}

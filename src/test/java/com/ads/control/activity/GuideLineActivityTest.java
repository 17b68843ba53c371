/*
 * Robolectric tests for the guide screens. One drives GuideLineActivity's pager with its next and
 * skip buttons; the other starts each of the four numbered guide activities and waits for its
 * typed text to finish. Guide subclasses the screen so that reaching the done step can be observed
 * through a flag rather than its real effect.
 */
package com.ads.control.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ads.control.customview.TypedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuideLineActivityTest {

    /**
     * Public and static so Robolectric can build it as an activity; onDoneClicked only records
     * that it was called.
     */
    public static class Guide extends GuideLineActivity {
        boolean done;

        @Override
        protected void onDoneClicked() {
            done = true;
        }
    }

    @Test
    public void nextWalksTheThreePagesAndSkipOnTheLastEndsTheGuide() {
        Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        TextView firstText = pager.getChildAt(0).findViewById(R.id.guide_text);
        assertEquals(guide.getString(R.string.guide_page_one_text), firstText.getText().toString());

        // Each click is followed by an idle so the page change settles before the next click is
        // made.
        guide.findViewById(R.id.guide_next_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        guide.findViewById(R.id.guide_next_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Two clicks from page 0 reach index 2, the last of the three pages, where next is gone
        // and skip is shown.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, guide.findViewById(R.id.guide_next_button).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_skip_button).getVisibility());

        guide.findViewById(R.id.guide_skip_button).performClick();
        assertTrue(guide.done);
    }

    @Test
    public void eachGuidePageOpensAndTypesItsText() {
        List<Class<? extends Activity>> pages = Arrays.asList(
                GuideLineActivity1.class, GuideLineActivity2.class, GuideLineActivity3.class, GuideLineActivity4.class);
        for (Class<? extends Activity> page : pages) {
            Activity screen = Robolectric.buildActivity(page).setup().get();
            TypedTextView text = screen.findViewById(R.id.guide_text);
            // Ten seconds lets the typing effect reveal the whole string; an earlier check would
            // see only part of it.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            // The page's class name is the failure message, so a failing run says which guide page
            // fell short.
            assertEquals(page.getSimpleName(), screen.getString(R.string.guide_page_text), text.getText().toString());
        }
    }
}

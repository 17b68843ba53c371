/*
 * Robolectric test of the language picker. Tapping a language highlights it, and the done button
 * appears only while the highlighted choice differs from the current one. Pressing done stores the
 * choice in ChargeDatabase and makes it the default locale, without closing the screen.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingLanguageTest {

    @Test
    public void tappingHighlightsAndConfirmShowsOnlyForAChangedChoiceThenStoresAndAppliesIt() {
        Activity screen = Robolectric.buildActivity(ActivitySettingLanguage.class).setup().get();
        // Five seconds of looper time let the screen's startup work, including the ad slot, settle
        // before the views are checked.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        View done = screen.findViewById(R.id.button_done);
        assertEquals(View.GONE, done.getVisibility());
        // With no language stored, the default button starts selected and done stays hidden.
        assertTrue(screen.findViewById(R.id.button_default).isSelected());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_back).getVisibility());
        // The ad slot ends empty: no network serves an ad, so the placeholder goes away.
        assertEquals(View.GONE, screen.findViewById(R.id.nativePlaceholderId).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.maxAdContainer).getVisibility());

        screen.findViewById(R.id.button_ja).performClick();
        assertTrue(screen.findViewById(R.id.button_ja).isSelected());
        assertFalse(screen.findViewById(R.id.button_default).isSelected());
        assertEquals(View.VISIBLE, done.getVisibility());
        // Going back to the current choice hides done again, so it tracks a difference from the
        // current choice, not just any tap.
        screen.findViewById(R.id.button_default).performClick();
        assertEquals(View.GONE, done.getVisibility());

        screen.findViewById(R.id.button_es_us).performClick();
        done.performClick();
        // The choice is stored as language and country joined by a space, "es US", and the same
        // pair becomes the default locale.
        assertEquals("es US", new ChargeDatabase(screen).getStaticString("KEY_LANGUAGE_LOCATION"));
        assertEquals(new Locale("es", "US"), Locale.getDefault());
        // After applying, the new choice is the current one, so done hides, and the screen stays
        // open.
        assertEquals(View.GONE, done.getVisibility());
        assertFalse(screen.isFinishing());
    }
}

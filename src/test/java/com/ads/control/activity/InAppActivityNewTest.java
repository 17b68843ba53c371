/*
 * Robolectric test of the InAppActivityNew paywall. It stores a weekly price and a terms address
 * in the ads_settings preferences, then picks the third plan, presses purchase with no billing
 * behind it, follows the terms link and closes the screen. spanAt finds the clickable span
 * covering a given word, so a link inside a sentence can be clicked directly.
 */
package com.ads.control.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppActivityNewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static ClickableSpan spanAt(TextView text, String word) {
        Spanned spanned = (Spanned) text.getText();
        int start = spanned.toString().indexOf(word);
        // The word must occur in the text: indexOf would return -1 and the span lookup would
        // search the wrong range.
        return spanned.getSpans(start, start + word.length(), ClickableSpan.class)[0];
    }

    @Test
    public void aPickedPlanIsBoughtUnpaidAndTheTermsLinkOpens() {
        // commit writes synchronously, so the values are in place before the activity reads them
        // during setup.
        app.getSharedPreferences("ads_settings", Context.MODE_PRIVATE).edit()
                .putString("sub_key_week_price", "2$")
                .putString("privacy_term", "https://policy.example/terms")
                .commit();
        InAppActivityNew screen = Robolectric.buildActivity(InAppActivityNew.class).setup().get();
        // The stored price string is shown with " / week" appended.
        assertEquals("2$ / week", ((TextView) screen.findViewById(R.id.paywall_plan_one_price_text)).getText().toString());

        screen.findViewById(R.id.paywall_year_plan_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.paywall_third_check_icon).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.paywall_second_check_icon).getVisibility());
        assertEquals(app.getString(R.string.paywall_plan_three_detail),
                ((TextView) screen.findViewById(R.id.paywall_title_label)).getText().toString());
        screen.findViewById(R.id.paywall_purchase_button).performClick();
        // Five seconds gives a purchase result time to show a thank-you toast or finish the
        // screen, so their absence means something.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // No purchase went through: no thanks, and the screen stays.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(screen.isFinishing());

        TextView terms = screen.findViewById(R.id.paywall_terms_text);
        // The link is found by the terms_of_use string, so the test follows the text in whatever
        // language the resources give.
        spanAt(terms, app.getString(R.string.terms_of_use)).onClick(terms);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://policy.example/terms", opened.getDataString());

        screen.findViewById(R.id.paywall_close_button).performClick();
        assertTrue(screen.isFinishing());
    }
}

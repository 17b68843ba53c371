/*
 * Robolectric test of InAppActivity. It stores ads_enabled plus year and month prices, including a
 * month offer and its value, in ads_settings, then opens the screen and checks the price and
 * summary texts built from them. The plan rows stay hidden while the logo is visible, and tapping
 * the logo finishes the screen.
 */
package com.ads.control.activity;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InAppActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void plansShowTheStoredPricesAndTheLogoCloses() {
        app.getSharedPreferences("ads_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("ads_enabled", true)
                .putString("sub_key_year_price", "20$")
                .putFloat("sub_key_month_price_offer_value", 1f)
                .putString("sub_key_month_price_offer", "1$")
                .putString("sub_key_month_price", "4$")
                .commit();
        InAppActivity screen = Robolectric.buildActivity(InAppActivity.class).setup().get();

        assertEquals("20$/year", ((TextView) screen.findViewById(R.id.in_app_year_price)).getText().toString());
        assertEquals(app.getString(R.string.in_app_subscription_note) + "\nthen 20$ / year",
                ((TextView) screen.findViewById(R.id.in_app_year_summary)).getText().toString());
        // With an offer stored, the month summary leads with the offer price before the regular
        // one; the year summary leads with the subscription note instead.
        assertEquals("First period for 1$\nthen 4$ / month",
                ((TextView) screen.findViewById(R.id.in_app_month_summary)).getText().toString());
        // The remote switches are off (no Remote Config server), so every plan row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.in_app_year_plan).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.in_app_pro_plan).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.in_app_logo).getVisibility());

        screen.findViewById(R.id.in_app_logo).performClick();
        assertTrue(screen.isFinishing());
    }
}

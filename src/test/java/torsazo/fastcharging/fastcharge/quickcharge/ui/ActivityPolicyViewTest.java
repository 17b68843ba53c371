/*
 * Checks that the policy screen loads its page into the web view. When the page client reports a
 * load error, the screen hides the web view, shows the message text, and back closes it.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityPolicyViewTest {

    @Test
    public void loadsThePolicyAndShowsTheMessageOnAnError() {
        Activity policy = Robolectric.buildActivity(ActivityPolicyView.class).setup().get();
        WebView web = policy.findViewById(R.id.wvWeb);
        assertEquals("https://policy.example/privacy-policy", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, policy.findViewById(R.id.txtMsg).getVisibility());

        // The test calls the client's error callback directly to stand for a failed host lookup.
        // That callback alone is enough to swap the web view for the message.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://policy.example/privacy-policy");
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, policy.findViewById(R.id.txtMsg).getVisibility());
        policy.findViewById(R.id.back).performClick();
        assertTrue(policy.isFinishing());
    }
}

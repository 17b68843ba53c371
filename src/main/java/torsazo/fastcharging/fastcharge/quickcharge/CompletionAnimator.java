/*
 * Plays a completion sequence and then closes the hosting activity. The root layout scales in at
 * once and the second text slides in after 300 ms. The first text starts only when the second
 * text's animation ends. A separate timer finishes the activity 2300 ms after playEntrance starts,
 * whether or not the text chain has completed.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.device.FontProvider;

class CompletionAnimator {

    private final TextView firstText;
    private final TextView secondText;
    private final RelativeLayout animatedLayout;
    private final Activity activity;

    /**
     * Views are looked up by id on the given activity, so its content view must already be set;
     * both texts get the condensed typeface.
     */
    CompletionAnimator(Activity activity) {
        this.activity = activity;
        this.animatedLayout = activity.findViewById(R.id.root_anim);
        this.firstText = activity.findViewById(R.id.txt_full);
        this.secondText = activity.findViewById(R.id.txt_charged);

        FontProvider fontProvider = new FontProvider(activity);
        fontProvider.applyCondensedTypeface(firstText);
        fontProvider.applyCondensedTypeface(secondText);
    }

    /**
     * The view is made visible right before its animation, so it stays hidden for the first 300 ms
     * of playEntrance.
     */
    private void animateSecondText(Animation textAnimation) {
        secondText.setVisibility(View.VISIBLE);
        secondText.startAnimation(textAnimation);
    }

    /**
     * Timeline: t=0 layout scale-in; t=300 second text; first text when the second text's
     * animation ends; t=2300 the activity finishes. If the two text animations together last
     * longer than 2000 ms, the activity closes during them.
     */
    public void playEntrance() {
        // Animate background first
        Animation layoutAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_scalein);
        animatedLayout.setVisibility(View.VISIBLE);
        animatedLayout.startAnimation(layoutAnim);

        // Prepare text animations
        Animation firstTextAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_slidedowntoup);
        Animation secondTextAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_slidedowntoup);

        // Chain animation after second text finishes
        secondTextAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chaining through onAnimationEnd ties the first text's start to the second text's
                // animation length, not to a fixed delay.
                firstText.setVisibility(View.VISIBLE);
                firstText.startAnimation(firstTextAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Delay second text animation
        new Handler().postDelayed(() -> animateSecondText(secondTextAnim), 300);

        // Finish activity after total delay
        new Handler().postDelayed(activity::finish, 2300);
    }
}

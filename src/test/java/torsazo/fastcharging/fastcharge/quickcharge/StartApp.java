/*
 * Prints, rather than asserts, the application class, the launcher activity and the screen in
 * front after ten seconds of main looper time; it fails only if the launch intent or its class
 * cannot be resolved.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a fresh install: the manifest's launcher, the splash run
 * through, then prints the screen in front. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // Ten seconds of looper time matches SplashScreenActivityTest, which is enough there for
        // the splash to start its next screen.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher: " + launcherClass.getName());
        // A null next intent means the splash started nothing, so the launcher activity itself is
        // reported as in front.
        System.out.println("In front: " + (next == null ? launcherClass.getName() : next.getComponent().getClassName()));
    }
}

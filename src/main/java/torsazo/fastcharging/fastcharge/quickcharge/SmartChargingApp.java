/*
 * Application class that installs multidex support, through both the AndroidX and the legacy
 * support-library installers, as soon as the base context is attached. On create it writes a log
 * line and calls a bridge hook before handing over to the ad controller base class.
 */
package torsazo.fastcharging.fastcharge.quickcharge;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import core.AdController;

public class SmartChargingApp extends AdController {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lchargemaster/fastcharging/fastcharge/quickcharge/SmartChargingApp;->onCreate()V");
        // The bridge hook runs before super.onCreate, so it sees the application before the ad
        // controller's own setup.
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

    }

}

/*
 * Wraps a context so code that expects a plain no-argument function can fetch the signal service
 * when it is called.
 */
package com.vungle.ads.internal.network

import android.content.Context
import com.vungle.ads.ServiceLocator
import com.vungle.ads.internal.signals.SignalManager

/**
 * Resolves the [SignalManager] from the [ServiceLocator] on demand.
 */
internal class SignalManagerLookup(private val context: Context) : () -> SignalManager {
    /**
     * No result is kept here, so every call repeats the locator lookup for this context.
     */
    override fun invoke(): SignalManager =
        ServiceLocator.getInstance(context).getService(SignalManager::class.java)
}

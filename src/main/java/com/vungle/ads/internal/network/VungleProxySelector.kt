package com.vungle.ads.internal.network

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/**
 * [ProxySelector] implementation that delegates to ProxySelector.getDefault()
 * and falls back to a direct connection if the default selector fails.
 */
class VungleProxySelector : ProxySelector() {

    override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
        try {
            // Failure reports are best-effort; exceptions are swallowed.
            getDefault().connectFailed(uri, sa, ioe)
        } catch (ignored: Exception) {
            // defaulting to system settings
        }
    }

    override fun select(uri: URI?): List<Proxy> {
        return try {
            // If the system selector throws, including when no default is set, a direct connection
            // is used instead.
            getDefault().select(uri)
        } catch (ignored: Exception) {
            listOf(Proxy.NO_PROXY)
        }
    }
}

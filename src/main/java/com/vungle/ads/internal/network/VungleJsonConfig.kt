package com.vungle.ads.internal.network

import kotlinx.serialization.json.JsonBuilder

/**
 * Json settings: skip unknown keys, write default values and leave out explicit nulls.
 */
internal object VungleJsonConfig : (JsonBuilder) -> Unit {
    override operator fun invoke(builder: JsonBuilder) {
        with(builder) {
            // Lets decoding skip JSON keys the target class does not declare, instead of failing.
            ignoreUnknownKeys = true
            encodeDefaults = true
            explicitNulls = false
        }
    }
}

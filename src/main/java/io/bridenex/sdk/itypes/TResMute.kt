/*
 * Serializable mute response carrying result, RES_CMD command, session and optional reason.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

/**
 * The reason field may be omitted from input, defaulting to null.
 */
@Serializable
data class TResMute(
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    var reason: String? = null
)

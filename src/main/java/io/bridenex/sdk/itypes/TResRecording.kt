/*
 * Serializable record of a result, RES_CMD command, session and an optional reason defaulting to
 * null.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

@Serializable
data class TResRecording (
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    var reason: String? = null,
)

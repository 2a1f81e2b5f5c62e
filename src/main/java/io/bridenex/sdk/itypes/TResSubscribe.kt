/*
 * Serializable subscribe reply with command, session, and session description.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

/**
 * When decoding, only reason may be absent, defaulting to null.
 */
@Serializable
data class TResSubscribe(
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    var reason: String? = null,
    var subscribe: String,
    var jsep: TSessionDescription,
    var screen: Boolean
)

package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding throws if any field other than reason is missing; an absent reason becomes null.
 */
@Serializable
// {"result": string, "cmd": RES_CMD, "session": string, "reason": string?, "user_id": string, "turn_id": string, "turn_secret": string}
data class TResCreateSession(
    var result: String,
    var cmd: RES_CMD,
    var session: String,

    var reason: String?=null,
    @SerialName("user_id")
    var userId: String,

    @SerialName("turn_id")
    var turnId: String,

    @SerialName("turn_secret")
    var turnSecret: String
) {}

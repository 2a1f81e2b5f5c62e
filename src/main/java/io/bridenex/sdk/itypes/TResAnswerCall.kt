/*
 * Serializable response record whose roomId field is read from and written to the JSON key
 * room_id.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only reason has a default, so decoding accepts input that omits it and requires every other
 * field.
 */
@Serializable
data class TResAnswerCall (
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    var reason: String? = null,
    @SerialName("room_id")
    var roomId: String
)

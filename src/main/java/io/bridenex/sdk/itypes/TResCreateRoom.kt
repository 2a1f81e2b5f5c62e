/*
 * Holds a create-room response for kotlinx.serialization; only reason may be omitted, and defaults
 * to null.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TResCreateRoom (
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    var reason: String? = null,
    @SerialName("room_id")
    var roomId: String
)

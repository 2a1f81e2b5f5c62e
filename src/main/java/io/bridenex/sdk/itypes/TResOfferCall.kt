/*
 * Serializable record of result, cmd and session, with optional reason and roomId.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * roomId is serialized under the name room_id, and both optional fields default to null.
 */
@Serializable
data class TResOfferCall(
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    var reason: String? = null,
    @SerialName("room_id")
    var roomId: String? = null,
)

/*
 * Carries one ICE candidate for a session, track and room as a serializable response.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized keys match the property names, except roomId, which uses room_id.
 */
@Serializable
data class TResTrickle(
    var cmd: RES_CMD,
    var session: String,
    var track: Int,
    @SerialName("room_id")
    var roomId: String,
    var candidate: TIceCandidate
)

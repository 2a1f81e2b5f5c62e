/*
 * Holds a ringing notification decoded with kotlinx.serialization, naming the session, caller,
 * callee, track, room type and call type.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so every key, including the snake_case ones mapped by SerialName,
 * must be present when decoding.
 */
@Serializable
internal data class NotiRinging(
    val cmd: EVENT_CMD,
    val session: String,
    val event: Boolean,
    val track: PublicTypes.TRACK_TYPE,
    @SerialName("user_id") val userId: String,
    val caller: String,
    val callee: String,
    @SerialName("room_type") val roomType: PublicTypes.VIDEOROOM_TYPE,
    @SerialName("call_type") val callType: PublicTypes.CALL_TYPE
)

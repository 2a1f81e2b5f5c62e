/*
 * Describes one broadcast notification, with its command, session, event flag, user, room type and
 * call type, for kotlinx serialization.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The user_id, room_type and call_type JSON keys map to camelCase properties, and decoding fails
 * on unknown enum values.
 */
@Serializable
internal data class NotiBroadcast(
    val cmd: EVENT_CMD,
    val session: String,
    val event: Boolean,
    @SerialName("user_id")
    val userId: String,
    @SerialName("room_type")
    val roomType: PublicTypes.VIDEOROOM_TYPE,
    @SerialName("call_type")
    val callType: PublicTypes.CALL_TYPE
)

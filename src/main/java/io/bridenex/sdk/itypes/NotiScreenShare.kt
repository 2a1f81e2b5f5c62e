/*
 * Serializable record carrying a command, session, boolean flag, user id, and room and call types.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Three fields map to snake_case keys via SerialName; the others keep their property names.
 */
@Serializable
data class NotiScreenShare (
    val cmd: EVENT_CMD,
    val session: String,
    val event: Boolean,
    @SerialName("user_id") val userId: String,
    @SerialName(value = "room_type") val roomType: PublicTypes.VIDEOROOM_TYPE,
    @SerialName(value = "call_type") val callType: PublicTypes.CALL_TYPE
)

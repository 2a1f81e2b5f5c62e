/*
 * Holds a connection notification for kotlinx.serialization, mapping the JSON keys user_id,
 * room_type and call_type to camelCase properties.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding throws if any key is missing.
 */
@Serializable
data class NotiConnected(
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

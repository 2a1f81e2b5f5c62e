package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 通话中被踢信令
 */
@Serializable
data class NotiKickOut(

    val cmd: EVENT_CMD,

    val session: String,

    val event: Boolean,

    /**
     * [PublicTypes.VIDEOROOM_TYPE]
     */
    @SerialName("room_type")
    val roomType: PublicTypes.VIDEOROOM_TYPE,

    /**
     * [PublicTypes.CALL_TYPE]
     */
    @SerialName("call_type")
    val callType: PublicTypes.CALL_TYPE
)

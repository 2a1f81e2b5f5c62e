package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NotiUnmute(
    val cmd: EVENT_CMD,
    val session:String,
    val event:Boolean,
    @SerialName("user_id")
    val userId:String,                // who
    @SerialName("room_type")
    val roomType: PublicTypes.VIDEOROOM_TYPE,
    @SerialName("call_type")
    val callType: PublicTypes.CALL_TYPE,
    val track: PublicTypes.TRACK_TYPE
)

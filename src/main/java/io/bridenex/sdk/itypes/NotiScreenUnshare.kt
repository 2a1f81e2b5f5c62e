package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// < NotiScreenUnshare >
/*
    {"cmd":"EVENT_CMD",
     "session":"ssssssssss", "event":true,
     "user_id":"uuuuuuuuuu",
     "room_type":"VIDEOROOM_TYPE", "call_type":"CALL_TYPE"
    }
*/

@Serializable
data class NotiScreenUnshare(
                val cmd: EVENT_CMD, val session: String, val event: Boolean,
                @SerialName("user_id") val userId: String,
                @SerialName("room_type") val roomType: PublicTypes.VIDEOROOM_TYPE, @SerialName("call_type") val callType: PublicTypes.CALL_TYPE)

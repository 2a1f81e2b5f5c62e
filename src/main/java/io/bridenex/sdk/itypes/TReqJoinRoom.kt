/*
 * Request payload for joining a room, serialized with kotlinx; secret and userName may be null.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * roomId and userName are encoded under the keys room_id and user_name.
 */
@Serializable
data class TReqJoinRoom (
    val cmd : REQ_CMD,
    val session:String,
    @SerialName("room_id")
    val roomId:String,
    val secret: String?,
    @SerialName("user_name")
    val userName: String?,
)

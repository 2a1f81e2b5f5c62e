/*
 * Holds one kotlinx-serialized response record, naming its session, room and room type, with an
 * outcome, an optional reason and a screen flag.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only reason may be absent when decoding, defaulting to null; the JSON keys room_id and room_type
 * fill roomId and roomType.
 */
@Serializable
data class TResJoinRoom(
   var result: String,
   var cmd: RES_CMD,
   var session: String,
   var reason: String? = null,
   @SerialName("room_id")
   var roomId: String,
   @SerialName("room_type")
   var roomType: PublicTypes.VIDEOROOM_TYPE,
   var screen: Boolean
)

/*
 * Request payload for destroying a room in a session, serialized with kotlinx; roomId is encoded
 * under the key room_id.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TReqDestroyRoom(
    val cmd : REQ_CMD,
    val session:String,
    @SerialName("room_id")
    val roomId:String,
) {

}

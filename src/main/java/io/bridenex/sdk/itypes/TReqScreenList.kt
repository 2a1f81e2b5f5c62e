/*
 * Serializable request with a command, a session and a nullable room id, written under the key
 * room_id.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TReqScreenList (
    val cmd: REQ_CMD,
    val session: String,
    @SerialName("room_id") val roomId: String?,
)

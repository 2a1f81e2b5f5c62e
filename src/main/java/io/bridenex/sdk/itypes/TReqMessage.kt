/*
 * Serializable request holding command, session, action and transaction; message and toUser may be
 * null, and toUser is serialized under the to_user key.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TReqMessage(
    val cmd: REQ_CMD,
    val session: String,
    val action: REQUEST_MESSAGE_ACTION,
    val transaction: String,
    val message: String?,
    @SerialName("to_user") val toUser: String?
)

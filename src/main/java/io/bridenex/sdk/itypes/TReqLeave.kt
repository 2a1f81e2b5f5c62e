/*
 * Serializable request payload carrying only a command and a session string.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

@Serializable
internal data class TReqLeave(
    val cmd: REQ_CMD,
    val session: String
)

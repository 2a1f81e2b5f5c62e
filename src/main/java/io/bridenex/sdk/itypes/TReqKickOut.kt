/*
 * Serializable request payload carrying a command, a session string and a target string.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

@Serializable
internal data class TReqKickOut(
    val cmd: REQ_CMD,
    val session: String,
    val target: String
)

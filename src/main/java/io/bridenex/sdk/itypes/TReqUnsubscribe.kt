/*
 * Serializable request carrying a command, a session and a subscribe value.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

@Serializable
data class TReqUnsubscribe(
    val cmd: REQ_CMD,
    val session: String,
    val subscribe: String
)

/*
 * Models a serializable heartbeat reply with a session and an Int timestamp.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

@Serializable
data class TResHeartBeat (
    val cmd: REQ_CMD,
    val session: String,
    val timestamp: Int
)

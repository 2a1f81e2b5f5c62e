/*
 * Holds a serializable request pairing a command, session, subscribe value and session
 * description.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

/**
 * The generated serializer uses these property names as the encoded field keys.
 */
@Serializable
data class TReqSubscribeComp(
    val cmd: REQ_CMD,
    val session: String,
    val subscribe: String,
    val jsep: TSessionDescription
)

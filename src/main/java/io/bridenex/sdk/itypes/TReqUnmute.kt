/*
 * Serializable request holding only a command, session and track type; none of them is nullable.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.Serializable

@Serializable
data class TReqUnmute (
    val cmd: REQ_CMD,
    val session : String,
    val track: PublicTypes.TRACK_TYPE
)

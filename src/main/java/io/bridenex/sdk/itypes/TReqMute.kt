/*
 * Serializable request that pairs a command and session string with a PublicTypes track type.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.Serializable

@Serializable
data class TReqMute(
    val cmd: REQ_CMD,
    val session: String,
    val track: PublicTypes.TRACK_TYPE
)

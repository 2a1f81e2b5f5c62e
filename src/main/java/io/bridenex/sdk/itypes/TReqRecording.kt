/*
 * Serializable request pairing a command and session with a recording action and a PublicTypes
 * track type.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.Serializable

@Serializable
data class TReqRecording(
    val cmd: REQ_CMD,
    val session: String,
    val action: REQUEST_RECORDING_ACTION,
    val track: PublicTypes.TRACK_TYPE
)

/*
 * Holds one ICE candidate request for a session and track, serializable with
 * kotlinx.serialization.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.Serializable

/**
 * Only subscribe is optional and defaults to null.
 */
@Serializable
data class TReqTrickle(
    val cmd: REQ_CMD,
    val session: String,
    val track: PublicTypes.TRACK_TYPE,
    val candidate: TIceCandidate,
    val subscribe: String? = null
)

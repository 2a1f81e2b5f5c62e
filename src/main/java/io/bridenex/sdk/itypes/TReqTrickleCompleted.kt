/*
 * Serializable request carrying a command, session, track type and completed candidate; subscribe
 * may be null.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.Serializable

@Serializable
data class TReqTrickleCompleted (
     val cmd: REQ_CMD,
     val session : String,
     val track: PublicTypes.TRACK_TYPE,
     val candidate: IceCandidateCompleted,

     val subscribe: String?
)

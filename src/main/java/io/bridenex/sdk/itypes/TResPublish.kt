/*
 * Holds the reply to a publish command as a serializable record with result, command, session,
 * track type and session description.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.Serializable

/**
 * When decoding, a missing reason becomes null, while every other property must be present.
 */
@Serializable
data class TResPublish(
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    var reason: String? = null,
    var track: PublicTypes.TRACK_TYPE,
    var jsep: TSessionDescription
)

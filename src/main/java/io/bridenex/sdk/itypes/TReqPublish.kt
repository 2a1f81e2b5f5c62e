/*
 * Serializable request pairing a command and session with a track type, session description and
 * optional resolution.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.Serializable

/**
 * Property names serve directly as the serialized keys.
 */
@Serializable
data class TReqPublish(val cmd: REQ_CMD,
                        val session: String,
                        val track: PublicTypes.TRACK_TYPE,
                        val jsep: TSessionDescription,
                        val resolution: Int?
)

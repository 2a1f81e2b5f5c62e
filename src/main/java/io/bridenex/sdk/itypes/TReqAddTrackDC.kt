/*
 * Internal serializable request pairing a command string and session description; callId
 * serializes under the key call_id.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class TReqAddTrackDC(val cmd: String, @SerialName("call_id") val callId: Int, val jsep: TSessionDescription)

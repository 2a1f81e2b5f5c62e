/*
 * Serializable SDP type string and body, converted to WebRTC objects by toSdp and fromSdp.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

@Serializable
data class TSessionDescription(val type: String, val sdp: String) {
}

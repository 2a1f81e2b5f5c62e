/*
 * Serializable candidate record with its media id and line index; the mutable type field defaults
 * to null.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

@Serializable
data class TIceCandidate(val candidate: String, val sdpMid: String, val sdpMLineIndex: Int, var type: String? = null)

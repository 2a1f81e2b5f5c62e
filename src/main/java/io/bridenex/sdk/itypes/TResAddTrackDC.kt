/*
 * Serializable response holding a command string, call index and session description.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The callIdx field maps to the JSON key call_idx.
 */
@Serializable
data class TResAddTrackDC(
    var cmd: String,
    @SerialName("call_idx")
    var callIdx: Int,
    var jsep: TSessionDescription
)

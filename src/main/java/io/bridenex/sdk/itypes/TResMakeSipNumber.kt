/*
 * Kotlinx-serializable record of a result, command, session and call number, with optional reason
 * and room id.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys without defaults must be present when decoding; reason and room_id may be missing and then
 * become null.
 */
@Serializable
data class TResMakeSipNumber(
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    var reason: String? = null,
    @SerialName("call_number") var callNumber: String,
    @SerialName("room_id") var roomId: String? = null,
)

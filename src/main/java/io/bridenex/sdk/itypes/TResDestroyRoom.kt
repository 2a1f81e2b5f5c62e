/*
 * Models a serializable response to destroying a room; reason defaults to null when absent.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key room_id maps to roomId.
 */
@Serializable
data class TResDestroyRoom (
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    var reason: String? = null,
    @SerialName("room_id")
    var roomId: String
    )

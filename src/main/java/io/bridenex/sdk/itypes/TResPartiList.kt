/*
 * Holds one page of a room's participant list as a response, with the serialized key room_id
 * mapped to roomId.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only reason has a default, so decoding needs every other field present.
 */
@Serializable
data class TResPartiList(
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    var reason: String? = null,
    var page: Int,
    var count: Int,
    @SerialName("room_id") var roomId: String,
    var list: List<PublicTypes.Participant>
)

/*
 * Holds a serializable response model for a paged list of rooms, decoded with
 * kotlinx.serialization.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only reason has a default, so every other field must be present when decoding; roomType reads
 * the JSON key room_type.
 */
@Serializable
data class TResRoomList(
    var result: String,
    var cmd : RES_CMD,
    var session: String,
    var reason: String? = null,
    var page: Int,
    var count: Int,

    @SerialName("room_type")
    var roomType: PublicTypes.VIDEOROOM_TYPE,
    var list: List<PublicTypes.Room>,
)

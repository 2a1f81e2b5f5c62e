/*
 * Serializable request for a room list, carrying a command, a session, and a nullable room type
 * and page.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The room type is written under the JSON key room_type.
 */
@Serializable
data class TReqRoomList (
    val cmd: REQ_CMD,
    val session: String,
    @SerialName("room_type") val roomType: PublicTypes.VIDEOROOM_TYPE?,
    val page: Int?,
)

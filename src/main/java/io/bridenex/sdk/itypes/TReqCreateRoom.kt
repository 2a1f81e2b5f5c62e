/*
 * Holds a serializable request with a command, session, room type, and optional subject, secret
 * and integer start and end dates.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * roomType, startDate and endDate are written under snake_case keys, and no property has a
 * default, so every constructor argument must be passed, even nulls.
 */
@Serializable
internal data class TReqCreateRoom(
    val cmd: REQ_CMD,
    val session: String,
    @SerialName("room_type")
    val roomType: PublicTypes.VIDEOROOM_TYPE,
    val subject: String?,
    val secret: String?,
    @SerialName("start_date")
    val startDate: Int?,
    @SerialName("end_date")
    val endDate: Int?,
)

/*
 * Holds one serializable event notification: command, session, action, sending user, timestamp and
 * optional message text.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * User fields use snake_case keys, and message defaults to null, so decoding accepts input without
 * it.
 */
@Serializable
data class NotiMessage(
    val cmd: EVENT_CMD,
    val session: String,
    val event: Boolean,
    val action: PublicTypes.MESSAGE_ACTION,
    @SerialName("user_id")
    val userId: String,
    @SerialName("user_name")
    val userName: String,
    val timestamp: Int,
    val message: String? = null
)

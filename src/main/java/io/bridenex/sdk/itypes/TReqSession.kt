/*
 * Serializable request payload for a session command, carrying service credentials, client sdk and
 * version, a heart-beat flag and an optional user id.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps several properties to snake_case keys; userId is the only nullable field.
 */
@Serializable
data class TReqSession(
    val cmd: REQ_CMD,

    @SerialName("service_id")
    val serviceId : String,

    @SerialName("service_key")
    val serviceKey : String,

    val sdk : String,
    val ver : String,

    @SerialName("heart_beat")
    val heartBeat : Boolean,

    @SerialName("user_id")
    val userId : String?
)

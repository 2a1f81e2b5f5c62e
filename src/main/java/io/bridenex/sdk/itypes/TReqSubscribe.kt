package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

/**
 * Subscribe session.
 * {cmd: , session: , subscribe: }
 */
@Serializable
data class TReqSubscribe (

    val cmd: REQ_CMD,
    val session: String,
    val subscribe: String
)

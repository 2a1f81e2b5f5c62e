package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

/**
 * {cmd: , session: , page: }
 */
@Serializable
data class TReqSessionList (
    val cmd: REQ_CMD,
    val session: String,
    val page: Int?
)

/*
 * Holds one kotlinx-serializable response carrying a page of session entries plus its result and
 * command fields.
 */
package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.Serializable

/**
 * Only reason has a default, so decoding fails unless every other property is present.
 */
@Serializable
data class TResSessionList(
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    var reason: String? = null,
    var page: Int,
    var count: Int,
    var list: List<PublicTypes.SessionInfo>
)

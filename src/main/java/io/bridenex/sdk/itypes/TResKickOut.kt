package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

/**
 * 会话注销通知
 */
@Serializable
data class TResKickOut(
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    var target: String,
    var reason:String?=null
) {

}

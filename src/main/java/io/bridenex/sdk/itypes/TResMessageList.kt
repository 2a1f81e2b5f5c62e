package io.bridenex.sdk.itypes

import io.bridenex.sdk.types.PublicTypes
import kotlinx.serialization.Serializable

/**
 * 数据类，表示消息列表模块的响应。
 */
@Serializable
data class TResMessageList(
    var result: String,
    var cmd: RES_CMD,
    var session: String,
    /** 可省略，缺省为 null。 */
    var reason: String? = null,
    var transaction: String,
    var count: Int,
    var page: Int,
    var list: List<PublicTypes.Participant>
)

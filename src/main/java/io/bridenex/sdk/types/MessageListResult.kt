/*
 * Immutable page of participants, with session, page number and count alongside.
 */
package io.bridenex.sdk.types

data class MessageListResult(
    val session: String,
    val page: Int,
    val count: Int,
    val list: List<PublicTypes.Participant>
)

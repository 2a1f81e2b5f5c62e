/*
 * Immutable page of publishers, tagged with session, page number, count and room id.
 */
package io.bridenex.sdk.types

data class PublishListResult(
    val session : String,
    val page : Int,
    val count : Int,
    val roomId : String,
    val list : List<PublicTypes.Publisher>
)

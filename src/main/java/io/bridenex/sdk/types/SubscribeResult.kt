package io.bridenex.sdk.types

/**
 * Subscribe result
 */
data class SubscribeResult(
    /**
     * Assigned session
     */
    val session: String,
    /**
     * Publisher session
     */
    val publisherSession: String,
    /**
     * Whether screen share
     */
    val screen: Boolean
)

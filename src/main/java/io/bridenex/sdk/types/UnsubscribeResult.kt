package io.bridenex.sdk.types

/**
 * Unsubscribe result
 */
data class UnsubscribeResult(
    /**
     * Assigned session
     */
    val session: String,
    /**
     * Publisher session
     */
    val publisherSession: String
)

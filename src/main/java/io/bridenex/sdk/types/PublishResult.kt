package io.bridenex.sdk.types

/**
 * Video publish result
 */
data class PublishResult(
    /**
     * Assigned session
     */
    val session: String
)

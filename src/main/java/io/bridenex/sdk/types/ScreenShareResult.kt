package io.bridenex.sdk.types

/**
 * Start screen share result
 */
data class ScreenShareResult(
    /**
     * Assigned session
     */
    val session: String
)

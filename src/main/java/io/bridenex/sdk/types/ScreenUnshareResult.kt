package io.bridenex.sdk.types

/**
 * Stop screen share result
 */
data class ScreenUnshareResult(
    /**
     * Assigned session
     */
    val session: String
)

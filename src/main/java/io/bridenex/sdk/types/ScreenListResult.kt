package io.bridenex.sdk.types

/**
 * Screen info list result
 */
data class ScreenListResult(
    /**
     * Assigned session
     */
    val session: String,
    /**
     * From
     */
    val page: Int,
    /**
     * Result count
     */
    val count: Int,
    /**
     * Room id
     */
    val roomId: String,
    /**
     * Screen info items
     */
    val list: List<PublicTypes.ScreenInfo>
)

package io.bridenex.sdk.types

/**
 * Client session list result
 */
data class SessionListResult(
    /**
     * Current page
     */
    val page: Int,
    /**
     * Result count
     */
    val count: Int,
    /**
     * Sessions
     */
    val list: List<PublicTypes.SessionInfo>
)

/*
 * Serializable message whose defaults give type "candidate" with completed true.
 */
package io.bridenex.sdk.itypes

import kotlinx.serialization.Serializable

@Serializable
data class IceCandidateCompleted(
    val type: String = "candidate",
    val completed: Boolean = true
)

/*
 * Immutable value pairing a session string with a user id; equality compares both fields.
 */
package io.bridenex.sdk.types

data class CreateSessionResult(
    val session: String,
    val userId: String,
)

/*
 * Receives named events with arbitrary payloads, plus a close signal.
 */
package io.bridenex.sdk

import io.bridenex.sdk.types.OmniEvent

interface OmniEventListener {
    fun onEvent(eventName: OmniEvent, message: Any)
    fun onClose()
}

/*
 * Declares callbacks that receive websocket event text, trickle text and closure.
 */
package io.bridenex.sdk.websocket

import io.bridenex.sdk.itypes.EVENT_CMD

interface WebSocketEventListener {

    fun onEvent(cmd: EVENT_CMD, text: String)

    fun onClose()

    fun onTrickle(text: String)

}

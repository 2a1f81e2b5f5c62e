package io.bridenex.sdk.itypes

/**
 * send goes to the whole room, whisper to one member; list asks for the room's messages.
 */
enum class REQUEST_MESSAGE_ACTION {
    send, whisper, list
}

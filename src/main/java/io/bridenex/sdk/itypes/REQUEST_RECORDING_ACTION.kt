/*
 * Picks whether a recording request starts or stops recording a track.
 */
package io.bridenex.sdk.itypes

enum class REQUEST_RECORDING_ACTION {
    start, stop
}

/*
 * Callback through which the observer hands a newly added remote stream onward.
 */
package io.bridenex.sdk.webrtc

import org.webrtc.MediaStream

interface OmniPeerListener {
  fun onAddStream(stream: MediaStream?)
}

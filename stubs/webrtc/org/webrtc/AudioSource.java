/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

public class AudioSource {
  AudioSource() {}

  public void dispose() {}
}

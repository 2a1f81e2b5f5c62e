/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

public class AudioSource {
  private boolean disposed;

  AudioSource() {}

  public void dispose() { disposed = true; }

  public boolean isDisposed() { return disposed; }
}

/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

public abstract class MediaStreamTrack {
  public enum MediaType { MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO }

  private boolean enabled = true;
  private boolean disposed;

  private void checkNotDisposed() {
    if (disposed) throw new IllegalStateException("MediaStreamTrack has been disposed.");
  }

  public boolean enabled() { return enabled; }

  public boolean setEnabled(boolean enable) {
    checkNotDisposed();
    enabled = enable;
    return true;
  }

  public void dispose() {
    checkNotDisposed();
    disposed = true;
  }

  public boolean isDisposed() { return disposed; }
}

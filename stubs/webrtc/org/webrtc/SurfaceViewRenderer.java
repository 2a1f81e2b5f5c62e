/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

import android.view.SurfaceView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A SurfaceView that init and release mark, and that knows which video tracks it would show. */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
  private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
  private boolean initialized;

  public SurfaceViewRenderer(android.content.Context context) {
    super(context);
  }

  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    if (initialized) throw new IllegalStateException("Already initialized");
    initialized = true;
  }

  public void release() {
    initialized = false;
  }

  public boolean isInitialized() { return initialized; }

  public List<VideoTrack> getTracks() { return tracks; }

  void shown(VideoTrack track) {
    tracks.add(track);
  }
}

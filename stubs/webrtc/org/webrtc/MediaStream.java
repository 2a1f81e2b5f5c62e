/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** dispose() disposes the tracks it holds as well, so a track added to a stream is not disposed on its own. */
public class MediaStream {
  public final List<AudioTrack> audioTracks = new ArrayList<>();
  public final List<VideoTrack> videoTracks = new ArrayList<>();
  MediaStream() {}

  public boolean addTrack(AudioTrack track) { return audioTracks.add(track); }

  public boolean addTrack(VideoTrack track) { return videoTracks.add(track); }

  public void dispose() {
    for (AudioTrack track : audioTracks) track.dispose();
    for (VideoTrack track : videoTracks) track.dispose();
    audioTracks.clear();
    videoTracks.clear();
  }
}

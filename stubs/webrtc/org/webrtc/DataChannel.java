/* Stand-in for WebRTC for Android (org.webrtc), which cannot load here: see README. No media, codecs or network. */
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps its observer and what is sent on it; receive() is the remote side's message. */
public class DataChannel {
  public static class Init {}

  public static class Buffer {
    public final ByteBuffer data;
    public final boolean binary;

    public Buffer(ByteBuffer data, boolean binary) {
      this.data = data;
      this.binary = binary;
    }
  }

  public interface Observer {
    void onBufferedAmountChange(long previousAmount);
    void onStateChange();
    void onMessage(Buffer buffer);
  }

  private final List<Buffer> sent = new CopyOnWriteArrayList<>();
  private Observer observer;
  private boolean open = true;

  public void registerObserver(Observer observer) {
    this.observer = observer;
  }

  public boolean send(Buffer buffer) {
    if (open) sent.add(buffer);
    return open;
  }

  public List<Buffer> sent() { return sent; }

  public void receive(Buffer buffer) {
    if (open && observer != null) observer.onMessage(buffer);
  }

  public void dispose() {}

  public void close() {
    open = false;
    if (observer != null) observer.onStateChange();
  }
}

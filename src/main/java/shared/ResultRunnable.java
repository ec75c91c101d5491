package shared;

import channel.MethodChannelResult;

/** Hands a value to the callback as a success on the thread that runs it. */
public final class ResultRunnable implements Runnable {
  public final int kind; public final MethodChannelResult callback; public final Object value;
  public ResultRunnable(int kind, MethodChannelResult callback, Object value) { this.kind = kind; this.callback = callback; this.value = value; }
  @Override public void run() { callback.success(value); }
}

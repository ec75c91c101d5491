// Stand-in for the Flutter engine's channel messenger, which can't be had here: one handler a channel name.
package channel;

import handler.ChannelCallHandler;
import invocation.ChannelCall;

import java.util.HashMap;
import java.util.Map;

public final class MethodChannels {
  private static final Map<String, ChannelCallHandler> handlers = new HashMap<>();
  private MethodChannels() {}

  public static void setHandler(String channel, ChannelCallHandler handler) { handlers.put(channel, handler); }

  /** Hands the call to the channel's handler; a channel with none answers notImplemented. */
  public static void send(String channel, ChannelCall call, MethodChannelResult result) {
    final ChannelCallHandler handler = handlers.get(channel);
    if (handler == null) result.notImplemented(); else handler.onMethodCall(call, result);
  }
}

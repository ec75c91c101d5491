// Stand-in for the Flutter engine's method-call handler, which can't be had here.
package handler;

import channel.MethodChannelResult;
import invocation.ChannelCall;

public interface ChannelCallHandler {
  void onMethodCall(ChannelCall call, MethodChannelResult result);
}

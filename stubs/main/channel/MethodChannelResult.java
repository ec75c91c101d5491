// Stand-in for the Flutter engine's method-channel answer, which can't be had here.
package channel;

public interface MethodChannelResult {
  void success(Object result);
  void error(String code, String message, Object details);
  void notImplemented();
}

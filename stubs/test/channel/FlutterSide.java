// Stand-in for the Flutter side, which is not in this repo: it launches MainActivity under
// Robolectric and plays the Dart code, the system's document pickers and the device from a calls
// file. Run: mvn -q test -Dtest=FlutterSide -Dcalls=FILE
package channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import app.traveltab.traveltab.MainActivity;

import invocation.ChannelCall;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FlutterSide {
  private int answers;

  @Test public void run() throws Exception {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final ShadowActivity shadow = shadowOf(activity);
    ShadowActivity.IntentForResult picker = null;
    for (String line : Files.readAllLines(new File(System.getProperty("calls", "stubs/sample.calls")).toPath())) {
      final String[] step = line.trim().split(" ", 2);
      final String rest = step.length > 1 ? step[1] : "";
      final int before = answers;
      switch (step[0]) {
        case "" -> { continue; }
        case "androidId" -> Settings.Secure.putString(activity.getContentResolver(), "android_id", rest);
        case "pick" -> shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(rest))));
        case "cancel" -> shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        default -> {
          final String[] call = rest.split(" ", 2);
          MethodChannels.send(step[0], new ChannelCall(call[0], argument(call.length > 1 ? call[1] : null)), printer(step[0] + " " + call[0]));
        }
      }
      // A picked file is read or written off the UI thread: wait a bounded time for its answer.
      final long end = System.currentTimeMillis() + 10_000;
      do shadowOf(Looper.getMainLooper()).idle();
      while (step[0].equals("pick") && answers == before && System.currentTimeMillis() < end && sleep());
      for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
        if (started.requestCode >= 0) picker = started;
        else System.out.println("opens " + started.intent.getAction() + " " + started.intent.getData());
      }
    }
  }

  private static Object argument(String text) throws Exception {
    // Only text starting with "{" becomes a map, so this harness sends strings, maps or null,
    // unlike Dart, which can also send numbers, booleans and lists over a channel.
    if (text == null || !text.startsWith("{")) return text;
    final JSONObject json = new JSONObject(text);
    final Map<String, Object> map = new LinkedHashMap<>();
    for (var keys = json.keys(); keys.hasNext(); ) { final String key = keys.next(); map.put(key, json.get(key)); }
    return map;
  }

  private static boolean sleep() {
    try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    return true;
  }

  private MethodChannelResult printer(String call) {
    return new MethodChannelResult() {
      @Override public void success(Object result) { answers++; System.out.println(call + ": success " + result); }
      @Override public void error(String code, String message, Object details) { answers++; System.out.println(call + ": error " + code + " " + message); }
      @Override public void notImplemented() { answers++; System.out.println(call + ": notImplemented"); }
    };
  }
}

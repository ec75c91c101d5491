/*
 * Runs MainActivity under Robolectric and drives both channels the way the Dart side would,
 * through MethodChannels.send with a recording Answer. For picker flows, the test reads the
 * started intent from the shadow activity and feeds a file or a cancel back through receiveResult.
 * It then polls the main looper until the answer lands. The cases cover exporting, importing,
 * error codes, the size cap, the secure record, the hashed trial device id, https-only browser
 * opening, the clock and unknown methods.
 */
package app.traveltab.traveltab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import channel.MethodChannelResult;
import channel.MethodChannels;

import invocation.ChannelCall;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Supplies fresh real files for the pickers to return, removed after each test.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private MainActivity activity;

  /** What a channel answered: "success", "error <code>" or "notImplemented", with the success value. */
  static final class Answer implements MethodChannelResult {
    String kind; Object value;
    @Override public void success(Object result) { kind = "success"; value = result; }
    @Override public void error(String code, String message, Object details) { kind = "error " + code; }
    @Override public void notImplemented() { kind = "notImplemented"; }
  }

  /**
   * setup() runs onCreate, so each test's new activity registers its own handlers in the static
   * channel map, replacing the previous test's.
   */
  @Before public void launch() { activity = Robolectric.buildActivity(MainActivity.class).setup().get(); }

  private Answer call(String channel, String method, Object arguments) {
    final Answer answer = new Answer();
    // The handler runs at once on this thread; picker and file calls may leave the answer empty
    // until later.
    MethodChannels.send(channel, new ChannelCall(method, arguments), answer);
    return answer;
  }

  /** Answers the open picker with the file (or cancels it for null) and waits for the channel's answer. */
  private void pick(File file, Answer answer) throws InterruptedException {
    // Consumes the recorded picker launch, so a later peek or pick sees only newer launches.
    final ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    // receiveResult matches the request code from the picker's intent and calls onActivityResult
    // with it.
    if (file == null) shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
    else shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    // Polls at most 500 times at 10 ms, about five seconds, idling the paused main looper each
    // round so work queued there runs. It stops as soon as an answer is recorded.
    for (int i = 0; i < 500 && answer.kind == null; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
  }

  @Test public void bothChannelsAnswer() {
    // An export with no arguments errs at once, while secureGet succeeds even though nothing has
    // been stored yet.
    assertEquals("error file_picker_failed", call("backup", "export", null).kind);
    assertEquals("success", call("membership", "secureGet", null).kind);
  }

  @Test public void exportWritesExactlyTheTextOverAnOlderFile() throws Exception {
    final File target = folder.newFile();
    // The older content is longer than the new text, so the byte check below shows the file was
    // truncated, not just overwritten from the start.
    Files.writeString(target.toPath(), "an older and much longer backup");
    // The ü takes two bytes in UTF-8, so comparing bytes also checks the encoding.
    final Answer answer = call("backup", "export", Map.of("contents", "{\"trip\":\"Zürich\"}"));
    // peek leaves the launch recorded so that pick can still consume it.
    final Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, intent.getAction());
    assertEquals("application/json", intent.getType());
    assertEquals("TravelTab-backup.json", intent.getStringExtra(Intent.EXTRA_TITLE));
    pick(target, answer);
    assertEquals(Boolean.TRUE, answer.value);
    assertArrayEquals("{\"trip\":\"Zürich\"}".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(target.toPath()));
  }

  @Test public void exportErrors() throws Exception {
    // An argument map without "contents" is refused before any picker opens.
    assertEquals("error file_picker_failed", call("backup", "export", Map.of()).kind);
    // This export opens a picker and stays unanswered until pick.
    final Answer open = call("backup", "export", Map.of("contents", "x"));
    assertNull("the failed call left no picker busy", open.kind);
    // While that picker is open, an import is refused with "busy".
    assertEquals("error busy", call("backup", "import", null).kind);
    // The parent folder does not exist, so writing the picked file fails and the open export gets
    // backup_io_failed.
    pick(new File(folder.getRoot(), "missing/backup.json"), open);
    assertEquals("error backup_io_failed", open.kind);
    // Each "x" is one UTF-8 byte, so this text is 10 * 1024 * 1024 + 1 = 10,485,761 bytes, one
    // over the cap. It is refused before any picker opens.
    assertEquals("error file_picker_failed", call("backup", "export", Map.of("contents", "x".repeat(activity.maxBackupBytes + 1))).kind);
    final Answer cancelled = call("backup", "export", Map.of("contents", "x"));
    // A cancelled picker answers success with a null value, not an error.
    pick(null, cancelled);
    assertEquals("success", cancelled.kind);
    assertNull(cancelled.value);
  }

  @Test public void importReadsThePickedFile() throws Exception {
    final File source = folder.newFile();
    Files.writeString(source.toPath(), "{\"trips\":[]}");
    final Answer answer = call("backup", "import", null);
    // Import opens an OPEN_DOCUMENT picker rather than the CREATE_DOCUMENT one used by export.
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
    pick(source, answer);
    assertEquals("{\"trips\":[]}", answer.value);
  }

  @Test public void importRefusesAFileOverTheCap() throws Exception {
    final File source = folder.newFile();
    // A file of 10,485,761 zero bytes is one byte over the cap.
    Files.write(source.toPath(), new byte[activity.maxBackupBytes + 1]);
    final Answer answer = call("backup", "import", null);
    pick(source, answer);
    assertEquals("error backup_io_failed", answer.kind);
  }

  @Test public void secureRecord() {
    // securePut answers success with no value; the stored string then comes back from secureGet.
    assertNull(call("membership", "securePut", "member-1").value);
    assertEquals("member-1", call("membership", "secureGet", null).value);
    // After secureClear, secureGet still succeeds but gives null.
    assertEquals("success", call("membership", "secureClear", null).kind);
    assertEquals("success", call("membership", "secureGet", null).kind);
    assertNull(call("membership", "secureGet", null).value);
    // A non-string argument such as the integer 7 is rejected with membership_device_error.
    assertEquals("error membership_device_error", call("membership", "securePut", 7).kind);
  }

  @Test public void trialDeviceIdHashesThePrefixAndAndroidId() throws Exception {
    // The first call, made before the test sets any android_id, must fail, and a blank id of one
    // space fails too.
    assertEquals("error membership_device_error", call("membership", "trialDeviceId", null).kind);
    Settings.Secure.putString(activity.getContentResolver(), "android_id", " ");
    assertEquals("error membership_device_error", call("membership", "trialDeviceId", null).kind);
    Settings.Secure.putString(activity.getContentResolver(), "android_id", "abc");
    final Object id = call("membership", "trialDeviceId", null).value;
    // Expected value: the SHA-256 of the fixed prefix followed by the id, as lowercase hex from
    // HexFormat.of().
    final byte[] hash = MessageDigest.getInstance("SHA-256").digest("traveltab.device.trial.v1:abc".getBytes(StandardCharsets.UTF_8));
    assertEquals(HexFormat.of().formatHex(hash), id);
    // The same id hashes the same on every call, while changing one letter of the id changes the
    // result.
    assertEquals(id, call("membership", "trialDeviceId", null).value);
    Settings.Secure.putString(activity.getContentResolver(), "android_id", "abd");
    assertTrue(!id.equals(call("membership", "trialDeviceId", null).value));
  }

  @Test public void openBrowserOpensOnlyHttps() {
    // Plain http and a bare host are both refused, and no activity is started for either.
    assertEquals("error membership_device_error", call("membership", "openBrowser", "http://example.com").kind);
    assertEquals("error membership_device_error", call("membership", "openBrowser", "example.com").kind);
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals("success", call("membership", "openBrowser", "https://example.com/plans").kind);
    // The https link opens as an ACTION_VIEW intent with the BROWSABLE category and the exact URL
    // as its data.
    final Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://example.com/plans", intent.getDataString());
    assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
  }

  @Test public void clockGivesTheTrimmedBootId() throws Exception {
    final File bootId = new File("/proc/sys/kernel/random/boot_id");
    final Map<?, ?> clock = (Map<?, ?>) call("membership", "clock", null).value;
    // Where the host has no readable boot_id file, the expected bootId is the empty string;
    // otherwise it is the file's trimmed text.
    assertEquals(bootId.canRead() ? Files.readString(bootId.toPath()).trim() : "", clock.get("bootId"));
    // elapsedMs must arrive boxed as a Long, not as an Integer.
    assertTrue(clock.get("elapsedMs") instanceof Long);
  }

  @Test public void unknownMethodsAreNotImplemented() {
    // A method that neither handler knows answers notImplemented on both channels.
    assertEquals("notImplemented", call("backup", "share", null).kind);
    assertEquals("notImplemented", call("membership", "share", null).kind);
  }
}

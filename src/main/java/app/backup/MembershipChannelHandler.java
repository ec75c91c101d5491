/*
 * Answers platform channel calls in one of two modes chosen at construction. Mode 0 starts the
 * system document picker for backup export or import. It records the channel result, and for
 * export the encoded backup, in the activity's pending fields. While pendingResult is set, later
 * picker calls are refused. Any other mode serves membership device calls: reading, writing and
 * clearing a stored record, deriving a hashed trial id, opening an HTTPS link and reporting a
 * boot-scoped clock. In both modes a failure is reported as one generic error code per mode,
 * without the underlying exception.
 */
package app.backup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;

import app.collections.ByteArraysKt;

import app.traveltab.traveltab.MainActivity;

import channel.MethodChannelResult;

import fileio.IoUtils;

import format.ByteHexFormatter;

import handler.ChannelCallHandler;

import invocation.ChannelCall;

import java.io.File;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import shared.CollectionsJvmKt;

import text.StringChecks;
import text.TextEncoding;

/** Mode 0 handles the backup file picker calls; any other mode handles the membership device calls. */
public final class MembershipChannelHandler implements ChannelCallHandler {
  public final int mode;
  public final MainActivity activity;

  public MembershipChannelHandler(MainActivity activity, int mode) { this.mode = mode; this.activity = activity; }

  @Override public void onMethodCall(ChannelCall call, MethodChannelResult result) {
    if (mode == 0) {
      // Only one picker request may be outstanding, because the activity holds a single
      // pendingResult.
      if (activity.pendingResult != null) { result.error("busy", "File picker is already open", null); return; }
      try {
        switch (call.method) {
          case "export" -> {
            final var arguments = call.arguments instanceof Map<?, ?> m ? m : null;
            final var parsed = arguments == null ? null : arguments.get("contents");
            final var contents = parsed instanceof String value ? value : null;
            if (contents == null) throw new IllegalStateException("Missing backup");
            final var backup = contents.getBytes(TextEncoding.CHARSET);
            // The size limit is checked on the encoded bytes before the picker opens, using the
            // same maxBackupBytes that caps imports.
            if (backup.length > activity.maxBackupBytes) throw new IllegalStateException("Backup too large");
            activity.pendingBackup = backup;
            activity.pendingResult = result;
            final var intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/json")
                .putExtra(Intent.EXTRA_TITLE, "TravelTab-backup.json");
            activity.startActivityForResult(intent, activity.createRequestCode);
          }
          case "import" -> {
            activity.pendingResult = result;
            final var intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            activity.startActivityForResult(intent, activity.openRequestCode);
          }
          default -> result.notImplemented();
        }
      }
      catch (Exception e) { activity.pendingResult = null; activity.pendingBackup = null; result.error("file_picker_failed", "File operation failed", null); }
      return;
    }

    final Object arguments = call.arguments;
    try {
      switch (call.method) {
        case "secureGet" -> result.success(activity.readSecureRecord());
        case "securePut" -> {
          final var value = arguments instanceof String s ? s : null;
          if (value == null) throw new IllegalStateException("Missing membership value");
          activity.writeSecureRecord(value);
          result.success(null);
        }
        case "trialDeviceId" -> {
          final var androidId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
          // A null or blank identifier is rejected rather than hashed, so every device gets a
          // distinct input.
          if (androidId == null || StringChecks.isBlank(androidId)) throw new IllegalStateException("Device identifier unavailable");
          final var digest = MessageDigest.getInstance("SHA-256");
          // The fixed prefix is hashed together with the identifier, so the reported value differs
          // from a plain SHA-256 of the raw id. SHA-256 yields 32 bytes, which are then joined as
          // hex text.
          final var hash = digest.digest("traveltab.device.trial.v1:".concat(androidId).getBytes(TextEncoding.CHARSET));
          result.success(ByteArraysKt.joinToString(hash, "", new ByteHexFormatter(4), 30));
        }
        case "openBrowser" -> {
          final var url = arguments instanceof String s ? s : null;
          if (url == null) throw new IllegalStateException("Missing URL");
          final var uri = Uri.parse(url);
          // A relative URL has a null scheme, and Objects.equals handles that case without
          // throwing, so it is rejected with the rest.
          if (!Objects.equals(uri.getScheme(), "https")) throw new IllegalStateException("HTTPS is required");
          activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE));
          result.success(null);
        }
        case "clock" -> {
          String bootId = "";
          try {
            // A failed read skips to the catch, and bootId keeps its initial value.
            final String raw = IoUtils.readText(new File("/proc/sys/kernel/random/boot_id"));
            // Trims leading and trailing whitespace and space characters.
            int start = 0;
            int end = raw.length() - 1;
            boolean startFound = false;
            while (start <= end) {
              // Before the first non-blank character is found, the loop advances start. After that
              // it inspects the character at end and moves end backward. For example, "abc\n"
              // keeps start 0, drops end from 3 to 2 and gives "abc".
              final char c = raw.charAt(startFound ? end : start);
              final boolean blank = Character.isWhitespace(c) || Character.isSpaceChar(c);
              if (!startFound) {
                if (!blank) {
                  startFound = true;
                } else {
                  start++;
                }
              } else {
                if (!blank) break;
                end--;
              }
            }
            // If every character is blank, start ends one past end, so the subsequence is empty.
            // For example, "\n" ends with start 1 and end 0.
            bootId = raw.subSequence(start, end + 1).toString();
          } catch (Exception ignored) {
            // The boot id stays empty when it cannot be read.
          }
          final Map<String, Object> clock = new LinkedHashMap<>(CollectionsJvmKt.initialCapacity(2));
          clock.put("bootId", bootId);
          // elapsedRealtime counts milliseconds since boot, including sleep, so two readings are
          // comparable only when they carry the same bootId.
          clock.put("elapsedMs", SystemClock.elapsedRealtime());
          result.success(clock);
        }
        case "secureClear" -> {
          // Only the "record" key is removed, and apply writes asynchronously.
          activity.getSharedPreferences(activity.securePrefsName, Context.MODE_PRIVATE).edit().remove("record").apply();
          result.success(null);
        }
        default -> result.notImplemented();
      }
    }
    catch (Exception e) { result.error("membership_device_error", "Membership device operation failed", null); }
  }
}

/*
 * Runs one export or import against the document the user picked, then posts the outcome to the UI
 * thread for the channel callback. A request code equal to the activity's createRequestCode writes
 * the pending backup bytes, and any other code reads the document back as text. Each failure ends
 * in a single error notification.
 */
package app.backup;

import android.net.Uri;

import app.traveltab.traveltab.MainActivity;

import channel.MethodChannelResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import shared.ResultRunnable;

import text.TextEncoding;

public final class BackupFileTask implements Runnable {
  public final MainActivity activity;
  public final Uri uri;
  public final int requestCode;
  public final byte[] backup;
  public final MethodChannelResult callback;

  public BackupFileTask(int requestCode, MainActivity activity, Uri uri, byte[] backup, MethodChannelResult callback) {
    this.activity = activity; this.uri = uri; this.requestCode = requestCode; this.backup = backup; this.callback = callback;
  }

  @Override public void run() {
    try {
      if (requestCode == activity.createRequestCode) {
        // Mode "wt" opens the document for writing with truncation, so a shorter backup does not
        // leave stale bytes from an earlier, longer file.
        try (OutputStream output = activity.getContentResolver().openOutputStream(uri, "wt")) {
          if (output == null) throw new IllegalStateException("Cannot open output");
          if (backup == null) throw new IllegalStateException("Missing backup");
          output.write(backup);
        }
        // The callback is completed on the UI thread, so this runnable can run elsewhere.
        activity.runOnUiThread(new BackupResultNotifier(callback, 0));
      } else {
        final String contents;
        try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
          if (input == null) throw new IllegalStateException("Cannot open file");
          final var buffer = new byte[8192];
          final var output = new ByteArrayOutputStream();
          while (true) {
            final var count = input.read(buffer);
            if (count < 0) break;
            // The limit is checked before appending each chunk, so the buffer never grows past
            // maxBackupBytes. For example, with 8192 bytes held and a full 8192-byte read, 16384
            // is compared against the limit.
            if (output.size() + count > activity.maxBackupBytes) throw new IllegalStateException("Backup too large");
            output.write(buffer, 0, count);
          }
          // The text is decoded with the same charset that export used to encode it.
          contents = output.toString(TextEncoding.CHARSET.name());
        }
        activity.runOnUiThread(new ResultRunnable(1, callback, contents));
      }
    } catch (Exception e) {
      // Any exception from either branch, including an oversized file, becomes the same error
      // result.
      activity.runOnUiThread(new BackupResultNotifier(callback, 1));
    }
  }
}

/*
 * Registers a MembershipChannelHandler for each of the "backup" and "membership" channels when
 * created, then turns each document picker's result into a file task. onActivityResult takes the
 * channel answer parked in pendingResult and the export bytes in pendingBackup. It clears both,
 * answers null when the picker gives no file, and otherwise runs BackupFileTask on a new thread so
 * file work stays off the UI thread. The secure record is one string under the key "record" in
 * private shared preferences.
 */
package app.traveltab.traveltab;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.backup.BackupFileTask;
import app.backup.MembershipChannelHandler;

import channel.MethodChannelResult;
import channel.MethodChannels;

/** Answers the Dart side's "backup" and "membership" channels and the document pickers they open. */
public class MainActivity extends Activity {
  public final int createRequestCode = 41;
  public final int openRequestCode = 42;
  public final int maxBackupBytes = 10 * 1024 * 1024;
  public final String securePrefsName = "membership_secure";
  public MethodChannelResult pendingResult;
  public byte[] pendingBackup;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MethodChannels.setHandler("backup", new MembershipChannelHandler(this, 0));
    MethodChannels.setHandler("membership", new MembershipChannelHandler(this, 1));
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the two picker codes are handled here; any other request goes to Activity unchanged.
    if (requestCode != createRequestCode && requestCode != openRequestCode) { super.onActivityResult(requestCode, resultCode, data); return; }
    final MethodChannelResult result = pendingResult;
    final byte[] backup = pendingBackup;
    // Both fields are emptied before anything is answered, so neither keeps a finished picker's
    // answer or bytes.
    pendingResult = null; pendingBackup = null;
    final Uri uri = data == null ? null : data.getData();
    // A cancelled picker gives no data, and that is answered as a success with null rather than as
    // an error.
    if (resultCode != RESULT_OK || uri == null) { result.success(null); return; }
    new Thread(new BackupFileTask(requestCode, this, uri, backup, result)).start();
  }

  public String readSecureRecord() { return getSharedPreferences(securePrefsName, MODE_PRIVATE).getString("record", null); }

  public void writeSecureRecord(String value) { getSharedPreferences(securePrefsName, MODE_PRIVATE).edit().putString("record", value).apply(); }
}

package app.backup;

import channel.MethodChannelResult;

/** Kind 0 reports a saved backup; any other kind reports an I/O failure. */
public final class BackupResultNotifier implements Runnable {
  public final MethodChannelResult callback; public final int kind;
  public BackupResultNotifier(MethodChannelResult callback, int kind) { this.callback = callback; this.kind = kind; }
  /**
   * Success answers Boolean.TRUE, and failures carry no exception detail.
   */
  @Override public void run() { if (kind == 0) callback.success(Boolean.TRUE); else callback.error("backup_io_failed", "Could not read or save backup", null); }
}

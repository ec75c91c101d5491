package format;

import function.Transform;

/** Gives a byte as two lowercase hex digits. */
public final class ByteHexFormatter implements Transform {
  public final int kind;
  public ByteHexFormatter(int kind) { this.kind = kind; }
  @Override public Object apply(Object value) { return String.format("%02x", (Byte) value); }
}

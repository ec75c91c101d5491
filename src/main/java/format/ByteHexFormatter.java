package format;

import java.util.function.Function;

/** Gives a byte as two lowercase hex digits. */
public final class ByteHexFormatter implements Function<Object, Object> {
  public final int kind;
  public ByteHexFormatter(int kind) { this.kind = kind; }
  @Override public Object apply(Object value) { return String.format("%02x", (Byte) value); }
}

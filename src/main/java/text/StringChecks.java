package text;

public final class StringChecks {
  private StringChecks() {}

  /** True when every char is whitespace or a space char, as the clock's trim counts blanks. */
  public static boolean isBlank(CharSequence text) {
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) return false;
    }
    return true;
  }
}

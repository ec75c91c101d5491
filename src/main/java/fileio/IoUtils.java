/*
 * Reads the whole file into memory and decodes it with the shared UTF-8 charset from TextEncoding.
 */
package fileio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import text.TextEncoding;

public final class IoUtils {
  private IoUtils() {}

  /** The whole file as UTF-8 text. */
  public static String readText(File file) throws IOException { return new String(Files.readAllBytes(file.toPath()), TextEncoding.CHARSET); }
}

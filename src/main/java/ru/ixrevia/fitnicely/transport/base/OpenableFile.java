/*
 * Holds a File; CountingRequestBody keeps one beside its delegate body.
 */
package ru.ixrevia.fitnicely.transport.base;

import java.io.File;

public class OpenableFile {
  public final File file;

  public OpenableFile(File file) {
    this.file = file;
  }
}

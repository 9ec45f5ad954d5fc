/*
 * Indexes the file entries of a JAR or ZIP archive once and reads an entry's bytes on request. The
 * constructor opens the archive, records one reader per non-directory entry under a name using the
 * platform separator, and closes the archive. Each later getEntryBytes call reopens the archive by
 * path, so the file must stay in place between calls.
 */
package com.quarilix.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class NdJarLoader {
  private String jarPath;
  /**
   * Maps each separator-adjusted entry name to its JarEntryReader.
   */
  private Hashtable entries;

  private static class JarEntryReader {
    private static final int DEFAULT_BUFFER_SIZE = 1024;
    private String jarPath;
    private ZipEntry entry;

    JarEntryReader(String jarPath, ZipEntry entry) {
      this.jarPath = jarPath;
      this.entry = entry;
    }

    byte[] readBytes() throws IOException, EOFException {
      ZipFile file = new ZipFile(jarPath);
      InputStream input = null;
      try {
        input = file.getInputStream(entry);
        // Passes the recorded uncompressed size as the read length, or 1024 when the size is
        // unknown (-1).
        return NdIOUtil.readAllBytes(input,
          (int)(entry.getSize() != -1 ? entry.getSize() : DEFAULT_BUFFER_SIZE));
      } finally {
        file.close();
      }
    }
  }

  public NdJarLoader(String jarPath) throws IOException {
    this.jarPath = jarPath;
    entries = new Hashtable();
    ZipFile file = new ZipFile(jarPath);
    Enumeration enu = file.entries();
    while (enu.hasMoreElements()) {
      ZipEntry entry = (ZipEntry)enu.nextElement();
      if (!entry.isDirectory()) {
        JarEntryReader jer = new JarEntryReader(this.jarPath, entry);
        String entryName = entry.getName();
        // Converts separators to the host style. On Windows an entry "a/b.class" is stored as
        // "a\b.class", and lookups must use that form.
        if (File.separatorChar == '\\') {
          entryName = entryName.replace('/', File.separatorChar);
        } else if (File.separatorChar == '/') {
          entryName = entryName.replace('\\', File.separatorChar);
        }
        entries.put(entryName, jer);
      }
    }
    file.close();
  }

  /**
   * An unknown name, including a directory name, raises FileNotFoundException rather than
   * returning null.
   */
  public byte[] getEntryBytes(String entryName) throws IOException, EOFException {
    JarEntryReader jer = (JarEntryReader)entries.get(entryName);
    if (jer != null) return jer.readBytes();
    else throw new FileNotFoundException(entryName);
  }

  public Enumeration getEntriesEnumeration() {
    return entries.keys();
  }
}

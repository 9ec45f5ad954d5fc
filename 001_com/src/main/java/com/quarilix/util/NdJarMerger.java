/*
 * Command-line tool that writes one ZIP file combining the entries of every input archive. The
 * first argument is the output path and the remaining arguments are inputs, read in order. With
 * fewer than two arguments it prints usage and exits with status 1. Each entry is copied whole
 * under its original name.
 */
package com.quarilix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class NdJarMerger {
  public static void main(String[] args) throws IOException {
    if (args.length < 2) {
      System.out.println(NdStrings.getString("JarMergerUsage"));
      System.exit(1);
    }

    File outputFile = new File(args[0]);
    OutputStream os = new FileOutputStream(outputFile);
    ZipOutputStream zos = new ZipOutputStream(os);

    Hashtable fileEntryNames = new Hashtable();
    ZipFile inputFile;
    ZipEntry zipEntry;

    try {
      for (int i = 1; i < args.length; ++i) {
        inputFile = new ZipFile(args[i]);
        try {
          Enumeration entries = inputFile.entries();
          while (entries.hasMoreElements()) {
            zipEntry = (ZipEntry)entries.nextElement();
            String entryName = zipEntry.getName();
            // The first occurrence of a name wins: a name already written from an earlier archive
            // is skipped, so later inputs cannot replace it.
            if (fileEntryNames.get(entryName) != null) continue;
            fileEntryNames.put(entryName, entryName);
            InputStream is = inputFile.getInputStream(zipEntry);
            try {
              byte[] bytes = NdIOUtil.readAllBytes(is);
              // The new ZipEntry carries only the name, so times and other attributes of the
              // source entry are not copied.
              zos.putNextEntry(new ZipEntry(entryName));
              zos.write(bytes, 0, bytes.length);
              zos.closeEntry();
            } finally {
              is.close();
            }
          }
        } finally {
          inputFile.close();
        }
      }
      zos.close();
    } catch (IOException e) {
      System.err.println(e.getMessage());
      throw e;
    } finally {
      // Closing again in finally covers the error path; any error from this repeat close is
      // ignored.
      try { zos.close(); } catch (Exception e) { }
      try { os.close(); } catch (Exception e) { }
    }
  }
}

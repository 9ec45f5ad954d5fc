package com.quarilix.dynobj.xml;

/**
 * This class contains version information.
 *
 */
public class NdVersion {

  /** The version. */
  private String version = "1.0";

  /** Default constructor. Does nothing. */
  public NdVersion() {}

  /**
   * Get the version.
   *
   * @return
   *          This version.
   */
  public String getVersion() {
      return version;
  }

  /**
   * Prints the source, revision and version to standard output.
   *
   * @param args
   *          Not currently used.
   */
  public static void main(String[] args) {
    // The Source and Revision markers are filled in by version control.
    String v = new NdVersion().getVersion();
    System.out.println("$Source$ " + "$Revision: 171682 $ Version: "  + v);
  }

}

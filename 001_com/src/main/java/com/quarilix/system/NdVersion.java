/*
 * Holds a fixed version string that getVersion returns; main prints it after fixed source and
 * revision text.
 */
package com.quarilix.system;

public class NdVersion
{
   public String getVersion()
   {
      return(version);
   }

   public static void main(String[] args)
   {
      // version is an instance field, so main has to create an instance to read it.
      String version = new NdVersion().getVersion();

      System.out.println
         ( "$Source: /fs1/masters/java/advcommon3x/src/com/quarilix/system/NdVersion.java,v $ " +
           "$Revision: 1.5.32.1 $ " +
           "Version: " + version );
   }

   ///////////////////////////////////////////////////////////////////////////
   //    private instance fields
   ///////////////////////////////////////////////////////////////////////////

   private String version =
      "1.0";
}

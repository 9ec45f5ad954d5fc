/*
 * Chooses a signature generator by platform and creates it reflectively from a class name. The
 * .NET check is tested before the Java2 check; when neither is enabled a RuntimeException is
 * thrown before any class is loaded.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.Java2Support;

public class NdSignatureGeneratorFactory {

   private static final String javaSignatureGeneratorClassName = "com.quarilix.util.java.NdJavaSignatureGenerator";

   private static final String dotNetSignatureGeneratorClassName = "com.quarilix.objects.dotnet.netonly.NdDotNETSignatureGenerator";

   private NdSignatureGeneratorFactory() {}

   /**
    * Creates the signature generator appropriate for the current platform.
    * 
    * @return a new signature generator
    */

   public static NdSignatureGenerator createSignatureGenerator() {

      String classname;
      if (NdDotNETLib.isDotNETSupportEnabled()) {
         classname = dotNetSignatureGeneratorClassName;
      }
      else if (Java2Support.isEnabled()) {
         classname = javaSignatureGeneratorClassName;
      }
      else {
         throw new RuntimeException(NdStrings.format1("NoImplementation", "NdSignatureGenerator"));
      }

      NdSignatureGenerator result;
      try {
         // A missing class, a missing public no-argument constructor or a wrong type is each
         // wrapped in NdWrappedRuntimeException naming the class.
         result = (NdSignatureGenerator) Class.forName(classname).newInstance();
      }
      catch (Exception e) {
         throw new NdWrappedRuntimeException(NdStrings.format1("UnableToLoadClass", classname), e);
      }

      return result;
   }
}

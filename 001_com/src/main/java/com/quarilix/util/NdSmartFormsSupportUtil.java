package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

/**
 * Support checks for presence and licensing of Smart Forms to provide support.
 */
public class NdSmartFormsSupportUtil {

   /**
    * Identifies if NdSmartForm is installed and provides adequate features for support.
    */
   public static boolean isSmartFormSupportAvailable() {

      // Support also requires the product to be installed and a license value above zero.
      if (NdSystemProperties.isSmartFormsEnabled() == false) {
         return false;
      }

      if (NdProductInfo.isProductInstalled("NdSmartForm") == false) {
         return false;
      }

      try {
         final int elementsBitField = 8;
         final int actionElementsLevel = 0;

         final String featureGroup;
         if (NdDotNETLib.isDotNETSupportEnabled()) {
            featureGroup = LicenseValidator.getEffectiveKey(14);
         }
         else {
            featureGroup = LicenseValidator.getEffectiveKey(11);
         }

         int value = LicenseValidator.getValidatedFeatureValue(featureGroup, elementsBitField);

         return value > actionElementsLevel;
      }
      catch (LicenseKeyException e) {
         // A license key problem counts as unsupported instead of propagating.
         return false;
      }
   }
}

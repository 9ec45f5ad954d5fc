/*
 * Supplies the localized colon text, looked up under the "Colon" key through NdStrings.
 */
package com.quarilix.util;

public class NdLocalizedConstants {

    public static String getColon() {
        return NdStrings.getString( "Colon" ); //$NON-NLS-1$
    }

}

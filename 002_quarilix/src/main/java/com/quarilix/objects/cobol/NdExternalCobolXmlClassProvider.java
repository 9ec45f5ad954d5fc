package com.quarilix.objects.cobol;

import com.quarilix.objects.base.NdExternalClassProvider;

/**
* The class provider interface for external COBOL Class Libraries.
*/
public interface NdExternalCobolXmlClassProvider extends NdExternalClassProvider {
    /**
     * The name the COBOL Class Provider is registered under.
     * 
     * @prod 
     */
    String COBOL_CLASS_PROVIDER_NAME = "COBOL";
}

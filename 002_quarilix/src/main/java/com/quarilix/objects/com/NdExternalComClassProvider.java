package com.quarilix.objects.com;

import com.quarilix.objects.base.NdExternalClassProvider;

/**
* The class provider interface for external COM Class Libraries.
*/
public interface NdExternalComClassProvider extends NdExternalClassProvider {
    /**
     * The name the COM Class Provider is registered under.
     * 
     * @prod 
     */
    String COM_CLASS_PROVIDER_NAME = "COM";
}

package com.quarilix.util;

/**
* A mix-in interface that can be used with Ndjects in order
* to make them implement and use the NdClassLoadingContext
* support classes.
**/
public interface NdClassLoadingContextProvider
{
    /**
    * Get the NdClassLoadingContext object for this object.
    **/
    public NdClassLoadingContext getClassLoadingContext();
} // end Interface NdClassLoadingContextProvider

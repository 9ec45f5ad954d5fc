package com.quarilix.util;

/**
* A mix-in interface that can be used with Ndjects in order
* to make them implement and use the NdClassLoadingContext
* support classes.
**/
public interface NdClassLoadingContextConsumer {
    /**
    * Set the NdClassLoadingContext for this object.
    **/
    public void setClassLoadingContext(NdClassLoadingContext ndc);
    
} // end Interface NdClassLoadingContextConsumer

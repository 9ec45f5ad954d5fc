package com.quarilix.objects.jdbc;

/**
 * Adjusts each new NdDbConnectionInfo; registered through
 * NdDbConnectionInfo.registerConnectionInfoCustomizer.
 */
public interface NdDbConnectionInfoCustomizer {

    /**
     * Returns nothing, so every adjustment is made in place on the given information.
     */
    void customizeConnectionInfo(NdDbConnectionInfo connectionInfo);
}

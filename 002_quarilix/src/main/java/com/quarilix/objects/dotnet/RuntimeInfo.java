/*
 * Reports a runtime's product name and version and its enabled, loaded, read-only and sealed
 * flags.
 */
package com.quarilix.objects.dotnet;

public interface RuntimeInfo {
    String getProductName();

    String getProductVersion();

    boolean isEnabled();

    boolean isLoaded();

    boolean isReadOnly();

    boolean isSealed();
}

package com.quarilix.objects.jdbc;

import com.quarilix.objects.base.NdExternalClassProvider;

/**
 * The class provider interface for external JDBC classes; the JDBC type descriptors name it as
 * their provider.
 */
public interface NdExternalJDBCClassProvider extends NdExternalClassProvider {
}

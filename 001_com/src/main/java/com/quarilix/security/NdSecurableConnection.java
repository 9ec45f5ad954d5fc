/*
 * Base connection that also exposes its name, repository name, system description and a table of
 * connection arguments.
 */
package com.quarilix.security;

import com.quarilix.util.credentials.NdBaseConnection;

import java.util.Hashtable;

public interface NdSecurableConnection extends NdBaseConnection {

    @Override
    String getName();
    String getRepositoryName();
    String getSystemDescription();
    Hashtable getConnectionArgs();
}

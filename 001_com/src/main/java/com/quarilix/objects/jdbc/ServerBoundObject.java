/*
 * Pairs a held object with the NdDbServer that DbQuery, DbStatement and their subclasses reach
 * through getServer to forward their API calls.
 */
package com.quarilix.objects.jdbc;

public class ServerBoundObject {
    ServerBoundObject(
      NdDbServer server,
      Object object) {
        this.server = server;
        this.object = object;

        return;
    }

    /**
     * Only the held object can be replaced after construction; the server reference has no setter.
     */
    void setObject(Object object) {
        this.object = object;

        return;
    }

    Object getObject() {
        return object;
    }

    NdDbServer getServer() {
        return server;
    }

    private NdDbServer server;

    private Object object;
}

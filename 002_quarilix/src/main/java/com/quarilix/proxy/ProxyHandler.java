package com.quarilix.proxy;

/**
 * <p/> The ProxyHandler is an interface used to handle additional processing
 * with a LocalObjectTable.
 */
public interface ProxyHandler {

    /**
     * Called with the table to run extra work on it.
     */
    public void handle(LocalObjectTable objectTable);
}

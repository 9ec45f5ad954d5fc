package com.quarilix.proxy;

/**
 * A source of local objects, given a
 * {@link com.quarilix.proxy.StringKey}.
 */
public interface LocalObjectTable {

    /**
     * Returns the <code>LocalObject</code> identified by the
     * key.
     *
     * @param key identifies the local object, relative to the table.
     */
    public abstract NdLocalObject getLocalObject(StringKey key);


    /**
     * Adds (or re-adds) the entity object into the repository.
     */
    public abstract void addLocalObject(NdLocalObject entity);

    /**
     * Removes the entity object from the repository.
     */

    public abstract void removeLocalObject(NdLocalObject entity);
}

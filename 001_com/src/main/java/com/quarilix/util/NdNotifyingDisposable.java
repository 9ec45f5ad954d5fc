package com.quarilix.util;

/**
 * Interface to the methods that allow objects to notify registered listeners when they have been
 * disposed.
 */
public interface NdNotifyingDisposable {

    /**
     * Add a notification listener for the destruction of the object.
     * 
     * @param l
     *            The listener to add
     */
    public void addNdDisposableListener( NotificationListener l );

    /**
     * Removes a listener from notifications.
     * 
     * @param l
     *            The listener to remove.
     */
    public void removeNdDisposableListener( NotificationListener l );

}

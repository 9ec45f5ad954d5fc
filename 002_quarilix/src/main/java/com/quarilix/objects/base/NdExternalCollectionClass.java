package com.quarilix.objects.base;

/**
 * Does not extend NdExternalClass; it covers only collection members: containment, enumeration and
 * change notification.
 */
public interface NdExternalCollectionClass
{
    //--Interface methods
    public NdExternalIndexedProperty getIsContainedProperty();
    public NdExternalEnumerationClass getEnumerationClass();
    public NdExternalMethod getEnumerationMethod();
    
    /**
     * Indicates whether objects of this collection class notify if their contents change.
     * 
     * @return whether the collection provides contents change notification
     */
    public boolean notifiesOnItemChanges();
    
    /**
     * Returns the methods of this collection class that modify the
     * collection's contents.
     * 
     * @return contents modification methods for the collection class
     */
    public NdExternalMethod[] getContentsModificationMethods();
}

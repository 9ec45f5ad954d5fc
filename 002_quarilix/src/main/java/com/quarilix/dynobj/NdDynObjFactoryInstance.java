package com.quarilix.dynobj;

/**
 * Implemented by instances created by a dynamic object factory, which
 * calls it just before the instance is returned to the calling code.
 */
public interface NdDynObjFactoryInstance
{
    /**
     * This method is invoked for an instance to do final setup tasks.
     */
    public void finishInitialization();
}

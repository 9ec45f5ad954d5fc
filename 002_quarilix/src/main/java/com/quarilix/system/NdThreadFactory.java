package com.quarilix.system;

/**
 * A factory for new thread instances. Instances of this interface can be
 * used to customize object creation.
 */
public interface NdThreadFactory
{
    /**
     * Creates a new <code>Thread</code> instance.
     * @param runnable an object with a <code>{@link Runnable#run}</code> method.
     * @return the <code>Thread</code> instance.
     */
    Thread newThread(Runnable runnable);
}

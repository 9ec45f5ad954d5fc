package com.quarilix.objects.base;

/**
 * A referent that may be collected, paired with a strongly held referent.
 */
public interface NdWeakReference
{
    /**
     * @return the referent, or null once it has been collected
     */
    public Object getReferent();

    /**
     * @return the strongly held referent
     */
    public Object getStrongReferent();
}

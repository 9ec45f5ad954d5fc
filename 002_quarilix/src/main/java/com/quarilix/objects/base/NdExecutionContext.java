package com.quarilix.objects.base;

import com.quarilix.util.NdClassLoadingContext;

/**
 * Context in which external objects are invoked. Mapping operations take the
 * context as an argument.
 *
*/
public interface NdExecutionContext
{
    /**
     * Gets the external class mapper used by this context.
     *
     * @return external class mapper
     */
    public NdExternalClassMapper getClassMapper();

    /**
      * Gets the class provider provider.
      *
      * @return class provider provider
      */
    public NdExternalClassProviderProvider getClassProviderProvider();

    /**
     * Gets the external object mapper used by this context.
     *
     * @return external object mapper
     */
    public NdExternalObjectMapper getObjectMapper();

    /**
     * Gets the external context used by this context.
     *
     * @return external context
     */
    public NdExternalContext getExternalContext();

    /**
     * Gets the current class-loading context.
     *
     * @return class-loading context
     */
    public NdClassLoadingContext getClassLoadingContext();

    /**
     * Clones an object.
     *
     * @param object object to clone
     */
    public Object clone(Object object) throws CloneNotSupportedException;

    /**
     * Tests whether the current call occurs within a native mapping context.
     *
     * @return true iff within a native mapping context
     */
    public boolean isInNativeMappingContext();

    /**
     * Begins a native mapping context.
     *
     * @return flag to be passed to <code>endNativeMappingContext</code>
     */
    public boolean beginNativeMappingContext();

    /**
     * Ends a native mapping context.
     *
     * @param allowMultiplePushes the flag returned by <code>beginNativeMappingContext</code>
     */
    public void endNativeMappingContext(boolean allowMultiplePushes);
}

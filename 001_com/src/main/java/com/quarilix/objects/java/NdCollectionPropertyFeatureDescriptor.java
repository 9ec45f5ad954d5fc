package com.quarilix.objects.java;

import java.lang.reflect.Method;

/**
 * Feature descriptor of a collection property; its getter and setter may be overridden.
 */
public interface NdCollectionPropertyFeatureDescriptor extends NdCollectionFeatureDescriptor
{
    /**
     * The getter and setter overrides come separately, so either may be overridden alone.
     */
    Method getGetterOverride();

    Method getSetterOverride();
}

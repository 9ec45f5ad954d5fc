package com.quarilix.objects.java;

import java.lang.reflect.Method;

/**
 * Property method descriptor for Java collections.
 */
public
class PropertyMethodDescriptor extends ReplaceFeatureDescriptor implements NdCollectionPropertyFeatureDescriptor {

    /**
     * Construct a custom property method descriptor.
     *
     * @param acKind   the descriptor kind.
     * @param methods  the collection methods.
     * @param getterM  the class getter method.
     * @param setterM  the class setter method.
     */
    public
    PropertyMethodDescriptor(int acKind, Integer methods[], Method getterM, Method setterM) {
        // The getter and setter may be null; they are returned unchanged as overrides.
        super(acKind, methods);
        getterMethod = getterM;
        setterMethod = setterM;
    }

    /**
     * Get the method that gets the state for the property.
     *
     * @return the getter method.
     */
    @Override
    public
    Method getGetterOverride() {
        // Returns the getter given to the constructor, which may be null.
        return getterMethod;
    }


    /**
     * Get the method that sets the state for the property that is being represented.
     *
     * @return the setter method.
     */
    @Override
    public
    Method getSetterOverride() {
        return setterMethod;
    }

    private Method getterMethod;
    private Method setterMethod;
}

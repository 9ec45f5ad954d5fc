package com.quarilix.objects.java;

import java.lang.reflect.Method;

/**
 * Property method descriptor for Java collection "is contained" properties.
 */
public
class IsContainedPropertyMethodDescriptor extends PropertyMethodDescriptor implements NdCollectionIsContainedPropertyFeatureDescriptor {

    /**
     * Construct a custom property method descriptor.
     *
     * @param acKind  the descriptor kind.
     * @param methods the collection methods.
     * @param getterM the class getter method.
     * @param setterM the class setter method.
     */
    public
    IsContainedPropertyMethodDescriptor(int acKind, Integer methods[], Method getterM, Method setterM) {
        // Adds only the is-contained interface; the getter and setter are stored by
        // PropertyMethodDescriptor.
        super(acKind, methods, getterM, setterM);
    }
}

package com.quarilix.objects.java;

/**
 * Enumeration method descriptor for Java collections.
 */
public
class EnumerationMethodDescriptor extends ReplaceFeatureDescriptor implements NdCollectionEnumerationMethodFeatureDescriptor {

    /**
     * Construct an enumeration method descriptor.
     *
     * @param acKind   the descriptor kind.
     * @param methods  the collection methods.
     */
    public
    EnumerationMethodDescriptor(int acKind, Integer methods[]) {
        // All state is held by ReplaceFeatureDescriptor; this type only adds the
        // enumeration-method interface.
        super(acKind, methods);
    }
}

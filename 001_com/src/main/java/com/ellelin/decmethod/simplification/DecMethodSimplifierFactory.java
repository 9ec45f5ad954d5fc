/*
 * Creates DecMethodSimplifier instances through a single no-argument method.
 */
package com.ellelin.decmethod.simplification;

public interface DecMethodSimplifierFactory {

    public DecMethodSimplifier newDecMethodSimplifier();

}

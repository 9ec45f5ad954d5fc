/*
 * Marker type passed to simplify; it declares no methods.
 */
package com.ellelin.decmethod.simplification;

public interface DecMethodSimplificationContext {

}

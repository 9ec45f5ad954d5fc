/*
 * Callback receiving a DecMethodSimplificationReport of simplification statistics and methods.
 */
package com.ellelin.decmethod.simplification;

public interface DecMethodSimplifierListener {

    public void onDecMethodSimplificationEvent(final DecMethodSimplificationReport report);

}

/*
 * Supplies a new ObjectStack on each call, as this package's StackFactory implementation.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.StackFactory;
import com.quarilix.objects.base.ObjectSequence;

public class NdJavaStackFactory extends StackFactory {
    @Override
    public ObjectSequence createStackTraceSource() {
        return new ObjectStack();
    }
}

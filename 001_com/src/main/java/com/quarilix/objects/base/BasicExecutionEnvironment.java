/*
 * Holds an execution environment descriptor fixed at construction; the constructor asserts it is
 * non-null, and the final getter keeps subclasses from returning another value.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdBaseObject;

/**
 * <p>
 * Execution environment with a fixed descriptor.
 * </p>
 */
public class BasicExecutionEnvironment implements ExecutionEnvironment {
    private final String descriptor;

    public BasicExecutionEnvironment(String executionEnvironmentDescriptor) {
        NdBaseObject.advAssert(executionEnvironmentDescriptor != null);
        descriptor = executionEnvironmentDescriptor;
    }

    public final String getExecutionEnvironmentDescriptor() {
        return descriptor;
    }
}

/*
 * A compilation failure that carries a message and/or a cause, plus the index of the source unit
 * that failed. The index stays UNKNOWN_SOURCE (-1) for the constructors that take no index.
 */
package com.quarilix.codegen;

import com.quarilix.util.NdWrappedException;

public class NdJavaCompilationException extends NdWrappedException {

    public NdJavaCompilationException(String errorMessage) {
        super(errorMessage);
    }

    public NdJavaCompilationException(int failedSourceIndex, String errorMessage) {
        super(errorMessage);
        this.failedSourceIndex = failedSourceIndex;
    }

    public NdJavaCompilationException(Throwable ex) {
        super(ex);
    }

    public NdJavaCompilationException(String errorMessage, Throwable ex) {
        super(errorMessage, ex);
    }

    public NdJavaCompilationException(int failedSourceIndex, String errorMessage, Throwable ex) {
        super(errorMessage, ex);
        this.failedSourceIndex = failedSourceIndex;
    }

    public int getFailedSourceIndex() {
        // An index into the units array given to compile, for example 0 for the first unit, or -1
        // when unknown.
        return failedSourceIndex;
    }

    /**
     * -1 is never a valid array index, so it cannot be mistaken for a real source position.
     */
    public static final int UNKNOWN_SOURCE = -1;

    private int failedSourceIndex = UNKNOWN_SOURCE;
}

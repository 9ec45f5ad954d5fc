/*
 * A single diagnostic message: a severity code (ERROR 1, WARNING 2, INFO 3) and its text.
 */
package com.quarilix.codegen;

public interface NdDiagnostic {

    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;

    public int getType();

    public String getMessage();
}

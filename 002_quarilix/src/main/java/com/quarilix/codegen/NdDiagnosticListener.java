/*
 * Callback through which diagnostics are delivered, one report call per diagnostic.
 */
package com.quarilix.codegen;

public interface NdDiagnosticListener {

    public void report(NdDiagnostic diagnostic);
}

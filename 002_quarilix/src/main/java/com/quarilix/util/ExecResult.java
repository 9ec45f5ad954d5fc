/*
 * Holds the standard output lines, standard error lines and exit code of a finished command.
 */
package com.quarilix.util;

/**
 * Value available from execution of a command.
 */
public final class ExecResult
{
    private final String[] output;
    private final String[] errors;
    private final int exitCode;

    /**
     * Package-private, so only code in this package creates results; the arrays are kept and
     * returned as given.
     */
    ExecResult(final String[] output,final String[] errors,final int exitCode)
    {
	this.output   = output;
	this.errors   = errors;
	this.exitCode = exitCode;
    }

    public String[] getOutput() { return output; }
    public String[] getErrors() { return errors; }
    public int getExitCode()    { return exitCode; }
}

package com.quarilix.util;

import java.io.IOException;

/**
 *  Interface for executing external commands.
 *
 */
public interface CommandExecutor
{
    /**
     * Executes specified command in a new process and returns an ExternalProcess adapter object
     * for working with the created process.
     * @param commandLine A string containing the name of the command to be executed.
     * @param args Collection of strings that specify arguments to pass to new process.
     * @param environ Environment variable settings strings. {"FOO=bar},{"BAR=baz"}
     * @param dir Path of working directory for new process.
     * @throws IOException When an error is occurs during process creation.
     * @return ExternalProcess object adapter to running process.
     */
    public ExternalProcess executeCommand(String commandLine,
                                          String[] args,
                                          String[] environ,
                                          String dir)
                                                  throws IOException;

    /**
     * Executes specified command in default shell and returns an ExternalProcess adapter object
     * for working with the created process.
     * @param commandLine A string containing the name of the command to be executed.
     * @param args Collection of strings that specify arguments to pass to new process.
     * @param environ Environment variable settings strings. {"FOO=bar},{"BAR=baz"}
     * @param dir Path of working directory for new process.
     * @throws IOException When an error is occurs during process creation.
     * @return ExternalProcess object adapter to running process.
     */
    public ExternalProcess executeShellCommand(String commandLine,
                                               String[] args,
                                               String[] environ,
                                               String dir)
                                                            throws IOException;
}

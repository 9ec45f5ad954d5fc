package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.Java2Lib;
import com.quarilix.system.NdNativeThread;
import com.quarilix.system.NdNativeThreadFactory;
import com.quarilix.system.NdThreadUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Wrapper to execute external command objects.
 */
public class CommandRunner
{
    /** Singleton command executor. */
    private static CommandExecutor newLib;

    /**
     * Returns the default command executor implementation.
     * @return Default command executor.
     */
    public static synchronized CommandExecutor getExecutor()
    {
        // Created once under the class lock; every later call returns the same executor.
        if ( newLib == null )
        {
            String javaExecutor;

            // The first matching platform wins: .NET support is checked before Java 2.
            if (NdDotNETLib.isDotNETSupportEnabled())
                javaExecutor = "com.quarilix.objects.dotnet.netonly.NdDotNETExternalCommandExecutor";
            else if ( Java2Lib.isJava2Enabled() )
                javaExecutor = "com.quarilix.objects.java.java2.NdJava2ExternalCommandExecutor";
            else
                javaExecutor = "com.quarilix.objects.java.NdJava1ExternalCommandExecutor";

            Class<?> lib;
            try {
                lib = Class.forName(javaExecutor);
            } catch (ClassNotFoundException e) {
                // Class loading and instantiation failures become unchecked so callers need not
                // declare them.
                throw new NdWrappedRuntimeException(e);
            }

            try {
                newLib = (CommandExecutor) lib.newInstance();
            } catch (InstantiationException e) {
                throw new NdWrappedRuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }

        return newLib;
    }

    /**
     * Inner class used by execute() to read output from executed process.
     */
    private static class LineReader implements Runnable
    {
	private LineNumberReader reader;
    	private Vector lines;

    	/**
    	 * Creates new InputStream reader object.
    	 * @param stream Stream to read lines from.
    	 * @param lines  Vector to append lines to.
    	 */
    	public LineReader(final InputStream stream,final Vector lines)
    	{
    	    this.reader = new LineNumberReader(new InputStreamReader(stream));
    	    this.lines  = lines;
    	}

    	/**
    	 * Runs thread to read lines into destination vector.
    	 */
    	public void run()
    	{
            String line;

            try
            {
                // Runs until end of stream; the Vector is synchronized, so appending from this
                // thread while others read its size is allowed.
                while ( (line = reader.readLine()) != null )
                    lines.addElement(line);

                reader.close();
            }

            catch (IOException e) {
                // The exception ends this reader thread only; the lines read so far stay in the
                // vector.
                throw new NdWrappedRuntimeException(e);
            }
    	}
    }

    /**
     * Utility class that pumps an input stream to an outputstream.
     */
    private static class StreamPumper implements Runnable
    {
        private InputStream input;
        private OutputStream output;

        public StreamPumper(final InputStream input, final OutputStream output)
        {
            this.input = input;
            this.output = output;
        }

        public void run()
        {
            try {
                byte[] buffer = new byte[4096];

                // Copies until end of stream, then flushes; the output is not closed here.
                for (int c = 0; (c = input.read(buffer, 0, buffer.length)) != -1; )
                    output.write(buffer, 0, c);
                output.flush();
            } catch (IOException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
    }

    /**
     * Internal function used by execute() to collect all output from an external executable or script
     * running in a new process.
     * @param process External process object representing commnand or script.
     * @return Output lines, error lines and exit code of the process.
     * @exception IOException Unexpected error.
     */
    private static ExecResult collectOutput(final ExternalProcess process)
        						throws IOException,InterruptedException
    {
    	// start pulling lines from process stdout
    	InputStream        in    = process.getInputStream();
    	Vector             lines = new Vector();
    	NdNativeThreadFactory threadFactory = NdThreadUtil.getNativeThreadFactory();
    	// Both streams are drained on separate threads before waiting, so a process that fills one
    	// pipe cannot block while the other is being read.
    	NdNativeThread thread1 = threadFactory.newNativeThread(new LineReader(in, lines));
    	thread1.start();

    	// start pulling lines from process stderr
    	InputStream        err     = process.getErrorStream();
    	Vector             errlines = new Vector();
    	NdNativeThread thread2 = threadFactory.newNativeThread(new LineReader(err, errlines));
    	thread2.start();

    	// wait here for process to finish
    	int exitCode = process.waitFor();

    	// make sure threads are done pulling lines
    	thread1.join();
    	// Joining after waitFor makes sure every line written before exit is in the vectors before
    	// they are copied.
    	thread2.join();

    	// push results to array
    	String[] stdout = new String[lines.size()];
    	lines.copyInto(stdout);

    	// push results to array
    	String[] stderr = new String[errlines.size()];
    	errlines.copyInto(stderr);

    	// return result
    	return new ExecResult(stdout, stderr, exitCode);
    }

    /**
     * Executes command in a new process.
     * @param commandLine Command name or path.
     * @param commandLineArgs Arguments to pass command or script.
     * @param envp Array of environment variable/value strings to
     *        set in the new process.
     * @param workingDirectory Working directory command should execute in.
     * @return Text output from command or script, and error information from process.
     * @exception IOException Unexpected error.
     */
    public static ExecResult execute(final String   commandLine,
                                     final String[] commandLineArgs,
                                     final String[] envp,
                                     final String   workingDirectory)
        				        throws IOException,InterruptedException
    {
        // execute the command
        ExternalProcess process = getExecutor().executeCommand(commandLine, commandLineArgs, envp, workingDirectory);

        // Blocks until the process exits and both output streams reach end of stream.
        ExecResult result = collectOutput(process);

        // Called only after the output is collected, to release the process resources.
        process.destroy();

        return result;
    }

    /**
     * Executes shell command. Function passes these arguments to shell executable for platform.
     * @param commandLine Command name or path.
     * @param commandLineArgs Arguments to pass command or script.
     * @param envp Array of environment variable/value strings to
     *        set in the new process.
     * @param workingDirectory Working directory command should execute in.
     * @return Text output from command or script, and error information from process.
     * @exception IOException Unexpected error.
     */
    public static ExecResult executeShell(final String commandLine,
                                          final String[] commandLineArgs,
                                          final String[] envp,
                                          final String workingDirectory)
            throws IOException, InterruptedException
    {
        // execute the command
        CommandExecutor executor = getExecutor();
        String xcec = commandLine;
        String[] xceca = commandLineArgs;
        // Path processing applies only to this executor type; the argument array is rewritten in
        // place, so the caller's array may change.
        if (executor instanceof NdAbstractExternalCommandExecutor) {
            xcec = ((NdAbstractExternalCommandExecutor) executor).processingPath(xcec);
            ((NdAbstractExternalCommandExecutor) executor).processingPath(xceca);
        }
        ExternalProcess process = executor.executeShellCommand(xcec, xceca, envp, workingDirectory);

        ExecResult result = collectOutput(process);

        process.destroy();

        return result;
    }

    /**
     * Redirects output of external process to the named files.
     * @param proc External process.
     * @param outputFile Destination file for standard output.
     * @param stderrFile Destination file for standard error.
     * @exception IOException Error opening a file.
     */
    public static void redirectToFiles(final ExternalProcess proc,
                                       final String outputFile,
                                       final String stderrFile)
                                                            throws IOException
    {
        // If the second file cannot be opened, the first stream stays open and nothing is
        // redirected.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
        OutputStream err = new BufferedOutputStream(new FileOutputStream(stderrFile));
        redirectOutput(proc, out, err);
    }

    /**
     * Redirects output of external process to output streams.
     * Caller can do this to prevent a process's output to overflow buffers
     * while long running processes.
     * @param p External process.
     * @param out Destination output stream.
     * @param err Destination error stream.
     */
    public static void redirectOutput(final ExternalProcess p,
                                      final OutputStream out,
                                      final OutputStream err)
    {
        NdNativeThreadFactory factory = NdThreadUtil.getNativeThreadFactory();

        InputStream in = p.getInputStream();
    	NdNativeThread thread2 = factory.newNativeThread(new StreamPumper(in, out));
    	// Daemon threads do not keep the JVM alive; the output streams are never closed here.
    	thread2.setDaemon(true);
    	thread2.start();

        in = p.getErrorStream();
        NdNativeThread thread3 = factory.newNativeThread(new StreamPumper(in, err));
        thread3.setDaemon(true);
        thread3.start();
    }

    /**
     * Waits until the specified external process has output available or the timeout passes.
     * @param p External process.
     * @param timeoutvalue Expected timeout, in milliseconds.
     */
    public static void waitWithTimeout(final ExternalProcess p,
            final int timeoutvalue)
    {
        // The scanner holds this monitor while polling, and wait(100) releases it so the caller
        // can enter its own wait.
        final Object returner = new Object();
        Thread scanner = new Thread() {
            @Override
            public void run()
            {
                synchronized (returner)
                {
                    try
                    {
                        InputStream in = p.getInputStream();
                        InputStream err = p.getErrorStream();
                        boolean looping = true;
                        int elapsed = 0;

                        while ( looping )
                        {
                            if (in.available() > 0 || err.available() > 0)
                            {
                                looping = false;
                            }
                            else
                            {
                                // Elapsed time counts wait calls at 100 ms each, not wall time;
                                // with timeoutvalue 250 the loop stops after the third wait, 300
                                // counted ms.
                                elapsed += 100;
                                returner.wait(100);
                                if (elapsed > timeoutvalue)
                                    looping = false;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    finally
                    {
                        // Wakes the caller as soon as output appears or the scan ends, before
                        // timeoutvalue runs out.
                        returner.notify();
                    }
                }
            }
        };


        synchronized (returner)
        {
            try {
                scanner.start();
                // The caller waits at most timeoutvalue ms in any case; a wait of 0 would wait
                // until notified.
                returner.wait(timeoutvalue);
            }
            catch (InterruptedException e)
            {
            } finally {
                // Stops the scanner if the caller returns first.
                scanner.interrupt();
            }
        }
    }
}

package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.Java2Support;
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
 * Utility that runs external commands through a platform-specific executor and collects or redirects the output and error streams of the started
 * process.
 */
public class CommandRunner
{
    /**
     * Cached after the first successful getExecutor() call and never reset, so the platform choice
     * is fixed for the rest of the run.
     */
    private static CallDispatcher executor;

    /**
     * Returns the command executor implementation matching the currently enabled platform support (.NET, Java 2 or Java 1), creating it on first
     * use.
     */
    public static synchronized CallDispatcher getExecutor()
    {
        if ( executor == null )
        {
            String commandRunnerClName;

            // The checks run in order, so .NET support takes precedence over Java 2 support even
            // when both are enabled.
            if ( NdDotNETLib.isDotNETSupportEnabled() )
            {
                commandRunnerClName = "com.quarilix.objects.dotnet.netonly.NdDotNETExternalCommandExecutor";
            }
            else if ( Java2Support.isEnabled() )
            {
                commandRunnerClName = "com.quarilix.objects.java.java2.NdJava2ExternalCommandExecutor";
            }
            else
            {
                commandRunnerClName = "com.quarilix.objects.java.NdJava1ExternalCommandExecutor";
            }

            Class commandRunnerCl;
            try
            {
                // The executor is loaded by name so that only the class for the active platform
                // has to be present at run time; a missing class surfaces as a wrapped runtime
                // exception.
                commandRunnerCl = Class.forName( commandRunnerClName );
            }
            catch ( ClassNotFoundException e )
            {
                throw new NdWrappedRuntimeException( e );
            }

            try
            {
                // newInstance() requires a public no-argument constructor on the executor class.
                executor = (CallDispatcher)commandRunnerCl.newInstance();
            }
            catch ( InstantiationException e )
            {
                throw new NdWrappedRuntimeException( e );
            }
            catch ( IllegalAccessException e )
            {
                throw new NdWrappedRuntimeException( e );
            }
        }

        return executor;
    }

    /**
     * Drains one process stream line by line into a shared Vector and closes the reader at end of
     * stream.
     */
    private static class LineReaderTask implements Runnable
    {
        private LineNumberReader reader;
        private Vector lines;

        public LineReaderTask( InputStream stream, Vector lines )
        {
            this.reader = new LineNumberReader( new InputStreamReader( stream ) );
            this.lines = lines;
        }

        public void run()
        {
            try
            {
                String line;

                while ( (line = reader.readLine()) != null )
                {
                    // Vector is synchronized, and each task writes to its own Vector, so no
                    // further locking is needed here.
                    lines.addElement( line );
                }

                reader.close();
            }
            catch ( IOException e )
            {
                throw new NdWrappedRuntimeException( e );
            }
        }
    }

    /**
     * Copies raw bytes from a process stream to an output stream until end of stream, then flushes
     * the output. The output is never closed here.
     */
    private static class StreamCopier implements Runnable
    {
        private InputStream input;
        private OutputStream output;

        public StreamCopier( InputStream input, OutputStream output )
        {
            this.input = input;
            this.output = output;
        }

        public void run()
        {
            try
            {
                byte[] buf = new byte[ 4096 ];

                int count;
                while ( (count = input.read( buf, 0, 4096 )) != -1 )
                {
                    output.write( buf, 0, count );
                }
                output.flush();
            }
            catch ( IOException e )
            {
                // A read failure whose message contains this text is ignored, so the copier just
                // stops once the stream is closed underneath it. Any other IOException is rethrown
                // wrapped. A null message would throw NullPointerException here.
                if ( e.getMessage().indexOf( "Cannot access a closed file" ) < 0 )
                {
                    throw new NdWrappedRuntimeException( e );
                }
            }
        }
    }

    /**
     * Collects the output to both standard and error output streams into string arrays, together with the exit code. The readers close the
     * streams once they are exhausted.
     */
    private static SplitResult collectOutput( ProcessFacade c ) throws IOException, InterruptedException
    {
        InputStream stream = c.getInputStream();

        Vector outLines = new Vector();
        NdNativeThreadFactory threadFactory = NdThreadUtil.getNativeThreadFactory();
        // Both streams must be drained at the same time, or the process can block once one pipe
        // buffer fills while the other is being read.
        NdNativeThread outThread = threadFactory.newNativeThread( new LineReaderTask( stream, outLines ) );
        outThread.start();

        stream = c.getErrorStream();

        Vector errLines = new Vector();
        NdNativeThread errThread = threadFactory.newNativeThread( new LineReaderTask( stream, errLines ) );
        errThread.start();

        // waitFor() returning does not mean the output has been read completely, so the joins
        // below are needed before the Vectors are copied.
        int exitCode = c.waitFor();

        outThread.join();
        errThread.join();

        String[] outLog = new String[ outLines.size() ];
        outLines.copyInto( outLog );

        String[] errLog = new String[ errLines.size() ];
        errLines.copyInto( errLog );

        return new SplitResult( outLog, errLog, exitCode );
    }

    /**
     * Executes command, providing environment, and then returns output log, synchronizing with command completion
     */
    public static SplitResult execute( String command, String[] args, String[] env, String dir ) throws IOException, InterruptedException
    {
        ProcessFacade c = getExecutor().execute( command, args, env, dir );

        SplitResult l = collectOutput( c );

        // The process is destroyed only after it has exited and both streams have been read, so no
        // output is lost.
        c.destroy();
        
        return l;
    }
    
    /**
     * Like execute(), but lets an NdAbstractExternalCommandExecutor process the command and argument paths first.
     */
    public static SplitResult executeWithPath( String command, String[] args, String[] env, String dir ) throws IOException, InterruptedException
    {
        CallDispatcher commandExecutor = getExecutor();
        if( commandExecutor instanceof NdAbstractExternalCommandExecutor )
        {
            // The return value is used for the command. The same call on args is assumed to
            // rewrite the array in place, because its result is discarded.
            command = ((NdAbstractExternalCommandExecutor)commandExecutor).processingPath( command );
            ((NdAbstractExternalCommandExecutor)commandExecutor).processingPath( args );
        }
        
        // Unlike execute(), this path dispatches through executeRemote().
        ProcessFacade c = commandExecutor.executeRemote( command, args, env, dir );
        
        SplitResult l = collectOutput( c );
        
        c.destroy();
        
        return l;
    }
    
    /**
     * Redirects standard and error outputs of the process being launched to the specified files.
     */
    public static void redirectToFiles( ProcessFacade c, String outFileName, String errFileName ) throws IOException
    {
        // If the second FileOutputStream fails to open, the first one is left open.
        redirectToStreams( c, new BufferedOutputStream( new FileOutputStream( outFileName ) ),
                           new BufferedOutputStream( new FileOutputStream( errFileName ) ) );
    }

    /**
     * Redirects standard and error outputs of the process being launched to the specified streams.
     */
    public static void redirectToStreams( ProcessFacade p, OutputStream stdOut, OutputStream errOut )
    {
        NdNativeThreadFactory threadFactory = NdThreadUtil.getNativeThreadFactory();
        // The variable name says stderr, but this is the process's standard output and it goes to
        // stdOut.
        InputStream stderr = p.getInputStream();
        NdNativeThread outThread = threadFactory.newNativeThread( new StreamCopier( stderr, stdOut ) );
        // Daemon threads keep an unfinished copy from holding the JVM open at exit. The copiers
        // flush the streams at end of output; callers must close them themselves.
        outThread.setDaemon( true );
        outThread.start();
        stderr = p.getErrorStream();
        NdNativeThread errThread = threadFactory.newNativeThread( new StreamCopier( stderr, errOut ) );
        errThread.setDaemon( true );
        errThread.start();
    }

    /**
     * Waits up to the given timeout until the process produces any output on its standard or error stream.
     */
    public static void awaitOutput( final ProcessFacade c, final int timeout )
    {
        final Object lock = new Object();
        
        // The helper polls both streams every 100 ms while holding the lock; lock.wait() releases
        // the lock between polls.
        Thread thread = new Thread()
        {
            public void run()
            {
                synchronized(lock)
                {
                    try
                    {
                        InputStream out = c.getInputStream(), err = c.getErrorStream();

                        boolean waiting = true;

                        int slept = 0;

                        while ( waiting )
                        {
                            if ( out.available() <= 0 && err.available() <= 0 )
                            {
                                slept += 100;
                                lock.wait( 100 );

                                // The timeout counts sleep steps, not wall time. For example, with
                                // timeout 250 it gives up after the third wait (slept = 300).
                                if ( slept > timeout )
                                {
                                    // Give up once the timeout has passed
                                    waiting = false;
                                }
                                continue;
                            }

                            waiting = false;
                        }
                    }
                    catch( Exception ignore ) {}
                    finally
                    {
                        // Wakes the caller as soon as output is seen or the wait is abandoned.
                        lock.notify();
                    }
                }
            }
        };
                
        synchronized( lock )
        {
            try
            {
                thread.start();
                // This bounds the caller's wait at the timeout even if the helper keeps polling.
                // The wait releases the lock, which lets the helper run.
                lock.wait( timeout );
            }
            catch( InterruptedException ignore ) {}
            finally
            {
                // Interrupts the helper so a poll loop that is still sleeping ends with
                // InterruptedException.
                thread.interrupt();
            }
        }
    }
}

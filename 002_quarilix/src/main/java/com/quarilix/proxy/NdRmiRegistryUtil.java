/*
 * Command-line entry point that starts an NdRmiRegistry. execute prints usage for -help; otherwise
 * it reads the options, passes them to the five-argument constructor, and ends the process with
 * status 1 if construction fails. main hands the arguments to the inherited doExecute.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdCommandLineUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;

/**
 * <p/> The NdRmiRegistryUtil is a command line utility
 * used to run an instance of the NdRmiRegistry.
 */
public class NdRmiRegistryUtil extends NdCommandLineUtil {

    protected NdRmiRegistryUtil(String[] args) {
        super(args, true);
    }

    protected void showUsage() {
        System.out.println(NdStrings.getMessage("NdRmiRegistryUsage"));
        System.out.println();
        System.out.println(NdStrings.getMessage("NdRmiRegistryArgs"));
    }

    protected int execute() throws Exception {
        if (hasArg("-help")) {
            showUsage();
            return 0;
        }
        // -initialContextFactory, -port and -protocol carry values. -noAutoStart and -rebind are
        // flags that count only by being present.
        String factory = getArg("-initialContextFactory");
        String port = getArg("-port");
        String protocol = getArg("-protocol");
        boolean noAutoStart = hasArg("-noAutoStart");
        boolean rebind = hasArg("-rebind");

        // The instance is not kept. Its constructor does all the work of finding or binding the
        // registry object.
        try {
            new NdRmiRegistry(protocol, port, factory, noAutoStart, rebind);
        } catch (Exception e) {
            System.err.println("\n" + NdWrappedExceptionSupport.toString(e));
            // The stack trace is printed only in debug mode, after the short wrapped message.
            if (NdSystemProperties.isDebugModeEnabled()) {
                e.printStackTrace();
            }
            System.exit(1);
        }
        return 0;
    }

    public static void main(String[] args) {
        new NdRmiRegistryUtil(args).doExecute();
    }
}

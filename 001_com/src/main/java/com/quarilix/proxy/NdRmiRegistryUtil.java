/*
 * Command-line entry point that reads registry options and constructs an NdRmiRegistry with them.
 * It prints the error and exits with status 1 when construction fails.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdCommandLineUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;

public class NdRmiRegistryUtil extends NdCommandLineUtil {
	
	protected NdRmiRegistryUtil(String[] args) {
		super(args,true);
	}

	/**
	 * Displays usage message
	 */
	protected void showUsage() {
		System.out.println(NdStrings.getString("NdRmiRegistryUsage"));
		System.out.println();
		System.out.println(NdStrings.getString("NdRmiRegistryArgs"));
	}
	

	/**
	 * Execute the command
	 * 
	 * @throws Exception
	 * @see com.quarilix.util.NdCommandLineUtil#execute()
	 */
	protected int execute() throws Exception {
		// -help prints usage and starts nothing.
		if (hasArg("-help")) {
			showUsage();
			return 0;
                }
		
		// -port and -protocol build the localhost provider URL; -noAutoStart stops a registry from
		// being started when none answers; -rebind forces a fresh registry binding.
		String contextFactory = getArg("-initialContextFactory");
		String port = getArg("-port");
		String protocol = getArg("-protocol");
		boolean noAutoStart = hasArg("-noAutoStart");
		boolean reBind = hasArg("-rebind");

		try {
			new NdRmiRegistry(contextFactory,protocol,port,noAutoStart,reBind);
		} catch (Exception e) {
			System.err.println("\n"+NdWrappedExceptionSupport.toString(e));
			if(NdSystemProperties.isDebugModeEnabled()) {
				e.printStackTrace();
			}
			// Failure exits the JVM directly, so the return below is reached only on success.
			System.exit(1);
		}
		
		return 0;
	}

	/**
	 * Main program
	 * 
	 * @param args
	 * 
	 */
	public static void main(String[] args) {
		new NdRmiRegistryUtil(args).doExecute();
	}


}

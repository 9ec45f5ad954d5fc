package com.quarilix.util;

/**
* This class is the basis for several command line utilities.  It
* provides a way to execute the utility giving it the basic command
* line args, then provides methods via which the utility can inspect
* its command line arguments.
**/
public abstract class NdCommandLineUtil 
{
   /**
   * Construct with default ignore cases setting.
   * @param     args              The command line args.
   **/
   protected NdCommandLineUtil(String[] args)
   {
       this(args, false);
   }

   /**
   * Construct with given the given ignore cases setting.
   * @param     args              The command line args.
   * @param     ignoreArgsCase    Pass true to keep the command line analysis calls from being
   *                               case-sensitive.
   **/
   protected NdCommandLineUtil(String[] args, boolean ignoreArgsCase)
   {
       this.ignoreArgsCase = ignoreArgsCase;
       if (args != null) 
       {
           this.args = new String[args.length];
           // The args are copied, so later changes to the caller's array don't affect the
           // analysis; null becomes an empty array.
           System.arraycopy((Object) args, 0, (Object) this.args, 0, args.length);
       } else
           this.args = new String[0];
   }
   
   /**
   * Returns true if the given arg is listed in the command line.
   **/
   protected boolean hasArg(String arg)
   {
      boolean rval = false;
      // Scans every element even after a match; any equal arg makes the result true.
      for( int ii = 0; ii != args.length; ++ii )
         if( ignoreArgsCase ) {
            if( args[ii].equalsIgnoreCase(arg) )
               rval = true;
         }
         else if( args[ii].equals(arg) ) {
            rval = true;
         }
      return rval;
   }

   /**
   * Returns the value given for the given arg.
   **/
   protected String getArg(String arg)
   {
      String rval = null;
      // The last element is skipped because it has no following value; if a flag repeats, the
      // value after the last occurrence wins.
      for( int ii = 0; ii < args.length-1; ++ii ) // Don't want to go to the end of the array
         if( ignoreArgsCase ) {
            if( args[ii].equalsIgnoreCase(arg) &&
                ii+1 < args.length )
               rval = args[ii+1];
         }
         else if( args[ii].equals(arg) &&
                  ii+1 < args.length ) {
           rval = args[ii+1];
         }
      return rval;
   }
   
   /**
   * Returns the command line arguments.
   **/
   protected String[] getArgs() { return args; }
   
   /**
   * Returns the ignore cases setting.
   **/
   protected boolean getIgnoreArgsCase() { return ignoreArgsCase; }

   /**
   * Calls execute() to perform the utility's main functions, handles
   * any exceptions that occur by printing them to stderr.  Returns
   * the return value of execute(), or 1 if it throws an exception.
   **/
   protected int doExecute()
   {
      // Stays 1 when execute throws, so a failure gives a non-zero result.
      int rval = 1;
      try {
         rval = execute();
      } catch(Exception e) {
         System.err.println("\n"+
             NdWrappedExceptionSupport.toString(e));
         // The full stack trace is printed only in debug mode; otherwise only the message appears.
         if(NdSystemProperties.isDebugModeEnabled())
         {
            e.printStackTrace();
         }
      }
      return rval;
   }
   
   /**
   * Execute the utility's functions.
   **/
   protected abstract int execute() throws Exception;

   //
   //  Class implementation
   //
   private String[] args;
   private boolean  ignoreArgsCase;

} // end Class NdCommandLineUtil

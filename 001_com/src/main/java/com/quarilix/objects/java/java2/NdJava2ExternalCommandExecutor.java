/*
 * Starts external programs with Runtime.exec and wraps each Process in a ProcessWrapper. execute
 * passes the command and args through as they are, while executeRemote routes them through a shell
 * (cmd.exe /c on Windows, sh -c elsewhere) so the shell expands variables. Both funnel into
 * startProcess, which lays out the argument array as optional shell prefix, command name, then
 * args.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.objects.java.ProcessWrapper;
import com.quarilix.util.NdAbstractExternalCommandExecutor;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.ProcessFacade;

import java.io.File;

public class NdJava2ExternalCommandExecutor extends NdAbstractExternalCommandExecutor {

    /**
     * args, env and dir may each be null; null args leaves only the command name (after any
     * prefix) in the array.
     */
    private ProcessFacade startProcess (String commandName, String[] args, String[] env, String dir, boolean expandStaticVariables) throws java.io.IOException {
        String[] cmdPrefix = null;
        if (expandStaticVariables) {
           // On Windows the args stay separate array elements after "cmd.exe /c"; only the
           // non-Windows branch joins them.
           if (NdSystemProperties.isOSWindows()) {
               cmdPrefix = new String[] {
                   "cmd.exe",
                   "/c"
               };
           } else {
               cmdPrefix = new String[] {
                   "sh",
                   "-c"
               };
               // sh -c takes a single command string, so the args are joined onto the command name.
               if (null != args) {
                   // Args are joined with single spaces and no quoting, so command "ls" with args
                   // {"-l", "$HOME"} becomes "ls -l $HOME", and an arg holding a space splits into
                   // two shell words.
                   StringBuilder sb = new StringBuilder(commandName);
                   for (int i = 0; i < args.length; i++) {
                       sb.append(' ').append(args[i]);
                   }
                   commandName = sb.toString();
                   // Clearing args sends the layout step into its prefix-plus-command branch,
                   // giving {"sh", "-c", "ls -l $HOME"}.
                   args = null;
               }
           }
        }

        String[] paramList;
        if (null == args) {
            if (null == cmdPrefix) {
                paramList = new String[] { commandName };
            } else {
                paramList = new String[cmdPrefix.length + 1];
                System.arraycopy(cmdPrefix, 0, paramList, 0, cmdPrefix.length);
                paramList[cmdPrefix.length] = commandName;
            }
        } else {
            if (null == cmdPrefix) {
                paramList = new String[args.length + 1];
                paramList[0] = commandName;
                System.arraycopy(args, 0, paramList, 1, args.length);
            } else {
                // Layout is prefix, command name, then args, so "cmd.exe" with command "dir" and args
                // {"/b"} gives {"cmd.exe", "/c", "dir", "/b"}.
                paramList = new String[cmdPrefix.length + 1 + args.length];
                System.arraycopy(cmdPrefix, 0, paramList, 0, cmdPrefix.length);
                paramList[cmdPrefix.length] = commandName;
                System.arraycopy(args, 0, paramList, cmdPrefix.length + 1, args.length);
            }
        }

        File wd;
        // A null working directory makes Runtime.exec run the child in this process's current
        // directory.
        if (null == dir) {
            wd = null;
        } else {
            wd = new File(dir);
        }
        // A null env makes the child inherit this process's environment; a non-null one replaces
        // it entirely.
        Process p = Runtime.getRuntime().exec(paramList, env, wd);
        return new ProcessWrapper(p);
    }

    @Override
    public ProcessFacade execute (String commandName, String[] args, String[] env, String dir) throws java.io.IOException {
        return startProcess(commandName, args, env, dir, false);
    }

    @Override
    public ProcessFacade executeRemote (String commandName, String[] args, String[] env, String dir) throws java.io.IOException {
        return startProcess(commandName, args, env, dir, true);
    }
}

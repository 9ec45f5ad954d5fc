/*
 * Base class for command executors that start external processes. Subclasses supply
 * executeShellCommand and executeCommand, while the shared processingPath helpers put double
 * quotes around any path segment that contains a space. The array form rewrites each element in
 * place.
 */
package com.quarilix.util;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public abstract class NdAbstractExternalCommandExecutor implements CommandExecutor {


    public static final String QUOTATION = "\"";


    public NdAbstractExternalCommandExecutor(){}




    public String processingPath(String path) {
        // Passing true makes the separators come back as tokens of their own, so they are appended
        // unchanged and the path keeps its shape; for example, with separator "/", "/opt/my
        // app/bin" becomes /opt/"my app"/bin.
        StringTokenizer str = new StringTokenizer(path,File.separator,true);
        StringBuffer buf = new StringBuffer();
        while(str.hasMoreTokens()) {
            String tmp = str.nextToken();
            if (tmp.indexOf(" ") >= 0){
                // A segment that already starts or ends with a quote is kept as is, so a path that
                // has already been processed does not get a second pair of quotes.
                if (tmp.startsWith(QUOTATION) || tmp.endsWith(QUOTATION)){
                    buf.append(tmp);
                }
                else{
                    buf.append(QUOTATION + tmp + QUOTATION);
                }


            }
            else{
                buf.append(tmp);
            }
        }
        return buf.toString();
    }

    public  void processingPath(String[] paths) {
        // A null array is skipped. Otherwise every element is replaced by its quoted form.
        if (paths != null){
            for(int i=0;i<paths.length;i++){
                paths[i] = processingPath(paths[i]);
            }
        }
    }

    public abstract ExternalProcess executeShellCommand (String command_, String[] args_,
                                                  String[] envp_,
                                                  String wrkDir_) throws IOException;

    public abstract ExternalProcess executeCommand(String command_, String[] args_,
                                                   String[] envp_,
                                                   String wrkDir_)
            throws IOException;

}

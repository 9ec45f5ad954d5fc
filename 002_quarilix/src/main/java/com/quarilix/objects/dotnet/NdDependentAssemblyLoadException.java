/*
 * An NdAssemblyLoadException that also records the dependent assembly, by name and hint path, that
 * was requested when another load failed. The shorter constructors chain to the six-argument one
 * and pass null for the loading assembly's hint path and for the cause.
 */
package com.quarilix.objects.dotnet;

/**
 * A dependent assembly could not be found or loaded.
 */
public class NdDependentAssemblyLoadException
    extends NdAssemblyLoadException {

    /**
     * The dependent that could not be found or loaded, kept apart from assemblyName, which the
     * superclass holds.
     */
    private String requestedAssemblyName;
    private String requestedAssemblyHintPath;
    
    public NdDependentAssemblyLoadException(String msg,
                                            String assemblyName,
                                            String requestedAssemblyName,
                                            String requestedAssemblyHintPath) {
        this(msg, assemblyName, requestedAssemblyName, requestedAssemblyHintPath, null);
    }
    
    public NdDependentAssemblyLoadException(String msg,
                                            String assemblyName,
                                            String requestedAssemblyName,
                                            String requestedAssemblyHintPath,
                                            String hintPath) {
        this(msg, assemblyName, requestedAssemblyName, requestedAssemblyHintPath, hintPath, null);
    }
    
    public NdDependentAssemblyLoadException(String msg,
                                            String assemblyName,
                                            String requestedAssemblyName,
                                            String requestedAssemblyHintPath,
                                            String hintPath,
                                            Exception e) {
        // The superclass gets the assembly being loaded, its hint path and the cause. The
        // requested dependent's name and hint path are kept only in this class.
        super(msg, assemblyName, hintPath, e);
        this.requestedAssemblyName = requestedAssemblyName;
        this.requestedAssemblyHintPath = requestedAssemblyHintPath;
    }                                           
    
    public String getRequestedAssemblyName() {
        return requestedAssemblyName;
    }
    
    public String getRequestedAssemblyHintPath() {
        return requestedAssemblyHintPath;
    }
}

/*
 * Keeps the output of one compilation: an array of compiled classes and an optional assembly. The
 * constructors copy the incoming array, and the getter hands out a fresh copy. Callers therefore
 * cannot change the stored array, but they do share the class objects inside it.
 */
package com.quarilix.codegen;

import com.quarilix.objects.dotnet.NdAssembly;

/**
 * Holds the compiled classes and an optional assembly.
 */
public class CompilationResult {

    private NdCompiledClass[] compiledClasses;
    private NdAssembly assembly;
    
    /**
     * A null class array becomes an empty array, so getCompiledClasses never returns null. Only
     * the array is copied; its elements are shared.
     */
    CompilationResult(NdCompiledClass[] setClasses, NdAssembly setCCData) {
        if(setClasses!=null) {
            compiledClasses = new NdCompiledClass[setClasses.length];
            System.arraycopy(setClasses, 0, compiledClasses, 0, setClasses.length);
        }
        else {
            compiledClasses = new NdCompiledClass[0];
        }
        assembly = setCCData;
    }
    
    CompilationResult(NdCompiledClass[] setClasses) {
        this(setClasses, null);
    }

    /**
     * Each call makes a new array of the same length, so changing the result leaves this object
     * unchanged.
     */
    public NdCompiledClass[] getCompiledClasses() {
        NdCompiledClass[] distributedClasses = new NdCompiledClass[compiledClasses.length];
        System.arraycopy(compiledClasses, 0, distributedClasses, 0, compiledClasses.length);
        return distributedClasses;
    }
    /**
       May return null.
     */
    public NdAssembly getAssembly() {
        return assembly;
    }
    
}
